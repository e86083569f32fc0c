/*
 * Checks TT_Player's life cycle under Robolectric, with streams registered by
 * Device.registerStreams before each test. The listener only records OnPrepared, OnOpenFailed and
 * OnPlaybackStart, and the tests poll those flags with Device.idleUntil.
 */
package com.lanravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class TT_PlayerTest {

	/**
	 * volatile because the player may set these from its own threads while the test thread polls
	 * them.
	 */
	private volatile boolean prepared, openFailed, started;
	private Application app;
	private TT_Player player;

	@Before
	public void setUp() {
		Device.registerStreams();
		app = RuntimeEnvironment.getApplication();
		player = new TT_Player(app);
		player.SetOnEventListener(new TT_Player.OnEventHandler() {
			public void OnPrepared() {
				prepared = true;
			}

			public void OnOpenFailed() {
				openFailed = true;
			}

			public void OnPlaybackStart() {
				started = true;
			}

			public void OnPlaybackEnd() {
			}

			public void OnBufferingPercent(int percent) {
			}

			public void OnBufferingStart() {
			}

			public void OnBufferingEnd() {
			}
		});
	}

	@Test
	public void initStartsTheEngineServiceThenOpenPlays() throws Exception {
		player.Init("1", "2", "auth", "");
		// Init must start PPService with the PID extra holding the second argument;
		// Device.runStartedService hands back that intent.
		Intent service = Device.runStartedService(app);
		assertEquals(PPService.class.getName(), service.getComponent().getClassName());
		assertEquals("2", service.getStringExtra("PID"));
		assertTrue(Device.idleUntil(() -> prepared));

		assertTrue(player.Open("pplive", "cctv1"));
		// Right after Open, Close returns false while the pplive source is still preparing; once
		// playback has started it returns true.
		assertFalse(player.Close());
		assertTrue(Device.idleUntil(() -> started));
		assertTrue(player.Close());
		player.Release();
	}

	@Test
	public void getLinkPointsEachProtocolAtTheLocalEngine() {
		// The two-argument form gives an HTTP m3u8 on port 9006 with the link URL-encoded into the
		// query, so the space becomes + and & becomes %26; rtsp_ts and rtsp_es pick .ts or .es on
		// port 5054.
		assertEquals("http://localhost:9006/record.m3u8?type=pplive&playlink=a+b%26c", player.GetLink("pplive", "a b&c"));
		assertEquals("rtsp://localhost:5054/play.ts?type=pplive&playlink=x", player.GetLink("pplive", "x", "rtsp_ts"));
		assertEquals("rtsp://localhost:5054/play.es?type=pplive&playlink=x", player.GetLink("pplive", "x", "rtsp_es"));
		// An empty type returns the link unchanged, and an unrecognised protocol gives an empty
		// string.
		assertEquals("a b", player.GetLink("", "a b"));
		assertEquals("", player.GetLink("pplive", "x", "udp"));
	}

	@Test
	public void onlyAPpliveSourceStillPreparingKeepsCloseFalse() {
		assertTrue(player.Open("http", "x"));
		assertTrue(player.Close());
		assertTrue(player.Open("pplive", "x"));
		// Calling onError directly during a pplive open reports OnOpenFailed, after which Close
		// returns true again.
		assertTrue(player.onError(null, 1, 0));
		assertTrue(openFailed);
		assertTrue(player.Close());
	}
}
