/*
 * An immutable pair of ints, an icon resource and a title, both fixed at construction.
 */
package net.veltalio.watch.model;

public class IconItem {

    private final int iconRes;
    private final int title;

    public IconItem(int iconRes, int title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitle() {
        return title;
    }
}
