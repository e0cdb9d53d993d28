/*
 * Base single-fragment activity: it hosts the fragment from createFragment in
 * R.id.fragment_container, swaps it on new intents and applies a custom transition to every
 * activity it starts. Its lifecycle feeds BaseApp's counters (onCreate/onDestroy for one,
 * onStart/onStop for the other) and the ActivityLifecycleTracker. It reports pause and resume to
 * MobclickAgent and can register with EventBus from onStart to onStop.
 */
package net.veltalio.watch.lib.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

import net.veltalio.watch.lib.R;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.widget.ActivityLifecycleTracker;

/**
 * A basic baseFragment activity class.
 * <p/>
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    private boolean autoRegisterEvent = false;

    /**
     * Enables event bus registration from onStart to onStop; call before onStart, e.g. in onCreate.
     */
    protected final void setAutoRegisterEvent(boolean autoRegisterEvent) {
        this.autoRegisterEvent = autoRegisterEvent;
    }

    /**
     * May return null, which leaves the container empty, or unchanged on a new intent.
     */
    protected abstract BaseFragment createFragment(Intent intent);

    /**
     * On Lollipop and later, finishAfterTransition lets an exit transition run before the activity
     * closes.
     */
    public final void finishCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base_fragment);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the old fragment, so a new one is added
        // only when the container is empty, to avoid a second copy.
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment(getIntent());
            if (fragment != null) {
                fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        }
        ActivityLifecycleTracker.getInstance(this).addActivity(this);
        BaseApp.getInstance().retainStart();
    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate steps in reverse order.
        BaseApp.getInstance().releaseStart();
        ActivityLifecycleTracker.getInstance(this).removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Built from the new intent; replace drops whatever fragment was showing.
        Fragment fragment = createFragment(intent);
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.fragment_container);
        FragmentTransaction ft;
        if (current == null) {
            ft = fm.beginTransaction().add(R.id.fragment_container, fragment);
        } else {
            ft = fm.beginTransaction().replace(R.id.fragment_container, fragment);
        }
        ft.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleTracker.getInstance(this).setCurrentActivity(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        if (Logger.enabled) {
            Logger.generalLog.debug("BaseFragmentActivity", "onStart: mAutoRegisterEvent=" +
                    autoRegisterEvent);
        }
        super.onStart();
        // The count rises before registering here, and onStop unregisters before lowering it,
        // mirroring this order.
        BaseApp.getInstance().retainResume();
        if (autoRegisterEvent) {
            EventBus.register(this);
        }
    }

    @Override
    protected void onStop() {
        if (Logger.enabled) {
            Logger.generalLog.debug("BaseFragmentActivity", "onStop: mAutoRegisterEvent=" +
                    autoRegisterEvent);
        }
        if (autoRegisterEvent) {
            EventBus.unregister(this);
        }
        BaseApp.getInstance().releaseResume();
        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Overrides the default transition with dock_right_enter for the new screen and dock_hold
        // for this one.
        overridePendingTransition(R.anim.dock_right_enter, R.anim.dock_hold);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.dock_right_enter, R.anim.dock_hold);
    }
}
