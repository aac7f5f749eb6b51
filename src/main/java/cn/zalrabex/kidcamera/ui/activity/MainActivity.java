/*
 * Home screen that shows the user's avatar and name, shows a one-time prompt, and sends taps on
 * five feature tiles to their activities after checking runtime permissions. loadData binds the
 * views that initEvents and refreshUserInfo later use, so it has to run before them. The activity
 * registers as an observer of the UserProfileStore singleton so profile changes redraw the header,
 * and unregisters in onDestroy. A SharedPrefsStore named "main_info" remembers whether the prompt
 * has been dismissed.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.baseframe.frame.DataObserver;
import cn.zalrabex.baseframe.util.Logger;
import cn.zalrabex.baseframe.util.PermissionUtil;
import cn.zalrabex.baseframe.util.ToastUtils;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.data.SharedPrefsStore;
import cn.zalrabex.kidcamera.data.UserProfileStore;
import cn.zalrabex.kidcamera.ui.frame.BaseAppCompatActivity;

/**
 * 首页activity
 */
public class MainActivity extends BaseAppCompatActivity implements View.OnClickListener, DataObserver {
    /**
     * 当前类的全路径
     */
    public static final String TAG = MainActivity.class.getName();
    /**
     * 用户头像控件
     */
    private ImageView userHead;
    /**
     * 用户名称
     */
    private TextView userName;
    /**
     * 提示信息控件
     */
    private View promptFrame;
    /**
     * 相机图标
     */
    private View cameraFrame;
    /**
     * 用户头像区域
     */
    private View userFrame;
    /**
     * 本地数据读写器
     */
    private SharedPrefsStore prefs;
    /**
     * 合成图功能
     */
    private View collageFrame;
    /**
     * 日记功能
     */
    private View diaryFrame;
    /**
     * 更多功能
     */
    private View moreFrame;
    /**
     * 获取权限
     */
    private final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Only the views used on every launch are bound here; the prompt frame is looked up later
        // in showFirstLaunchPrompt, and only when it is going to be shown.
        userHead = (ImageView) findViewById(R.id.main_user_head);
        userName = (TextView) findViewById(R.id.main_user_name);
        userFrame = findViewById(R.id.main_user_frame);
        cameraFrame = findViewById(R.id.main_camera_frame);
        collageFrame = findViewById(R.id.main_collage_frame);
        diaryFrame = findViewById(R.id.main_diary_frame);
        moreFrame = findViewById(R.id.main_more_frame);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // All tiles share this one listener, and onClick tells them apart by view id.
        userFrame.setOnClickListener(this);
        cameraFrame.setOnClickListener(this);
        collageFrame.setOnClickListener(this);
        diaryFrame.setOnClickListener(this);
        moreFrame.setOnClickListener(this);
    }

    @Override
    protected void initObservers() {
        super.initObservers();
        // The prompt check runs first so that prefs exists before the prompt click or onDestroy
        // uses it.
        showFirstLaunchPrompt();
        // Registering before the first refresh means later profile changes reach onUpdate; the
        // registration is removed again in onDestroy.
        UserProfileStore.getInstance().addObserver(this);
        refreshUserInfo();
        // Camera, storage and internet are requested together, and the result arrives in
        // onRequestPermissionsResult, where it is only logged; each tile re-checks its own
        // permissions when tapped.
        requestPermissionsIfNeeded(permissions);
    }

    /**
     * 首次进入时显示提示信息
     */
    private void showFirstLaunchPrompt() {
        // prefs is created on every launch, not only the first, because onDestroy closes it and
        // the prompt click writes to it.
        prefs = new SharedPrefsStore("main_info");
        // A stored 0, or no value yet (which defaults to 0), means the prompt was never dismissed;
        // tapping it stores 1, so it stays hidden until that value is cleared.
        if (prefs.getInt("main_first", 0) == 0){
            // promptFrame stays null when the prompt is not shown, and its click case cannot fire
            // then, because the listener is only attached in this branch.
            promptFrame = findViewById(R.id.main_prompt_msg_frame);
            promptFrame.setVisibility(View.VISIBLE);
            promptFrame.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Each tile checks its permissions in a fixed order and stops at the first missing one,
        // showing a toast for it and opening the system settings page instead of the target
        // screen; for example, the camera tile with camera granted but storage denied shows the
        // storage message.
        switch (view.getId()){
            case R.id.main_user_frame:
                // Index 1 of permissions is WRITE_EXTERNAL_STORAGE.
                if (lacksPermission(1)){
                    ToastUtils.show(this, getString(R.string.main_set_write_external_storage_permission));
                    PermissionUtil.openSettings(this);
                } else {
                    startActivity(new Intent(this, UserActivity.class));
                }
                break;
            case R.id.main_camera_frame:
                // Camera (index 0) is checked before storage, so when both are denied only the
                // camera message appears.
                if (lacksPermission(0)) {
                    ToastUtils.show(this, getString(R.string.main_set_camera_permission));
                    PermissionUtil.openSettings(this);
                } else if (lacksPermission(1)) {
                    ToastUtils.show(this, getString(R.string.main_set_write_external_storage_permission));
                    PermissionUtil.openSettings(this);
                } else {
                    startActivity(new Intent(this, CameraActivity.class));
                }
                break;
            case R.id.main_collage_frame:
                if (lacksPermission(1)){
                    ToastUtils.show(this, getString(R.string.main_set_write_external_storage_permission));
                    PermissionUtil.openSettings(this);
                } else {
                    startActivity(new Intent(this, CollageSelectActivity.class));
                }
                break;
            case R.id.main_diary_frame:
                if (lacksPermission(1)) {
                    ToastUtils.show(this, getString(R.string.main_set_write_external_storage_permission));
                    PermissionUtil.openSettings(this);
                } else {
                    startActivity(new Intent(this, DiaryActivity.class));
                }
                break;
            case R.id.main_more_frame:
                if (lacksPermission(1)) {
                    ToastUtils.show(this, getString(R.string.main_set_write_external_storage_permission));
                    PermissionUtil.openSettings(this);
                } else if (lacksPermission(2)) {
                    ToastUtils.show(this, getString(R.string.main_set_internet_permission));
                    PermissionUtil.openSettings(this);
                } else {
                    startActivity(new Intent(this, MoreEntranceActivity.class));
                }
                break;
            case R.id.main_prompt_msg_frame:
                // Hiding the prompt and storing 1 makes showFirstLaunchPrompt skip it on later
                // launches.
                promptFrame.setVisibility(View.GONE);
                prefs.putInt("main_first", 1);
                break;
            default:
        }
    }

    /**
     * 判断是否缺少permissions中指定下标的权限
     */
    private boolean lacksPermission(int permissionIndex){
        // Below Android 6.0 (API 23, M) this always returns false, because permissions are granted
        // at install there; permissionIndex must be 0 to 2 or the array access throws.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permissions[permissionIndex]) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 刷新页面用户数据
     */
    private void refreshUserInfo() {
        // The avatar is always replaced, but the name only when it is non-empty, so an empty name
        // leaves the view's current text in place.
        userHead.setImageBitmap(UserProfileStore.getInstance().getHeadBitmap());
        String name = UserProfileStore.getInstance().getName();
        if (!TextUtils.isEmpty(name)) {
            userName.setText(name);
        }
    }

    @Override
    public void onUpdate(Object data) {
        // Notifications whose payload is not a UserProfileStore are ignored.
        if (data instanceof UserProfileStore) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // prefs is set at this point because showFirstLaunchPrompt creates it in initObservers;
        // removing the observer stops further onUpdate calls after destruction.
        prefs.close();
        prefs = null;
        UserProfileStore.getInstance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled here, and every other code goes to the superclass.
        switch (requestCode){
            case 0:
                boolean granted = true;
                // Every result is scanned from last to first without stopping early, and any
                // single denial makes granted false; for example, [GRANTED, DENIED, GRANTED] logs
                // the failure, while an empty array leaves granted true and nothing is logged.
                for (int i = grantResults.length - 1; i > -1; i--) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (!granted) {
                    Logger.log(TAG, "获取权限失败");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
