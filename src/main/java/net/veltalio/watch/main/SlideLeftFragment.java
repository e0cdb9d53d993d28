/*
 * Side drawer fragment that shows the user's avatar, nickname, step and day counts, an
 * advertisement image and a list of settings entries that open other screens or start an update
 * check. onViewInflated gives each SettingListItem its title and icon by position and wires click
 * handlers that dispatch on the view id. Step and day counts are cached in fields, read from
 * AppSettings when the view is inflated and on StepSummaryUpdatedEvent, and only redrawn from the
 * cache in onResume. onResume reloads the ad and avatar images from files in the app's files
 * directory, falling back to the account's remote image or a bundled default.
 */
package net.veltalio.watch.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Locale;

import net.veltalio.watch.R;
import net.veltalio.watch.event.StepSummaryUpdatedEvent;
import net.veltalio.watch.bindwatch.WatchInitActivity;
import net.veltalio.watch.ota.UpdateManager;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.command.PermissionHelper;
import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.account.AccountManager;
import net.veltalio.watch.lib.account.model.AccountInfo;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.libwifi.api.UpgradeApi;
import net.veltalio.watch.mywatch.MyWatchActivity;
import net.veltalio.watch.run.RunActivity;
import net.veltalio.watch.user.AboutActivity;
import net.veltalio.watch.user.PersonalInfoActivity;
import net.veltalio.watch.widget.CircleImageView;
import net.veltalio.watch.widget.SettingListItem;

/**
 * 左侧滑出窗
 */

public class SlideLeftFragment extends BaseFragment {

    /**
     * Used as the tag for debug logging in onResume.
     */
    public static final String TAG = "SlideLeftFragment";

    //================view===============
    @Bind(R.id.settingList) ViewGroup mSettingList;
    @Bind(R.id.image_advertisement) ImageView mAdImage;
    @Bind(R.id.circle_image_head) CircleImageView mHeadImage; //头像
    @Bind(R.id.circle_image_nickname) TextView nickNameView; //昵称
    @Bind(R.id.text_step_counts) TextView stepView; //步数
    @Bind(R.id.text_day_number) TextView daysView;  //天数
    @Bind(R.id.upgrade_menu) SettingListItem upgradeMenu;  //升级菜单

    private Point screenSize;

    /**
     * The two arrays are parallel and are read in the order the SettingListItem children appear in
     * the layout, not by view id. The layout must keep the same order and hold at most five such
     * items, since a sixth would index past the arrays.
     */
    private static final int[] menuTitles = {
            R.string.my_watch,
            R.string.run_setting,
            R.string.upgrade_setting,
            R.string.help_setting,
            R.string.about_setting,
    };

    private static final int[] menuIcons = {
            R.drawable.sliding_settings_icon_watch,
            R.drawable.gps_point,
            R.drawable.sliding_settings_icon_upgrade,
            R.drawable.sliding_settings_icon_help,
            R.drawable.sliding_settings_icon_about,
    };

    /**
     * Cached counts. They are re-read from settings only in initView and on StepSummaryUpdatedEvent; onResume
     * shows these cached values.
     */
    private int stepCount;
    private int dayCount;

    private UpgradeApi upgradeApi;

    private PermissionHelper activityHelper;

    /**
     * Tries getAccount first and falls back to getCurrentAccount; the result can still be null,
     * which the avatar branch in onResume handles.
     */
    private AccountInfo getCurrentAccount() {
        AccountInfo mAccountInfo = AccountManager.getInstance().getAccount();
        if (mAccountInfo == null) {
            mAccountInfo = AccountManager.getInstance().getCurrentAccount();
        }
        return mAccountInfo;
    }

    private void startUpdate() {
        UpdateManager.getInstance().checkUpdate(true);
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_slide_left, container, false);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        upgradeApi = UpgradeApi.getInstance();
        screenSize = CommonUtils.getScreenSize(view.getContext());

        // menuIdx advances only for SettingListItem children, so other views between items don't
        // shift the title and icon arrays.
        int childrenCount = mSettingList.getChildCount();
        int menuIdx = 0;

