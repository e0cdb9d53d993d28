/*
 * Lays out a settings list row with optional text and icon slots at start, end, top and bottom,
 * plus an optional check box and a horizontal progress bar. Values read from XML are held in
 * fields until onFinishInflate builds itemViews and pushes them through the setters. Each setter
 * stores its value, then updates the matching child only if that child exists, hiding it when the
 * value is null or empty. Checkable calls go to the check box, if any. The progress bar is drawn
 * in onDraw from progress, maxProgress and progressPadding.
 */
package net.veltalio.watch.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import net.veltalio.watch.lib.R;

/**
 * Items views layout for the settings items.There are three layer in the list
 * item.There are actually like below:
 * 
 * <pre>
 *   _____
 * |   h   |    <---layer top
 * |_______|
 * |       |
 * |   h   |    <----layer primary
 * |_______|
 * |       |
 * |   h   |    <-----layer below
 * |_______|
 * </pre>
 * 
 */

public class ListItemLayout extends FrameLayout implements Checkable {

  /**
   * Set only in onFinishInflate, so every setter and the Checkable methods need inflation to have
   * finished first.
   */
  private ListItemViews itemViews;
  
  private CharSequence topText;
  private CharSequence startText;
  private CharSequence bottomText;
  private CharSequence endText;
  
  private Drawable topImage;
  private Drawable startImage;
  private Drawable bottomImage;
  private Drawable endImage;
  
  /* progress state */
  private float progress ;
  /**
   * Zero (the default) or below disables the progress bar in onDraw.
   */
  private float maxProgress ;
  private Drawable progressImage ;
  /**
   * Each side defaults to -1, meaning unset. Left and right count such values as 0, and a negative
   * top puts the bar at the bottom edge instead.
   */
  private final Rect progressPadding;

  public ListItemLayout(Context context, AttributeSet attr) {
    this(context, attr, 0);
  }

  public ListItemLayout(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
    TypedArray ta = context.obtainStyledAttributes(attr,R.styleable.ListItemAppearance);
    
    this.startText = ta.getString(R.styleable.ListItemAppearance_mzszTextStart) ;
    this.endText = ta.getString(R.styleable.ListItemAppearance_mzszTextEnd) ;
    this.topText = ta.getString(R.styleable.ListItemAppearance_mzszTextTop) ;
    this.bottomText = ta.getString(R.styleable.ListItemAppearance_mzszTextBottom) ;
    
    this.startImage = ta.getDrawable(R.styleable.ListItemAppearance_mzszIconStart) ;
    this.endImage = ta.getDrawable(R.styleable.ListItemAppearance_mzszIconEnd) ;
    this.topImage = ta.getDrawable(R.styleable.ListItemAppearance_mzszIconTop) ;
    this.bottomImage = ta.getDrawable(R.styleable.ListItemAppearance_mzszIconBottom) ;
    
    this.progressImage = ta.getDrawable(R.styleable.ListItemAppearance_mzszProgressImage) ;
    this.progressPadding = new Rect(
        ta.getDimensionPixelSize(R.styleable.ListItemAppearance_mzszProgressPaddingLeft, -1),
        ta.getDimensionPixelSize(R.styleable.ListItemAppearance_mzszProgressPaddingTop, -1),
        ta.getDimensionPixelSize(R.styleable.ListItemAppearance_mzszProgressPaddingRight, -1),
        ta.getDimensionPixelSize(R.styleable.ListItemAppearance_mzszProgressPaddingBottom, -1)
        );
    
    ta.recycle();
    // The progress bar is drawn in onDraw, which a layout skips unless told otherwise.
    setWillNotDraw(false);
  }

  @Override
  public boolean isChecked() {
    // A row without a check box always reports unchecked.
    if(itemViews.checkBox != null){
    	return itemViews.checkBox.isChecked() ;
    }
    return false ;
  }

