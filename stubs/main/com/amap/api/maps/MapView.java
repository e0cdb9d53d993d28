// Stand-in for AMap's MapView: no map tiles; draws the lines and the my-location dot of its AMap around the camera centre.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Every lifecycle call is empty here, while with the AMap SDK onCreate must come before the
     * map is used and onDestroy frees its resources.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * No base map is drawn: the view paints a flat colour, then the polylines and the my-location
     * dot projected around the camera centre, where the AMap SDK renders map tiles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(242, 239, 233));
        LatLng center = map.cameraTarget;
        if (center == null) {
            return;
        }
        double worldSize = 256 * Math.pow(2, map.zoom);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        double centerX = mercatorX(center.longitude, worldSize);
        double centerY = mercatorY(center.latitude, worldSize);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10f);
        for (PolylineOptions line : map.polylines) {
            paint.setColor(line.getColor());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                LatLng a = points.get(i - 1);
                LatLng b = points.get(i);
                canvas.drawLine(
                        (float) (cx + mercatorX(a.longitude, worldSize) - centerX),
                        (float) (cy + mercatorY(a.latitude, worldSize) - centerY),
                        (float) (cx + mercatorX(b.longitude, worldSize) - centerX),
                        (float) (cy + mercatorY(b.latitude, worldSize) - centerY), paint);
            }
        }

        Location location = map.myLocation;
        if (location == null || !map.isMyLocationEnabled()) {
            return;
        }
        float x = (float) (cx + mercatorX(location.getLongitude(), worldSize) - centerX);
        float y = (float) (cy + mercatorY(location.getLatitude(), worldSize) - centerY);
        MyLocationStyle style = map.myLocationStyle;
        double metersPerPixel = 40075016.686 * Math.cos(Math.toRadians(location.getLatitude())) / worldSize;
        float radius = (float) (location.getAccuracy() / metersPerPixel);
        if (radius > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.getRadiusFillColor());
            canvas.drawCircle(x, y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(style.getStrokeWidth());
            paint.setColor(style.getStrokeColor());
            canvas.drawCircle(x, y, radius, paint);
        }
        Bitmap icon = null;
        if (style.getMyLocationIcon() != null) {
            icon = BitmapFactory.decodeResource(getResources(), style.getMyLocationIcon().getResourceId());
        }
        if (icon != null) {
            canvas.save();
            canvas.rotate(map.myLocationRotateAngle, x, y);
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
            canvas.restore();
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(3, 145, 255));
            canvas.drawCircle(x, y, 12f, paint);
        }
    }

    private static double mercatorX(double longitude, double worldSize) {
        return (longitude + 180) / 360 * worldSize;
    }

    private static double mercatorY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
