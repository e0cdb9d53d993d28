/*
 * Shows a run on an AMap map together with its distance, duration and pace. onCreate creates the
 * LocationTracker that the map setup in onViewCreated and the buttons rely on, and the fragment's
 * lifecycle calls are forwarded to MapView. Each RunInfoEvent is compared with the previous record
 * to draw a track segment and update the text figures. It also moves the map's location dot
 * through the listener that activate stored. The pause, stop and resume buttons switch the tracker
 * between its modes and swap the pause button with the stop and resume row.
 */
package net.veltalio.watch.run;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.text.DecimalFormat;

import net.veltalio.watch.R;
import net.veltalio.watch.event.RunInfoEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.model.SportRecord;
import net.veltalio.watch.widget.FloatingLayerView;

/**
 * Shows the run map and the distance, duration and pace figures. It acts as the map's
 * LocationSource and as the floating view's animation callback. Track points arrive as RunInfoEvent
 * on the main thread.
 */
public class RunMapFragment extends BaseFragment implements LocationSource, FloatingLayerView.SwitchAnimationCallback {
    public static final String TAG = "RunMapFragment";

    private boolean viewCreated;

    @Bind(R.id.map)
    MapView mapView;
    @Bind(R.id.floatingView)
    FloatingLayerView mFloatingView;
    @Bind(R.id.sampleView)
    LinearLayout mSampleView;
    @Bind(R.id.detailView)
    LinearLayout mDetailView;
    @Bind(R.id.upBtn)
    ImageView mUpBtn;
    @Bind(R.id.downBtn)
    ImageView mDownBtn;
    @Bind(R.id.distanceSamp)
    TextView mDistanceSamp;
    @Bind(R.id.distanceDetail)
    TextView mDistanceDetail;
    @Bind(R.id.duringSamp)
    TextView mDuringSamp;
    @Bind(R.id.duringDetail)
    TextView mDuringDetail;
    @Bind(R.id.pauseBtn)
    Button mPauseBtn;
    @Bind(R.id.stopBtn)
    Button mStopBtn;
    @Bind(R.id.resumeBtn)
    Button mResumeBtn;
    @Bind(R.id.runBtnView)
    LinearLayout mRunBtnView;
    @Bind(R.id.pace)
    TextView mPace;


    /**
     * Created in onCreate, before onViewCreated calls initMap, so initMap and activate can start
     * location on it.
     */
    LocationTracker tracker;

