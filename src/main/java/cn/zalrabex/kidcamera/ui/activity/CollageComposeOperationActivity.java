/*
 * Builds the collage editing screen from the current collage in AppDataManager. loadData starts
 * loadTask on UiHandler.executor, which decodes the frame image, parses its regions with
 * FrameParser and decodes one chosen photo per region. It then posts showTask through
 * UiHandler.handler, which places an ImageMatrixFrameView in outputView. The next button captures
 * that view into PhotoSessionStore and opens PhotoEditActivity. onDestroy clears outputView,
 * composeResult and bitmapList, and the background work checks these fields between steps so that
 * it stops, or skips showing, once the screen is gone.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zalrabex.baseframe.device.ScreenInfo;
import cn.zalrabex.baseframe.util.BitmapScaler;
import cn.zalrabex.baseframe.util.FrameParser;
import cn.zalrabex.baseframe.util.MatrixLayout;
import cn.zalrabex.baseframe.util.ViewUtils;
import cn.zalrabex.baseframe.frame.UiHandler;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.image.ImageProvider;
import cn.zalrabex.kidcamera.data.AppDataManager;
import cn.zalrabex.kidcamera.data.PhotoSessionStore;
import cn.zalrabex.kidcamera.data.db.CollageComposeRootData;
import cn.zalrabex.kidcamera.ui.frame.BaseAppCompatActivity;
import cn.zalrabex.kidcamera.ui.view.ImageMatrixFrameView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼贴合成操作类
 */
public class CollageComposeOperationActivity extends BaseAppCompatActivity implements View.OnClickListener {
    public static final String TAG = CollageComposeOperationActivity.class.getName();

    //输出框
    private RelativeLayout outputView;
    //返回按钮
    private View backButton;
    //下一步按钮
    private View nextButton;
    /**
     * Animated while the photos load and hidden once the collage view is shown.
     */
    private ImageView loadingView;

    /**
     * Created in showComposeView and null until loading finishes, which the next button checks
     * before capturing.
     */
    private ImageMatrixFrameView matrixView;

