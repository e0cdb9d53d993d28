/*
 * Lets the user enter a watch MAC address by hand or open the scan screen instead. The MAC field
 * sends input through UpperCaseInputFilter, and macInputWatcher inserts colons as each pair is
 * typed. The bind button opens ScanActivity when the field is empty. Otherwise it checks the text
 * against UpperCaseInputFilter's patterns and saves it to AppSettings. A long press on the watch
 * image shows or hides the MAC field.
 */
package net.veltalio.watch.bindwatch;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.util.UpperCaseInputFilter;
import net.veltalio.watch.lib.widget.TitleBarLayout;

public class WatchInitFragment extends BaseFragment {
    public static final String TAG = WatchInitFragment.class.getSimpleName();
    @Bind(R.id.watchImage)
    ImageView mWatchImage;
    @Bind(R.id.mac)
    EditText mMac;
    @Bind(R.id.bind)
    Button mBind;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;


    // Inserts a ':' separator after every two typed characters of the MAC address
    private TextWatcher macInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count >= before limits the formatting to insertions, so deleting a colon does not
            // put it straight back.
            if (!TextUtils.isEmpty(s) && count >= before) {
                String string = s.toString();
                // The append below runs this callback again with text that ends in ':'. This
                // return stops that second pass from adding another colon.
                if (string.endsWith(":")) {
                    return;
                }
                int length = string.length();
                // A colon follows the first pair at length 2, then each later complete pair. For
                // "AB:CD", the length is 5 and the last colon is at 2, so 5-2-1 = 2 and the text
                // becomes "AB:CD:". The cap of 14 makes "AB:CD:EF:GH:IJ" the last text to get a
                // colon, and two more characters then reach the 17 of a full MAC.
                if (2 == length || (length > 2 && (length <= 14) && (2 == (length - string.lastIndexOf(':') - 1)))) {
                    mMac.append(":");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_watch_init, parent, false);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        mMac.setFilters(new InputFilter[]
                {new UpperCaseInputFilter()});
        mMac.addTextChangedListener(macInputWatcher);
        mBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field sends the user to the scan screen instead of binding.
                if (TextUtils.isEmpty(mMac.getText().toString())) {
                    startActivity(new Intent(getActivity(), ScanActivity.class));
                } else {
                    // 17 is six two-character groups plus five colons, the length the watcher
                    // builds. The text must also match allowedPattern and must not match
                    // blockedPattern before it is stored.
                    if (mMac.getText().length() ==17 && UpperCaseInputFilter.allowedPattern.matcher(mMac.getText()).
                            matches() && !UpperCaseInputFilter.blockedPattern.matcher(mMac.getText()).
                            matches()) {
                        AppSettings.getInstance().setWatchMac(mMac.getText().toString().toUpperCase());
                        ToastUtils.showToast(getActivity(), "已绑定手表！");
                    } else {
                        // Any other length or pattern failure shows only a format-error toast, and
                        // AppSettings is left unchanged.
                        ToastUtils.showToast(getActivity(), "输入格式不对，请重新输入！");
                    }
                }
            }
        });

        mWatchImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long press flips the MAC field between visible and GONE, so it stays hidden
                // until the image is pressed.
                if (mMac.getVisibility()==View.VISIBLE){
                    mMac.setVisibility(View.GONE);
                }else {
                    mMac.setVisibility(View.VISIBLE);
                }
                // Returning false reports the long press as not handled.
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume.
        mTitleBar.setTitle(getString(R.string.bind_watch_init_title_tip), true);
        mTitleBar.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
