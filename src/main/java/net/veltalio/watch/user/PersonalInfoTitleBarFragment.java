/*
 * Shows and edits the user's profile (avatar, nickname, sex, birthday, height, weight, step
 * target), reading and writing each value through the AppSettings singleton. onViewInflated fills
 * the rows from settings and loads the avatar from the private avatar.png, a remote URL or a
 * bundled default, with a blurred copy as background. Each row handler opens a dialog, restyles
 * its view and saves the choice at once; the step target instead goes to the watch as a queued
 * command and is redrawn when its reply event arrives. Avatar changes pass from camera or gallery
 * through a crop screen. onResume wires the title bar for first setup or exit upload.
 */
package net.veltalio.watch.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.bindwatch.WatchInitActivity;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.PermissionHelper;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.account.AccountManager;
import net.veltalio.watch.lib.account.model.AccountInfo;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.BitmapBlur;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.FileUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.main.MainApp;
import net.veltalio.watch.model.IconItem;
import net.veltalio.watch.model.Triple;
import net.veltalio.watch.widget.CircleImageView;
import net.veltalio.watch.widget.RichTextView;

import rx.Observer;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PersonalInfoTitleBarFragment extends BaseFragment {
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    public static final String TAG = "PersonalInfoTitleBarFragment";
    /**
     * Request codes for the three startActivityForResult calls. onActivityResult dispatches on
     * them, so they must stay distinct.
     */
    private static final int REQUEST_PICTURE = 6001;
    private static final int REQUEST_CAMERA_IMAGE = 6003;
    private static final int REQUEST_CLIP_PHOTO = 6002;

    @Bind(R.id.personal_setting_nick_name)
    TextView nickname;
    @Bind(R.id.personal_setting_sex_edit)
    TextView sexView;
    @Bind(R.id.personal_setting_birthday_edit)
    RichTextView birthdayView;
    @Bind(R.id.personal_setting_height_edit)
    RichTextView heightView;
    @Bind(R.id.personal_setting_weight_edit)
    RichTextView weightView;
    @Bind(R.id.personal_setting_steps_edit)
    RichTextView stepsView;
    @Bind(R.id.loginText)
    TextView loginTextView;
    @Bind(R.id.personal_setting_background_image)
    ImageView backgroundImage;
    /**
     * heightText and weightText double as the completeness state read by isInfoComplete. They stay
     * empty until a non-zero value is shown or picked. After a pick they hold the bare number
     * rather than the labelled text.
     */
    private String nickName;
    private String sexText;
    private String birthdayText;
    private String heightText;
    private String weightText;
    private String stepsText;
    /**
     * Style values re-read from resources before each applyAlternatingStyle call and shared by all
     * rows.
     */
    private float hintTextSize;
    private float lineTextSize;
    private int textColor;
    private int grayColor;
    /**
     * Loading dialog shown while a step-target command is pending. onEventMainThread dismisses it
     * on either the success or the failure reply.
     */
    private Dialog loadingDialog = null;

    /**
     * Avatar chooser options, keyed by action code with a label string resource as the value.
     * SparseArray keeps its keys sorted, and the click handler maps a row back through
     * keyAt(index), so key order decides which row triggers which action.
     */
    private static SparseArray<Integer> userIconOptions = new SparseArray<Integer>(2);

    static {
        userIconOptions.put((int) 0xffce0000, R.string.personal_setting_camera);
        userIconOptions.put((int) 0xffce0001, R.string.personal_setting_select_from_album);
    }

    /**
     * Prefers getAccount and falls back to getCurrentAccount when it returns null. The result can
     * still be null. Callers check it together with its email to tell whether a user is signed in.
     */
    private AccountInfo getCurrentAccount() {
        AccountInfo account = AccountManager.getInstance().getAccount();
        if (account == null) {
            account = AccountManager.getInstance().getCurrentAccount();
        }
        return account;
    }

    /**
     * Created in onCreate. The avatar chooser depends on it, so the chooser must not run before
     * onCreate.
     */
    private PermissionHelper permissionChecker;

    @Bind(R.id.personal_setting_circle_image)
    net.veltalio.watch.widget.CircleImageView mCircleIconImageView;

    /**
     * Formats the stored birthday into the birthday row, using the same layout as
     * changeBirthdayOnClick so that a reopened screen matches what was picked.
     */
    private void updateBirthdayView() {
        //用于获取app中存储的用户生日时间戳
        AppSettings app = AppSettings.getInstance();
        long timeMillis = app.getBirthday();
        Logger.ninthLog.debug(TAG, "timeMillis = " + timeMillis);
        // Zero is the unset value, which goLogin writes on logout. In that case nothing is drawn
        // and the row keeps its layout text.
        if (timeMillis != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (year != 0) {
                Logger.ninthLog.debug(TAG, "year = " + year + ", month = " + month + ", day = " + day);
                DecimalFormat decimalFormat = new DecimalFormat("00");
                // Calendar.MONTH counts from 0, so March gives 2 and is shown as "03". The
                // two-digit pattern also pads the day, turning 7 into "07".
                String birthday_month = decimalFormat.format(month + 1);
                String birthday_day = decimalFormat.format(day);
                birthdayText = year + " " + getResources().getString(R.string.personal_setting_year)
                        + " " + birthday_month + " " + getResources().getString(R.string.personal_setting_month)
                        + " " + birthday_day + " " + getResources().getString(R.string.personal_setting_day);

                // Chinese locales get year, month and day with the localized unit words. Other
                // locales get MM/dd/yyyy, e.g. 03/07/1990.
                if ((Locale.getDefault().getLanguage().equals("zh"))) {
                    birthdayText = year + " "
                        + getResources().getString(R.string.personal_setting_year) + " "
                        + birthday_month + " " + getResources().getString(R.string.personal_setting_month) + " "
                        + birthday_day + " " + getResources().getString(R.string.personal_setting_day);
                } else {
                    birthdayText = birthday_month + "/" + birthday_day + "/" + year;
                }
                textColor = getResources().getColor(R.color.select_sex_text_color);
                grayColor = getResources().getColor(R.color.gray);
                lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
                birthdayView.applyAlternatingStyle(birthdayText, textColor, lineTextSize, grayColor, hintTextSize);
            }
        }
    }

    /**
     * The camera app is asked to write the shot to avatar2.png at the external storage root.
     * onActivityResult falls back to this same path when the result carries no URI, so the two
     * names must match.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = Environment.getExternalStorageDirectory();
        Uri uri = Uri.fromFile(new File(file, "avatar2.png"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA_IMAGE);
    }

    /**
     * Opens the gallery picker. The chosen image's URI comes back to onActivityResult under
     * REQUEST_PICTURE.
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * Height and weight are the required fields. While either is missing, the title bar's end
     * button is dimmed to alpha 80 of 255; once both are set it is made opaque. Every call
     * therefore also restyles that button.
     */
    private boolean isInfoComplete () {
        if (TextUtils.isEmpty(heightText) || TextUtils.isEmpty(weightText)) {
            mTitleBar.setTitleEndButtonTextColor(Color.argb(80, 255, 255, 255));
            return false;
        }
        mTitleBar.setTitleEndButtonTextColor(Color.argb(255, 255, 255, 255));
        return true;
    }

    /**
     * Inflated without attaching; the container only supplies layout params.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_personal_info, container, false);
    }

    //提交用户信息到云端
    public void uploadUserInfo(){
        // Sends the stored profile, not the on-screen text, so each edit handler must save to
        // AppSettings before this runs. The request is subscribed on the io scheduler.
        AppSettings app=  AppSettings.getInstance();
        String nickname=app.getNickname();
        int sex=app.getSex();
        long birth=app.getBirthday();
        int height=app.getHeight();
        // This is the doubled value kept in settings, not the kilograms shown on screen.
        int weight=app.getWeight();
        net.veltalio.watch.user.UserManager.getInstance().submitMeasure(nickname, sex, weight, height, birth)
                .subscribeOn(Schedulers. io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean b) {
                        handleResult(b);
                    }

                    private void handleResult(Boolean b) {
                    }
                });

        // The avatar is uploaded only after a local change, which onActivityResult flags after
        // cropping. It also requires an account with an email and an existing avatar.png. The flag
        // is cleared only on a true result, so an unsuccessful upload is attempted again on the
        // next call.
        if (AppSettings.getInstance().isAvatarChanged()) {
            AccountInfo account = AccountManager.getInstance().getAccount();
            File file = new File(getActivity().getFilesDir(), "avatar.png");
            if (account != null && account.getEmail() != null  && file.exists()) {

                // decodeFile returns null for an unreadable file, and then nothing is uploaded.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if(bitmap!=null)
                    net.veltalio.watch.user.UserManager.getInstance()
                        .uploadAvatar(account, bitmap)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean b) {
                                if (b) {
                                    AppSettings.getInstance().setAvatarChanged(false);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {

                            }
                        });
            }
        }
    }
    @Override
    public void onViewInflated(View root) {
        super.onViewInflated(root);

        backgroundImage = (ImageView) root.findViewById(R.id.personal_setting_background_image);

        // An account with an email counts as signed in: the text then offers sign-out, otherwise
        // sign-in. goLogin applies the same test at click time.
        loginTextView.setVisibility(View.VISIBLE);
        AccountInfo account = getCurrentAccount();
        if (account != null && account.getEmail() != null) {
            loginTextView.setText(R.string.str_router_system_exit);
        } else {
            loginTextView.setText(R.string.account_login_title_now);
        }

        // The avatar source is chosen in this order: the private avatar.png if present, else the
        // account's URL, else the bundled default. The last two paths hand the shown bitmap to
        // CommonUtils.saveAvatar on a background thread.
        final File file = new File(getActivity().getFilesDir(), "avatar.png");
        if (file.exists()) {
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // A null bitmap means the file could not be decoded; both image views then keep what
            // the layout shows.
            if (bitmap != null) {
                mCircleIconImageView.setImageBitmap(bitmap);
                // On each successful path the background gets a blurred copy of the same bitmap
                // that the circle image shows.
                Bitmap RSBlur = BitmapBlur.blur(getBaseActivity().getBaseContext(),bitmap);
                backgroundImage.setImageBitmap(RSBlur);
            }
        } else {
            // An account whose nickname equals this fixed string skips the remote load and gets
            // the default image.
            if (account != null &&
                    (account == null || !TextUtils.equals(account.getNickname(), "com.meizu.account"))) {
                // load the avatar from the account's image url
                final String url = account.getCity();
                // With no URL, the default image is used, as for an account that skips the remote
                // load.
                if (account != null && url != null) {
                    final ImageLoader loader = ImageLoader.getInstance();
                    loader.displayImage(url, mCircleIconImageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            // backgroundImage may already be null here if the binder's unbind ran
                            // before loading finished.
                            if(backgroundImage!=null){
                                Bitmap RSBlur = BitmapBlur.blur(view.getContext(),loadedImage);
                                backgroundImage.setImageBitmap(RSBlur);
                            }
                            // Writing the bitmap is kept off the thread that delivers this
                            // callback, which also updates views.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtils.saveAvatar(MainApp.get(),loadedImage);
                                }
                            }).start();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    // Default used when the account has no URL. It is blurred and saved the same
                    // way as a loaded image.
                    Bitmap headIconDefault = BitmapFactory.decodeResource(getResources(), R.drawable.circle_image_head_default);
                    mCircleIconImageView.setImageBitmap(headIconDefault);
                    Bitmap RSBlur =  BitmapBlur.blur(root.getContext(),headIconDefault);
                    backgroundImage.setImageBitmap(RSBlur);
                    final Bitmap bitmap2 = headIconDefault;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.saveAvatar(MainApp.get(), bitmap2);
                        }
                    }).start();
                }
            } else {
                Bitmap headIconDefault = BitmapFactory.decodeResource(getResources(), R.drawable.circle_image_head_default);
                mCircleIconImageView.setImageBitmap(headIconDefault);
                Bitmap RSBlur =  BitmapBlur.blur(root.getContext(),headIconDefault);
                backgroundImage.setImageBitmap(RSBlur);
                final Bitmap bitmap = headIconDefault;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.saveAvatar(MainApp.get(), bitmap);
                    }
                }).start();
            }
        }

        // An empty nickname leaves the layout's placeholder text.
        nickName = AppSettings.getInstance().getNickname();
        if (!TextUtils.isEmpty(nickName)) {
            nickname.setText(nickName);
        }

        // Sex is stored as 1 for man and 2 for woman, matching index + 1 in changeSexOnClick. 0 or
        // any other value leaves the row unstyled.
        int sex = AppSettings.getInstance().getSex();
        if (sex == 1) {
            sexText = getResources().getString(R.string.personal_setting_sex_man);
        } else if (sex == 2) {
            sexText = getResources().getString(R.string.personal_setting_sex_woman);
        } else {
            sexText = "";
        }
        if (!sexText.isEmpty()) {
            int textColor = getResources().getColor(R.color.select_sex_text_color);
            float lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
            sexView.setTextColor(textColor);
            sexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineTextSize);
            sexView.setText(sexText);
        }

        updateBirthdayView();

        // A non-zero height is shown with the personal_setting_cm unit string, e.g. 170 plus that
        // unit. Setting heightText here is what lets isInfoComplete pass when the screen is
        // reopened.
        int height = AppSettings.getInstance().getHeight();
        if (height != 0) {
            heightText = height + " " + getResources().getString(R.string.personal_setting_cm);
            textColor = getResources().getColor(R.color.select_sex_text_color);
            grayColor = getResources().getColor(R.color.gray);
            lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
            hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
            heightView.applyAlternatingStyle(heightText, textColor, lineTextSize, grayColor, hintTextSize);
        }

        int weight = AppSettings.getInstance().getWeight();
        if (weight != 0) {
            // Weight is stored doubled, so it is halved with rounding up for display. Stored 141
            // gives (141 + 1) / 2 = 71; stored 140 gives 70.
            weight = (weight + 1) / 2;
            weightText = weight + " " + getResources().getString(R.string.personal_setting_kg);
            textColor = getResources().getColor(R.color.select_sex_text_color);
            grayColor = getResources().getColor(R.color.gray);
            lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
            hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
            weightView.applyAlternatingStyle(weightText, textColor, lineTextSize, grayColor, hintTextSize);
        }

        // A step target of 0 is treated as unset and leaves the row's layout text.
        int steps = AppSettings.getInstance().getStepTarget();
        if (steps != 0) {
            stepsText = steps + " " + getResources().getString(R.string.str_step);
            textColor = getResources().getColor(R.color.select_sex_text_color);
            grayColor = getResources().getColor(R.color.gray);
            lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
            hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
            stepsView.applyAlternatingStyle(stepsText, textColor, lineTextSize, grayColor, hintTextSize);
        }

        // Without a bound watch, the step-target row and its divider are hidden, because setting
        // the target sends a watch command.
        if(AppSettings.getInstance().getBoundWatch()==null){
            root.findViewById(R.id.personal_setting_steps_line).setVisibility(View.GONE);
            root.findViewById(R.id.personal_setting_steps_divide_line).setVisibility(View.GONE);
        }

    }

    /**
     * Each option chains requestPermission calls with &&. The action starts only when every call
     * returns true, and the later requests are skipped once one returns false.
     */
    @OnClick(R.id.personal_setting_circle_image)
    void changeUserIconOnClick() {
        //设置用户头像
        DialogUtils.showListTextPopup(getActivity(), userIconOptions,
                new DialogUtils.IntSelectListener() {
                    @Override
                    public void onSelected(int index) {
                        switch ((int) userIconOptions.keyAt(index)) {
                            case 0xffce0000:
                                // The camera path also asks for storage access, because takePhoto
                                // has the shot written to external storage.
                                if (permissionChecker.requestPermission(Manifest.permission
                                        .CAMERA) &&
                                        permissionChecker.requestPermission(Manifest.permission
                                                .READ_EXTERNAL_STORAGE) &&
                                        permissionChecker.requestPermission(Manifest.permission
                                                .WRITE_EXTERNAL_STORAGE)) {
                                    takePhoto();
                                }
                                break;
                            case 0xffce0001:
                                    if (permissionChecker.requestPermission(Manifest.permission
                                            .READ_EXTERNAL_STORAGE) &&
                                            permissionChecker.requestPermission(Manifest.permission
                                                    .WRITE_EXTERNAL_STORAGE)) {
                                        pickPhoto();
                                    }
                                break;
                        }
                    }
                });
    }

    //修改个人信息中的生日时间
    @OnClick(R.id.personal_setting_birthday_line)
    void changeBirthdayOnClick() {

        // Preselects the stored birthday. With none stored (0), the dialog opens on the epoch's
        // date in the local time zone: 1 Jan 1970, or 31 Dec 1969 west of UTC. The +1 turns
        // Calendar's 0-based month into the 1-based month carried by the Triple.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(AppSettings.getInstance().getBirthday());
        Triple cur = new Triple(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
        // Only the dialog differs by locale; both listeners apply the same steps.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            DialogUtils.showDateSelectDialog(getActivity(), cur, new DialogUtils.DateSelectListener() {
                @Override
                public void onDateSelected(Triple date) {
                    // A year of 0 is treated as no selection and changes nothing.
                    if (date.getFirst() !=0 ) {
                        Triple date2 = date;
                        Calendar c = Calendar.getInstance();
                        // Calendar.set keeps the current time of day, so the stored timestamp
                        // carries the clock time at which the date was picked, not midnight.
                        c.set(date2.getFirst(), date2.getSecond() - 1, date2.getThird());
                        long timeMillis = c.getTimeInMillis();
                        DecimalFormat decimalFormat = new DecimalFormat("00");
                        // The Triple month is already 1-based here, so it is formatted directly,
                        // without the +1 used in updateBirthdayView.
                        String birthday_month = decimalFormat.format(date2.getSecond()).toString();
                        String birthday_day = decimalFormat.format(date2.getThird()).toString();

                        if ((Locale.getDefault().getLanguage().equals("zh"))) {
                            birthdayText = "" + date2.getFirst() + " "
                                    + getResources().getString(R.string.personal_setting_year) + " "
                                    + birthday_month + " " + getResources().getString(R.string.personal_setting_month) + " "
                                    + birthday_day + " " + getResources().getString(R.string.personal_setting_day);
                        } else {
                            birthdayText = birthday_month + "/" + birthday_day + "/" + date2.getFirst();
                        }
                        textColor = getResources().getColor(R.color.select_sex_text_color);
                        grayColor = getResources().getColor(R.color.gray);
                        lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                        hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
                        birthdayView.applyAlternatingStyle(birthdayText, textColor, lineTextSize, grayColor, hintTextSize);
                        // The setting is written after the view is drawn. birthdayText then holds
                        // the raw timestamp instead of the display text.
                        AppSettings.getInstance().setBirthday(timeMillis);
                        birthdayText = String.valueOf(timeMillis);
                        isInfoComplete();
                    }
                }
            });
        } else {
            DialogUtils.showEnglishDateSelectDialog(getActivity(), cur, new DialogUtils.DateSelectListener() {
                @Override
                public void onDateSelected(Triple date) {
                    if (date.getFirst() !=0 ) {
                        Triple date2 = date;
                        Calendar c = Calendar.getInstance();
                        c.set(date2.getFirst(), date2.getSecond() - 1, date2.getThird());
                        long timeMillis = c.getTimeInMillis();
                        DecimalFormat decimalFormat = new DecimalFormat("00");
                        String birthday_month = decimalFormat.format(date2.getSecond()).toString();
                        String birthday_day = decimalFormat.format(date2.getThird()).toString();
                        if ((Locale.getDefault().getLanguage().equals("zh"))) {
                            birthdayText = "" + date2.getFirst() + " "
                                    + getResources().getString(R.string.personal_setting_year) + " "
                                    + birthday_month + " " + getResources().getString(R.string.personal_setting_month) + " "
                                    + birthday_day + " " + getResources().getString(R.string.personal_setting_day);
                        } else {
                            birthdayText = birthday_month + "/" + birthday_day + "/" + date2.getFirst();
                        }
                        textColor = getResources().getColor(R.color.select_sex_text_color);
                        grayColor = getResources().getColor(R.color.gray);
                        lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                        hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
                        birthdayView.applyAlternatingStyle(birthdayText, textColor, lineTextSize, grayColor, hintTextSize);
                        AppSettings.getInstance().setBirthday(timeMillis);
                        birthdayText = String.valueOf(timeMillis);
                        isInfoComplete();
                    }
                }
            });
        }
    }

    //修改个人信息中的身高
    @OnClick(R.id.personal_setting_height_line)
    void changeHeightOnClick() {
        // The dialog opens on the stored height, or 0 if none. A returned 0 means nothing was
        // chosen and is ignored.
        DialogUtils.showBodyHeightDialog(getActivity(), AppSettings.getInstance().getHeight(), new DialogUtils.ValueSelectListener() {
            @Override
            public void onValueSelected(int value) {
                if (value != 0) {
                    heightText = value + " " + getResources().getString(R.string.personal_setting_cm);
                    textColor = getResources().getColor(R.color.select_sex_text_color);
                    grayColor = getResources().getColor(R.color.gray);
                    lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                    hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
                    heightView.applyAlternatingStyle(heightText, textColor, lineTextSize, grayColor, hintTextSize);
                    AppSettings.getInstance().setHeight(value);
                    // heightText is reset to the bare number after display so isInfoComplete can
                    // test it; the labelled text lives only in the view.
                    heightText = String.valueOf(value);
                    isInfoComplete();
                }
            }
        });
    }

    /**
     * Signed-in users (an account with an email) get a logout confirmation. Everyone else goes
     * straight to the login screen.
     */
    @OnClick(R.id.loginText)
    void goLogin() {
        AccountInfo account = getCurrentAccount();
        if (account != null && account.getEmail() != null) {
            DialogUtils.showConfirmDialog(getActivity(), getString(R.string.logout), getString(R.string.logout_confirm_tip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button acts; any other button does nothing here.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            AccountManager.getInstance().logout();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), AccountLoginActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TASK drops the current task so that Back does not
                            // return to this screen; it takes effect only with NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // Removing the local avatar copy makes the next visit to this screen
                            // fall back to the account URL or the default image.
                            File oldFile = new File(getActivity().getFilesDir(), "avatar.png");
                            oldFile.delete();
                            // So is the profile: the next account starts from its own.
                            AppSettings settings = AppSettings.getInstance();
                            settings.setNickname(null);
                            settings.setSex(0);
                            settings.setBirthday(0);
                            settings.setHeight(0);
                            settings.setWeight(0);
                            break;
                    }
                }
            });
        } else {
            startActivity(new Intent(getActivity(), AccountLoginActivity.class));
        }
    }

    @OnClick(R.id.personal_setting_nick_line)
    void changeNickNameOnClick() {

        // Prefills the dialog with the stored nickname cut to its first 16 characters, so a
        // 20-character name shows only the first 16.
        String preName = "";
        if (!TextUtils.isEmpty(AppSettings.getInstance().getNickname()))
            preName = AppSettings.getInstance().getNickname();
        if (preName.length() > 16)
            preName = preName.substring(0, 16);
        DialogUtils.showInputDialog(getActivity(),
                getString(R.string.personal_setting_nick_name),
                preName, null,
                new DialogUtils.TextInputListener() {
                    @Override
                    public void onTextConfirmed(CharSequence text) {
                        String name = text.toString();
                        // An empty entry is ignored and keeps the previous name.
                        if (!name.isEmpty()) {
                            int textColor = getResources().getColor(R.color.select_sex_text_color);
                            float lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                            nickname.setTextColor(textColor);
                            nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineTextSize);
                            nickname.setText(name);
                            // Saved immediately; uploadUserInfo later reads the name from
                            // AppSettings.
                            AppSettings.getInstance().setNickname(name);
                            nickName = name;
                            isInfoComplete();
                        }
                    }
                });
    }

    //修改个人信息中的体重
    @OnClick(R.id.personal_setting_weight_line)
    void changeWeightOnClick() {
        // The dialog works in shown units while the setting stores double the value. A stored 141
        // opens the dialog at 71.
        int weightTemp = (AppSettings.getInstance().getWeight() + 1) / 2;
        DialogUtils.showBodyWeightDialog(getActivity(), weightTemp, new DialogUtils.ValueSelectListener() {
            @Override
            public void onValueSelected(int value) {
                if (value != 0) {
                    weightText = value + " " + getResources().getString(R.string.personal_setting_kg);
                    textColor = getResources().getColor(R.color.select_sex_text_color);
                    grayColor = getResources().getColor(R.color.gray);
                    lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                    hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
                    weightView.applyAlternatingStyle(weightText, textColor, lineTextSize, grayColor, hintTextSize);
                    // Doubling on save mirrors the halving with rounding up on read, so a picked
                    // whole value round-trips: 70 is stored as 140 and reads back as (140 + 1) / 2
                    // = 70.
                    AppSettings.getInstance().setWeight(value * 2);
                    weightText = String.valueOf(value);
                    isInfoComplete();
                }
            }
        });
    }

    //修改个人信息中的性别
    @OnClick(R.id.personal_setting_sex_line)
    void changeSexOnClick() {

        // The popup index maps to the stored sex code as index + 1: index 0 is man (1), index 1 is
        // woman (2).
        IconItem[] sexes = {new IconItem(R.drawable.icon_male,
                R.string
                        .personal_setting_sex_man),
                new IconItem(R.drawable
                        .icon_female,
                        R.string.personal_setting_sex_woman)};
        // The preselected index is the stored code minus one, so an unset sex (0) passes -1.
        DialogUtils.showSingleSelectPopup(getActivity(
        ), sexes,
                AppSettings.getInstance().getSex() - 1, new DialogUtils
                        .IntSelectListener() {
                    @Override
                    public void onSelected(int index) {
                        if (index == 0) {
                            sexText = getResources().getString(R.string.personal_setting_sex_man);
                        } else {
                            sexText = getResources().getString(R.string.personal_setting_sex_woman);
                        }
                        if (!sexText.isEmpty()) {
                            int textColor = getResources().getColor(R.color.select_sex_text_color);
                            float lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                            sexView.setTextColor(textColor);
                            sexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineTextSize);
                            sexView.setText(sexText);
                            AppSettings.getInstance().setSex(index + 1);
                            // sexText ends up holding the stored code, e.g. "2", not the label.
                            sexText = String.valueOf(index + 1);
                            isInfoComplete();
                        }
                    }
                });
    }

    //个人信息中的设置步数目标
    @OnClick(R.id.personal_setting_steps_line)
    void changeStepCountTargetOnClick() {
        // The OTA and authentication checks run both before the dialog opens and again when a
        // value is chosen. A change in watch state while the dialog is open is therefore caught
        // before the command is sent.
        if (WatchManager.getInstance().isOtaRunning()) {
            ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
            return;
        }
        if (WatchManager.getInstance().isAuthed()) {
            DialogUtils.showSetTargetDialog(getActivity(), AppSettings.getInstance()
                            .getStepTarget(),
                    new DialogUtils.ValueSelectListener() {
                        @Override
                        public void onValueSelected(int value) {
                            if (WatchManager.getInstance().isOtaRunning()) {
                                ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
                                return;
                            }
                            if (WatchManager.getInstance().isAuthed()) {
                                Logger.ninthLog.debug(TAG, "onClick: WATCH_SET_TARGET : " + value);
                                // The target is not saved here. The command is queued on the event
                                // bus, and the row is redrawn from AppSettings.getStepTarget when
                                // WATCH_SET_TARGET_RESP reaches onEventMainThread.
                                EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_TARGET, new int[]{value})));
                                // Kept in loadingDialog so that either reply event can dismiss it.
                                loadingDialog = net.veltalio.watch.lib.util.DialogUtils.showLoadingDialog(getActivity(), getString(R.string.set_target_setting), false);
                            } else {
                                ToastUtils.showToast(getActivity(), getString(R.string.adjust_time_tip_connect));
                            }
                        }
                    });
        } else {
            ToastUtils.showToast(getActivity(), getString(R.string.adjust_time_tip_connect));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getBaseActivity();
        String picturePath = null;
        // Any result other than RESULT_OK, such as the user backing out, skips all handling but
        // still reaches super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICTURE:
                    ContentResolver resolver = getActivity().getContentResolver();
                    Uri originalUri = data.getData();
                    // When the URI cannot be turned into a file path, the image is read through
                    // the content resolver and copied to tempAvatar.png in private files, so the
                    // crop screen still gets a path. If that also yields nothing, picturePath
                    // stays null when the crop screen is started.
                    picturePath = FileUtils.getPathFromUri(getActivity(), originalUri);
                    if (picturePath == null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                            if (bitmap != null) {
                                Logger.generalLog.warn(TAG, "photo 不为空");
                                CommonUtils.saveBitmapToDir(getActivity(),bitmap,0,0,"tempAvatar.png",
                                        getActivity().getFilesDir().getPath());
                                // Recycled right after saving, since only the file copy is used
                                // from here on.
                                bitmap.recycle();
                                picturePath = getActivity().getFilesDir().getPath() + "/" + "tempAvatar.png";
                                Logger.generalLog.warn(TAG, "picturePath = " + picturePath);
                            } else {
                                Logger.generalLog.warn(TAG, "photo 为空");
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Both gallery and camera results go to ClipImageActivity with avatar.png as
                    // the image name. Its result returns as REQUEST_CLIP_PHOTO, which reads that
                    // file from private storage.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ClipImageActivity.class);
                    intent.putExtra("image_path", picturePath);
                    intent.putExtra("image_name", "avatar.png");
                    intent.putExtra("image_type", "avatar");
                    startActivityForResult(intent, REQUEST_CLIP_PHOTO);
                    break;
                case REQUEST_CLIP_PHOTO:
                    // Success is judged by avatar.png existing in private files. Marking the
                    // avatar changed makes uploadUserInfo send it on its next call.
                    File file = new File(getActivity().getFilesDir(), "avatar.png");
                    if (file.exists()) {
                        AppSettings.getInstance().setAvatarChanged(true);
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        if (bitmap != null) {
                            mCircleIconImageView.setImageBitmap(bitmap);
                            Bitmap newBitmap = BitmapBlur.blur(getBaseActivity().getBaseContext(),bitmap);
                            backgroundImage.setImageBitmap(newBitmap);
                        }
                    }
                    break;
                case REQUEST_CAMERA_IMAGE:
                    Uri uri = null;
                    Logger.generalLog.warn(TAG, "REQUEST_CAMERA_IMAGE");
                    // With EXTRA_OUTPUT set, the camera may return no intent or one without a URI.
                    // Either way the path given in takePhoto is used.
                    if (data != null) {
                        uri = data.getData();
                    }
                    if (uri == null) {
                        File file2 = Environment.getExternalStorageDirectory();
                        uri = Uri.fromFile(new File(file2, "avatar2.png"));
                        Logger.generalLog.warn(TAG, "uri2 = " + uri);
                    }
                    final String path = FileUtils.getPathFromUri(getActivity(), uri);
                    Logger.generalLog.warn(TAG, "path = " + path);
                    Intent intent2 = new Intent();
                    intent2.setClass(getActivity(), ClipImageActivity.class);
                    intent2.putExtra("image_path", path);
                    intent2.putExtra("image_name", "avatar.png");
                    intent2.putExtra("image_type", "avatar");
                    startActivityForResult(intent2, REQUEST_CLIP_PHOTO);
                    break;
            }
        }
        // Reached for every request, including unhandled codes and non-OK results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Automatic event registration lets onEventMainThread receive watch replies. The
        // permission helper is tied to the host activity.
        setAutoRegisterEvent(true);
        permissionChecker = new PermissionHelper(getActivity());
    }


    /**
     * Only the two step-target replies are handled, and both dismiss the loading dialog. On
     * success the row is redrawn only when the stored target is non-zero.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
            case WATCH_SET_TARGET_RESP:
                DialogUtils.dismissDialog(loadingDialog);
                if (AppSettings.getInstance().getStepTarget() != 0) {
                    stepsText = AppSettings.getInstance().getStepTarget() + " " + getResources().getString(R.string.str_step);
                    textColor = getResources().getColor(R.color.select_sex_text_color);
                    grayColor = getResources().getColor(R.color.gray);
                    lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                    hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
                    stepsView.applyAlternatingStyle(stepsText, textColor, lineTextSize, grayColor, hintTextSize);
                }
                break;
            case WATCH_SET_TARGET_FAILED_RESP:
                DialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToastRes(getActivity(), R.string.set_target_failed);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the title, listeners and end-button color are set again each
        // time the fragment comes back.
        mTitleBar.setTitle(getString(R.string.account_info), false);
        mTitleBar.setTitleEndButtonVisibility(View.VISIBLE);
        mTitleBar.refresh();
        // During first setup, the end button becomes a next-step button that blocks until height
        // and weight are set. It then opens WatchInitActivity and finishes this activity,
        // uploading first only for a signed-in user with network.
        if(AppSettings.getInstance().isFirstSetup()){
            if (isInfoComplete()){
                mTitleBar.setTitleEndButtonTextColor(Color.argb(255, 255, 255, 255));
            }else{
                mTitleBar.setTitleEndButtonTextColor(Color.argb(80, 255, 255, 255));
            }
            mTitleBar.setTitleEndButtonText(getString(R.string.next_step));
            mTitleBar.setTitleEndButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Completeness is checked again on click because the values can change after
                    // onResume set the color.
                    if (!isInfoComplete()){
                        ToastUtils.showToastRes(getActivity(), R.string.str_person_info_write);
                    }else {
                        AccountInfo account = getCurrentAccount();
                        if (account != null && account.getEmail() != null) {
                            if (!CommonUtils.isNetworkAvailable(getActivity())) {
                                Intent intent = new Intent(getActivity(), WatchInitActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                uploadUserInfo();
                                Intent intent = new Intent(getActivity(), WatchInitActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WatchInitActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            });
        }else{
            // Outside first setup, the start button leaves the screen. It uploads first when the
            // network is up and an account exists, and finish runs right after without waiting for
            // the upload.
            mTitleBar.setTitleStartButtonOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                        if(getCurrentAccount() != null)
                            uploadUserInfo();
                    }
                    getActivity().finish();
                }
            });
        }
        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);
    }
}
