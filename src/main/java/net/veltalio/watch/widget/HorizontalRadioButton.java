/*
 * Two-option selector built from an inflated layout, where item 0 is the male row and item 1 the
 * female row. Tapping a row or calling setSelectItem checks one radio button and unchecks the
 * other. It slides the newly selected image in and the other one out with two shared animations,
 * then reports the item index to the registered listener. getSelectItem reads the state back from
 * the male radio button alone.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import net.veltalio.watch.R;

public class HorizontalRadioButton extends LinearLayout {


    public HorizontalRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with attachToRoot true adds the layout's views under this LinearLayout and
        // returns this view as root, so initViews must run after this to find the children.
        root = LayoutInflater.from(context).inflate(R.layout.horizontal_radio_layout, this, true);

        initViews();

    }

    RelativeLayout maleView;
    ImageView maleImage;
    RadioButton maleRadio;
    RelativeLayout femaleView;
    ImageView femaleImage;
    RadioButton femaleRadio;
    View root;

    TranslateAnimation maleAnimation;
    TranslateAnimation femaleAnimation;

    private OnValueChangedListener listener;

    public interface OnValueChangedListener {
        void onValueChanged(int selectItem);
    }


    protected void initViews() {
        this.maleView = (RelativeLayout)root.findViewById(R.id.maleView);
        this.maleImage = (ImageView)root.findViewById(R.id.selectMaleImg);
        this.maleRadio = (RadioButton)root.findViewById(R.id.maleRadio);
        this.femaleView = (RelativeLayout)root.findViewById(R.id.femaleView);
        this.femaleImage = (ImageView)root.findViewById(R.id.selectFemaleImg);
        this.femaleRadio = (RadioButton)root.findViewById(R.id.femaleRadio);

        // Enter animation: the image starts one own height above its place (Y from -1 to 0) and
        // moves down over 300 ms. It is applied to whichever image becomes selected.
        maleAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        maleAnimation.setDuration(300);


        // Exit animation: the image moves from its place to one own height above (Y from 0 to -1).
        // Each image is set invisible right after this animation starts, so it stays hidden once
        // the slide ends.
        femaleAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f
        );
        femaleAnimation.setDuration(300);


        maleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the male row is not already checked, so repeated taps neither
                // animate nor notify.
                if (!maleRadio.isChecked()) {
                    maleImage.startAnimation(maleAnimation);
                    maleImage.setVisibility(VISIBLE);
                    femaleImage.startAnimation(femaleAnimation);
                    femaleImage.setVisibility(INVISIBLE);
                    maleRadio.setChecked(true);
                    femaleRadio.setChecked(false);

                    listener.onValueChanged(0);
                }
            }
        });
        femaleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The female row switches only while the male radio is checked, so if neither
                // radio is checked, tapping it does nothing.
                if (maleRadio.isChecked()) {
                    femaleImage.startAnimation(maleAnimation);
                    femaleImage.setVisibility(VISIBLE);
                    maleImage.startAnimation(femaleAnimation);
                    maleImage.setVisibility(INVISIBLE);
                    maleRadio.setChecked(false);
                    femaleRadio.setChecked(true);
                    listener.onValueChanged(1);
                }
            }
        });
    }

    public int getSelectItem() {
        // Anything other than a checked male radio reports 1, including the state where neither
        // radio is checked.
        if (maleRadio.isChecked()) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Any value other than 0 selects item 1. Always animates and notifies a registered listener,
     * even if that item is already selected.
     */
    public void setSelectItem(int selectItem) {
        // Each branch sets both radios explicitly, so the pair always ends with exactly one
        // checked.
        if (selectItem == 0) {
            maleImage.startAnimation(maleAnimation);
            maleImage.setVisibility(VISIBLE);
            femaleImage.startAnimation(femaleAnimation);
            femaleImage.setVisibility(INVISIBLE);
            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);
            if (listener != null) listener.onValueChanged(0);
        } else {
            femaleImage.startAnimation(maleAnimation);
            femaleImage.setVisibility(VISIBLE);
            maleImage.startAnimation(femaleAnimation);
            maleImage.setVisibility(INVISIBLE);
            maleRadio.setChecked(false);
            femaleRadio.setChecked(true);
            if (listener != null) listener.onValueChanged(1);
        }
    }

}
