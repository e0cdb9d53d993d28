/*
 * Shows wearing status as a swipeable pager with one page per calendar day, and keeps a header
 * text in step with the selected day. onCreate builds an empty day list and a pager adapter that
 * shares it. onViewInflated attaches the adapter and calls loadData, which queries day groups for
 * the stored watch id on an IO thread and hands the list back on the main thread to updatePages.
 * updatePages copies the days into the adapter, rebuilds the pages and jumps to the last one; from
 * then on onPageSelected keeps the header showing that day's date text. onDestroyView cancels a
 * query that is still running.
 */
package net.veltalio.watch.wearstatus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.main.StepDetailRepository;
import net.veltalio.watch.model.CalendarDay;
import net.veltalio.watch.provider.WearRecordManager;
import net.veltalio.watch.widget.MyViewPager;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WearStatusFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private static final String TAG = "WearStatusFragment";
    private static final boolean DEBUG = Logger.enabled;

    private static final int[] MONTH_NAMES = {
            R.string.clock_month_jan, R.string.clock_month_feb, R.string.clock_month_mar,
            R.string.clock_month_apr, R.string.clock_month_may, R.string.clock_month_jun,
            R.string.clock_month_jul, R.string.clock_month_aug, R.string.clock_month_sep,
            R.string.clock_month_oct, R.string.clock_month_nov, R.string.clock_month_dec
    };


    private StepDetailRepository appInstance;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.viewPager)
    MyViewPager viewPager;

    StringBuilder textBuilder = new StringBuilder();
    private WearStatusPagerAdapter pagerAdapter;
    /**
     * Kept so onDestroyView can unsubscribe, which stops a late result from reaching views that
     * are already gone.
     */
    private Subscription daysSubscription;

    private int currentPage;
    private boolean loaded;
    @Bind(R.id.topInfoText)
    TextView mTopInfoTextview;
    /**
     * Starts as the same list object the adapter holds. After a load it is the query's list, whose
     * contents have been copied into the adapter's list.
     */
    private List<CalendarDay> days;
    private float radius;
    private float scale;
    private int minOffset;

    public static WearStatusFragment newInstance() {
        return new WearStatusFragment();
    }


    /**
     * Reads three display values from app settings and clamps each to zero when it is not
     * positive. scale turns a percentage into a fraction (80 becomes 0.8), and radius is half the
     * diameter (120 becomes 60).
     */
    private void loadSettings() {
        minOffset = AppSettings.getInstance().getMinOffset();
        scale = AppSettings.getInstance().getScalePercent() / 100.0f;
        radius = AppSettings.getInstance().getDiameter() / 2f;
        if (minOffset <= 0) {
            minOffset = 0;
        }
        if (scale <= 0) {
            scale = 0f;
        }
        if (radius <= 0) {
            radius = 0f;
        }
    }


    private void updatePages() {
        // A null or empty result leaves the pager as it was and does not make it visible.
        if (days == null || days.size() <= 0) {
            return;
        }
        viewPager.setVisibility(View.VISIBLE);
        pagerAdapter.updateDays(days);
        // Because getItemPosition reports every item as gone, this recreates every page from the
        // new list instead of reusing old ones.
        pagerAdapter.notifyDataSetChanged();
        // Selects the last day, e.g. index 6 of seven days; that page change fires onPageSelected,
        // which sets the header text.
        currentPage = days.size() - 1;
        viewPager.setCurrentItem(currentPage);
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_wearstatus, container, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Ignores a position the current list does not have, e.g. after a reload returned fewer
        // days.
        if (position >= days.size()) {
            return;
        }
        this.currentPage = position;
        mTopInfoTextview.setText(days.get(position).getDateText());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.refresh();
        mTitleBar.setTitleStartButtonDrawable(getResources().getDrawable(R.drawable.ic_arrow_left_black_normal));
        mTitleBar.setTitleGravity(TitleBarLayout.TITLE_CENTER);
        mTitleBar.setTitleText("佩戴状态");
        mTitleBar.setTitleTextColor(getResources().getColor(R.color.text_black_color));

        // The adapter already exists here because onCreate runs before the view is inflated.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        loadData(0);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void loadData(int from) {
        // Only 0 starts a load; any other value returns without querying.
        if (from != 0) {
            return;
        }

        // loaded stays false while the query runs and becomes true on either outcome.
        loaded = false;
        daysSubscription = queryWatchDays()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<CalendarDay>>() {
                    @Override
                    public void call(List<CalendarDay> list) {
                        loaded = true;
                        days = list;
                        updatePages();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // A failed query leaves the previous days and pages in place.
                        loaded = true;
                    }
                });
    }


    public Observable<List<CalendarDay>> queryWatchDays() {
        return Observable.create(new Observable.OnSubscribe<List<CalendarDay>>() {
            @Override
            public void call(Subscriber<? super List<CalendarDay>> subscriber) {
                // The watch id is read when the observable is subscribed, on the IO thread, not
                // when queryWatchDays is called.
                String watchId = AppSettings.getInstance().getWatchId();
                List<CalendarDay> listd = WearRecordManager.queryDayGroups(getContext(), "watch", watchId);
                // Emits the whole list once and completes, so loadData's success action runs at
                // most once per load.
                subscriber.onNext(listd);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appInstance = StepDetailRepository.getInstance();
        // The adapter is given this same list, so both start out sharing one object.
        days = new ArrayList<CalendarDay>();
        pagerAdapter = new WearStatusPagerAdapter(getFragmentManager(), getActivity(), days);
        loadSettings();
    }

    @Override
    public void onDestroyView() {
        if (daysSubscription != null) {
            daysSubscription.unsubscribe();
            daysSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * Supplies one WearStatusDayFragment per entry in dayList, and the page count is the list's
     * size.
     */
    private class WearStatusPagerAdapter extends FragmentStatePagerAdapter {
        Context context;
        List<CalendarDay> dayList;
        FragmentManager fragmentManager;

        public WearStatusPagerAdapter(FragmentManager fm, final Context context,
                                      final List<CalendarDay> dayList) {
            super(fm);
            this.fragmentManager = fm;
            this.context = context;
            this.dayList = dayList;
        }

        // Always report the item as changed so pages are recreated on refresh
        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE.
            return -2;
        }

        @Override
        public Fragment getItem(int position) {
            // With a single day, updatePages selects index 0, where the pager already is, so the
            // header is filled here instead of by onPageSelected.
            if (dayList.size() == 1) {
                mTopInfoTextview.setText(dayList.get(position).getDateText());
            }
            return WearStatusDayFragment.newInstance(dayList.get(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Copies into the existing list rather than replacing it, so the list given at
         * construction keeps its identity. The argument itself is kept only when the adapter has
         * no list.
         */
        public void updateDays(final List<CalendarDay> days) {
            if (this.dayList != null) {
                this.dayList.clear();
                this.dayList.addAll(days);
            } else {
                this.dayList = days;
            }
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            if (dayList != null) {
                return dayList.size();
            } else {
                return 0;
            }

        }
    }
}
