/*
 * Turns vertical drags into a pull-down header and a load-more trigger, all inside onTouchEvent.
 * While the list sits at its top, each move grows or shrinks the header by the finger travel
 * divided by PULL_RATIO, and that move is kept from the list. On release, a header at least
 * refreshHeight tall stays at that height and onPullRefresh fires; a shorter one collapses. An
 * upward move with the last row visible fires onLoadMore, and fires it again only after
 * stopLoadMore.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.veltalio.watch.lib.util.CommonUtils;

/**
 * ListView with pull-to-refresh. It always holds exactly one header row, at position 0, which
 * stays collapsed until the list is pulled down from its top; adapter rows start at position 1.
 * Pulling past the refresh height and releasing starts a refresh, shown with a spinner and the
 * texts set by setProgressTitle or setSyncHint until stopRefresh.
 */
public class XCustomeListView extends ListView {

    public interface XListViewListener {
        void onPullRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    /**
     * Set on a release past refreshHeight and cleared by stopRefresh. While it is true the header
     * neither follows the finger nor collapses on release.
     */
    public boolean pullRefreshing = false;

    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    /**
     * Keeps onLoadMore to one call per load: it is set before the call and cleared only by
     * stopLoadMore.
     */
    private boolean pullLoading = false;
    private XListViewListener listener;

    private LinearLayout headerView;
    private TextView titleText;
    private TextView hintText;
    private int refreshHeight;
    /**
     * -1 means no finger is tracked. Every action other than down and move resets it, so the first
     * move after that measures from itself.
     */
    private float lastY = -1;

    public XCustomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        refreshHeight = CommonUtils.dpToPx(context, 60f);
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerView.addView(progressBar);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(CommonUtils.dpToPx(context, 8f), 0, 0, 0);
        titleText = new TextView(context);
        hintText = new TextView(context);
        hintText.setVisibility(View.GONE);
        texts.addView(titleText);
        texts.addView(hintText);
        headerView.addView(texts);
        LinearLayout wrapper = new LinearLayout(context);
        // The header starts at height 0 inside a wrapper row. Its LayoutParams are
        // LinearLayout.LayoutParams, which is the type setHeaderHeight casts them to.
        wrapper.addView(headerView, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // One pixel keeps the row laid out at the top, so getFirstVisiblePosition() is 0 there.
        wrapper.setMinimumHeight(1);
        addHeaderView(wrapper, null, false);
    }

    private int getHeaderHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        // Negative heights are clamped to 0, so pushing an open header back up closes it fully.
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        // While a refresh runs, the header stays open until stopRefresh, even if pulling was just
        // disabled.
        if (!enable && !pullRefreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
    }

    public void stopRefresh() {
        pullRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        pullLoading = false;
    }

    public void setProgressTitle(String title) {
        titleText.setText(title);
        hintText.setVisibility(View.GONE);
    }

    public void setSyncHint(String title, String hint) {
        titleText.setText(title);
        hintText.setText(hint);
        hintText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // An open header also takes upward moves, which shrink it, while a closed one
                // opens only on a downward move (deltaY > 0).
                if (pullRefreshEnabled && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Example: deltaY 36 on a 40 px header gives 40 + 36 / 1.8 = 60 px.
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
                    // Keeps the header row pinned at the top while its height changes.
                    setSelection(0);
                    // Skipping super here stops the list from also scrolling on the same move.
                    return true;
                }
                // getCount includes the header row, so count - 1 is the last adapter row.
                if (pullLoadEnabled && !pullLoading && deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
                    pullLoading = true;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
                break;
            // Reached for up and cancel, and also for any other masked action, such as a second
            // finger going down.
            default:
                lastY = -1;
                if (!pullRefreshing && getHeaderHeight() > 0) {
                    // Example: with refreshHeight 60 dp, a header at 70 dp snaps back to 60 dp and
                    // refreshes, while one at 50 dp collapses to 0.
                    if (pullRefreshEnabled && getHeaderHeight() >= refreshHeight) {
                        pullRefreshing = true;
                        setHeaderHeight(refreshHeight);
                        if (listener != null) {
                            listener.onPullRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Every event except the moves consumed by the pull also reaches the ListView.
        return super.onTouchEvent(ev);
    }
}
