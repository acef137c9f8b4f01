/*
 * Returns the package name that owns a known string resource in the context's resources.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import homeworkout.homeworkouts.day30.R;

public final class ResourceUtils {
    public static String resolvePackageName(Context context) {
        String packageName;
        try {
            packageName = context.getResources().getResourcePackageName(R.string.common_google_play_services_unknown_issue);
        } catch (Resources.NotFoundException e) {
            // If that resource cannot be found, the context's own package name is returned
            // instead.
            packageName = context.getPackageName();
        }
        return packageName;
    }
}
