/*
 * Builds a guide pager from a list of images in a single call to setGuidePages, which must run
 * before the view shows anything: viewPager and dotLayout exist only after it. Every page view is
 * inflated up front, and the adapter only attaches and detaches those same views. A row of dots is
 * laid over the pager's bottom edge, and a page listener repaints the dots whenever a page is
 * selected.
 */
package net.veltalio.watch.widget.guideViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.CommonUtils;

/**
 * Guide pager: one page per image, with a row of dots at the bottom marking the current page.
 * A click on the last page goes to the listener given with the pages.
 */
public class PageFrameLayout extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout dotLayout;

    public PageFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each page inflates pageLayoutRes, whose ImageView with id image shows one of imageRes.
     */
    public void setGuidePages(int pageLayoutRes, int[] imageRes, final int dotOnRes, final int dotOffRes,
            View.OnClickListener lastPageClick) {
        // Clears the pager and dots of an earlier call, so calling this again replaces them
        // instead of stacking them.
        removeAllViews();
        final View[] pages = new View[imageRes.length];
        LayoutInflater inflater = LayoutInflater.from(getContext());
        viewPager = new ViewPager(getContext());
        for (int i = 0; i < imageRes.length; i++) {
            // The pager is passed as parent only for layout parameters. The view is not attached
            // here, because instantiateItem adds it.
            pages[i] = inflater.inflate(pageLayoutRes, viewPager, false);
            ((ImageView) pages[i].findViewById(R.id.image)).setImageResource(imageRes[i]);
        }
        if (pages.length > 0) {
            // With an empty imageRes there is no click listener, no dot and no page.
            pages[pages.length - 1].setOnClickListener(lastPageClick);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page views themselves are the adapter's keys.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same prebuilt view is added again each time its page comes back. destroyItem
                // detaches it first, so it never has two parents.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The pager is added first, so the dot row added later is drawn above it.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dotLayout = new LinearLayout(getContext());
        int dotMargin = CommonUtils.dpToPx(getContext(), 4f);
        for (int i = 0; i < pages.length; i++) {
            ImageView dot = new ImageView(getContext());
            // The first dot starts lit, matching the pager's start on page 0.
            dot.setImageResource(i == 0 ? dotOnRes : dotOffRes);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dotParams.setMargins(dotMargin, 0, dotMargin, 0);
            dotLayout.addView(dot, dotParams);
        }
        LayoutParams dotLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotLayoutParams.bottomMargin = CommonUtils.dpToPx(getContext(), 24f);
        addView(dotLayout, dotLayoutParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every dot is repainted. Example: with three pages, selecting page 2 gives off,
                // off, on.
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    ((ImageView) dotLayout.getChildAt(i)).setImageResource(i == position ? dotOnRes : dotOffRes);
                }
            }
        });
    }
}
