/*
 * Lets the user decorate the photo just taken, which is held in PhotoSessionStore, by showing the
 * captured bitmap under a frame image and letting four horizontal pickers either add movable
 * overlay views or swap the frame. The pickers are words, decorations, text colors and photo
 * frames. loadData binds the views into parallel tab arrays indexed 0 to 3, and initEvents builds
 * one picker per index in the same order. Each overlay is added to putTemplateFrame and to
 * customViews, and onCloseAction removes it from both. Because of that, toggling the menus, saving
 * and teardown can all walk the list. Save and share render outputFrame to a JPEG in one of two
 * storage subdirectories.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalrabex.baseframe.device.ScreenInfo;
import cn.zalrabex.baseframe.util.TimeUtils;
import cn.zalrabex.baseframe.util.BitmapUtils;
import cn.zalrabex.baseframe.util.Logger;
import cn.zalrabex.baseframe.util.ShareUtils;
import cn.zalrabex.baseframe.util.ViewUtils;
import cn.zalrabex.baseframe.frame.UiHandler;
import cn.zalrabex.baseframe.ui.view.GeneralRecyclerView;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.config.AppStoragePaths;
import cn.zalrabex.kidcamera.bs.App;
import cn.zalrabex.kidcamera.data.PhotoSessionStore;
import cn.zalrabex.kidcamera.ui.adapter.PhotoEditDecorationSelectRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.adapter.PhotoEditPhotoFrameSelectRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.adapter.PhotoEditTextsColorSelectRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.adapter.PhotoEditWordsSelectRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.frame.BaseAppCompatActivity;
import cn.zalrabex.kidcamera.ui.frame.CloseActionListener;
import cn.zalrabex.kidcamera.ui.view.PhotoEditCustomView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片编辑
 */
