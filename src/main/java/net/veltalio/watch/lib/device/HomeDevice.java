/*
 * Models a smart-home device as an id, a flags word whose bits 8-15 hold the device type, an
 * ordered list of Bluetooth addresses and a string attribute map, and converts it to and from
 * JSON. newInstance picks the subclass from the type bits and then stamps those bits; fromJson and
 * copy both build through it, so each device they create gets the class its type bits select.
 * setAttr can notify the AttrChangeListener held in listener, while mergeFrom and update overwrite
 * state without notifying. toJson writes only the keys listed in attrKeys, so other keys are lost
 * on a JSON round trip.
 */
package net.veltalio.watch.lib.device;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.veltalio.watch.lib.base.Placeholder;
import net.veltalio.watch.lib.build.ConfirmChoice;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all home devices.
 */
public class HomeDevice extends Placeholder {

    /**
     * Called by setAttr; oldValue is null when the key was absent, and newValue is null when the
     * key was removed.
     */
    public interface AttrChangeListener {
        void onAttrChanged(HomeDevice who, String key, String oldValue, String newValue);
    }

    /**
     * The only attribute keys toJson writes, in this order.
     */
    private static String[] attrKeys = new String[]{
            "name",
            "sn",
            "device_model",

            "ssid_2g",
            "ssid_5g",

            "password",
            "remote_ids",
            "remote_ver",
    };

    private static final int[] validTypes = new int[]{
            0x0200,
            0x0300
    };

    private final String id;
    /**
     * Bits 8-15 hold the device type (see getType); update leaves the flags alone when the
     * incoming value is 0.
     */
    private int flags;

    /**
     * Bluetooth address
     */
    private final List<String> macs = new ArrayList<>(1);
    /**
     * setAttr never stores a null value; it removes the key instead.
     */
    private final Map<String, String> attrs = new HashMap<>(8);

    private final List<Object> pending = new ArrayList<>();
    private final List<Object> tasks = new ArrayList<>();

    /**
     * Notified by setAttr only when the value really changed and the event argument is
     * ConfirmChoice.YES.
     */
    private AttrChangeListener listener;

    /**
     * Package-private, so outside the package a plain HomeDevice comes only from newInstance,
     * fromJson or copy. Flags start at 0, which getType reads as no type.
     */
    HomeDevice(CharSequence id) {
        this.id = id.toString();
        this.flags = 0;
    }

    /**
     * Example: type 0x0312 masks to 0x0300 and builds a BulbDevice, and setType then stores 0x03
     * in bits 8-15 while ignoring the low 0x12. An unknown type gets a plain HomeDevice after a
     * warning.
     */
    public static HomeDevice newInstance(String id, int type) {
        HomeDevice device;
        // the type lives in bits 8-15 of the flags
        switch (type & 0xff00) {
            case 0x0100:
                device = new RouterDevice(id);
                break;
            case 0x0200:
            case 0x0300:
                device = new BulbDevice(id);
                break;
            case 0x0400:
                device = new SensorDevice(id);
                break;
            case 0x0500:
                device = new CameraDevice(id);
                break;
            default:
                Logger.generalLog.warn("HomeDevice", "newInstance: Unknown type 0x" + Integer.toHexString(type));
                device = new HomeDevice(id);
                break;
        }
        // Runs after construction, so the type bits from the argument replace any type a subclass
        // constructor set.
        device.setType(type);
        return device;
    }

    /**
     * Merges another device's state into this one and reports whether anything changed; it never
     * calls the attribute listener.
     */
    private boolean update(String id, int flags, List<String> macs, Map<String, String> attrs) {
        // The ids must match under CommonUtils.equalsIgnoreCaseChars; on a mismatch this logs and
        // merges nothing.
        if (!CommonUtils.equalsIgnoreCaseChars((CharSequence) this.id, (CharSequence) id)) {     // the id must be the same
            Logger.generalLog.error("HomeDevice", "update: self=" + this.id + " that=" + id);
            return false;
        }

        boolean changed = false;
        // ----update flags----
        if (flags != 0 && this.flags != flags) {
            this.flags = flags;
            changed = true;
        }

        // ----update mac address----
        if (macs.size() > 0 && !this.macs.equals(macs)) {
            this.macs.clear();
            this.macs.addAll(macs);
            changed = true;
        }

        // ----update params----
        Iterator<Map.Entry<String, String>> iterator = attrs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String newValue = entry.getValue();
            String oldValue = this.attrs.put(entry.getKey(), newValue);
            // Once a change is found, later entries are still copied but no longer compared.
            if (!changed) {
                changed = !TextUtils.equals(oldValue, newValue);
            }
        }

