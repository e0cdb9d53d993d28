/*
 * Shows a QR code fetched for the paired device, lets the user save it to the image gallery, and
 * then moves on to OpenWeChatFragment. onCreate builds the permission helper. onViewInflated
 * disables the button and starts loadWechatQrcode, and the request's outcome puts the screen into
 * either a loaded state or a failed state. The visibility of mTips2 records which state is
 * current: onClickSaveQrcode saves qrcodeBitmap when it is visible and requests the code again
 * otherwise.
 */
package net.veltalio.watch.mywatch;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.zxing.WriterException;

import net.veltalio.watch.R;
import net.veltalio.watch.command.PermissionHelper;
import net.veltalio.watch.command.QrCodeEncoder;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.user.UserManager;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SaveQrcodeFragment extends BaseFragment {
    /**
     * Used as the log tag for every message this fragment writes.
     */
    public static final String loadQrcode = "SaveQrcodeFragment";
    /**
     * Set only after a successful encode and read when saving; it stays null until a code has
     * loaded.
     */
    Bitmap qrcodeBitmap;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.tips1)
    TextView mTips1;
    @Bind(R.id.qrcode)
    ImageView mQrcode;
    @Bind(R.id.tips2)
    TextView mTips2;
    @Bind(R.id.saveQrcode)
    Button mSaveQrcode;
    /**
     * Created in onCreate, so onClickSaveQrcode relies on onCreate having run first.
     */
    private PermissionHelper permissionChecker;

    private void loadWechatQrcode() {
        String deviceAddress = AppSettings.getInstance().getDeviceAddress();
        // The address is sent without separators; for example, "AA:BB:CC" becomes "AABBCC".
        deviceAddress = deviceAddress.replace(":", "");
        String token = AppSettings.getInstance().getToken();
        // The request runs on the io scheduler, while its callbacks run on the main thread because
        // they update views.
        UserManager.getInstance().verifyAndRetry(token, deviceAddress).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.generalLog.warn(loadQrcode, "resultObservable e:" + e.getMessage());
                        mTips1.setText(R.string.wechat_sports_save_qrcode_tips3);
                        mTips2.setVisibility(View.INVISIBLE);
                        mSaveQrcode.setText(R.string.wechat_sports_update_qrcode);
                        mSaveQrcode.setEnabled(true);
                        mQrcode.setImageResource(R.drawable.pic_default_qrcode);

                        ToastUtils.showToastRes(getActivity(), R.string.wechat_sports_get_qrcode_error);
                    }

                    @Override
                    public void onNext(Object result) {
                        // The emitted value is treated as the text to encode into the QR code.
                        showQrcode((String) result);
                    }

                    public void showQrcode(String result) {
                        try {
                            // The bitmap side is 200 dp, converted to pixels for the current
                            // screen density.
                            int sizeWidth = CommonUtils.dpToPx(getActivity(), 200.0F);
                            Logger.generalLog.warn(loadQrcode, "wechat url = " + result);
                            qrcodeBitmap = QrCodeEncoder.createQrBitmap(result, sizeWidth);
                            mQrcode.setImageBitmap(qrcodeBitmap);
                            mTips1.setText(R.string.wechat_sports_save_qrcode_tips1);
                            // Making tips2 visible marks the loaded state that onClickSaveQrcode
                            // checks before it saves.
                            mTips2.setVisibility(View.VISIBLE);
                            mSaveQrcode.setText(R.string.wechat_sports_save_qrcode);
                            mSaveQrcode.setEnabled(true);
                        } catch (WriterException e) {
                            e.printStackTrace();
                            // An encode failure goes through the same handler as a request error,
                            // so the screen ends up in the same failed state.
                            onError(e);
                        }
                    }
                });
    }

    private void scanMediaFile(String path) {
        // Asks the media scanner to index the saved file so that it shows up in media queries. The
        // MIME type is passed as null and the completion callback does nothing.
        MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.fragment_save_qrcode, viewGroup, false);
        return view;
    }

    /**
     * 获取文件的真实文件路径
     *
     * @param uri     the file's uri :"content://media/"
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        String path = null;
        // A null uri returns null without querying. A null cursor is treated as an error and
        // throws instead.
        if (uri == null)
            return null;
        Cursor cursor = context.getContentResolver().query(uri,
                null, null, null, null);
        if (cursor == null) {
            throw new IllegalArgumentException("Query on " + uri
                    + " returns null result.");
        }
        try {
            // Only a result with exactly one row yields a path; zero rows, or several, return
            // null.
            if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
                return path;
            }
            path = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            // The finally block closes the cursor both on the early return and when the DATA
            // column is missing and getColumnIndexOrThrow throws.
            cursor.close();
        }
        return path;
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        mTitleBar.setTitle(getString(R.string.wechat_sports_save_qrcode_title), true);
        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);
        // The button stays disabled until the first load succeeds or fails, so it cannot be
        // pressed while nothing is shown yet.
        mSaveQrcode.setEnabled(false);
        loadWechatQrcode();
    }

    @OnClick(R.id.saveQrcode)
    void onClickSaveQrcode() {
        // When requestPermission returns false, the click ends here with the button still enabled,
        // so the user has to press again.
        if (!permissionChecker.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        // Disabling first stops repeat presses while the save or reload runs; each failure branch
        // below enables the button again.
        mSaveQrcode.setEnabled(false);
        if (mTips2.getVisibility() == View.VISIBLE) {
            if (qrcodeBitmap != null) {
                // insertImage stores the bitmap through the content resolver and returns its
                // content URI as a string, or null when the insert fails.
                String insertUrl = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), qrcodeBitmap, "", "");
                if (insertUrl == null) {
                    mSaveQrcode.setEnabled(true);
                    ToastUtils.showToastRes(getActivity(), R.string.wechat_sports_save_qrcode_error);
                    return;
                }
                Uri uri = Uri.parse(insertUrl);
                // The file path is looked up from that URI so the media scanner can be pointed at
                // the file.
                String path = getRealPathFromUri(getActivity(), uri);
                Logger.generalLog.warn(loadQrcode, "onClickSaveQrcode() path:" + path);
                scanMediaFile(path);

                // On success the button is left disabled and this screen is replaced by
                // OpenWeChatFragment. The transaction is added to the back stack, so Back returns
                // here.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
                        .replace(R.id.fragment_container, new OpenWeChatFragment())
                        .addToBackStack(OpenWeChatFragment.TAG).commit();
            } else {
                mSaveQrcode.setEnabled(true);
                ToastUtils.showToastRes(getActivity(), R.string.wechat_sports_save_qrcode_error);
            }
        } else {
            // Shows the updating image while the code is requested again; loadWechatQrcode's
            // callbacks enable the button once it finishes.
            mQrcode.setImageResource(R.drawable.qrcode_updating);
            loadWechatQrcode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionChecker = new PermissionHelper(getActivity());
    }
}
