/*
 * Hosts the temperature curve screen; its fragment reads nothing from the launching intent and
 * loads its own records.
 */
package net.veltalio.watch.tempCurve;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

public class TempCurveActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent data) {
        return TempCurveFragment.newInstance();
    }
}
