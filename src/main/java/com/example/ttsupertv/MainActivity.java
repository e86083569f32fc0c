/*
 * Runs the TV app's single screen. onCreate records the device MAC in app.conf if none is there,
 * reads activation from a uid= entry, attaches TT_Player to the SurfaceView and starts a
 * DownloadThread for the channel list. When the list arrives, setList fills tvList and the
 * TVControler menu. Only an activated device then calls player.Init, whose OnPrepared callback
 * plays item 0 of the current category. Remote keys go to TVControler, and the centre key either
 * opens the menu or plays the highlighted item through AskPlay. tvList must line up with the
 * menu's category and item positions, because AskPlay indexes it with them directly.
 */
package com.example.ttsupertv;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.lanravel.TT_Player;

import demo.view.my.AboutAuth;
import demo.view.my.DownloadThread;
import demo.view.my.MacAuth;
import demo.view.my.OnPlayCtlListener;
import demo.view.my.TVControler;
import demo.view.my.TViteminfData;
import demo.view.my.TVlistinfData;
import demo.view.my.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the player, the channel menu and the licence check: the video plays on a full-screen
 * SurfaceView under the TVControler overlays.
 */
public class MainActivity extends Activity implements AboutAuth, OnPlayCtlListener, TT_Player.OnEventHandler {

	private static final String TAG = "MainActivity";

	private String listUrl = "http://list.example/tv/list.json";
	/**
	 * gid, pid, auth and dns are passed unchanged to player.Init, and only once the channel list
	 * has loaded on an activated device.
	 */
	private String gid = "1";
	private String pid = "1";
	private String auth = "ttsupertv";
	private String dns = "";