        return changed;
    }

    /**
     * Creates a device of the same id and type and merges the source into it.
     *
     * @param source the device to copy
     * @return a copy of source device, or null if source is null
     */
    public static HomeDevice copy(HomeDevice source) {
        if (source == null) {
            return null;
        }

        // mergeFrom copies the source's flags, addresses and attributes into the new instance
        // without any listener events.
        HomeDevice des = HomeDevice.newInstance(source.getId(), source.getType());
        des.mergeFrom(source);
        return des;
    }

    /**
     * Returns null when the id is empty, or when the text is not a JSON object with a string id
     * and an int flags; JSON errors are logged.
     */
    public static HomeDevice fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String id = object.getString("id");
            if (TextUtils.isEmpty(id)) {
                return null;
            }

            int flags = object.getInt("flags");
            // Only the type bits choose the class; the next line then restores the full flags, low
            // bits included.
            HomeDevice device = HomeDevice.newInstance(id, flags & 0xff00);
            device.flags = flags;
            // Each address goes through addMac, so malformed and duplicate entries are dropped.
            if (object.has("mac")) {
                JSONArray jsonArray = object.getJSONArray("mac");
                for (int i = 0, n = jsonArray.length(); i < n; i++) {
                    String mac = jsonArray.getString(i);
                    device.addMac(mac);
                }
            }

            if (object.has("attrs")) {
                JSONObject jsonObject = object.getJSONObject("attrs");
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // The new device has no listener yet, so these setAttr calls fire no events.
                    device.setAttr(key, jsonObject.getString(key));
                }
            }

            return device;
        } catch (JSONException e) {
            Logger.generalLog.error("HomeDevice", "fromJson: " + e);
        }
        return null;
    }

    public final String getId() {
        return id;
    }

    public final String getAttr(String key) {
        return attrs.get(key);
    }

    /**
     * Returns true only if bits 8-15 actually changed.
     */
    public final boolean setType(int type) {
        if (updateFlags(type, 0xff00)) {
            return true;
        }

        return false;
    }

    /**
     * Update this.flags by flags and mask. That {@code mask} is mask and retain bits.
     *
     * @param flags the new vaue want to apply
     * @param mask  the value to mask flags
     * @return true if this's flags changed, false otherwise
     */
    protected final boolean updateFlags(int flags, int mask) {
        // Example: current 0x0312, flags 0x0500 and mask 0xff00 give 0x0500 | 0x0012 = 0x0512; the
        // XOR is 0x0600, which is non-zero, so this returns true.
        int current = this.flags;
        this.flags = (flags & mask) | (~mask & current);
        return (this.flags ^ current) != 0;
    }

    public final boolean setAttr(String key, String value) {
        return setAttr(key, value, ConfirmChoice.YES);
    }

    /**
     * @param event whether to trigger event
     * @return true if changed, false otherwise
     */
    public final boolean setAttr(String key, String value, ConfirmChoice event) {
        // A null value removes the key. Removing a key that is absent returns null, which equals
        // the null value, so it reports no change.
        String oldValue = (value == null) ? (this.attrs.remove(key)) : (this.attrs.put(key, value));
        if (TextUtils.equals(oldValue, value)) {
            // not changed
            return false;
        }

        // The listener runs after the map is already updated, so it sees the new state.
        if (this.listener != null && event == ConfirmChoice.YES) {
            this.listener.onAttrChanged(this, key, oldValue, value);
        }

        return true;
    }

    /**
     * @return true if changed, false otherwise
     */
    public boolean mergeFrom(HomeDevice netdev) {
        // Merging null or the device itself does nothing and returns false.
        if (netdev == null || netdev == this) {
            return false;
        }

        return update(netdev.id, netdev.flags, netdev.macs, netdev.attrs);
    }

    /**
     * Example: flags 0x0512 give type 0x0500.
     */
    public final int getType() {
        return this.flags & 0xff00;
    }

    /**
     * Accepts only addresses that BluetoothAdapter.checkBluetoothAddress validates and that are
     * not already in the list; returns true only when one is appended.
     */
    public boolean addMac(String address/*bluetooth address*/) {
        return BluetoothAdapter.checkBluetoothAddress(address) && !this.macs.contains(address)
                && this.macs.add(address);
    }

    /**
     * the json format includes id, flags, mac fields and the known attrs
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", this.id);
            // Bits 16-23 are cleared before writing; for example, 0x00120300 is written as 0x0300.
            object.put("flags", this.flags & ~0x00ff0000);
            // Written even when empty, so fromJson always finds the mac key in this output.
            object.put("mac", new JSONArray(this.macs));

            if (this.attrs.size() > 0) {
                JSONObject attrsObj = new JSONObject();
                for (String key : attrKeys) {
                    String value = this.attrs.get(key);
                    if (value != null) {
                        attrsObj.put(key, value);
                    }
                }
                // The attrs key is left out when none of the stored keys is in attrKeys.
                if (attrsObj.length() > 0) {
                    object.put("attrs", attrsObj);
                }
            }
        } catch (JSONException e) {
            Logger.generalLog.error("HomeDevice", "toJson: " + e);
        }

        // On a JSONException the partly filled object is still returned.
        return object.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof HomeDevice)) {
            return false;
        }
        HomeDevice that = (HomeDevice) o;
        // Compares flags, id, addresses (in order) and attributes; the listener and the other
        // lists play no part.
        return Objects.equal(this.flags, that.flags) &&
                Objects.equal(this.id, that.id) &&
                Objects.equal(this.macs, that.macs) &&
                Objects.equal(this.attrs, that.attrs);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hashCode(this.flags, this.id, this.macs, this.attrs);
    }

    @Override
    public String toString() {
        return "HomeDevice{" + this.id + " flags=" + Integer.toHexString(this.flags) + "}";
    }
}
