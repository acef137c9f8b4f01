/*
 * Holds one exercise and builds exercise lists from a delimited string, one entry per exercise.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One exercise of a pack. A duration above 0 is in seconds; 0 or less counts repetitions.
 */
public class Exercise implements Serializable {
    public String name;
    public long duration;
    public String videoId;
    public String info;
    public String extra;

    /**
     * Reads the exercise string layout: name;%;duration;%;videoId;%;info;%;extra, each entry
     * ended by |^|. Missing trailing fields stay null; an entry without a name and a whole-number
     * duration is skipped.
     */
    public static List<Exercise> parseList(String text) {
        List<Exercise> exercises = new ArrayList<>();
        // split drops trailing empty strings, so text ending in |^| adds no empty entry.
        for (String entry : text.split("\\|\\^\\|")) {
            // The -1 limit keeps empty trailing fields, so "a;%;30;%;" yields an empty videoId
            // rather than null.
            String[] fields = entry.split(";%;", -1);
            if (fields.length < 2 || fields[0].isEmpty()) {
                continue;
            }
            Exercise exercise = new Exercise();
            exercise.name = fields[0];
            try {
                // trim lets " 30 " parse. "-10" parses to -10, which is read as a repetition
                // count; text such as "30s" skips the whole entry.
                exercise.duration = Long.parseLong(fields[1].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            exercise.videoId = fields.length > 2 ? fields[2] : null;
            exercise.info = fields.length > 3 ? fields[3] : null;
            exercise.extra = fields.length > 4 ? fields[4] : null;
            exercises.add(exercise);
        }
        return exercises;
    }
}