	private TVControler tvControler;
	private VerticalSeekBar volumeBar;
	private TT_Player player;
	private MacAuth macAuth;
	/**
	 * Set once in onCreate from whether app.conf has a non-empty uid= value; this class never
	 * updates it afterwards.
	 */
	private boolean activated = false;
	/**
	 * One entry per category, in JSON order; AskPlay indexes it with the menu's current category,
	 * so its order must match the names given to setTVMenuCatagory.
	 */
	private List<TVlistinfData> tvList = new ArrayList<TVlistinfData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tvControler = (TVControler) findViewById(R.id.tvcontroler);
		volumeBar = (VerticalSeekBar) findViewById(R.id.volumebar);
		// the bar starts at the stream's volume
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Scales the system music volume into the bar's range: with stream volume 7 of 15 and a
		// bar max of 100, 7 * 100 / 15 gives 46 by integer division; multiplying before dividing
		// keeps small volumes from collapsing to 0.
		tvControler.setVolume(audio.getStreamVolume(AudioManager.STREAM_MUSIC) * volumeBar.getMax()
				/ audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		String filePath = getFilesDir() + "/app.conf";
		// The MAC is written only when app.conf has no non-empty mac= value, so later launches
		// keep the first recorded address.
		if (UpdateTest.readConfigFile(filePath, "mac=").length() == 0) {
			WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			UpdateTest.writeConfigFileFlag(filePath, "mac=", wifi.getConnectionInfo().getMacAddress());
		}
		macAuth = new MacAuth(this);
		macAuth.setAboutAuth(this);
		// A non-empty uid= value is the only sign of activation this activity checks.
		activated = UpdateTest.readConfigFile(filePath, "uid=").length() != 0;

		player = new TT_Player(this);
		player.SetOnEventListener(this);
		// The player exists before the download starts, so setList can always call Init on it.
		player.SetDisplay(((SurfaceView) findViewById(R.id.surface)).getHolder());

		// Created on the main thread, so DownloadThread's messages are handled there and can show
		// toasts; arg1 100 and 110 each pick a toast, and any other code is ignored.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 100:
					Toast.makeText(MainActivity.this, "网络地址错误！", Toast.LENGTH_LONG).show();
					break;
				case 110:
					Toast.makeText(MainActivity.this, "访问服务器超时", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		new DownloadThread(handler) {
			@Override
			protected void onPostExecute(String result) {
				// A null result skips setList and leaves the menu empty.
				if (result != null)
					setList(result);
				super.onPostExecute(result);
			}
		}.execute(listUrl);

		// The hint is shown after the download has started, so the list still loads behind it on
		// an unactivated device.
		if (!activated)
			macAuth.showHint();
	}

	// {"catagoryname": ..., "datas": [{"episodename": ..., "playlink": ...}]} a category
	private void setList(String json) {
		// names and counts get one slot per category, while programs holds every item of every
		// category in order; counts tells TVControler how many consecutive names belong to each
		// category, e.g. counts {3, 2} with five names.
		String[] names;
		int[] counts;
		List<String> programs = new ArrayList<String>();
		try {
			JSONArray catagories = new JSONArray(json);
			names = new String[catagories.length()];
			counts = new int[catagories.length()];
			for (int i = 0; i < catagories.length(); i++) {
				JSONObject catagory = catagories.getJSONObject(i);
				TVlistinfData list = new TVlistinfData();
				names[i] = catagory.getString("catagoryname");
				list.setCatagoryName(names[i]);
				JSONArray datas = catagory.getJSONArray("datas");
				counts[i] = datas.length();
				for (int j = 0; j < datas.length(); j++) {
					JSONObject data = datas.getJSONObject(j);
					TViteminfData item = new TViteminfData();
					item.setName(data.getString("episodename"));
					item.setPlaylink(data.getString("playlink"));
					list.addData(item);
					programs.add(item.getName());
				}
				tvList.add(list);
			}
		} catch (JSONException e) {
			// Bad JSON or a missing key abandons the menu setup before TVControler is touched, but
			// categories already parsed stay in tvList.
			Log.v(TAG, "channel list error: " + e.getMessage());
			return;
		}

		tvControler.setTVMenuCatagory(names, counts);
		tvControler.setTVMenuData(programs);
		tvControler.setPlayListener(this);
		tvControler.setDefaultList();

		// Init comes only after the menu has data, because the OnPrepared callback plays item 0
		// through AskPlay, which reads tvList and the menu.
		if (activated)
			player.Init(gid, pid, auth, dns);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The D-pad results come straight from TVControler; unlike the default branch, these keys
		// never reach super.onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return tvControler.reactKeyUp(keyCode, event);
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return tvControler.reactKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return tvControler.reactKeyLeft();
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return tvControler.reactKeyRight();
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// With the menu showing, centre or Enter plays the highlighted item; otherwise it only
			// opens the menu.
			if (tvControler.getMenuVisibility() == View.VISIBLE)
				AskPlay(tvControler.getMenuCurID());
			else
				tvControler.TVMenuShow();
			return true;
		case KeyEvent.KEYCODE_BACK:
			// Back first lets TVControler close what it shows; only when it reports nothing to
			// close does the activity finish.
			if (!tvControler.reactKeyBack())
				finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		player.Release();
		super.onDestroy();
	}

	@Override
	public void exitAPK() {
		finish();
	}

	@Override
	public void showMenu() {
		tvControler.TVMenuShow();
	}

	@Override
	public void AskPlay(int pos) {
		// On an unactivated device every play request ends here with the licence hint.
		if (!activated) {
			macAuth.showHint();
			return;
		}
		int tab = tvControler.getMenuCurCatagory();
		// pos counts within the current category, not within the flat program list passed to the
		// menu.
		TViteminfData item = tvList.get(tab).getData(pos);
		Log.v(TAG, "play " + item.getName());
		player.Open("pplive", item.getPlaylink());
		tvControler.SetTVname(item.getName());
		tvControler.TVnameShow();
		tvControler.RecordPlay(tab, pos);
	}

	@Override
	public void VolumeChange(int volume) {
		// Turns bar progress into a 0 to 1 gain, e.g. 45 of a max of 100 gives 0.45; without the
		// float cast, integer division would give 0 for every value below the max.
		player.SetVolume((float) volume / volumeBar.getMax());
	}

	@Override
	public void OnPrepared() {
		// Posted to the UI thread because AskPlay updates views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AskPlay(0);
			}
		});
	}

	@Override
	public void OnOpenFailed() {
		tvControler.SetPlayinf("节目打开失败");
		tvControler.PlayinfShow();
	}

	@Override
	public void OnPlaybackStart() {
		tvControler.PlayinfHide();
	}

	@Override
	public void OnPlaybackEnd() {
		tvControler.SetPlayinf("节目播放结束");
		tvControler.PlayinfShow();
	}

	@Override
	public void OnBufferingPercent(int percent) {
	}

	@Override
	public void OnBufferingStart() {
	}

	@Override
	public void OnBufferingEnd() {
	}
}
