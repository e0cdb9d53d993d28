/*
 * Horizontal tab bar that keeps one selected tab and draws a vertical divider at the right edge of
 * every child view. Divider colour, stroke width and height come from styled attributes, with
 * defaults when they are absent. Selection changes go through setCurrentItem, which clears the old
 * tab view's selected state, sets the new one, and notifies the listener only when the selected
 * item actually changes.
 */
package net.veltalio.watch.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

import net.veltalio.watch.lib.R;

public class BottomBarView extends LinearLayout {

  private final List<TabItem> items = new ArrayList<>();

  private final Paint dividerPaint;
  private int dividerHeight;
  private TabItem selectedItem;
  private OnItemChangeListener itemChangeListener;

  public BottomBarView(final Context context) {
    this(context, null);
  }

  public BottomBarView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BottomBarView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);

    setOrientation(LinearLayout.HORIZONTAL);

    final TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.BottomBarView, defStyle, 0);

    dividerPaint = new Paint();
    dividerPaint.setColor(a.getColor(R.styleable.BottomBarView_bbvDividerColor, 0xFFF3F3F3));
    dividerPaint.setStrokeWidth(
        a.getDimensionPixelSize(R.styleable.BottomBarView_bbvDividerWidth, 4));
    // The defaults of 4 and 108 are raw pixel values, not dp, because getDimensionPixelSize
    // returns a missing attribute's default unchanged.
    dividerHeight = a.getDimensionPixelSize(R.styleable.BottomBarView_bbvDividerHeight, 108);

    // Every attribute value has already been copied into the paint and fields, so the array can be
    // returned to the pool here.
    a.recycle();
    // A layout skips onDraw unless told otherwise, and the dividers are drawn there.
    setWillNotDraw(false);
  }

  private void setItemSelected(TabItem item, boolean selected) {
    if (item != null && item.view != null) {
      item.view.setSelected(selected);
    }
  }

  public final int getCurrentItem() {
    if (selectedItem == null) {
      return -1;
    } else {
      // indexOf uses TabItem.equals, so this gives the first item equal by icon, text, title and
      // click listener, not necessarily the same instance.
      return items.indexOf(selectedItem);
    }
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);

    final int itemCount = getChildCount();
    if (itemCount > 0) {
      // In the layout editor preview no dividers are drawn.
      if (isInEditMode()) return;

      // Centres the divider vertically, e.g. a height of 120 and dividerHeight 108 give startY 6
      // and a line from 6 to 114.
      final int startY = (getHeight() - dividerHeight) / 2;
      for (int i = 0; i < itemCount; i++) {
        final View v = getChildAt(i);
        final float pos = v.getRight();
        canvas.drawLine(pos, startY, pos, startY + dividerHeight, dividerPaint);
      }
    }
  }

  public final void setCurrentItem(final int index) {
    TabItem newItem = null;
    if (index >= 0 && index < items.size()) {
      newItem = items.get(index);
    }

    // Reference comparison: choosing the same tab again does nothing and fires no callback.
    if (selectedItem != newItem) {
      setItemSelected(selectedItem, false);
      setItemSelected(newItem, true);
      selectedItem = newItem;
      if (itemChangeListener != null) {
        // The listener gets the raw index, so an out-of-range index such as -1 clears the
        // selection and reports -1.
        itemChangeListener.onItemChanged(index);
      }
    }
  }

  public final void setOnItemChangeListener(OnItemChangeListener listener) {
    itemChangeListener = listener;
  }

  private static final class TabItem {
    int iconResId;
    int textResId;
    CharSequence title;
    OnClickListener clickListener;
    View view;

    /**
     * The view field is left out, so two items with the same resources, title and listener compare
     * equal.
     */
    @Override
    public boolean equals(final Object other) {
      if (this == other) return true;

      if (!(other instanceof TabItem)) return false;
      final TabItem rhs = (TabItem) other;
      return Objects.equal(this.iconResId, rhs.iconResId)
          && Objects.equal(this.textResId, rhs.textResId)
          && Objects.equal(this.title, rhs.title)
          && Objects.equal(this.clickListener, rhs.clickListener);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(iconResId, textResId, title, clickListener);
    }
  }

  public interface OnItemChangeListener {
    void onItemChanged(int currentPosition);
  }
}