    /**
     * The previous record. Each new record draws its segment from this one and then takes its
     * place.
     */
    private SportRecord lastRunInfo;
    private AMap aMap;
    private OnLocationChangedListener locationListener;
    /**
     * Alpha 180 of 255 gives a mostly opaque blue border, while the fill's alpha of 10 leaves the
     * accuracy circle almost transparent.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.fragment_run_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MapView needs onCreate with the saved state before getMap is used in initMap, so this
        // call comes first.
        mapView.onCreate(savedInstanceState);
        mFloatingView.setSwitchAnimation(this);
        initMap();
        viewCreated = true;
        lastDistance = 0;
    }

    /**
     * Called by the floating view as its switch animation. The views are made INVISIBLE rather
     * than GONE, so both keep their layout space while one fades out.
     */
    @Override
    public void showSample() {
        mSampleView.setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim);
        mSampleView.startAnimation(fadeIn);
        mDetailView.setVisibility(View.INVISIBLE);
        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_anim);
        mDetailView.startAnimation(fadeOut);
    }

    /**
     * Mirror of showSample with the two views swapped.
     */
    @Override
    public void showDetail() {
        mDetailView.setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim);
        mDetailView.startAnimation(fadeIn);
        mSampleView.setVisibility(View.INVISIBLE);
        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_anim);
        mSampleView.startAnimation(fadeOut);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
        ButterKnife.bind(getActivity());
        tracker = new LocationTracker();
        // A null last record means the first RunInfoEvent only seeds it, so no line is drawn until
        // a second point arrives.
        lastRunInfo = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.post(this);
        deactivate();
        Logger.generalLog.debug(TAG, "onDestroy");
        tracker.stopRecording();
        tracker.stopLocation();
    }

    @Override
    public void onDestroyView() {
        // ButterKnife unbinds mapView in super.onDestroyView, so the map is released first.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.postSticky(this);
        mapView.onPause();
    }

    @Override
    public void onResume() {
        EventBus.post(this);
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map writes its own state into the same bundle that later reaches mapView.onCreate in
        // onViewCreated.
        mapView.onSaveInstanceState(outState);
    }

    private void updatePace(float pace) {
        mPace.setText(DateUtils.formatAngle(pace));
    }

    private void updateDuring(long millis) {
        mDuringSamp.setText(DateUtils.formatDuration(millis));
        mDuringDetail.setText(DateUtils.formatDuration(millis));
    }

    private void updateDistance(String disTxt) {
        mDistanceSamp.setText(disTxt);
        mDistanceDetail.setText(disTxt);
    }

    private void updateRunInfo(SportRecord runInfo) {
        // Distance is treated as metres and shown in kilometres (公里) with two decimals: 1234
        // becomes "1.23公里" and 0 becomes "0.00公里".
        updateDistance(new DecimalFormat("0.00").format((float) runInfo.getDistance() / (float) 1000) + "公里");
        updateDuring(runInfo.getSeconds());
        updatePace(runInfo.getSpeed());
        // Must only run once lastRunInfo is set, which onEventMainThread guarantees. A green
        // geodesic two-point polyline is added only when the position differs from the last
        // record, isValid() is false and getCalorie() equals 1. Each segment is its own overlay.
        if (!this.lastRunInfo.getLatLng().equals(runInfo.getLatLng())
                && !runInfo.isValid()
                && runInfo.getCalorie() == 1
                ) {
            //画线
            aMap.addPolyline(new PolylineOptions()
                    .add(this.lastRunInfo.getLatLng(), runInfo.getLatLng())
                    .geodesic(true).color(Color.GREEN));
        }

        // The record becomes the start of the next segment even when no line was drawn, so a
        // skipped point is never bridged later.
        this.lastRunInfo = runInfo;
    }

    private void initMap() {
        // Setup and this first startLocation run only while aMap is null.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
            tracker.startLocation();
        }
    }

    private void setupMap() {
        // Making this fragment the location source means that enabling my-location makes the map
        // call activate. activate stores the listener that onEventMainThread then feeds.
        aMap.setLocationSource(this);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
        aMap.setMyLocationRotateAngle(0);
        // Zoom 18 is also the level onEventMainThread uses when it recenters.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        setupLocationStyle();
    }


    private void setupLocationStyle() {
        //自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.gps_point));
        //自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(STROKE_COLOR);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(5);
        //设置圆形的填充颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
    }

    //启动定位
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is kept so each RunInfoEvent can move the location dot. deactivate clears it
        // again.
        locationListener = listener;
        tracker.startLocation();
    }

    //移除定位请求
    @Override
    public void deactivate() {
        // onDestroy calls this too, so location stops whether or not the map has already called
        // it.
        locationListener = null;
        tracker.stopLocation();
    }

    @OnClick(R.id.upBtn)
    void onUpBtnClick() {
        mFloatingView.slideUp();
    }

    @OnClick(R.id.downBtn)
    void onDownBtnClick() {
        mFloatingView.slideDown();
    }

    // 模式：0 未开始，1 记录中，2 已暂停
    @OnClick(R.id.pauseBtn)
    void onPauseBtnClick() {
        // In mode 0 this starts recording and relabels the button 暂停 (pause). In mode 1 it pauses
        // and replaces this button with the stop and resume row. Any other mode does nothing here.
        if (tracker.getMode() == 0) {
            tracker.startRecording();
            mPauseBtn.setText("暂停");

        } else if (tracker.getMode() == 1) {
            tracker.pauseRecording();
            mPauseBtn.setVisibility(View.INVISIBLE);
            mRunBtnView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.stopBtn)
    void onStopBtnClick() {
        // Stop works only while paused (mode 2). It brings the pause button back, labelled 开始
        // (start), for the next run.
        if (tracker.getMode() == 2) {
            tracker.stopRecording();
            mPauseBtn.setVisibility(View.VISIBLE);
            mRunBtnView.setVisibility(View.INVISIBLE);
            mPauseBtn.setText("开始");
        }
    }

    @OnClick(R.id.resumeBtn)
    void onResumeBtnClick() {
        // Resume also needs mode 2. The pause button comes back still carrying the 暂停 label it got
        // when recording began.
        if (tracker.getMode() == 2) {
            tracker.resumeRecording();
            mPauseBtn.setVisibility(View.VISIBLE);
            mRunBtnView.setVisibility(View.INVISIBLE);
        }
    }

    float lastDistance = 0;

    public void onEventMainThread(RunInfoEvent runInfoEvent) {
        Logger.generalLog.debug(TAG, "RunInfoEvent LatLng = " + runInfoEvent.record.getLatLng().toString()
                + ", During = " + runInfoEvent.record.getSeconds());

        // The first record only becomes lastRunInfo, so the figures first appear with the second
        // record.
        if (lastRunInfo == null) {
            lastRunInfo = runInfoEvent.record;
        } else {
            updateRunInfo(runInfoEvent.record);
        }
        // Every record, including the seeding one, moves the location dot.
        locationListener.onLocationChanged(runInfoEvent.record.getLocation());
        // The camera recenters on the record at zoom 18 only when its getCalorie() is 1.
        if (runInfoEvent.record.getCalorie() == 1) {
            aMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(runInfoEvent.record.getLatLng(), 18));
        }


    }
}
