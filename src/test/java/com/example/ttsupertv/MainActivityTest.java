/*
 * Drives MainActivity under Robolectric against local HTTP servers that are started from a JSON
 * file before each test and stopped after it. start() builds the activity and waits until the
 * program ListView has an adapter before any test looks at the menu. press() sends a key and then
 * runs the main looper, so posted UI work is done before the asserts. The tests cover an
 * unactivated device, volume keys, the licence code dialog and two failing downloads.
 */
package com.example.ttsupertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import demo.view.my.TVControler;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private HttpServer servers;
	private MainActivity activity;
	private TVControler controler;

	@Before
	public void startServers() throws Exception {
		servers = StandIns.start(new File("stubs/channels.json"));
	}

	@After
	public void stopServers() {
		servers.stop(0);
	}

	private void start() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		controler = (TVControler) activity.findViewById(R.id.tvcontroler);
		final ListView programs = (ListView) activity.findViewById(R.id.lvcommonlistview);
		// idleUntil's result is asserted, so a list that never loads fails here rather than in a
		// later, less clear check.
		assertTrue(Device.idleUntil(() -> programs.getAdapter() != null));
	}

	private void press(int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void notActivatedTheMenuFillsButNothingPlays() throws Exception {
		start();
		// onCreate records a MAC on first run even on an unactivated device.
		assertTrue(UpdateTest.readConfigFile(activity.getFilesDir() + "/app.conf", "mac=").length() > 0);
		// At this point the latest dialog is the hint that onCreate opened through
		// MacAuth.showHint.
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("未通过测试授权！请申请授权后观看！", shadowOf(hint).getMessage().toString());
		// TT_PlayerTest shows that Init starts the engine service, so no started service means
		// setList skipped Init on this unactivated device.
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
		assertEquals("央视", text(R.id.catagory));
		// 3 is the item count of the first category in the served JSON.
		assertEquals(3, ((ListView) activity.findViewById(R.id.lvcommonlistview)).getCount());

		// The menu starts hidden, so the first centre press only shows it.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.VISIBLE, controler.getMenuVisibility());
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("卫视", text(R.id.catagory));
		// With the menu up, centre goes to AskPlay, which opens a new hint instead of playing, so
		// the name overlay stays hidden.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertNotSame(hint, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.INVISIBLE, controler.getTVnameVisibility());

		// The first Back is used up by TVControler hiding the menu; the second finds nothing to
		// close and finishes the activity.
		press(KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, controler.getMenuVisibility());
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void volumeKeyWithTheMenuHiddenChangesTheStreamVolume() throws Exception {
		start();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Two up presses with the menu hidden must raise the system music volume and show the
		// volume panel.
		press(KeyEvent.KEYCODE_DPAD_UP);
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > before);
		assertEquals(View.VISIBLE, controler.getVolumeVisibility());
	}

	@Test
	public void codeDialogFromTheHintGetsTheServersRefusal() throws Exception {
		start();
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		// Four up keys on the hint dialog open the code entry dialog, which becomes the latest
		// dialog.
		for (int i = 0; i < 4; i++)
			hint.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		Dialog code = ShadowDialog.getLatestDialog();
		assertTrue(code.isShowing());
		EditText serial = (EditText) code.findViewById(R.id.auth_serialno);

		// A 15-character serial is rejected at once with a toast, since the toast is checked
		// without idling.
		serial.setText("0123456789abcde");
		code.findViewById(R.id.authbutton).performClick();
		assertEquals("授权码无效! 请重新输入!", ShadowToast.getTextOfLatestToast());

		serial.setText("0123456789abcdef");
		code.findViewById(R.id.authbutton).performClick();
		// The local activation server answers a well-formed MAC with StatusCode 2, so the refusal
		// toast appears and no uid= entry is written.
		assertTrue(Device.idleUntil(() -> "授权码错误！请输入正确的授权码！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", UpdateTest.readConfigFile(activity.getFilesDir() + "/app.conf", "uid="));

		// Cancelling the code dialog brings the channel menu back.
		code.findViewById(R.id.authcancel).performClick();
		assertEquals(View.VISIBLE, controler.getMenuVisibility());
	}

	@Test
	public void contentServerDownToastsTheTimeout() throws Exception {
		// The list servers are stopped and StandIns.proxy is pointed at a port that has just been
		// freed, so the download can't connect; the expected text is the toast MainActivity shows
		// for arg1 110.
		servers.stop(0);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		StandIns.proxy(closed.getLocalPort());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Device.idleUntil(() -> "访问服务器超时".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void listCutOffMidwayToastsTheTimeout() throws Exception {
		servers.stop(0);
		final ServerSocket cut = new ServerSocket(0);
		// A one-shot server reads the request and sends headers plus a chunk header announcing 64
		// bytes (hex 40), then only two bytes before try-with-resources closes the socket, so the
		// body ends early.
		new Thread(() -> {
			try (Socket socket = cut.accept()) {
				socket.getInputStream().read(new byte[4096]);
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n[{".getBytes());
			} catch (IOException e) {
			}
		}).start();
		StandIns.proxy(cut.getLocalPort());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Device.idleUntil(() -> "访问服务器超时".equals(ShadowToast.getTextOfLatestToast())));
		cut.close();
	}
}
