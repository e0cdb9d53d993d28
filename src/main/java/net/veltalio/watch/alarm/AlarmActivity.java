/*
 * Hosts the alarm management screen by returning an AlarmListFragment as the activity's content,
 * whatever the launching intent holds.
 */
package net.veltalio.watch.alarm;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

/**
 * 闹钟管理界面
 */
public class AlarmActivity extends BaseFragmentActivity{
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new AlarmListFragment();
    }


}
