/*
 * Compound view that inflates R.layout.arrow_textview into itself and keeps its text and arrow
 * image children; it has only the XML constructor.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.veltalio.watch.R;

public class ArrowTextView extends RelativeLayout {
	TextView  textView ; 
	ImageView arrowImage ;
	Context context ;	
	View contentView ;
	
	public ArrowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		// With attachToRoot true, inflate returns this layout itself, so the lookups search this
		// view.
		contentView =  LayoutInflater.from(this.context).inflate(R.layout.arrow_textview, this,true);
		findViews();
	}
	
	
	private void findViews (){
		textView = (TextView)contentView.findViewById(R.id.text);
		arrowImage = (ImageView)contentView.findViewById(R.id.arrowImg);
	}

}
