/*
 * Shows a volume panel built from a vertical seek bar, a number label and an image. Whenever the
 * seek bar reports a progress change, the label shows the new value, the value goes to any
 * registered OnPlayCtlListener, and a hide timer is restarted. The panel turns invisible after
 * dems milliseconds with no change. addVolume and decreaseVolume cancel that timer and move the
 * bar by five percent of its maximum.
 */
package demo.view.my;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ttsupertv.R;

public class VolumeSet extends LinearLayout {

	public final static String TAG = "tttv";
	public final static boolean DEBUG = true;

	private VerticalSeekBar volumebar;
	private TextView volumenum;
	private ImageView volumepic;
	/**
	 * Milliseconds before the panel hides itself, so 5000 means five seconds.
	 */
	private long dems = 5000;
	private OnPlayCtlListener playctlls;

	public VolumeSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default, and this turns drawing back on.
		setWillNotDraw(false);
		LayoutInflater.from(context).inflate(R.layout.volume, this, true);

		volumenum = (TextView) findViewById(R.id.volumenum);
		volumebar = (VerticalSeekBar) findViewById(R.id.volumebar);
		volumebar.setFocusable(false);
		volumepic = (ImageView) findViewById(R.id.volumepic);
		setListener();

		// Handler() binds to the looper of the constructing thread, so the hide runnable runs on
		// that thread.
		volumehandler = new Handler();
		// hides the volume panel once the delay has passed
		volumedelay = new Runnable() {
			@Override
			public void run() {
				setVisibility(View.INVISIBLE);
			}
		};
	}

	public VolumeSet(Context context) {
		this(context, null);
	}

	private VerticalSeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new VerticalSeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar,
				int progress, boolean fromUser) {
			volumenum.setText(progress + "");
			VolumeChange(progress);
			// Removing the pending hide before posting again restarts the countdown, so the panel
			// stays visible while the volume keeps changing.
			stopPost();
			startPost();
		}
	};

	private void setListener() {
		volumebar.setOnSeekBarChangeListener(onSeekBarChangeListener);
	}

	private Handler volumehandler;
	private Runnable volumedelay;

	public void stopPost() {
		volumehandler.removeCallbacks(volumedelay);
	}

	public void startPost() {
		volumehandler.postDelayed(volumedelay, dems);
	}

	private void hideView() {
		this.setVisibility(View.INVISIBLE);
	}

	public void setVolume(int pro) {
		volumebar.setProgress(pro);
	}

	public void addVolume() {
		// Only cancels the hide, and the countdown starts again when the seek bar reports the new
		// progress.
		stopPost();
		int maxx = volumebar.getMax();
		// With a max of 100 the step is 5, so progress 40 becomes 45, and the cast drops any
		// fraction.
		volumebar.setProgress((int) (volumebar.getProgress() + maxx * 0.05));
	}

	public void decreaseVolume() {
		stopPost();
		int maxx = volumebar.getMax();
		volumebar.setProgress((int) (volumebar.getProgress() - maxx * 0.05));
	}

	
	void AskPlay(int pos) {
		
	}	

	/**
	 * Without a registered listener, a change only updates the label.
	 */
	void VolumeChange(int volume) {
		if (playctlls != null) {
			if (DEBUG) Log.v(TAG, "volumeset volumechange");
			playctlls.VolumeChange(volume);
		}
	}
	
	/**
	 * Replaces any earlier listener, and passing null stops forwarding.
	 */
	public void setPlayCtlListener(OnPlayCtlListener pls) {
		if (DEBUG) Log.v(TAG, "volumeset setplayctlistenr");
		playctlls = pls;
	}	
}