    /**
     * Frame image scaled to the screen width and height, used as the matrix view's background.
     */
    private Bitmap backgroundBitmap;
    /**
     * Regions parsed from backgroundBitmap; showTask builds the view only while this is non-null,
     * so clearing it also stops the display.
     */
    private MatrixLayout.Layout composeResult;
    /**
     * Photos for the regions, in the order of the collage items; onDestroy sets it to null, which
     * loadCollage reads as a signal to stop decoding.
     */
    private List<Bitmap> bitmapList;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_collage_compose_operation;
    }

    @Override
    protected void bindListeners() {

    }

    /**
     * Looks up the views and starts the loading animation, then leaves the heavy decoding to
     * loadTask on the executor.
     */
    @Override
    protected void loadData() {
        super.loadData();
        outputView = (RelativeLayout) findViewById(R.id.collage_compose_operation_output_view);
        backButton = findViewById(R.id.collage_compose_operation_back);
        nextButton = findViewById(R.id.collage_compose_operation_next);
        loadingView = (ImageView) findViewById(R.id.collage_compose_operation_loading);
        ImageProvider.getInstance().startLoadingAnimation(loadingView);
        UiHandler.executor.execute(loadTask);
    }

    /**
     * outputView is null once onDestroy has run, so a task started for a closed screen does
     * nothing.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            if (outputView != null) {
                loadCollage();
            }
        }
    };

    private void loadCollage() {
        final CollageComposeRootData rootData = AppDataManager.getInstance().getCurrentCollage();
        // Type 2 takes the vice path and the foreground resource; every other type takes the main
        // path and the background resource.
        String path = rootData.getType() == 2?rootData.getVicePath():rootData.getPath();
        Integer resId = rootData.getType() == 2?rootData.getFgResID():rootData.getBgResID();

        // Goes on when a resource id is given, or when the path is non-empty and does not end in
        // ".adapter"; a resource id wins over the path when both are present.
        if (!(TextUtils.isEmpty(path) || path.endsWith(".adapter")) || resId != null) {
            int screenWidth = ScreenInfo.getInstance().getScreenWidth();
            int screenHeight = ScreenInfo.getInstance().getScreenHeight();
            if (resId != null) {
                backgroundBitmap = ImageProvider.getInstance().decodeResource(resId, screenWidth, screenHeight);
            } else {
                backgroundBitmap = ImageProvider.getInstance().decodeFile(path, screenWidth, screenHeight);
            }
            backgroundBitmap = BitmapScaler.scale(backgroundBitmap, screenWidth, screenHeight);
            // The frame is parsed from the scaled bitmap, so region sizes are measured on the same
            // bitmap that later becomes the view background.
            // Read through a local from here on, since onDestroy may clear the field meanwhile.
            MatrixLayout.Layout result = composeResult = FrameParser.parse(backgroundBitmap);
            // onDestroy ran while decoding and parsing, so the results are dropped instead of
            // being kept for a closed screen.
            if (outputView == null) {
                backgroundBitmap = null;
                composeResult = null;
                return;
            }
            List<String> items = rootData.getItem();
            // With no photos or no parsed frame, no view is built.
            if (items.size() <= 0 || result == null) {
                return;
            }
            // Each photo is decoded to fit the largest region in each direction, so one bound
            // serves every region: regions of 300x400 and 500x200 give a 500x400 bound.
            int width = 0, height = 0;
            int count = result.regions.size();
            for (int i = 0; i < count; i++) {
                int newWidth = result.regions.get(i).width;
                int newHeight = result.regions.get(i).height;
                width = newWidth>width?newWidth:width;
                height = newHeight>height?newHeight:height;
            }
            // Only as many photos as there are both regions and items are used: 4 regions and 3
            // items give 3 bitmaps, and 2 regions and 5 items give 2.
            if (count > items.size()) {
                count = items.size();
            }
            // The fresh list only serves as a marker here: onDestroy sets bitmapList to null, and
            // the checks below then skip further decoding and the post.
            bitmapList = new ArrayList<Bitmap>();
            List<Bitmap> decodedBitmaps = new ArrayList<Bitmap>();
            for (int i = 0; i < count; i++) {
                if (bitmapList != null) {
                    Bitmap bitmap = ImageProvider.getInstance().decodeFile(items.get(i), width, height);
                    decodedBitmaps.add(bitmap);
                }
            }
            if (bitmapList != null) {
                // The decoded list replaces the marker only after every photo is decoded, so
                // showTask sees the full list.
                bitmapList = decodedBitmaps;
                UiHandler.handler.post(showTask);
            }
        }
    }

    /**
     * Both checks guard against onDestroy having cleared the fields after the post was made.
     */
    private Runnable showTask = new Runnable() {
        @Override
        public void run() {
            if (outputView != null) {
                if (composeResult != null) {
                    showComposeView();
                }
            }
        }
    };

    /**
     * Fills outputView with a matrix view drawn over the frame background, then reveals the next
     * button and hides the loading view.
     */
    private void showComposeView() {
        matrixView = new ImageMatrixFrameView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        matrixView.setLayoutParams(params);
        matrixView.setBackground(new BitmapDrawable(backgroundBitmap));
        matrixView.setLayout(composeResult, bitmapList, 0);
        outputView.addView(matrixView);
        nextButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collage_compose_operation_back:
                finish();
                break;
            // Works only once the collage view exists; the captured image of the view becomes the
            // session photo, marked as composed, for the edit screen.
            case R.id.collage_compose_operation_next:
                if (matrixView != null) {
                    Bitmap bitmap = ViewUtils.captureView(matrixView);
                    PhotoSessionStore.getInstance().setPhoto(bitmap);
                    PhotoSessionStore.getInstance().markComposed();
                    Intent intent = new Intent(this, PhotoEditActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Releases the matrix view, then nulls outputView, composeResult and bitmapList, which the
     * background tasks test so they can stop early.
     */
    @Override
    protected void onDestroy() {
        if (matrixView != null) {
            matrixView.release();
        }
        outputView = null;
        backButton = null;
        nextButton = null;
        loadingView = null;
        matrixView = null;

        if (backgroundBitmap != null) {
            backgroundBitmap = null;
        }
        composeResult = null;
        bitmapList = null;
        super.onDestroy();
    }
}