public class PhotoEditActivity extends BaseAppCompatActivity
		implements View.OnClickListener, GeneralRecyclerView.OnItemClickListener, CloseActionListener {

	private static final String TAG = PhotoEditActivity.class.getName();

	private View saveButton, shareButton;

	/**
	 * The view whose rendered content becomes the saved or shared image in saveImage.
	 */
	private View outputFrame;
	private ImageView takePictureImage;

	private ImageView takePictureFrameImage;
	/**
	 * Parent container for every overlay view that the pickers and the custom text editor add.
	 */
	private RelativeLayout putTemplateFrame;

	private View deleteFrame;
	private View wordsFrame, decorationFrame, textFrame, photoFrameFrame;
	private View bottomMenuFrame, topMenuFrame;

	/* 文字 */
	private PhotoEditWordsSelectRecyclerViewAdapter wordsAdapter;
	/* 装饰品 */
	private PhotoEditDecorationSelectRecyclerViewAdapter decorationAdapter;
	/* 文字颜色 */
	private PhotoEditTextsColorSelectRecyclerViewAdapter textsColorAdapter;
	/* 照片框体 */
	private PhotoEditPhotoFrameSelectRecyclerViewAdapter photoFrameAdapter;

	/* 自定义 View 集合 */
	private List<PhotoEditCustomView> customViews;

	/* 菜单相关 */
	private View[] topFlagViews = new View[4];
	/**
	 * Indexed like topFlagViews and operationRecyclerViews: 0 words, 1 decoration, 2 text color, 3
	 * photo frame. A tab's enabled state doubles as its "open" flag in selectTab.
	 */
	private TextView[] tabTextViews = new TextView[4];
	/**
	 * onItemClick tells which picker was tapped by comparing the parent reference with these
	 * entries, so each must keep its own adapter.
	 */
	private GeneralRecyclerView[] operationRecyclerViews = new GeneralRecyclerView[4];

	/* 自定义文字相关 */
	private View customTextFrame;
	/**
	 * Its on-screen appearance, including typed text and color, is snapshotted into the bitmap of
	 * a custom text overlay.
	 */
	private EditText customTextEdit;
	private View customTextOkButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_photo_edit;
	}

	@Override
	protected void initWindow() {
	}

	@Override
	protected void loadData() {
		super.loadData();

		saveButton = findViewById(R.id.photo_edit_save);
		shareButton = findViewById(R.id.photo_edit_share);

		outputFrame = findViewById(R.id.photo_edit_output_frame);
		takePictureImage = (ImageView) findViewById(R.id.photo_edit_take_picture_iv);
		takePictureFrameImage = (ImageView) findViewById(R.id.photo_edit_take_picture_frame);
		putTemplateFrame = (RelativeLayout) findViewById(R.id.photo_edit_put_template_frame);

		deleteFrame = findViewById(R.id.photo_edit_delete_frame);
		wordsFrame = findViewById(R.id.photo_edit_words_frame);
		decorationFrame = findViewById(R.id.photo_edit_decoration_frame);
		textFrame = findViewById(R.id.photo_edit_text_frame);
		photoFrameFrame = findViewById(R.id.photo_edit_photo_frame_frame);

		bottomMenuFrame = findViewById(R.id.photo_edit_bottom_menu_frame);
		topMenuFrame = findViewById(R.id.photo_edit_top_menu_frame);

		topFlagViews[0] = findViewById(R.id.photo_edit_words_frame_top_flag);
		topFlagViews[1] = findViewById(R.id.photo_edit_decoration_frame_top_flag);
		topFlagViews[2] = findViewById(R.id.photo_edit_text_frame_top_flag);
		topFlagViews[3] = findViewById(R.id.photo_edit_photo_frame_frame_top_flag);

		tabTextViews[0] = (TextView) findViewById(R.id.photo_edit_words_view);
		tabTextViews[1] = (TextView) findViewById(R.id.photo_edit_decoration_view);
		tabTextViews[2] = (TextView) findViewById(R.id.photo_edit_text_view);
		tabTextViews[3] = (TextView) findViewById(R.id.photo_edit_photo_frame_view);

		operationRecyclerViews[0] = (GeneralRecyclerView) findViewById(R.id.photo_edit_menu_pop_words_operation_recycle_view);
		operationRecyclerViews[1] = (GeneralRecyclerView) findViewById(R.id.photo_edit_menu_pop_decoration_operation_recycle_view);
		operationRecyclerViews[2] = (GeneralRecyclerView) findViewById(R.id.photo_edit_menu_pop_text_operation_recycle_view);
		operationRecyclerViews[3] = (GeneralRecyclerView) findViewById(R.id.photo_edit_menu_pop_photo_frame_operation_recycle_view);

		customTextFrame = findViewById(R.id.photo_edit_custom_text_frame);
		customTextEdit = (EditText) findViewById(R.id.photo_edit_custom_text_et);
		customTextOkButton = findViewById(R.id.photo_edit_custom_text_ok);

		showTakenPicture();

		// The list must exist before any picker tap or close action adds to it or removes from it.
		customViews = new ArrayList<>();
	}

	/**
	 * Shows the session's photo and its current frame bitmap, so the frame picker's starting
	 * selection matches what is displayed.
	 */
	private void showTakenPicture() {
		takePictureImage.setImageBitmap(PhotoSessionStore.getInstance().getPhotoBitmap());
		takePictureFrameImage.setImageBitmap(PhotoSessionStore.getInstance().getFrameBitmap());
	}

	/**
	 * Builds the four pickers as horizontal grids. With horizontal orientation the span count is
	 * the number of rows, so text colors get two rows and the others get one.
	 */
	@Override
	protected void initEvents() {
		super.initEvents();

		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		deleteFrame.setOnClickListener(this);
		wordsFrame.setOnClickListener(this);
		decorationFrame.setOnClickListener(this);
		textFrame.setOnClickListener(this);
		photoFrameFrame.setOnClickListener(this);

		customTextOkButton.setOnClickListener(this);

		takePictureImage.setOnClickListener(this);

		/* 底部菜单初始化 */
		GridLayoutManager wordsLayoutManager = new GridLayoutManager(this, 1);
		wordsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		operationRecyclerViews[0].setLayoutManager(wordsLayoutManager);
		wordsAdapter = new PhotoEditWordsSelectRecyclerViewAdapter(this);
		operationRecyclerViews[0].setAdapter(wordsAdapter);
		operationRecyclerViews[0].setOnItemClickListener(this);

		GridLayoutManager decorationLayoutManager = new GridLayoutManager(this, 1);
		decorationLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		operationRecyclerViews[1].setLayoutManager(decorationLayoutManager);
		decorationAdapter = new PhotoEditDecorationSelectRecyclerViewAdapter(this);
		operationRecyclerViews[1].setAdapter(decorationAdapter);
		operationRecyclerViews[1].setOnItemClickListener(this);

		GridLayoutManager textsLayoutManager = new GridLayoutManager(this, 2);
		textsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		operationRecyclerViews[2].setLayoutManager(textsLayoutManager);
		textsColorAdapter = new PhotoEditTextsColorSelectRecyclerViewAdapter(this);
		operationRecyclerViews[2].setAdapter(textsColorAdapter);
		operationRecyclerViews[2].setOnItemClickListener(this);

		// The frame picker starts at the session's frame index. That index is marked selected and
		// scrolled into view after the adapter is attached.
		int position = PhotoSessionStore.getInstance().getFrameIndex();
		GridLayoutManager photoFrameLayoutManager = new GridLayoutManager(this, 1);
		photoFrameLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		operationRecyclerViews[3].setLayoutManager(photoFrameLayoutManager);
		photoFrameAdapter = new PhotoEditPhotoFrameSelectRecyclerViewAdapter(this);
		photoFrameAdapter.setSelectedPosition(position);
		operationRecyclerViews[3].setAdapter(photoFrameAdapter);
		operationRecyclerViews[3].setOnItemClickListener(this);
		photoFrameLayoutManager.scrollToPosition(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.photo_edit_save:
				// Saving goes to SUB_DIRS[0]. On success the activity finishes and App is handed
				// the file; on failure the result is only logged and the editor stays open.
				File saveFile = saveImage(AppStoragePaths.SUB_DIRS[0]);
				if (saveFile == null) {
					Logger.log(TAG, "保存失败");
				} else {
					Logger.log(TAG, "保存成功");
					finish();
					App.getInstance().onPhotoSaved(saveFile);
				}
				break;
			case R.id.photo_edit_share:
				// Sharing writes its own copy to SUB_DIRS[1] before passing the path to
				// ShareUtils. A failed save or a failed share is logged the same way, and the
				// activity stays open either way.
				File shareFile = saveImage(AppStoragePaths.SUB_DIRS[1]);
				if (shareFile == null || !ShareUtils.shareImage(this, shareFile.getPath(), null)) {
					Logger.log(TAG, "分享失败");
				}
				break;
			case R.id.photo_edit_delete_frame:
				// Leaves the editor without writing anything.
				finish();
				break;
			case R.id.photo_edit_words_frame:
				selectTab(0);
				break;
			case R.id.photo_edit_decoration_frame:
				selectTab(1);
				break;
			case R.id.photo_edit_text_frame:
				selectTab(2);
				break;
			case R.id.photo_edit_photo_frame_frame:
				selectTab(3);
				break;
			case R.id.photo_edit_take_picture_iv:
				toggleMenus();
				break;
			case R.id.photo_edit_custom_text_ok:
				confirmCustomText();
				break;
		}
	}

	/**
	 * Flips both menu bars together, based on the top menu's current visibility. When hiding, it
	 * first closes any open picker. Overlays get show state 2 while the menus are visible and
	 * state 1 while hidden, the same state 1 that saveImage applies before capturing.
	 */
	private void toggleMenus() {
		int visibility = topMenuFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		if (visibility == View.GONE) {
			selectTab(-1);
		}
		topMenuFrame.setVisibility(visibility);
		bottomMenuFrame.setVisibility(visibility);

		for (PhotoEditCustomView v : customViews) {
			v.setShowState(visibility == View.VISIBLE ? 2 : 1);
		}
	}

	/**
	 * Hides the cursor and clears the hint so the snapshot of the edit box shows only the typed
	 * text. The capture is posted to UiHandler, so it runs in a later message, after this click
	 * has been handled.
	 */
	private void confirmCustomText() {
		customTextEdit.setCursorVisible(false);
		customTextEdit.setHint("");

		UiHandler.handler.post(addTextRunnable);
	}

	/**
	 * The null check makes the runnable do nothing once onDestroy has cleared the fields. Blank or
	 * whitespace-only input adds no overlay but still closes the editor, hides the keyboard and
	 * closes all tabs.
	 */
	private Runnable addTextRunnable = new Runnable() {
		@Override
		public void run() {
			if (customTextEdit != null) {
				if (!"".equals(customTextEdit.getText().toString().trim())) {
					// The overlay bitmap is taken at the edit box's current width and height. Text
					// overlays get clear type 1 and sticker overlays get 0.
					PhotoEditCustomView customView = new PhotoEditCustomView(PhotoEditActivity.this,
							ViewUtils.createViewBitmap(customTextEdit, customTextEdit.getWidth(), customTextEdit.getHeight()));
					customView.setClearType(1);
					putTemplateFrame.addView(customView);
					customView.setActionListener(PhotoEditActivity.this);
					customViews.add(customView);
				}

				customTextFrame.setVisibility(View.GONE);
				ViewUtils.hideSoftInput(PhotoEditActivity.this, contentView);
				selectTab(-1);
			}
		}
	};

	/**
	 * Tapping a tab toggles it: its enabled state is inverted and then used to show or hide its
	 * flag and list. For example, tapping tab 2 while closed opens it, and tapping it again closes
	 * it. Every other tab is disabled and hidden. An index of -1 matches no tab, so all of them
	 * close.
	 */
	private void selectTab(int index) {

		boolean isCurrentTabEnable = false;

		if (index > -1) {
			isCurrentTabEnable = !tabTextViews[index].isEnabled();
		}

		for (int i = 0; i < tabTextViews.length; i++) {
			if (i == index) {
				tabTextViews[i].setEnabled(isCurrentTabEnable);
				topFlagViews[i].setVisibility(isCurrentTabEnable ? View.VISIBLE : View.GONE);
				topFlagViews[i].setVisibility(isCurrentTabEnable ? View.VISIBLE : View.GONE);
				operationRecyclerViews[i].setVisibility(isCurrentTabEnable ? View.VISIBLE : View.GONE);
			} else {
				tabTextViews[i].setEnabled(false);
				topFlagViews[i].setVisibility(View.GONE);
				operationRecyclerViews[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Puts every overlay into state 1, creates the target directory if needed, and writes
	 * outputFrame's capture as IMG_<timestamp>.jpg. Returns null if either creating the directory
	 * or writing the bitmap fails; otherwise it returns the written file.
	 */
	private File saveImage(String subDir) {
		File imageFile = null;

		for (PhotoEditCustomView v : customViews) {
			v.setShowState(1);
		}

		File photoSaveDir = new File(AppStoragePaths.getRootPath() + File.separator + subDir);
		boolean isSuccess = true;
		if (!photoSaveDir.exists()) {
			isSuccess = photoSaveDir.mkdirs();
		}

		if (isSuccess) {
			File photoFile = new File(photoSaveDir.getPath() + File.separator +
					"IMG_" + TimeUtils.getTimeStamp() + ".jpg");
			Bitmap bitmap = ViewUtils.captureView(outputFrame);
			isSuccess = BitmapUtils.saveBitmap(bitmap, photoFile);
			// The capture is only needed for the file write, so it is recycled right after.
			bitmap.recycle();

			if (isSuccess) {
				imageFile = photoFile;
			}
		}

		return imageFile;
	}

	/**
	 * Called by an overlay's close action. The overlay is recycled and detached only when its
	 * parent is a ViewGroup, but it is dropped from customViews in either case. Views that are not
	 * overlays are ignored.
	 */
	@Override
	public void onCloseAction(View v) {
		if (v instanceof PhotoEditCustomView) {
			PhotoEditCustomView customView = (PhotoEditCustomView) v;
			ViewParent parent = v.getParent();
			if (parent instanceof ViewGroup) {
				customView.recycle();
				((ViewGroup) parent).removeView(customView);
			}
			customViews.remove(customView);
		}
	}

	/**
	 * Dispatches on which picker list was tapped. Words and decorations add a sticker overlay
	 * built from the adapter's bitmap at that position, passing 0.5f.
	 */
	@Override
	public void onItemClick(RecyclerView parent, RecyclerView.ViewHolder holder,
	                        int position, float x, float y) {

		if (parent == operationRecyclerViews[0]) {
			/* 文字 */
			PhotoEditCustomView customView = new PhotoEditCustomView(this,
					wordsAdapter.getBitmap(position), .5f);
			customView.setClearType(0);
			putTemplateFrame.addView(customView);
			customView.setActionListener(this);
			customViews.add(customView);
		}
		else if (parent == operationRecyclerViews[1]) {
			/* 装饰品 */
			PhotoEditCustomView customView = new PhotoEditCustomView(this,
					decorationAdapter.getBitmap(position), .5f);
			customView.setClearType(0);
			putTemplateFrame.addView(customView);
			customView.setActionListener(this);
			customViews.add(customView);
		}
		else if (parent == operationRecyclerViews[2]) {
			/* 自定义文字颜色 */
			textsColorAdapter.setSelectedIndex(position);
			customTextEdit.setTextColor(textsColorAdapter.getSelectedColor());
			if (customTextFrame.getVisibility() == View.GONE) {
				customTextFrame.setVisibility(View.VISIBLE);

				/* 自定义文字 Edit 处理 */
				customTextEdit.setText("");
				customTextEdit.setHint("            ");

				customTextEdit.setCursorVisible(true);
				ViewUtils.showSoftInput(this, customTextEdit);
			}
		}
		else if (parent == operationRecyclerViews[3]) {
			/* 照片框体 */
			photoFrameAdapter.selectPosition(position);

			Bitmap displayBitmap;
			// Source type 0 decodes a built-in resource, where position 0 yields null and so
			// clears the frame image. Any other source type decodes the selected custom file with
			// downsampling.
			if (photoFrameAdapter.getSourceType() == 0) {
				displayBitmap = position == 0 ? null :
						BitmapFactory.decodeResource(getResources(), photoFrameAdapter.getSelectedFrameId());
			} else {
				int width = ScreenInfo.getInstance().getScreenWidth();
				int height = ScreenInfo.getInstance().getScreenHeight();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the image bounds, filling outWidth and outHeight
				// without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photoFrameAdapter.getSelectedCustomPath(), options);

				float wRatio = 1f * options.outWidth / width;
				float hRatio = 1f * options.outHeight / height;

				// Uses the larger of the two size ratios, truncated. For example, a 3000x2000 file
				// on a 1080x1920 screen gives ratios 2.78 and 1.04, so inSampleSize is 2 and the
				// decode is 1500x1000. A file smaller than the screen gives 0, which BitmapFactory
				// treats as 1.
				options.inSampleSize = wRatio > hRatio ? (int) wRatio : (int) hRatio;
				options.inJustDecodeBounds = false;

				displayBitmap = BitmapFactory.decodeFile(photoFrameAdapter.getSelectedCustomPath(), options);
			}

			takePictureFrameImage.setImageBitmap(displayBitmap);
		}
	}

	/**
	 * Detaches and recycles every overlay, resets the pickers and releases their adapters before
	 * dropping references. Nulling customTextEdit turns a still-pending addTextRunnable into a
	 * no-op.
	 */
	@Override
	protected void onDestroy() {
		putTemplateFrame.removeAllViews();
		for (PhotoEditCustomView v : customViews) {
			v.recycle();
		}
		customViews.clear();

		for (GeneralRecyclerView r : operationRecyclerViews) {
			r.reset();
		}

		wordsAdapter.release();
		decorationAdapter.release();
		photoFrameAdapter.release();
		textsColorAdapter.release();

		outputFrame = null;
		takePictureImage = null;
		outputFrame = null;

		saveButton = null;
		shareButton = null;

		takePictureFrameImage = null;
		putTemplateFrame = null;

		deleteFrame = null;
		wordsFrame = null;
		decorationFrame = null;
		textFrame = null;
		photoFrameFrame = null;

		bottomMenuFrame = null;
		topMenuFrame = null;

		topFlagViews = null;
		tabTextViews = null;
		operationRecyclerViews = null;

		customTextFrame = null;
		customTextEdit = null;
		customTextOkButton = null;

		super.onDestroy();
	}
}
