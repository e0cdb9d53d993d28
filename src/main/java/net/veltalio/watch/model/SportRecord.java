/*
 * Accumulates the live figures of one workout: current location and position, distance, elapsed
 * seconds, a route, steps, calories, a validity flag and a derived speed. Callers add distance
 * with addDistance, count seconds with tick or setSeconds, and call computeSpeed to refresh speed
 * from those two; reset clears the record for a new workout.
 */
package net.veltalio.watch.model;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;

import org.sport.track.Route;

public class SportRecord {

    private LatLng latLng;
    private float speed;
    private float distance;
    private long seconds;
    private Route route;
    private int stepCount;
    private int calorie;
    private boolean valid;
    private AMapLocation location;

    public SportRecord() {
    }

    /**
     * Copies field values, but location, latLng and route are references, so the copy and the
     * source share those objects.
     */
    public SportRecord(SportRecord record) {
        this.location = record.getLocation();
        this.latLng = record.getLatLng();
        this.route = record.getRoute();
        this.distance = record.getDistance();
        this.seconds = record.getSeconds();
        this.stepCount = record.getStepCount();
        this.calorie = record.getCalorie();
        this.valid = record.isValid();
        this.speed = record.getSpeed();
    }

    public void reset() {
        this.location = null;
        this.latLng = null;
        this.route = null;
        this.distance = 0;
        this.seconds = 0;
        this.stepCount = 0;
        this.calorie = 0;
        // A reset record is valid, whereas the no-argument constructor leaves valid false.
        this.valid = true;
        this.speed = 0f;
    }

    public void addDistance(float distance) { this.distance += distance; }

    public void setCalorie(int calorie) {this.calorie = calorie;}

    public void setSeconds(long seconds) { this.seconds = seconds; }

    public void setLocation(AMapLocation location) { this.location = location; }

    public void setLatLng(LatLng latLng) {this.latLng = latLng;}

    public void setValid(boolean valid) { this.valid = valid; }

    public float getSpeed() {
        return speed;
    }

    // minutes per kilometre; 0 while under 100 m or no time has passed
    public void computeSpeed() {
        // Casting distance / 100 to long gives 0 for any distance under 100 in size; e.g. 2500 m
        // in 900 s gives (900 / 60) / 2.5 = 6.0.
        if ((long)(distance / 100) == 0 || seconds == 0) {
            speed = 0f;
        } else {
            speed = (seconds / 60.0f) / (distance / 1000);
        }
    }

    public AMapLocation getLocation() { return location; }

    public int getCalorie() {
        return calorie;
    }

    public Route getRoute() {
        return route;
    }

    public float getDistance() {
        return distance;
    }

    public long getSeconds() {
        return seconds;
    }

    public void tick() {
        seconds++;
    }

    public boolean isValid() { return valid; }

    public LatLng getLatLng() { return latLng; }

    public int getStepCount() { return stepCount; }
}
