/*
 * Plain holder for a menu entry's icon, name, id and selection flag; only the selection can change
 * after construction. The no-arg constructor leaves icon, name and id null and selected false.
 */
package net.veltalio.watch.model;

import android.graphics.drawable.Drawable;

public class MenuItem {

    private Drawable icon;

    private String name;

    private boolean selected;

    private String id;

    public MenuItem() {
        // NOOP
    }

    public MenuItem(final Drawable icon, final String name,
                    final boolean selected, final String id) {
        this.icon = icon;
        this.name = name;
        this.selected = selected;
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * This is the only mutator, so toggling selection keeps the icon, name and id unchanged.
     */
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public String getId() {
        return this.id;
    }
}
