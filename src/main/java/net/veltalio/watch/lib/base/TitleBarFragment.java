package net.veltalio.watch.lib.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.veltalio.watch.lib.widget.TitleBarLayout;

/**
 * A BaseFragment whose page is a TitleBarLayout above the view from createContentView.
 * initView runs once, after the page has been inflated and bound.
 */
public abstract class TitleBarFragment extends BaseFragment {

    private TitleBarLayout titleBar;

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * Called once with the page's root view; subclasses set up their views here.
     */
    protected void initView(View view) {
    }

    public final TitleBarLayout getTitleBar() {
        return titleBar;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBarLayout(inflater.getContext());
        page.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View content = createContentView(inflater, page);
        if (content != null) {
            page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return page;
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        initView(view);
    }
}