  @Override
  protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);
	  // Example: width 300, left padding 10, right unset, progress 25 of 100 gives bounds from 10
	  // to 10 + 290*25/100 = 82.
	  if(progressImage != null && maxProgress > 0){
		  final int left = Math.max(0, progressPadding.left) ;
		  final int right = this.getWidth() - Math.max(0, progressPadding.right) ;
		  final int top, bottom;
		  // A top padding of 0 or more places the bar that far from the top. Otherwise it sits
		  // above the bottom padding; either way it is the drawable's intrinsic height tall.
		  if(progressPadding.top >= 0){
			  top = progressPadding.top ;
			  bottom = top + progressImage.getIntrinsicHeight() ;
		  }else{
			  bottom = this.getHeight() - Math.max(0, progressPadding.bottom);
			  top = bottom - progressImage.getIntrinsicHeight() ;
		  }
		  
		  // Progress at or above the maximum fills the full width; negative progress draws
		  // nothing.
		  if(progress >= 0 && progress < maxProgress){
			  this.progressImage.setBounds(left, top, (int)(left + (right-left)*progress/maxProgress), bottom);
		  }else if(progress >= maxProgress){
			  this.progressImage.setBounds(left, top, right, bottom);
		  }else{
			  return ;
		  }
		  progressImage.draw(canvas);
	  }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    
    // From here on itemViews exists, and the values held since the constructor are applied in
    // turn.
    itemViews = new ListItemViews(this, 0, 0) ;
    
    setStartText(startText) ;
    setStartImage(startImage) ;
    setEndText(endText) ;
    setEndImage(endImage) ;
    
    setTopText(topText) ;
    setTopImage(topImage) ;
    setBottomText(bottomText) ;
    setBottomImage(bottomImage) ;
    
  }


  public void setBottomImage(Drawable bottomImage) {
    this.bottomImage = bottomImage;
    if(itemViews.bottomImage == null){
        return ;
    }
    itemViews.bottomImage.setImageDrawable(bottomImage);
    // A null drawable hides the icon so it takes no space in the row.
    itemViews.bottomImage.setVisibility((bottomImage==null ? View.GONE:View.VISIBLE)) ;
  }

  public void setBottomText(CharSequence bottomText) {
    this.bottomText = bottomText;
    if(itemViews.bottomText == null){
        return ;
    }
    itemViews.bottomText.setText(bottomText);
    // Null or empty text hides the text view.
    itemViews.bottomText.setVisibility(TextUtils.isEmpty(bottomText) ? View.GONE : View.VISIBLE) ;
  }

  @Override
  public void setChecked(boolean checked) {
    if (itemViews.checkBox != null) {
      itemViews.checkBox.setChecked(checked);
      // Setting the state also makes a hidden check box visible; toggle does the same.
      itemViews.checkBox.setVisibility(View.VISIBLE) ;
    }
  }
  
  public void setDot(boolean  dot){
      // Has no effect unless the row's check box is a DotCheckBox.
      if(itemViews.checkBox!= null && itemViews.checkBox instanceof DotCheckBox){
          ((DotCheckBox)itemViews.checkBox).setDot(dot) ;
      }
  }

  public void setEndImage(Drawable endImage) {
    this.endImage = endImage;
    if(itemViews.endImage == null){
        return ;
    }
    itemViews.endImage.setImageDrawable(endImage);
    itemViews.endImage.setVisibility((endImage==null ? View.GONE : View.VISIBLE)) ;
  }

  public void setEndText(CharSequence endText) {
    this.endText = endText;
    if(itemViews.endText == null){
        return ;
    }
    itemViews.endText.setText(endText);
    itemViews.endText.setVisibility(TextUtils.isEmpty(endText) ? View.GONE : View.VISIBLE) ;
  }

  public void setMax(float max) {
	// Neither setMax nor setProgress calls invalidate, so the bar changes only on the next redraw.
	this.maxProgress = max ;
  }

  public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
    if(itemViews.checkBox == null){
        return ;
    }
    itemViews.checkBox.setOnCheckedChangeListener(listener);
  }
  
  public void setProgress(float progress) {
	this.progress = progress ;
  }
  
  public void setProgressState(int[] state){
      // Requires a progress drawable to have been given in XML, since progressImage is used
      // without a null check.
      progressImage.setState(state) ;
  }

  public void setStartImage(Drawable startImage) {
    this.startImage = startImage;
    if(itemViews.startImage == null){
        return ;
    }
    itemViews.startImage.setImageDrawable(startImage);
    itemViews.startImage.setVisibility((startImage==null ? View.GONE:View.VISIBLE)) ;
  }

  public void setStartText(CharSequence startText) {
    this.startText = startText;
    if(itemViews.startText == null){
        return ;
    }
    itemViews.startText.setText(startText);
    itemViews.startText.setVisibility(TextUtils.isEmpty(startText) ? View.GONE:View.VISIBLE) ;
  }

  public void setTopImage(Drawable topImage) {
    this.topImage = topImage;
    if(itemViews.topImage == null){
        return ;
    }
    itemViews.topImage.setImageDrawable(topImage);
    itemViews.topImage.setVisibility((topImage==null ? View.GONE:View.VISIBLE)) ;
  }

  public void setTopText(CharSequence topText) {
    this.topText = topText;
    if(itemViews.topText == null){
        return ;
    }
    itemViews.topText.setText(topText);
    itemViews.topText.setVisibility(TextUtils.isEmpty(topText) ? View.GONE:View.VISIBLE) ;
  }

  @Override
  public void toggle() {
    if (itemViews.checkBox != null) {
      itemViews.checkBox.toggle();
      itemViews.checkBox.setVisibility(View.VISIBLE) ;
    }
  }
}
