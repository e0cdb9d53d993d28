/*
 * Syncs step and sleep records between the local stores and the server through WatchApi, using
 * RxJava pipelines on background schedulers. Downloads split the time since a start instant into
 * ranges (30-day windows for steps, windows also cut at year ends for sleep), request the ranges
 * one after another, save every non-empty reply on a new thread and post a SyncRequestEvent per
 * range. Saving moves a per-device download time in AppSettings forward. Uploads read local
 * records since a given time, post them in batches in order and, after each accepted batch, raise
 * a per-device upload time. Error handlers are empty, so a failed request silently ends that
 * pipeline and its remaining ranges or batches are skipped.
 */
package net.veltalio.watch.account;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.veltalio.watch.event.SyncRequestEvent;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.libwifi.api.WatchApi;
import net.veltalio.watch.model.SleepRecord;
import net.veltalio.watch.model.StepRecord;
import net.veltalio.watch.provider.SleepRecordManager;
import net.veltalio.watch.provider.StepRecordStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SportDataSyncManager extends BaseManager {
    public static final String LOG_TAG = "b";
    public static final boolean DEBUG = Logger.enabled;

    /**
     * Takes the time of the last living_status entry of the last record as the batch's newest
     * time, which depends on the batch being in time order; an empty array or a missing key yields
     * 0.
     */
    private long getLatestTimestamp(JSONArray array) {
        long latest = 0;
        try {
            JSONArray livingStatus = array.getJSONObject(array.length() - 1).getJSONArray("living_status");
            JSONObject lastStatus = livingStatus.getJSONObject(livingStatus.length() - 1);
            latest = lastStatus.getLong("time");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return  latest;
    }

    /**
     * Cuts the span from timestamp to now into 30-day windows whose end equals the next window's
     * start. Example: a timestamp 70 days ago gives [t, t+30d], [t+30d, t+60d] and [t+60d, now+1].
     * A timestamp less than 30 days back gives the single range [t, now].
     */
    private List<TimeRange> splitByMonth(long timestamp) {
        List<TimeRange> ranges = new ArrayList<>();

        long now = System.currentTimeMillis();
        // 30 days is 2,592,000,000 ms, more than an int can hold, so the product has to be
        // computed as a long.
        long monthInMilliseconds = 30 * 24 * 60 * 60L * 1000L;

        if (now > timestamp + monthInMilliseconds) {
            while (timestamp < now) {
                TimeRange range = new TimeRange();
                range.startTimeMillis = timestamp;

                timestamp += monthInMilliseconds;
                if (timestamp > now) {
                    timestamp = now + 1;
                }

                range.endTimeMillis = timestamp;
                ranges.add(range);
            }
        } else {
            TimeRange range = new TimeRange();
            range.startTimeMillis = timestamp;
            range.endTimeMillis = now;
            ranges.add(range);
        }

        return ranges;
    }

    /**
     * Plain holder for one request window, both bounds in epoch milliseconds.
     */
    static class TimeRange {
        long startTimeMillis;
        long endTimeMillis;

        @Override
        public String toString() {
            return "TimeArray{" +
                    "startTimeMillis=" + startTimeMillis +
                    ", endTimeMillis=" + endTimeMillis +
                    '}';
        }
    }

    /**
     * Steps in the same 30-day windows as splitByMonth, but a window that crosses into a new year
     * in the default time zone is cut at 23:59:59 on 31 December, and its remainder starts one
     * second later. Example with a start less than 30 days back: 20 December of last year gives
     * [20 Dec, 31 Dec 23:59:59] and [1 Jan 00:00:00, now]. A start in the current year gives the
     * single range [start, now].
     */
    private List<TimeRange> splitByYear(long timestamp) {
        List<TimeRange> ranges = new ArrayList<>();

        long now = System.currentTimeMillis();
        long monthInMilliseconds = 30 * 24 * 60 * 60L * 1000L;

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(timestamp);
        int year = c.get(Calendar.YEAR);

        if (now > timestamp + monthInMilliseconds) {
            while (timestamp < now) {
                TimeRange range = new TimeRange();
                range.startTimeMillis = timestamp;

                timestamp += monthInMilliseconds;
                if (timestamp > now) {
                    // The last window ends exactly at now, which also ends the loop.
                    timestamp = now;
                }

                c = new GregorianCalendar();
                c.setTimeInMillis(range.startTimeMillis);
                int startYear = c.get(Calendar.YEAR);

                c = new GregorianCalendar();
                c.setTimeInMillis(timestamp);
                int endYear = c.get(Calendar.YEAR);

                if (startYear != endYear) {
                    // Calendar months count from 0, so 11 is December; the time fields leave
                    // milliseconds at 0, so adding 1000 lands on midnight of 1 January.
                    range.endTimeMillis = new GregorianCalendar(startYear, 11, 31, 23, 59, 59).getTimeInMillis();
                    TimeRange nextRange = new TimeRange();
                    nextRange.startTimeMillis = range.endTimeMillis + 1000;

                    // If less than 30 days would follow the new year's start, the second piece
                    // runs to now and the loop ends; otherwise it ends at the 30-day step and the
                    // next window starts there.
                    if (nextRange.startTimeMillis + monthInMilliseconds > now) {
                        timestamp = now;
                    }
                    nextRange.endTimeMillis = timestamp;

                    ranges.add(range);
                    ranges.add(nextRange);
                } else {
                    range.endTimeMillis = timestamp;
                    ranges.add(range);
                }
            }
        } else {
            if (year == currentYear) {
                TimeRange range = new TimeRange();
                range.startTimeMillis = timestamp;
                range.endTimeMillis = now;
                ranges.add(range);
            } else {
                Calendar calendar = new GregorianCalendar(year, 11, 31, 23, 59, 59);
                TimeRange range = new TimeRange();
                range.startTimeMillis = timestamp;
                range.endTimeMillis = calendar.getTimeInMillis();
                TimeRange nextRange = new TimeRange();
                nextRange.startTimeMillis = range.endTimeMillis + 1000;
                nextRange.endTimeMillis = now;
                ranges.add(range);
                ranges.add(nextRange);
            }
        }

        return ranges;
    }

    /**
     * Splits the records into JSON arrays of at most 1000 entries, in list order. Example: 2500
     * records give arrays of 1000, 1000 and 500. An empty list gives one empty array.
     */
    private List<JSONArray> buildBatches(List<StepRecord> sportRecords) {
        List<JSONArray> arrays = new ArrayList<>();

        if (sportRecords.size() <= 1000) {
            JSONArray array = new JSONArray();
            for (StepRecord record : sportRecords) {
                putSportRecord(array, record);
            }
            arrays.add(array);
        } else {
            JSONArray array = null;
            StepRecord record;
            for (int i = 0; i < sportRecords.size(); ++i) {
                record = sportRecords.get(i);
                // Every index that is a multiple of 1000 opens a new array, so index 0 always
                // creates the first one before any put.
                if (i % 1000 == 0) {
                    array = new JSONArray();
                    arrays.add(array);
                }
                putSportRecord(array, record);
            }
        }

        return arrays;
    }

    /**
     * Discards the server reply and passes on the batch that was sent, so the next stage can read
     * timestamps from what was uploaded.
     */
    private Observable<JSONArray> postSportBatch(final String deviceId, final JSONArray array) {
        return WatchApi.getInstance().syncAdd(deviceId, array).map(new Func1<String, JSONArray>() {
            @Override
            public JSONArray call(String s) {
                return array;
            }
        });
    }

    /**
     * Upserts each record into the step store and keeps the largest time_millis seen; an entry
     * with a missing key is logged and skipped, and a missing sport_type becomes an empty string.
     */
    private void saveSportRecords(JSONArray sportArray, final String deviceId) throws JSONException {
        long instant = 0;
        long latestTimestamp = AppSettings.getInstance().getSportDownloadTime(deviceId);
        JSONObject sportObject;
        long timeMillis;
        int sportCount;
        String sportType;

        for (int i = 0; i < sportArray.length(); ++i) {
            try {
                sportObject = sportArray.getJSONObject(i);
                timeMillis = sportObject.getLong("time_millis");
                sportCount = sportObject.getInt("sport_count");
                sportType = sportObject.optString("sport_type");
                StepRecordStore.upDateRecord(context, "watch", deviceId, timeMillis, sportCount, sportType);
                if (timeMillis > instant) {
                    instant = timeMillis;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each download reply is saved on its own thread, so the stored time is re-read under the
        // lock and only moved forward: an instant of 5000 against a stored 4000 stores 6000, while
        // against a stored 7000 nothing changes.
        synchronized (this) {
            latestTimestamp = AppSettings.getInstance().getSportDownloadTime(deviceId);
            if (instant > latestTimestamp) {
                AppSettings.getInstance().setSportDownloadTime(deviceId, instant + 1000);
            }
        }
    }

    /**
     * Uses the same three keys that saveSportRecords reads back; a record that cannot be put is
     * skipped.
     */
    private void putSportRecord(JSONArray array, StepRecord record) {
        try {
            JSONObject sportObject = new JSONObject();
            sportObject.put("sport_type", record.stepType);
            sportObject.put("sport_count", record.stepCount);
            sportObject.put("time_millis", record.timeMillis);
            array.put(sportObject);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void downloadSportData(final String deviceId, long latestSportDataInstant) {
        // concatMap issues each range's request only after the previous one has finished, so
        // ranges are fetched in time order.
        Observable.from(splitByMonth(latestSportDataInstant))
                .concatMap(new Func1<TimeRange, Observable<String>>() {
                    @Override
                    public Observable<String> call(TimeRange timeRange) {
                        return WatchApi.getInstance().syncGet(deviceId, timeRange.startTimeMillis, timeRange.endTimeMillis);
                    }
                })
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        try {
                            JSONObject result = new JSONObject(s);
                            final JSONArray jsonArray = result.getJSONArray("result");
                            if (jsonArray.length() > 0) {
                                // Saving runs on a separate thread that is not awaited, so the
                                // SyncRequestEvent for a range can be posted before its records
                                // are stored.
                                Runnable mWorker = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            saveSportRecords(jsonArray, deviceId);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                new Thread(mWorker).start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Returns true even when the reply cannot be parsed, so a SyncRequestEvent
                        // is still posted for that range.
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean value) {
                        EventBus.post(new SyncRequestEvent());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {

                    }
                });
    }

    public void uploadSportData(final String deviceId, long latestTimestamp) {
        // Nothing is sent when no local records exist since latestTimestamp.
        List<StepRecord> sportRecords = StepRecordStore.loadStepRecords(context, "watch", deviceId, latestTimestamp);
        if (sportRecords.size() < 1) {
            return;
        }

        List<JSONArray> arrays = buildBatches(sportRecords);
        Observable.from(arrays)
            .concatMap(new Func1<JSONArray, Observable<JSONArray>>() {
                @Override
                public Observable<JSONArray> call(JSONArray array) {
                    // The batch is posted under the device id held in AppSettings, which shadows
                    // the parameter; the parameter is still the key for the stored upload time.
                    String deviceId = AppSettings.getInstance().getDeviceId();
                    return postSportBatch(deviceId, array);
                }
            })
            .map(new Func1<JSONArray, Boolean>() {
                @Override
                public Boolean call(JSONArray array) {
                    // Runs once per accepted batch, so if a later batch fails, the earlier ones
                    // stay recorded as uploaded.
                    long latestTimestamp = AppSettings.getInstance().getSportUploadTime(deviceId);
                    try {
                        // The last record of the batch is treated as its newest, and the stored
                        // upload time moves to one second past it only when that is later.
                        JSONObject firstSport = array.getJSONObject(array.length() - 1);
                        long timestamp = firstSport.getLong("time_millis");
                        if (timestamp > latestTimestamp) {
                            AppSettings.getInstance().setSportUploadTime(deviceId, timestamp + 1000);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean value) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                }
            });
    }

    public void downloadSleepData(final String deviceId, long beginTime) {
        // Same flow as downloadSportData, but with year-aware ranges, the sleep endpoint and
        // new-thread schedulers.
        Observable.from(splitByYear(beginTime))
                .concatMap(new Func1<TimeRange, Observable<String>>() {
                    @Override
                    public Observable<String> call(TimeRange timeRange) {
                        return WatchApi.getInstance().getLivingInfo(deviceId, timeRange.startTimeMillis, timeRange.endTimeMillis);
                    }
                })
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        try {
                            JSONObject result = new JSONObject(s);
                            final JSONArray jsonArray = result.getJSONArray("result");
                            if (jsonArray.length() > 0) {
                                Runnable mWorker = new Runnable() {
                                    @Override
                                    public void run() {
                                        saveSleepRecords(deviceId, jsonArray);
                                    }
                                };
                                new Thread(mWorker).start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean value) {
                        EventBus.post(new SyncRequestEvent());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {

                    }
                });
    }

    private void saveSleepRecords(final String deviceId, JSONArray array) {
        long instant = 0;
        long latestTimestamp = AppSettings.getInstance().getSleepDownloadTime(deviceId);
        for (int i = 0; i < array.length(); ++i) {
            try {
                JSONObject obj = array.getJSONObject(i);
                // Each record holds a living_status list; a JSON error skips the rest of that
                // record and the loop continues with the next record.
                JSONArray livingStatus = obj.getJSONArray("living_status");
                JSONObject statusObject;
                long timestamp;
                int sleepType;
                long sleepDuration;
                for (int j = 0; j < livingStatus.length(); ++j) {
                    statusObject = livingStatus.getJSONObject(j);
                    // The opt getters return 0 for missing keys, so a status without a time is
                    // saved at instant 0.
                    timestamp = statusObject.optLong("time");
                    sleepType = statusObject.optInt("type");
                    sleepDuration = statusObject.optLong("duration");
                    String type = "";
                    // Type 0 is stored as "shallow" and 1 as "deep"; any other value is stored
                    // with an empty type.
                    if (sleepType == 0) {
                        type = "shallow";
                    } else if (sleepType == 1) {
                        type = "deep";
                    }
                    // Duration is in milliseconds and truncates to whole minutes: 150000 ms
                    // becomes 2.
                    int mins = (int)(sleepDuration / 60000L);
                    SleepRecord record = new SleepRecord(deviceId, "watch",
                            type, timestamp, mins);
                    SleepRecordManager.saveSleepRecord(context, record);
                    if (timestamp > instant) {
                        instant = timestamp;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Re-reads and only advances the stored sleep download time under the lock, as in
        // saveSportRecords, because several save threads can run at once.
        synchronized (this) {
            latestTimestamp = AppSettings.getInstance().getSleepDownloadTime(deviceId);
            if (instant > latestTimestamp) {
                AppSettings.getInstance().setSleepDownloadTime(deviceId, instant + 1000);
            }
        }
    }

    public void uploadSleepData(final String deviceId, long beginTime) {
        List<JSONArray> arrayList = queryLocalSleepBatches(deviceId, beginTime);
        // Null means the local query failed; both null and empty skip the upload.
        if (arrayList == null) {
            return;
        } else if (arrayList.size() <= 0) {
            return;
        }
        Observable.from(arrayList).concatMap(new Func1<JSONArray, Observable<JSONArray>>() {
            @Override
            public Observable<JSONArray> call(JSONArray array) {
                String deviceId = AppSettings.getInstance().getDeviceId();
                return postSleepBatch(deviceId, array);
            }
        }).map(new Func1<JSONArray, Boolean>() {
            @Override
            public Boolean call(JSONArray array) {
                // The newest time comes from the last status of the last record and is stored as
                // is, without the one-second step the other paths add.
                long latestTimestamp = getLatestTimestamp(array);
                if (latestTimestamp > AppSettings.getInstance().getSleepUploadTime(deviceId)) {
                    AppSettings.getInstance().setSleepUploadTime(deviceId, latestTimestamp);
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean value) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
            }
        });
    }

    private Observable<JSONArray> postSleepBatch(final String deviceId, final JSONArray array) {
        return WatchApi.getInstance().addLivingInfo(deviceId, array).map(new Func1<String, JSONArray>() {
            @Override
            public JSONArray call(String s) {
                return array;
            }
        });
    }

    /**
     * Returns null when building the batches throws a JSONException, which uploadSleepData treats
     * like having no data.
     */
    private List<JSONArray> queryLocalSleepBatches(String deviceId, long timestamp) {
        try {
            return SleepRecordManager.getSleepJsonSince(context, "watch", deviceId, timestamp);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
