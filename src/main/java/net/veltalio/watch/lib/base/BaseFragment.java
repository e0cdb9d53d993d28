package net.veltalio.watch.lib.base;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import butterknife.ButterKnife;

import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;

/**
 * A basic baseFragment class.
 * <p/>
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Created by setCursor on the first non-null cursor.
     */
    private CursorHelper cursorHelper;
    private boolean autoRegisterEvent = false;
    private Handler mainHandler;
    protected boolean userVisible;
    private View rootView;

    /**
     * Sets the cursor, setting it to null
     * will remove any previous cursor passed in then
     * created internally.
     */
    public final void setCursor(Cursor cursor) {
        // The cursor returned by the swap is closed here, so callers must not close it themselves.
        // A null cursor with no helper yet does nothing.
        if (cursorHelper != null) {
            Cursor result = cursorHelper.swapCursor(cursor);
            if (result != null) {
                result.close();
            }
        } else if (cursor != null) {
            cursorHelper = new FragmentCursorCallback();
            cursorHelper.swapCursor(cursor);
        }
    }

    /**
     * Called after the view inflated.
     * <p>
     * This is only called if root view not created before.
     */
    protected void onViewInflated(View view) {
    }

    /**
     * Sets whether register or unregister EventBus automatically.
     * Invoke the method carefully, you should know
     * the inner workings of {@linkplain EventBus} first,
     * or known as what does done in
     * {@linkplain #onResume()} and {@linkplain #onPause()}.
     */
    protected final void setAutoRegisterEvent(boolean enabled) {
        if (Logger.enabled) {
            Logger.generalLog.debug("BaseFragment", "setAutoRegisterEvent: " +
                    enabled);
        }
        autoRegisterEvent = enabled;
    }

    /**
     * Be notified the fragment has brought to front,
     * that is setUserVisibleHint(true).
     */
    protected void onVisible() {
        onVisibleCallback();
    }

    /**
     * Called from onVisible().
     */
    protected void onVisibleCallback() {
    }

    /**
     * Called when the fragment is no longer visible to the user.
     */
    protected void onHiddenCallback() {
    }

    public final BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    protected final Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Create cursor if override, may be of which could raise new valid
     * cursor or not.
     */
    protected Cursor createCursor() {
        return null;
    }

    /**
     * True to skip the cursor helper's change notification.
     */
    protected boolean skipVisibleCallback() {
        return false;
    }

    protected void onHidden() {
    }

    protected void onShown() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCursor(createCursor());
    }

    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached and reused when the view is recreated; onViewInflated runs only
        // on the first inflation.
        View view = rootView;
        if (view == null) {
            view = createView(inflater, container);
            if (view != null) {
                ButterKnife.bind(this, view);
                onViewInflated(view);
            }
        } else {
            // Fragment caches the {@code View}, but the parent view
            // may already hold one, so remove it from parent view.
            ViewParent parent = view.getParent();
            // A view may have only one parent, and adding one that still has a parent throws.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            // Binding again is required because onDestroyView unbinds on every view teardown.
            ButterKnife.bind(this, view);
        }
        rootView = view;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null makes setCursor close whatever cursor the helper hands back.
        setCursor(null);
        // LeakCanary reports the fragment if it is still reachable after destruction.
        BaseApp.getInstance().getRefWatcher().watch(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, mirroring the registration after super.onResume, so
        // events arrive only while resumed.
        if (autoRegisterEvent) {
            EventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRegisterEvent) {
            EventBus.register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * May be called before the view exists, so the visible and hidden callbacks must not assume
     * one.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onHiddenCallback();
        }
    }

    /**
     * Change notifications are dropped while skipVisibleCallback returns true. Hidden and shown
     * reach the fragment after the helper's own handling.
     */
    private class FragmentCursorCallback extends CursorHelper {

        public FragmentCursorCallback() {
            super(getMainHandler());
        }

        @Override
        protected void notifyChanged() {
            if (!skipVisibleCallback()) {
                super.notifyChanged();
            }
        }

        @Override
        protected void notifyHidden() {
            super.notifyHidden();
            onHidden();
        }

        @Override
        protected void notifyShown() {
            super.notifyShown();
            onShown();
        }
    }
}
