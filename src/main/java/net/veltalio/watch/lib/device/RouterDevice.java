/*
 * A HomeDevice of type 0x0100 that keeps its serial number and password in the sn and password
 * attributes, and whose equality depends only on its id.
 */
package net.veltalio.watch.lib.device;

import android.text.TextUtils;

public class RouterDevice extends HomeDevice {

    public RouterDevice(String sn) {
        super(sn);
        this.setType(0x0100);
    }

    /**
     * Reads the sn attribute, which is separate from the id passed to the constructor.
     */
    public String getSn() {
        return getAttr("sn");
    }

    public void setSn(String sn) {
        this.setAttr("sn", sn);
    }

    public void setPassword(String password) {
        this.setAttr("password", password);
    }

    /**
     * Only the id counts, compared case-sensitively; flags, addresses and attributes are ignored,
     * and hashCode uses the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof RouterDevice) {
            return TextUtils.equals(getId(), ((RouterDevice) obj).getId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return "RouterDevice{id=" + getId() + ", sn=" + getSn() + "}";
    }
}
