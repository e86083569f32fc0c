/*
 * Custom LinearLayout that inflates the shelterhint layout and exposes setters for its title and
 * message text. It also gets and sets the layout parameters of the inner edge container. Both
 * constructors call Init, so the three child views exist before any setter is used.
 */
package demo.view.my;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ttsupertv.R;

public class ShelterHint extends LinearLayout{

	private Context curcontext;
	private LinearLayout edge;
	private TextView title;
	private TextView msg;
	public ShelterHint(Context context, AttributeSet attrs) {
		super(context, attrs);
		curcontext = context;
		setWillNotDraw(false);
		Init();
	}

	public ShelterHint(Context context) {
		super(context);
		curcontext = context;
		setWillNotDraw(false);
		Init();
	}
	
	/**
	 * Inflates into this view itself, so findViewById then finds the layout's children.
	 */
	private void Init(){
		LayoutInflater inflater = (LayoutInflater) curcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shelterhint, this);
		
		edge = (LinearLayout) findViewById(R.id.shelet_edge);
        title = (TextView) findViewById(R.id.sheleter_title);
        msg = (TextView) findViewById(R.id.sheleter_msg);
	}
	
	public void setTitle(String text){
		title.setText(text);
	}
	
	public void setHintMsg(String text){
		msg.setText(text);
	}
	
	/**
	 * Sizes only the inner edge container, not this view.
	 */
	public void setViewLayoutParam(ViewGroup.LayoutParams para){
		edge.setLayoutParams(para);
	}
	
	public ViewGroup.LayoutParams getEdgeLayoutPara(){
		return edge.getLayoutParams();
	}	
}
