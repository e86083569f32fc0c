/*
 * Turns a SeekBar on its side. Measurement and size changes swap width and height, the canvas is
 * rotated before the stock drawing, and touches are mapped from the Y coordinate so that the top
 * is the maximum. Progress callbacks reach this class's own listener interface through an internal
 * SeekBar listener set in the constructor. Touch start and stop are reported from onTouchEvent.
 */
package demo.view.my;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged vertically, with the maximum at the top.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// every progress change, setProgress included, reaches the listener
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (listener != null)
					listener.onProgressChanged(VerticalSeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * This hides the SeekBar method rather than overriding it, since its parameter is this class's
	 * interface; the listener installed on the superclass in the constructor stays in place.
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass measures with the specs swapped, as if horizontal, and the result is
		// swapped back so the bar comes out tall and narrow.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// Rotating by -90 degrees and shifting by the height draws the horizontal track upright,
		// with its start at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null)
				listener.onStartTrackingTouch(this);
			// Progress is inverted from the touch height: on a 200-pixel bar with max 100, a touch
			// at y=50 gives 100 - (int) (100 * 50 / 200) = 75; setProgress clamps touches past
			// either end.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			break;
		case MotionEvent.ACTION_MOVE:
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null)
				listener.onStopTrackingTouch(this);
			break;
		}
		// Every action is claimed while enabled, so the bar keeps getting the rest of the gesture.
		return true;
	}

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
		void onStartTrackingTouch(VerticalSeekBar seekBar);
		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}
}
