/*
 * Tests BufferedContentProducer and MediaPlayerX from com.lanravel.utils. The producer is used
 * from two threads: writeTo copies to an output stream while flush runs on another thread and
 * returns only once the source has ended. The tests check that all bytes arrive in order, that an
 * interrupt ends writeTo with an IOException, and that writeTo returns once the source is
 * exhausted and everything is sent. MediaPlayerX's played time is checked against Robolectric's
 * clock.
 */
package com.lanravel.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StreamPartsTest {

	@Test
	public void producerSendsWhatIsFlushedInUntilInterrupted() throws Exception {
		PipedOutputStream source = new PipedOutputStream();
		final BufferedContentProducer producer = new BufferedContentProducer(new PipedInputStream(source, 4096), 16);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final IOException[] ended = new IOException[1];
		Thread writer = new Thread(new Runnable() {
			public void run() {
				try {
					producer.writeTo(out);
				} catch (IOException e) {
					ended[0] = e;
				}
			}
		});
		Thread flusher = new Thread(new Runnable() {
			public void run() {
				try {
					producer.flush();
				} catch (IOException e) {
				}
			}
		});
		writer.start();
		flusher.start();
		byte[] data = new byte[1000];
		// Byte values run from 1 to 251 and are never 0, so zeros from an unfilled buffer can't
		// pass as data.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i % 251 + 1);
		// Ten writes of 100 bytes, each flushed and followed by a short pause, so the data reaches
		// the producer in pieces.
		for (int i = 0; i < data.length; i += 100) {
			source.write(data, i, 100);
			source.flush();
			Thread.sleep(5);
		}
		long deadline = System.currentTimeMillis() + 5000;
		while (out.size() < data.length && System.currentTimeMillis() < deadline)
			Thread.sleep(5);
		// A last short wait lets any extra bytes arrive, so the exact comparison also catches
		// duplicates.
		Thread.sleep(20);
		assertArrayEquals(data, out.toByteArray());

		// With the source still open, writeTo keeps running until it is interrupted, and the
		// interrupt must come out as an IOException.
		writer.interrupt();
		writer.join(5000);
		assertTrue(ended[0] != null);
		// Closing the pipe ends the source, which lets flush return and the producer report
		// isFinished.
		source.close();
		flusher.join(5000);
		assertTrue(producer.isFinished());
	}

	@Test
	public void producerReturnsOnceTheSourceHasEndedAndAllIsSent() throws Exception {
		byte[] data = "welcome".getBytes();
		final BufferedContentProducer producer = new BufferedContentProducer(new ByteArrayInputStream(data), 16);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Here flush runs first on this thread and reads the whole array before writeTo starts.
		producer.flush();
		Thread writer = new Thread(new Runnable() {
			public void run() {
				try {
					producer.writeTo(out);
				} catch (IOException e) {
				}
			}
		});
		writer.setDaemon(true);
		writer.start();
		writer.join(5000);
		assertFalse(writer.isAlive());
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void playedTimeGrowsOnlyWhilePlaying() throws Exception {
		// Robolectric's ShadowMediaPlayer needs media info for a data source before prepare; the
		// 60000 is the duration in ms and the 0 the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("stream"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayerX player = new MediaPlayerX();
		player.setDataSource("stream");
		player.prepare();
		player.start();
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		// Played time follows the clock only while started: 1500 ms, unchanged over a 1000 ms
		// pause, then 1500 + 500 = 2000, and stop resets it to 0.
		assertEquals(1500, player.GetPlayedTime());
		player.pause();
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		assertEquals(1500, player.GetPlayedTime());
		player.start();
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		assertEquals(2000, player.GetPlayedTime());
		player.stop();
		assertEquals(0, player.GetPlayedTime());
	}
}
