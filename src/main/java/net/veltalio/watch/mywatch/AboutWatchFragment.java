/*
 * Shows read-only watch details from AppSettings: Bluetooth MAC, serial number, model, hardware
 * version and ROM type. onCreate turns on automatic event registration, and onViewInflated then
 * fills each bound list item. If no watch serial is stored yet, onViewInflated queues a request to
 * the watch and shows a fallback value meanwhile. onEventMainThread replaces that fallback once
 * the response event arrives.
 */
package net.veltalio.watch.mywatch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;

import net.veltalio.watch.R;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.CommonListItem;

public class AboutWatchFragment extends BaseFragment {

    public static final String TAG = AboutWatchFragment.class.getSimpleName();

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.btMacListItem)
    CommonListItem macListItem;
    @Bind(R.id.modelListItem)
    CommonListItem modelSnListItem;
    @Bind(R.id.deviceListItem)
    CommonListItem deviceSnListItem;
    @Bind(R.id.hwInfo)
    LinearLayout hwInfo;
    @Bind(R.id.hwVerListItem)
    CommonListItem hwVerListItem;
    @Bind(R.id.romTypeDivider)
    View romTypeDivider;
    @Bind(R.id.romTypeListItem)
    CommonListItem romTypeSnListItem;

    /**
     * attachToRoot is false, so the returned view is added to the container by the caller rather
     * than here.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_watch_about, container, false);
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        mTitleBar.setTitle(getString(R.string.about_watch), true);
        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);

        macListItem.setArrowDisplay(false);
        macListItem.setTitleAndInfo(getString(R.string.my_watch_bt_mac), AppSettings.getInstance().getBtMac());

        String snNum = AppSettings.getInstance().getWatchSn();

        // Fallback chain for the serial: stored watch SN, then device SN, then the "none" string.
        // For example, if both are empty, the item shows the placeholder text until the response
        // handler below overwrites it.
        if(TextUtils.isEmpty(snNum)){
            // ask the watch for its SN; the response updates the item later
            EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_WATCH_SN)));
            snNum = AppSettings.getInstance().getDeviceSn();
            if(TextUtils.isEmpty(snNum)){
                snNum = getString(R.string.my_watch_device_sn_none);
            }
        }
        deviceSnListItem.setArrowDisplay(false);
        deviceSnListItem.setTitleAndInfo(getString(R.string.my_watch_device_sn), snNum);

        modelSnListItem.setArrowDisplay(false);
        String model = AppSettings.getInstance().getWatchModel();
        // Only the exact model "R22" is shown as "WA2". Every other value, null included, is
        // displayed unchanged.
        if (TextUtils.equals(model, "R22")) {
            model = "WA2";
        }
        modelSnListItem.setTitleAndInfo(getString(R.string.my_watch_device_model), model);

        hwInfo.setVisibility(View.VISIBLE);
        hwVerListItem.setArrowDisplay(false);
        // The stored version is an index into DndHelper.versionNames. For example, hw = 1 gives
        // versionNames[1], and hw = 4 is clamped to versionNames[2].
        int hw = AppSettings.getInstance().getHwVersion();
        // larger values share the last name in the table
        int hwIndex = hw >= 2 ? 2 : hw;
        hwVerListItem.setTitleAndInfo(getString(R.string.about_watch_hw_ver), DndHelper.versionNames[hwIndex]);

        romTypeSnListItem.setArrowDisplay(false);
        int romType = AppSettings.getInstance().getRomType();
        // ROM type 1 hides both the item and its divider. Any other type indexes
        // DndHelper.buildTypes, clamped at 3, so romType = 7 shows buildTypes[3].
        if (romType != 1) {
            int romTypeIndex = romType >= 3 ? 3 : romType;
            romTypeSnListItem.setTitleAndInfo(getString(R.string.about_watch_rom_type), DndHelper.buildTypes[romTypeIndex]);
        } else {
            romTypeDivider.setVisibility(View.GONE);
            romTypeSnListItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the base class's automatic event registration, which the serial-number response
        // handler depends on.
        setAutoRegisterEvent(true);
    }

    /**
     * Rereads the watch SN from settings rather than from the event, with no fallback, so an empty
     * stored value shows as empty. Event targets other than the SN response are ignored.
     */
    public void onEventMainThread(MessageEvent me){
        switch (me.target) {
            case WATCH_GET_WATCH_SN_RESP:
                String snNumber = AppSettings.getInstance().getWatchSn();
                deviceSnListItem.setTitleAndInfo(getString(R.string.my_watch_device_sn), snNumber);
                break;
        }
    }

}
