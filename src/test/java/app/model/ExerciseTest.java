/*
 * Checks Exercise.parseList against its text format: each entry ends with "|^|" and its fields are
 * split by ";%;" in the order name, duration, video id, info, extra.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ExerciseTest {
    @Test
    public void parsesEveryFieldOfEachEntry() {
        // The second entry shows that a negative duration is parsed as it stands; an empty string
        // yields an empty list.
        List<Exercise> list = Exercise.parseList("Squats;%;30;%;vid1;%;Keep your back straight;%;x|^|Push ups;%;-12;%;null;%;info;%;y|^|");
        assertEquals(2, list.size());
        Exercise first = list.get(0);
        assertEquals("Squats", first.name);
        assertEquals(30L, first.duration);
        assertEquals("vid1", first.videoId);
        assertEquals("Keep your back straight", first.info);
        assertEquals("x", first.extra);
        assertEquals("Push ups", list.get(1).name);
        assertEquals(-12L, list.get(1).duration);
        assertTrue(Exercise.parseList("").isEmpty());
    }

    @Test
    public void skipsMalformedEntriesAndKeepsMissingFieldsNull() {
        // A non-numeric duration drops the whole entry, and so does a lone name; a name and
        // duration alone are enough, leaving the later fields null.
        List<Exercise> list = Exercise.parseList("Lunges;%;abc;%;v;%;i;%;e|^|Plank;%;20|^|Nothing|^|");
        assertEquals(1, list.size());
        assertEquals("Plank", list.get(0).name);
        assertEquals(20L, list.get(0).duration);
        assertNull(list.get(0).videoId);
    }
}
