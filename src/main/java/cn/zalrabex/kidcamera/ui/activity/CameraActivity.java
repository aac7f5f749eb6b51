/*
 * Runs the capture screen: a live preview from the shared CameraManager, an overlay photo frame
 * picked from a list or by horizontal swipes on the preview, and an optional looping sound picked
 * from a second list. The setup steps depend on one another in order. loadData finds the views and
 * adds the preview, initEvents wires listeners and builds both adapters, and initObservers needs
 * that adapter and creates the preferences store that onPause later writes to. The camera is
 * opened in onResume and released in onPause. A capture stores the rotated photo in
 * PhotoSessionStore beside the frame that loadPhotoFrame stored there, then opens
 * PhotoEditActivity.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.baseframe.device.ScreenInfo;
import cn.zalrabex.baseframe.frame.CameraManager;
import cn.zalrabex.baseframe.ui.view.GeneralRecyclerView;
import cn.zalrabex.baseframe.util.BitmapUtils;
import cn.zalrabex.baseframe.util.Logger;
import cn.zalrabex.baseframe.util.ToastUtils;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.config.AppStoragePaths;
import cn.zalrabex.kidcamera.data.PhotoSessionStore;
import cn.zalrabex.kidcamera.data.SharedPrefsStore;
import cn.zalrabex.kidcamera.image.ImageProvider;
import cn.zalrabex.kidcamera.ui.adapter.CameraPhotoFrameSelectRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.adapter.CameraSoundSelectRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.frame.BaseAppCompatActivity;
import cn.zalrabex.kidcamera.ui.view.CameraPreview;

import java.io.File;

public class CameraActivity extends BaseAppCompatActivity implements Camera.PictureCallback, View.OnClickListener,View.OnTouchListener, GeneralRecyclerView.OnItemClickListener {

    public static final String TAG = CameraActivity.class.getName();
    /**
     * Preferences store named "camera_info", created in initObservers; it keeps the last selected
     * frame position under the key AppStoragePaths.PATHS[0].
     */
    private SharedPrefsStore cameraInfo;
    private View closeButton;
    private View captureButton;
    private View switchButton;
    private ImageView lightView;
    private FrameLayout previewFrame;
    private ImageView photoFrameView;//当前选中相框的显示
    private ImageView photoFrameSelectView;//选择相框展开收缩按钮
    private ImageView soundSelectView;//选择声音展开收缩按钮
    private GeneralRecyclerView photoFrameRecyclerView;//选择相框的recycleview
    private GeneralRecyclerView soundRecyclerView;//选择声音的recycleview
    private CameraPhotoFrameSelectRecyclerViewAdapter photoFrameAdapter;//选择相框recycleview的adapter
    private CameraSoundSelectRecyclerViewAdapter soundAdapter;//选择声音recycleview的adapter
    private View photoFrameListFrame;//选择相框的容器
    private View soundListFrame;//选择声音的容器
    private View soundSwitchFrame;//播放声音开关按钮的容器
    private TextView soundSwitchText;//播放声音的按钮
    private CameraPreview cameraPreview;
    private MediaPlayer mediaPlayer;
    /**
     * Icon pairs that loadIcon reads by index: 0 and 1 for light off and on, 2 and 3 for the frame
     * selector collapsed and expanded, 4 and 5 for the sound selector collapsed and expanded.
     */
    private int[] iconResIds = {R.mipmap.camera_light_close_icon, R.mipmap.camera_light_open_icon, R.mipmap.camera_photo_frame_select_btn_up_icon, R.mipmap.camera_photo_frame_select_btn_down_icon,R.mipmap.camera_sound_select_btn_up_icon,R.mipmap.camera_sound_select_btn_down_icon};


    /**
     * Each flag is 0 or 1 and is flipped with XOR against 1; onClick keeps at most one of the two
     * lists open.
     */
    private int photoFrameExpanded = 0;//当前选择相框的容器是否展开的标志
    private int soundExpanded = 0;//当前声音容器是否展开的标志
    /**
     * Starts at -1 so the first tap on any sound plays it; a tap on the position already selected
     * is ignored.
     */
    private int selectedSoundIndex = -1;//记录当前选中的声音资源index
    /**
     * Replaced in initEvents by a fifth of the screen width; for example, 1080 pixels wide gives
     * 216.
     */
    private int swipeThreshold = 200; // 当TouchMove超过多少像素的时候，才触发滑动事件
    private float touchStartX = -1;
    /**
     * This is 0 while no gesture is tracked and 1 after an ACTION_DOWN has recorded touchStartX;
     * up or cancel sets it back to 0.
     */
    private int touchState = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void loadData() {
        super.loadData();
        previewFrame = (FrameLayout) findViewById(R.id.camera_frame);
        closeButton = findViewById(R.id.camera_close);
        switchButton = findViewById(R.id.camera_switch);
        lightView = (ImageView) findViewById(R.id.camera_light);
        captureButton = findViewById(R.id.camera_capture);
        photoFrameView = (ImageView) findViewById(R.id.camera_photo_frame);
        photoFrameSelectView = (ImageView) findViewById(R.id.camera_photo_frame_select);
        soundSelectView = (ImageView) findViewById(R.id.camera_sound_select);
        photoFrameRecyclerView = (GeneralRecyclerView) findViewById(R.id.camera_photo_frame_select_recycle_view);
        photoFrameListFrame = findViewById(R.id.camera_photo_frame_select_recycle_view_frame);
        soundRecyclerView = (GeneralRecyclerView) findViewById(R.id.camera_sound_select_recycle_view);
        soundListFrame = findViewById(R.id.camera_sound_select_recycle_view_frame);
        soundSwitchFrame = findViewById(R.id.camera_sound_switch_frame);
        soundSwitchText = (TextView) findViewById(R.id.camera_sound_switch);

        // The preview view is created in code and placed in the layout's camera_frame container;
        // onResume starts it.
        cameraPreview = new CameraPreview(this);
        previewFrame.addView(cameraPreview);

        // Both lists start collapsed, and applying the flags sets their icons and hides their
        // containers.
        photoFrameExpanded = 0;
        soundExpanded = 0;
        updatePhotoFrameSelector();
        updateSoundSelector();

        // Without a flash the light toggle is hidden; switchCamera shows it again for a camera with one.
        if (CameraManager.getInstance().hasFlash()) {
            lightView.setImageBitmap(loadIcon(0));
        } else {
            lightView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause released the player, so a new one is created here when the switch is on and a
        // sound is selected.
        if(soundSwitchText!=null && soundSwitchText.isEnabled() && soundAdapter.getSelectedPosition()!=-1) {
            playSound();
        }


        if (CameraManager.getInstance().hasFlash()) {
            lightView.setImageBitmap(loadIcon(0));
        }

        // The camera is reopened on every resume because onPause releases it; if opening fails,
        // the screen shows a message and closes.
        if (!CameraManager.getInstance().open()) {
            ToastUtils.show(this, getString(R.string.camera_cannot_open_camera));
            finish();
        } else {
            cameraPreview.startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(soundSwitchText!=null && soundSwitchText.isEnabled() && mediaPlayer!=null){
            mediaPlayer.release();
        }
        CameraManager.getInstance().release();


        // Saves the selected frame position so initObservers can restore it next time.
        cameraInfo.putInt(AppStoragePaths.PATHS[0],photoFrameAdapter.getSelectedPosition());
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        closeButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);

        lightView.setOnClickListener(this);
        photoFrameSelectView.setOnClickListener(this);//注册点击监听事件，相框行的展开/收缩
        soundSelectView.setOnClickListener(this);//注册点击监听事件，声音行的展开/收缩
        soundSwitchFrame.setOnClickListener(this);//注册点击监听事件，声音的开启/关闭

        //相框选择器的RecycleView和它的data source
        photoFrameRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adapters are created here, after loadData has found the views and before initObservers
        // reads photoFrameAdapter.
        photoFrameAdapter = new CameraPhotoFrameSelectRecyclerViewAdapter(this);
        photoFrameRecyclerView.setAdapter(photoFrameAdapter);
        photoFrameRecyclerView.setOnItemClickListener(this);
        //声音选择器的RecycleView和它的data source
        soundRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        soundAdapter = new CameraSoundSelectRecyclerViewAdapter(this);
        soundRecyclerView.setAdapter(soundAdapter);
        soundRecyclerView.setOnItemClickListener(this);
        //滑动超过该距离才切换相框
        swipeThreshold = ScreenInfo.getInstance().getScreenWidth() / 5;
        //cameraPreview预览布局的拖动事件监听
        cameraPreview.setOnTouchListener(this);
    }

    @Override
    protected void initObservers() {
        super.initObservers();
        //读取上次选中的相框位置
        cameraInfo=new SharedPrefsStore("camera_info");


        // 8 is the default position when nothing has been saved.
        int tempSelectId=cameraInfo.getInt(AppStoragePaths.PATHS[0],8);

        //根据资源数目，确定加载哪个position的相框资源
        int tempItemCount=photoFrameAdapter.getItemCount();

        // Valid saved positions run from 0 to itemCount - 1.
        if(tempSelectId< tempItemCount && tempSelectId>=0){
            //上次选择的相框位置有效，直接使用
        }else {
            // Falls back to position 8 when there are more than 8 frames, otherwise to the last
            // one; for example, 5 frames give 4 and 0 frames give -1.
            if(tempItemCount>8){
                tempSelectId=8;
            }else {
                tempSelectId=tempItemCount-1;
            }

            // The corrected position is written back so the next launch reads it instead of the
            // old value.
            cameraInfo.putInt(AppStoragePaths.PATHS[0],tempSelectId);
        }

        // Selection is set first because the adapter's getSourceType, getResId and getFilePath
        // calls in loadPhotoFrame take no position.
        photoFrameAdapter.setSelectedPosition(tempSelectId);
        loadPhotoFrame(tempSelectId);
        photoFrameRecyclerView.getLayoutManager().scrollToPosition(tempSelectId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.camera_capture:
                CameraManager.getInstance().takePicture(null, null, this);//记得！拍照完成后，会回调自己的onPictureTaken方法
                break;
            case R.id.camera_light:
                toggleLight();
                break;
            case R.id.camera_switch:
                switchCamera();
                break;
            case R.id.camera_photo_frame_select:
                // Flips this list and collapses the other one if it was open; the sound branch
                // mirrors this.
                photoFrameExpanded = 1 ^ photoFrameExpanded;
                updatePhotoFrameSelector();
                if(soundExpanded == 1) {
                    soundExpanded = 0;
                    updateSoundSelector();
                }
                break;
            case R.id.camera_sound_select:
                soundExpanded = 1 ^ soundExpanded;
                updateSoundSelector();
                if(photoFrameExpanded == 1) {
                    photoFrameExpanded = 0;
                    updatePhotoFrameSelector();
                }
                break;
            case R.id.camera_sound_switch_frame:
                // Toggles the sound switch, which starts or stops playback through
                // setSoundSwitchEnabled.
                setSoundSwitchEnabled(! soundSwitchText.isEnabled());
                break;
            case R.id.camera_close:
                finish();
                break;
        }
    }

    /**
     * Does nothing when the switch already has the requested state. Otherwise it changes the state
     * and, only if a sound is selected, starts playback on enable or releases the player on
     * disable.
     */
    private void setSoundSwitchEnabled(boolean enabled) {
        if(soundSwitchText.isEnabled() != enabled) {
            soundSwitchText.setEnabled(enabled);
            if(soundAdapter.getSelectedPosition() != -1) {
                if(enabled) {
                    playSound();
                }
                else {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                }
            }
        }
    }

    private void updatePhotoFrameSelector() {
        // Icon and list visibility both follow the flag: 0 shows icon 2 and hides the list, and 1
        // shows icon 3 and the list.
        photoFrameSelectView.setImageBitmap(photoFrameExpanded == 0 ? loadIcon(2) : loadIcon(3));
        photoFrameListFrame.setVisibility(photoFrameExpanded == 0 ? View.GONE : View.VISIBLE);
    }

    private void updateSoundSelector() {
        soundSelectView.setImageBitmap(soundExpanded == 0 ? loadIcon(4) : loadIcon(5));
        soundListFrame.setVisibility(soundExpanded == 0 ? View.GONE : View.VISIBLE);
    }

    private void toggleLight() {
        // The result of toggleFlash picks the reaction: 1 shows the on icon, 2 the off icon and 3
        // a failure message; any other value changes nothing.
        int lightState = CameraManager.getInstance().toggleFlash();
        if (lightState == 1) {
            lightView.setImageBitmap(loadIcon(1));
        } else if (lightState == 2) {
            lightView.setImageBitmap(loadIcon(0));
        } else if (lightState == 3) {
            ToastUtils.show(this, getString(R.string.camera_switch_light_fail));
        }
    }

    private void switchCamera() {
        // A null from switchCamera ends the screen; otherwise the light toggle is shown or hidden
        // for the new camera and the preview restarts.
        if (CameraManager.getInstance().switchCamera() == null) {
            ToastUtils.show(this, getString(R.string.camera_cannot_open_camera));
            finish();
        } else {
            lightView.setImageBitmap(CameraManager.getInstance().hasFlash() ? loadIcon(0) : null);
            lightView.setVisibility(CameraManager.getInstance().hasFlash() ? View.VISIBLE : View.GONE);
            cameraPreview.startPreview();
        }
    }

    private Bitmap loadIcon(int index) {
        return ImageProvider.getInstance().getBitmap(iconResIds[index]);
    }

    @Override
    protected void onDestroy() {
        // Releases the camera, list state and adapters, clears the session photo and frame, and
        // frees the player before dropping view references; super.onDestroy runs last.
        CameraManager.getInstance().release();

        photoFrameRecyclerView.reset();
        soundRecyclerView.reset();
        photoFrameAdapter.release();
        soundAdapter.release();

        PhotoSessionStore.getInstance().setPhoto(null);
        PhotoSessionStore.getInstance().setPhotoFrame(null, 0);

        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        cameraPreview.releaseHolder();

        cameraInfo=null;

        closeButton = null;
        captureButton = null;
        switchButton = null;
        lightView = null;
        previewFrame = null;
        photoFrameView = null;
        photoFrameSelectView = null;
        soundSelectView = null;
        photoFrameRecyclerView = null;
        soundRecyclerView = null;

        photoFrameListFrame = null;
        soundListFrame = null;
        soundSwitchFrame = null;
        soundSwitchText = null;

        super.onDestroy();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Decodes the picture bytes using the camera's current rotation and stores the result as
        // the session photo.
        Bitmap bitmap = BitmapUtils.decodeRotated(data, CameraManager.getInstance().getRotation());

        PhotoSessionStore.getInstance().setPhoto(bitmap);
        // Turns the flash off after capture and resets its icon.
        if (CameraManager.getInstance().hasFlash()) {
            CameraManager.getInstance().closeFlash();
            lightView.setImageBitmap(loadIcon(0));
        }

        // Stops the looping sound, if one is selected, before the edit screen opens.
        setSoundSwitchEnabled(false);

        startActivity(new Intent(this, PhotoEditActivity.class));

    }

    private void loadPhotoFrame(int index) {
        Bitmap bitmap;
        //内置资源直接解码，本地文件按尺寸降采样后解码
        if(photoFrameAdapter.getSourceType() == 0) {
            // In built-in mode position 0 means no frame, so a null bitmap clears both the overlay
            // and the session frame.
            if(index == 0) {
                //无框
                bitmap = null;
            }
            else {
                bitmap = BitmapFactory.decodeResource(getResources(), photoFrameAdapter.getResId());
            }
        }
        else {
            int tempWidth=ScreenInfo.getInstance().getScreenWidth();
            int tempHeight=ScreenInfo.getInstance().getScreenHeight();
            //降采样
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoFrameAdapter.getFilePath(), options);
            float widthSampleFactor = (float)options.outWidth / tempWidth;
            float heightSampleFactor = (float)options.outHeight / tempHeight;
            // The larger of the two ratios, truncated, becomes the sample size. A 3000x4000 file
            // on a 1080x1920 screen gives 2.78 and 2.08, so 2 and a 1500x2000 bitmap. A file
            // smaller than the screen gives 0, which BitmapFactory treats as 1.
            options.inSampleSize = widthSampleFactor > heightSampleFactor ? (int)widthSampleFactor : (int)heightSampleFactor;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(photoFrameAdapter.getFilePath(), options);
        }

        photoFrameView.setImageBitmap(bitmap);
        PhotoSessionStore.getInstance().setPhotoFrame(bitmap, index);
    }

    @Override
    public void onItemClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // A frame tap selects and shows that frame at once; a sound tap acts only when the
        // position differs from the last one.
        if (parent == photoFrameRecyclerView) {
            photoFrameAdapter.setSelectedPosition(position);
            loadPhotoFrame(position);
        } else if (parent == soundRecyclerView) {
            if(position != selectedSoundIndex) {
                selectedSoundIndex = position;
                soundAdapter.setSelectedPosition(position);
                // Choosing a sound turns the switch on so that playback follows the selection.
                if(! soundSwitchText.isEnabled()) {
                    soundSwitchText.setEnabled(true);
                }
                // The previous player is released before playSound replaces the reference.
                if(mediaPlayer != null) {
                    mediaPlayer.release();

                }
                playSound();
            }
        }
    }

    private void playSound() {
        try {
            // Source type 0 plays a built-in resource; otherwise the adapter's file path is opened
            // as a file URI.
            if(soundAdapter.getSourceType()==0){
                //内置的默认资源
                mediaPlayer=MediaPlayer.create(this,soundAdapter.getResId());
            }else {
                //本地文件中的资源
                mediaPlayer=MediaPlayer.create(this, Uri.fromFile(new File(soundAdapter.getFilePath())));
            }
            // Looping keeps the sound playing until the player is released. MediaPlayer.create
            // returns null when it cannot prepare the source; the exception that follows is caught
            // below and logged, and no sound plays.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
        catch (Exception e) {
            Logger.printException(TAG, e);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getRawX();//Raw 的x，y都是相对于屏幕的坐标
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchState == 0) {
                    touchState++;
                    touchStartX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState != 0) {
                    touchState = 0;

                    int tempSelectId=-1;
                    // Moving left beyond the threshold selects the next frame and moving right
                    // selects the previous one. For example, with a threshold of 216, down at 800
                    // and up at 500 gives 300, so the next frame.
                    if(touchStartX - x > swipeThreshold){
                        //leftSlide
                        tempSelectId=photoFrameAdapter.selectNext();

                    }else if(x - touchStartX > swipeThreshold){
                        //rightSlide
                        tempSelectId=photoFrameAdapter.selectPrevious();

                    }

                    // -1 remains when neither distance passed the threshold, and the adapter's
                    // result is checked against -1 as well.
                    if(tempSelectId!=-1){
                        loadPhotoFrame(tempSelectId);
                        photoFrameRecyclerView.getLayoutManager().scrollToPosition(tempSelectId);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
            default:
                break;
        }
        // Returning true consumes every event, which is what lets this view receive the later
        // ACTION_UP of the gesture.
        return true;
    }
}
