/*
 * Hosts the watch-binding screen: the fragment gets the BannerItem passed under the "watchinfo"
 * extra, and the activity registers with MainApp while alive.
 */
package net.veltalio.watch.bindwatch;

import android.content.Intent;
import android.os.Bundle;

import net.veltalio.watch.model.BannerItem;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;
import net.veltalio.watch.main.MainApp;

public class BindActivity extends BaseFragmentActivity {


    @Override
    protected BaseFragment createFragment(Intent intent) {
        // A missing extra gives null here, and BindFragment.onCreate then reads the same extra
        // from the activity intent again.
        BannerItem item = (BannerItem) intent.getSerializableExtra(
                "watchinfo");
        BaseFragment fragment = BindFragment.newInstance(item);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MainApp.get().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApp.get().removeActivity(this);
    }
}
