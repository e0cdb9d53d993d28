/*
 * Settings row that inflates its own layout into itself, with a title, an optional detail line,
 * optional right-side text, an arrow and a switch. The constructor applies the styled attributes:
 * a missing detail or right text hides that view, and rightStyle decides whether the switch is
 * shown. Public setters later change the texts, the detail visibility, and the switch's checked
 * state and tag.
 */
package net.veltalio.watch.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.veltalio.watch.lib.R;

public class CommonSettingListItem extends LinearLayout {

  private View rootView;

  /** 标题 */
  private TextView titleView;

  /** 详细内容 */
  private TextView detailView;

  /** 右侧文字 */
  private TextView rightView;

  /** 箭头显示 */
  private ImageView arrowView;

  /** 滑块控件 */
  private CheckBox switchButton;

  public CommonSettingListItem(Context context, AttributeSet attrs) {
    super(context, attrs);

    // With attachToRoot true, inflate returns this layout itself, and the inflated children become
    // its children.
    this.rootView =
        LayoutInflater.from(context).inflate(R.layout.common_settings_list_item, this, true);

    // Must run before the attributes are applied below, because each branch writes through these
    // fields.
    findViews();

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommentSettingItem);

    int titleId = a.getResourceId(R.styleable.CommentSettingItem_titleText, 0);
    // Resource id 0 means the attribute is absent, so the title keeps whatever text the inflated
    // layout gives it.
    if (titleId != 0) {
      titleView.setText(titleId);
    }

    int detailId = a.getResourceId(R.styleable.CommentSettingItem_detailText, 0);
    if (detailId != 0) {
      detailView.setText(detailId);
    } else {
      // GONE rather than INVISIBLE, so an absent detail line takes no space and the row collapses.
      detailView.setVisibility(View.GONE);
    }

    int rightId = a.getResourceId(R.styleable.CommentSettingItem_rightText, 0);
    if (rightId != 0) {
      rightView.setText(rightId);
    } else {
      rightView.setVisibility(View.GONE);
    }

    // Styles 0 and 1 hide both the arrow and the switch while keeping their space; 2 shows only
    // the switch; any other value leaves the layout's own visibility. No case makes the arrow
    // visible.
    int rightStyle = a.getInt(R.styleable.CommentSettingItem_rightStyle, 0);
    switch (rightStyle) {
      case 0:
      case 1:
        arrowView.setVisibility(View.INVISIBLE);
        switchButton.setVisibility(View.INVISIBLE);
        break;
      case 2:
        arrowView.setVisibility(View.INVISIBLE);
        switchButton.setVisibility(View.VISIBLE);
        break;
    }

    a.recycle();
  }

  private void findViews() {
    titleView = (TextView) rootView.findViewById(R.id.commontSettingTitle);
    detailView = (TextView) rootView.findViewById(R.id.commontSettingDetail);
    rightView = (TextView) rootView.findViewById(R.id.commontSettingRight);
    arrowView = (ImageView) rootView.findViewById(R.id.commontSettingGetInto);
    switchButton = (CheckBox) rootView.findViewById(R.id.commontSettingSwitchButton);
  }

  public void setItemDetail(int resId) {
    this.detailView.setText(resId);
  }

  public void setItemDetail(String text) {
    this.detailView.setText(text);
  }

  /**
   * Takes a View visibility constant such as View.VISIBLE or View.GONE.
   */
  public void setItemDetailVisible(int visible) {
    this.detailView.setVisibility(visible);
  }

  public void setItemRight(int resId) {
    this.rightView.setText(resId);
  }

  public void setItemRight(String text) {
    this.rightView.setText(text);
  }

  public void setItemTitle(int resId) {
    this.titleView.setText(resId);
  }

  /** 设置开关的选中与否 */
  public void setSwitchButtonChecked(boolean checked) {
    this.switchButton.setChecked(checked);
  }

  public void setSwitchButtonTag(String tag) {
    this.switchButton.setTag(tag);
  }
}
