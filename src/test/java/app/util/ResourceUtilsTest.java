/*
 * Checks that resolvePackageName gives the package of the generated R class, which differs from
 * the packages holding the app's Java code.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {
    @Test
    public void resolvesThePackageOwningTheAppStrings() {
        assertEquals("homeworkout.homeworkouts.day30", ResourceUtils.resolvePackageName(RuntimeEnvironment.getApplication()));
    }
}
