package cn.zalrabex.baseframe.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Helps the user grant permissions the app was refused.
 */
public class PermissionUtil {

    /**
     * Opens this app's page in the system settings, where its permissions can be granted.
     */
    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
