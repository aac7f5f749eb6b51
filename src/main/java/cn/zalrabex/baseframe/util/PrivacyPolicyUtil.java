package cn.zalrabex.baseframe.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import cn.zalrabex.baseframe.R;

/**
 * The app's privacy policy.
 */
public class PrivacyPolicyUtil {

    /**
     * Shows the privacy policy in a dialog that OK closes.
     */
    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_policy_title)
                .setMessage(R.string.privacy_policy_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
