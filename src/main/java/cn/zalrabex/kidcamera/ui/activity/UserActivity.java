/*
 * Shows and edits the stored user profile: head image index, name, birthday and gender. The saved*
 * fields mirror what UserProfileStore holds, while the unprefixed fields hold edits in progress;
 * loadUserInfo seeds both from the store. editMode switches between editing (0) and viewing (1),
 * and the head, gender and birthday controls only respond while editing. Pressing save validates
 * the input, writes to the store only when something differs from the saved copy, and then returns
 * to viewing. A profile with an empty name or birthday opens straight into edit mode.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.baseframe.util.BitmapUtils;
import cn.zalrabex.baseframe.util.ToastUtils;
import cn.zalrabex.baseframe.util.Logger;
import cn.zalrabex.baseframe.util.ViewUtils;
import cn.zalrabex.baseframe.ui.view.GeneralRecyclerView;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.image.ImageProvider;
import cn.zalrabex.kidcamera.data.UserProfileStore;
import cn.zalrabex.kidcamera.third.datedialog.BirthdayPickerDialog;
import cn.zalrabex.kidcamera.ui.adapter.UserSelectHeadRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.frame.BaseAppCompatActivity;

/**
 * 用户信息
 */
public class UserActivity extends BaseAppCompatActivity implements View.OnClickListener,
        GeneralRecyclerView.OnItemClickListener {

    public static final String TAG = UserActivity.class.getName();

    private View backButton;
    private ImageView saveButton;
    private ImageView headImage;
    private View boyFrame, girlFrame, pregnancyFrame;
    private View boyBorder, girlBorder, pregnancyBorder;
    private EditText nameEdit;
    private TextView nameText, birthdayText;
    private View selectHeadFrame;
    private ImageView selectBlurImage;
    private View selectHeadCloseButton, selectHeadOkButton;
    private GeneralRecyclerView headRecyclerView;

    private UserSelectHeadRecyclerViewAdapter headAdapter;

    /**
     * 0 means editing and 1 means viewing. The value also indexes editIcons, so the button shows
     * the save icon while editing and the edit icon while viewing.
     */
    private int editMode = 1;
    private int[] editIcons = new int[]{R.mipmap.base_save_icon, R.mipmap.user_edit_icon};

    /**
     * Last values loaded from or written to the store. saveUserInfo compares against these to
     * decide whether a store write is needed.
     */
    private int savedHeadIndex = 0;
    private String savedName = "";
    private String savedBirthday = "";
    private int savedGender = -1;

    /**
     * Working copies edited on screen, overwritten with the saved values by loadUserInfo.
     */
    private int selectedHeadIndex = -1;
    private String name = "";
    private String birthday = "";
    private int gender = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user;
    }

    @Override
    protected void loadData() {
        super.loadData();

        backButton = findViewById(R.id.user_back);
        saveButton = (ImageView) findViewById(R.id.user_save);

        headImage = (ImageView) findViewById(R.id.user_head_iv);

        boyFrame = findViewById(R.id.user_gender_boy_frame);
        girlFrame = findViewById(R.id.user_gender_girl_frame);
        pregnancyFrame = findViewById(R.id.user_gender_pregnancy_frame);

        boyBorder = findViewById(R.id.user_gender_boy_border);
        girlBorder = findViewById(R.id.user_gender_girl_border);
        pregnancyBorder = findViewById(R.id.user_gender_pregnancy_border);

        nameEdit = (EditText) findViewById(R.id.user_name_edit_text);
        nameText = (TextView) findViewById(R.id.user_name_tv);
        birthdayText = (TextView) findViewById(R.id.user_birthday_tv);

        headRecyclerView = (GeneralRecyclerView) findViewById(R.id.user_select_head_recycler_view);
        selectHeadFrame = findViewById(R.id.user_select_head_frame);
        selectBlurImage = (ImageView) findViewById(R.id.user_select_blur_iv);
        selectHeadCloseButton = findViewById(R.id.user_select_head_close);
        selectHeadOkButton = findViewById(R.id.user_select_head_ok);
    }

    /**
     * Head choices are shown in a three-column grid. Item taps only mark a selection in the
     * adapter; the OK button applies it.
     */
    @Override
    protected void initEvents() {
        super.initEvents();
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        headImage.setOnClickListener(this);

        boyFrame.setOnClickListener(this);
        girlFrame.setOnClickListener(this);
        pregnancyFrame.setOnClickListener(this);

        selectHeadCloseButton.setOnClickListener(this);
        selectHeadOkButton.setOnClickListener(this);
        birthdayText.setOnClickListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        headRecyclerView.setLayoutManager(layoutManager);
        headAdapter = new UserSelectHeadRecyclerViewAdapter(this);
        headRecyclerView.setAdapter(headAdapter);
        headRecyclerView.setOnItemClickListener(this);
    }

    /**
     * refreshHeadAndBirthday may switch editMode to 0, so refreshEditMode must run after it to
     * show the matching icon, field and keyboard.
     */
    @Override
    protected void initObservers() {
        super.initObservers();
        loadUserInfo();

        refreshHeadAndBirthday();

        refreshEditMode();
    }

    private void loadUserInfo() {
        UserProfileStore profileStore = UserProfileStore.getInstance();

        savedHeadIndex = profileStore.getHeadIndex();
        savedName = profileStore.getName();
        savedBirthday = profileStore.getBirthday();
        savedGender = profileStore.getGender();

        selectedHeadIndex = savedHeadIndex;
        name = savedName;
        birthday = savedBirthday;
        gender = savedGender;
    }

    /**
     * An empty name or birthday forces edit mode and leaves the birthday label unset. Gender
     * borders and the head image are refreshed in both cases.
     */
    private void refreshHeadAndBirthday() {
        /* 存储的信息为空先编辑 */
        boolean isUserInfoNull = TextUtils.isEmpty(name) || TextUtils.isEmpty(birthday);

        if (isUserInfoNull) {
            editMode = 0;
        } else {
            birthdayText.setText(birthday);
        }

        refreshGenderViews();

        headImage.setImageBitmap(UserProfileStore.getInstance().getHeadBitmap(selectedHeadIndex));
    }

    /**
     * In view mode it copies the name into both the label and the edit box, moves the cursor to
     * the end and hides the keyboard. In edit mode it only brings up the keyboard for the name
     * field.
     */
    private void refreshEditMode() {
        saveButton.setImageBitmap(ImageProvider.getInstance().getBitmap(editIcons[editMode]));
        nameEdit.setVisibility(editMode == 0 ? View.VISIBLE : View.GONE);
        nameText.setVisibility(editMode == 1 ? View.VISIBLE : View.GONE);

        if (editMode == 1) {
            nameText.setText(name);
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
            ViewUtils.hideSoftInput(this, nameEdit);
        } else {
            ViewUtils.showSoftInput(this, nameEdit);
        }
    }

    /**
     * Gender 0, 1 and 2 each show exactly one border; -1, the value before anything is loaded or
     * chosen, shows none.
     */
    private void refreshGenderViews() {
        boyBorder.setVisibility(gender == 0 ? View.VISIBLE : View.GONE);
        girlBorder.setVisibility(gender == 1 ? View.VISIBLE : View.GONE);
        pregnancyBorder.setVisibility(gender == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_back:
                finish();
                break;
            case R.id.user_save:
                // While editing, the mode only switches back to viewing if validation passes and
                // the profile is saved. While viewing, a tap just enters edit mode.
                if (editMode == 0) {
                    if (validateInput()) {
                        saveUserInfo();
                        editMode = 1;
                        refreshEditMode();
                    }
                } else {
                    editMode = 0;
                    refreshEditMode();
                }
                break;
            case R.id.user_head_iv:
                if (editMode == 0) {
                    ViewUtils.hideSoftInput(this, nameEdit);
                    setBlurBackdropVisibility(View.VISIBLE);
                    selectHeadFrame.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.user_gender_boy_frame:
                if (editMode == 0) {
                    gender = 0;
                    refreshGenderViews();
                }
                break;
            case R.id.user_gender_girl_frame:
                if (editMode == 0) {
                    gender = 1;
                    refreshGenderViews();
                }
                break;
            case R.id.user_gender_pregnancy_frame:
                if (editMode == 0) {
                    gender = 2;
                    refreshGenderViews();
                }
                break;
            // OK applies the adapter's selection, if any, to the working head index and preview.
            // It then falls through to the close case, which clears the adapter selection and
            // hides the picker and blur.
            case R.id.user_select_head_ok:
                if (headAdapter.getSelectedIndex() != -1) {
                    selectedHeadIndex = headAdapter.getSelectedIndex();
                    headImage.setImageBitmap(UserProfileStore.getInstance().getHeadBitmap(selectedHeadIndex));
                }
                /* 不 break，继续执行关闭逻辑 */
            case R.id.user_select_head_close:
                headAdapter.setSelectedIndex(-1);
                selectHeadFrame.setVisibility(View.GONE);
                setBlurBackdropVisibility(View.GONE);
                break;
            case R.id.user_birthday_tv:
                if (editMode == 0) {
                    showBirthdayPicker();
                }
                break;
        }
    }

    /**
     * Showing takes a snapshot of the whole content view at a third of its size, for example
     * 360x640 for a 1080x1920 view, and blurs it with BitmapUtils.blur(src, 10f, true, 1f) as the
     * backdrop. Hiding only hides the image and takes no new snapshot.
     */
    private void setBlurBackdropVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            int viewWidth = contentView.getWidth() / 3;
            int viewHeight = contentView.getHeight() / 3;
            Bitmap src = ViewUtils.createViewBitmap(contentView, viewWidth, viewHeight);
            Bitmap blurBitmap = BitmapUtils.blur(src, 10f, true, 1f);
            selectBlurImage.setImageBitmap(blurBitmap);
        }
        selectBlurImage.setVisibility(visibility);
    }

    /**
     * If the birthday label holds three "/"-separated parts, they are parsed as year, month and
     * day to preselect the dialog; otherwise the dialog gets null defaults.
     */
    private void showBirthdayPicker() {
        int[] defaults = null;
        if (!TextUtils.isEmpty(birthdayText.getText())) {
            String[] dateParts = birthdayText.getText().toString().split("/");
            if (dateParts.length == 3) {
                defaults = new int[3];
                defaults[0] = Integer.parseInt(dateParts[0]);
                defaults[1] = Integer.parseInt(dateParts[1]);
                defaults[2] = Integer.parseInt(dateParts[2]);
            }
        }

        final BirthdayPickerDialog dialog = new BirthdayPickerDialog(this, defaults);
        dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Builds year/month/day with month and day padded to two digits, so month 3
                // becomes "03". Only the working birthday changes here; it reaches the store when
                // the profile is saved.
                birthday = dialog.getYear() + "/" +
                        (dialog.getMonth() < 10 ? "0" : "") + dialog.getMonth() + "/" +
                        (dialog.getDay() < 10 ? "0" : "") + dialog.getDay();
                birthdayText.setText(birthday);
            }
        });
        // The blur is removed on any dismissal, confirmed or cancelled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setBlurBackdropVisibility(View.GONE);
            }
        });
        setBlurBackdropVisibility(View.VISIBLE);
        dialog.show();
    }

    /**
     * The saved copies are updated unconditionally, but the store is written only when at least
     * one field differs. Confirming unchanged input therefore causes no write.
     */
    private void saveUserInfo() {

        boolean hasDifference = selectedHeadIndex != savedHeadIndex ||
                !savedName.equals(name) ||
                !savedBirthday.equals(birthday) ||
                savedGender != gender;

        savedHeadIndex = selectedHeadIndex;
        savedName = name;
        savedBirthday = birthday;
        savedGender = gender;

        if (hasDifference) {
            Logger.log(TAG, "---------->>> saveInfo 信息更新！");
            UserProfileStore.getInstance().save(savedHeadIndex, savedName, savedBirthday, savedGender);
        }
    }

    /**
     * The trimmed name is copied into the working field even when validation fails. The name is
     * checked before the birthday, so only the first missing value gets a toast.
     */
    private boolean validateInput() {
        boolean result = false;
        name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this, getString(R.string.user_name_input_null));
        } else if (TextUtils.isEmpty(birthday)) {
            ToastUtils.show(this, getString(R.string.user_birthday_input_null));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Resets the head list and releases its adapter before clearing the view references and
     * calling through to the base class.
     */
    @Override
    protected void onDestroy() {
        headRecyclerView.reset();
        headAdapter.release();

        backButton = null;
        saveButton = null;

        headImage = null;

        boyFrame = null;
        girlFrame = null;
        pregnancyFrame = null;

        boyBorder = null;
        girlBorder = null;
        pregnancyBorder = null;

        nameEdit = null;
        nameText = null;
        birthdayText = null;

        selectHeadFrame = null;
        selectBlurImage = null;
        selectHeadCloseButton = null;
        selectHeadOkButton = null;

        headRecyclerView = null;
        girlFrame = null;
        girlFrame = null;

        super.onDestroy();
    }

    /**
     * Only records the tapped position in the adapter. The head image changes when OK is pressed.
     */
    @Override
    public void onItemClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, float x, float y) {
        headAdapter.setSelectedIndex(position);
    }
}
