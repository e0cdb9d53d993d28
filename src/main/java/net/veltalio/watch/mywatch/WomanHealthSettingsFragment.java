/*
 * Shows and edits the cycle length and period length that the calendar fragment reads from
 * AppSettings. onViewInflated loads colours and text sizes first, then fills both rows, storing
 * the defaults 28 and 6 when a value is 0. Tapping a row opens a dialog pre-filled with the stored
 * value. A non-zero result is shown and saved; 0 leaves the setting unchanged.
 */
package net.veltalio.watch.mywatch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import net.veltalio.watch.R;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.RichTextView;

public class WomanHealthSettingsFragment extends BaseFragment{
    public static final String TAG = "WomanHealthSettingsFragment";
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    @Bind(R.id.cycleEditLine)
    LinearLayout mCycleEditLine;
    @Bind(R.id.cycleEdit)
    RichTextView mCycleEdit;
    @Bind(R.id.mensesEditLine)
    LinearLayout mMensesEditLine;
    @Bind(R.id.mensesEdit)
    RichTextView mMensesEdit;

    /**
     * These sizes and colours are read in onViewInflated before the first show call. Both rows
     * then style their text with the same pair.
     */
    private float lineTextSize;
    private float hintTextSize;

    private int selectedTextColor;
    private int grayTextColor;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_woman_health_settings, container, false);
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        mTitleBar.setTitle(getString(R.string.woman_health_menses_cycle_settings_title), true);
        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);
        mTitleBar.setTitleEndButtonVisibility(View.VISIBLE);

        selectedTextColor = getResources().getColor(R.color.select_sex_text_color);
        grayTextColor = getResources().getColor(R.color.gray);

        lineTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
        hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);

        // Here 0 means never stored. Writing the default back gives this screen and the calendar
        // fragment the same value.
        int cycleLength = AppSettings.getInstance().getCycleLength();
        if (cycleLength == 0) {
            cycleLength = 28;
            AppSettings.getInstance().setCycleLength(cycleLength);
        }
        showCycleLength(cycleLength);

        int mensesLength = AppSettings.getInstance().getMensesLength();
        if (mensesLength == 0) {
            mensesLength = 6;
            AppSettings.getInstance().setMensesLength(mensesLength);
        }
        showMensesLength(mensesLength);
    }

    void showCycleLength(int cycleLength) {
        String value = cycleLength + " " + getString(R.string.woman_health_unit_day);
        mCycleEdit.applyAlternatingStyle(value, selectedTextColor, lineTextSize, grayTextColor, hintTextSize);
    }

    @OnClick(R.id.cycleEditLine)
    void changeCycleLengthOnClick() {
        int calculatedCycleLength = AppSettings.getInstance().getCycleLength();
        DialogUtils.showMensesCycleDialog(getActivity(), calculatedCycleLength, new DialogUtils.ValueSelectListener() {
            @Override
            public void onValueSelected(int value) {
                // Ignoring 0 keeps the stored length from being set to the value the app reads as
                // unset. The text is updated before the setting is written.
                if (value != 0) {
                    showCycleLength(value);
                    AppSettings.getInstance().setCycleLength(value);
                }
            }
        });
    }

    void showMensesLength(int MensesLength) {
        String value = MensesLength + " " + getString(R.string.woman_health_unit_day);
        mMensesEdit.applyAlternatingStyle(value, selectedTextColor, lineTextSize, grayTextColor, hintTextSize);
    }

    @OnClick(R.id.mensesEditLine)
    void changeMensesLengthOnClick() {
        int oldValue = AppSettings.getInstance().getMensesLength();
        // Same flow as the cycle dialog, starting from the stored period length.
        DialogUtils.showMensesPeriodDialog(getActivity(), oldValue, new DialogUtils.ValueSelectListener() {
            @Override
            public void onValueSelected(int value) {
                if (value != 0) {
                    showMensesLength(value);
                    AppSettings.getInstance().setMensesLength(value);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
