/*
 * Serializable bean for one banner entry: title, description, summary, image URL, address, model,
 * and enabled and activated flags. The getters and setters only store and return values, with no
 * checks. String fields stay null until they are set.
 */
package net.veltalio.watch.model;

import java.io.Serializable;

public final class BannerItem implements Serializable {

    private static final String TAG = "ab";

    private String description;

    private String summary;

    private String title;

    private String imageUrl;

    /**
     * Starts true, so a new item counts as enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;

    private String address;

    private String model;

    /**
     * Defaults to false until setActivated(true) is called.
     */
    private boolean activated;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(final String summary) {
        this.summary = summary;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public boolean isActivated() {
        return this.activated;
    }

    public void setActivated(final boolean activated) {
        this.activated = activated;
    }
}