        for (int i = 0; i < childrenCount; i++) {
            View item = mSettingList.getChildAt(i);
            if (item instanceof SettingListItem) {
                ((SettingListItem) item).setItem(menuTitles[menuIdx], menuIcons[menuIdx]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent();

                        // One listener is shared by the whole list and dispatches on the clicked
                        // view's id; an item whose id is not listed here does nothing.
                        switch (v.getId()) {
                            case R.id.my_watch_menu:

                                // With no bound watch the user is sent to the binding flow instead
                                // of the watch screen.
                                if (AppSettings.getInstance().getBoundWatch() == null) {
                                    i.setClass(getActivity(), WatchInitActivity.class);
                                } else {
                                    i.setClass(getActivity(), MyWatchActivity.class);
                                }
                                startActivity(i);
                                break;

                            case R.id.run_menu:

                                i.setClass(getActivity(), RunActivity.class);
                                startActivity(i);
                                break;

                            case R.id.about_menu:

                                i.setClass(getActivity(), AboutActivity.class);
                                startActivity(i);
                                break;

                            case R.id.help_menu:

                                DndHelper.openHelp(getActivity(), null);
                                break;

                            case R.id.upgrade_menu:

                                // The three checks run in order and each stops with a toast, so
                                // startUpdate is reached only when the network is up and the
                                // manager is neither checking nor downloading.
                                if (!CommonUtils.isNetworkAvailable(getActivity())) {
                                    ToastUtils.showToastRes(getActivity(), R.string.settings_wan_type_failed);
                                    break;
                                }

                                if (UpdateManager.getInstance().getStatus() == UpdateManager.Status.CHECKING) {
                                    ToastUtils.showToastRes(getActivity(), R.string.checking_update);
                                    break;
                                }

                                if (UpdateManager.getInstance().getStatus() == UpdateManager.Status.DOWNLOADING) {
                                    ToastUtils.showToastRes(getActivity(), R.string.updating);
                                    break;
                                }

                                startUpdate();
                                break;
                            default:
                                break;
                        }
                    }
                });
                menuIdx++;
            }

        }

        // Hiding the upgrade item happens after the loop, so the item keeps its slot and the later
        // items still get the right titles and icons.
        if (BaseApp.getInstance().isGooglePlayBuild()) {
            upgradeMenu.setVisibility(View.GONE);
        }


        mAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String adUrl = AppSettings.getInstance().getAdUrl();
                    // A null URL is also what onResume stores when the ad file is missing; the
                    // fallback is chosen by the default locale's country, so a CN locale gets the
                    // first address and every other country the second.
                    if (adUrl == null) {
                        if (Locale.getDefault().getCountry().equals("CN")) {
                            adUrl = "http://mall.store.example";
                        }
                        else {
                            adUrl = "http://m.store.example/en";
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        mHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), PersonalInfoActivity.class);
                startActivity(i);

            }
        });

        String nickName = AppSettings.getInstance().getNickName();
        // A null or empty nickname leaves whatever text the layout already shows.
        if (nickName != null && !nickName.isEmpty()) {
            nickNameView.setText(nickName);
        }

        stepCount = AppSettings.getInstance().getStepCount();
        dayCount = AppSettings.getInstance().getDayCount();

        stepView.setText(Integer.toString(stepCount));
        daysView.setText(Integer.toString(dayCount));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment on the event bus so that onEventMainThread receives StepSummaryUpdatedEvent.
        setAutoRegisterEvent(true);

        activityHelper = new PermissionHelper(getActivity());
    }


    public void onEventMainThread(StepSummaryUpdatedEvent event) {

        // Removing the sticky copy keeps the same update from being delivered again when the
        // fragment re-registers.
        EventBus.removeStickyEvent(event);

        stepCount = AppSettings.getInstance().getStepCount();
        dayCount = AppSettings.getInstance().getDayCount();

        stepView.setText(Integer.toString(stepCount));
        daysView.setText(Integer.toString(dayCount));
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad file is decoded again on every resume, so a newly saved image appears without
        // rebuilding the view.
        File adFileFile = new File(getActivity().getFilesDir(), "ad.png");
        if (adFileFile.exists()) {
            Logger.generalLog.debug(TAG, "adFile exists ");
            Bitmap bitmap = BitmapFactory.decodeFile(adFileFile.getPath());
            // Converts a 270 dp threshold to pixels; on a screen with density 3.0 that is 810 px,
            // so a 1000 px wide image gets CENTER_INSIDE and a 600 px wide one gets CENTER_CROP.
            int width = CommonUtils.dp2px(getActivity(), 270.0F);

            // If decoding fails and returns null, neither branch runs and the view keeps its
            // previous image.
            if (bitmap != null && bitmap.getWidth() > width) {
                mAdImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mAdImage.setImageBitmap(bitmap);
            } else if (bitmap != null) {
                mAdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mAdImage.setImageBitmap(bitmap);
            }
        }
        else {
            // Clearing the stored URL when there is no ad image makes the ad click fall back to
            // the locale default address.
            AppSettings.getInstance().setAdUrl(null);
            Logger.generalLog.debug(TAG, "adFile not exists ");
        }

        File avatarFile = new File(getActivity().getFilesDir(), "avatar.png");
        // A local avatar file takes priority over the account's image URL, so the network is only
        // used when no file exists yet.
        if(avatarFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getPath());

            if(bitmap != null) {
                mHeadImage.setImageBitmap(bitmap);
            }
        }
        else {
            final AccountInfo account = getCurrentAccount();

            // Accounts of this type, or without an avatar URL, get the default head image
            if (account == null || (account != null && TextUtils.equals(account.getNickname(), "com.meizu.account"))
                    || account.getCity() == null) {
                // The default image is shown at once and handed to saveAvatar on a separate
                // thread, keeping that work off the main thread.
                final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.circle_image_head_default);

                mHeadImage.setImageBitmap(bitmap);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.saveAvatar(MainApp.get(), bitmap);
                    }
                }).start();
            } else {
                // The image address is taken from getCity; the earlier null check guarantees it is
                // non-null here.
                String avatar = account.getCity();
                // The loader sets the image on mHeadImage itself; the listener only passes the
                // finished bitmap to saveAvatar on a background thread, and a failed or cancelled
                // load leaves the view unchanged.
                ImageLoader.getInstance().displayImage(avatar, mHeadImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, final Bitmap bitmap) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.saveAvatar(MainApp.get(), bitmap);
                            }
                        }).start();
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

            }
        }

        // The nickname is read from settings again on each resume, unlike the step and day counts,
        // which come from the cached fields.
        String nickName = AppSettings.getInstance().getNickName();
        if (nickName != null && !nickName.isEmpty()) {
            nickNameView.setText(nickName);
        }
        // These show the cached counts from initView or the last StepSummaryUpdatedEvent.
        stepView.setText(Integer.toString(stepCount));
        daysView.setText(Integer.toString(dayCount));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
