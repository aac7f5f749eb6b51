package cn.zalrabex.kidcamera.ui.frame;

import android.view.View;

/**
 * Told when a view's close handle is tapped, so the owner can remove that view.
 */
public interface CloseActionListener {
    void onCloseAction(View view);
}
