/*
 * Hosts a sliding-panel layout that holds a content fragment and an optional left-side fragment,
 * both supplied by subclasses from the launching intent. onCreate inflates the layout and adds
 * each fragment only when its container is empty; it disables sliding when there is no left
 * fragment. The lifecycle callbacks keep paired calls on the application object:
 * retainStart/releaseStart across create/destroy and retainResume/releaseResume across start/stop.
 * They also register with an activity tracker, report pause and resume to Umeng analytics, and
 * optionally subscribe to the event bus between onStart and onStop. Launching another activity
 * plays a slide-in transition.
 */
package net.veltalio.watch.lib.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

import net.veltalio.watch.lib.R;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.widget.ActivityLifecycleTracker;
import net.veltalio.watch.lib.widget.CustomSlidePanelLayout;

public abstract class SlidePanelActivity extends FragmentActivity {

    protected CustomSlidePanelLayout slidePanel;

    /**
     * Return null for no left panel; onCreate then makes the panel unslideable.
     */
    protected abstract Fragment createLeftFragment(Intent intent);
    protected abstract Fragment createContentFragment(Intent intent);

    /**
     * Read in both onStart and onStop, so changing it between those calls leaves one side of the
     * register/unregister pair unmatched.
     */
    private boolean autoRegisterEvent = false;
    public final void setAutoRegisterEvent(boolean enable) {
        if (Logger.enabled) Logger.generalLog.debug("BaseFragmentActivity", "setAutoRegisterEvent: enable=" +  enable);
        autoRegisterEvent = enable;
    }

    public void closeSlidePanel()
    {
        slidePanel.closePane();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_slidepanel_fragment);
        slidePanel = (CustomSlidePanelLayout) findViewById(R.id.slide_layout);

        FragmentManager fm = getSupportFragmentManager();
        // Skipped when the activity is recreated and the fragment manager has already restored the
        // saved fragment, which avoids adding a duplicate.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            Fragment fragment = createContentFragment(getIntent());
            if (fragment != null)
            {
                fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        }
        if (fm.findFragmentById(R.id.left_fragment) == null) {
            Fragment f = createLeftFragment(getIntent());
            if (f != null)
            {
                fm.beginTransaction().add(R.id.left_fragment, f).commit();
            } else
            {
                slidePanel.setSlideable(false);
            }
        }

        // Paired with the removal and releaseStart in onDestroy, so every created instance is
        // counted exactly once.
        ActivityLifecycleTracker.getInstance(this).addActivity(this);
        BaseApp.getInstance().retainStart();
    }

    @Override
    protected void onDestroy() {
        BaseApp.getInstance().releaseStart();
        ActivityLifecycleTracker.getInstance(this).removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null content fragment leaves the current screen untouched, including the left panel.
        Fragment fragment = createContentFragment(intent);
        if (fragment == null)
        {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment rightFragment = fm.findFragmentById(R.id.fragment_container);
        // Replace an existing content fragment so the new intent's content swaps in rather than
        // stacking over it.
        if (rightFragment == null) {
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        } else {
            fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }

        // Unlike onCreate, a null left fragment here does not change whether the panel is
        // slideable.
        if (fm.findFragmentById(R.id.left_fragment) == null) {
            Fragment f = createLeftFragment(intent);
            if (f != null)
            {
                fm.beginTransaction().add(R.id.left_fragment, f).commit();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as current each time it returns to the foreground.
        ActivityLifecycleTracker.getInstance(this).setCurrentActivity(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        if (Logger.enabled) Logger.generalLog.debug("BaseFragmentActivity", "onStart: mAutoRegisterEvent=" + autoRegisterEvent);
        super.onStart();
        BaseApp.getInstance().retainResume();
        if (autoRegisterEvent) {
            EventBus.register(this);
        }
    }

    @Override
    protected void onStop() {
        if (Logger.enabled) Logger.generalLog.debug("BaseFragmentActivity", "onStop: mAutoRegisterEvent=" + autoRegisterEvent);
        // Undoes onStart's steps in reverse order: unregister first, then releaseResume.
        if (autoRegisterEvent) {
            EventBus.unregister(this);
        }
        BaseApp.getInstance().releaseResume();
        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applies the slide-in-from-right animation after every launch; startActivityForResult
        // below does the same.
        overridePendingTransition(R.anim.dock_right_enter, R.anim.dock_hold);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.dock_right_enter, R.anim.dock_hold);
    }



}
