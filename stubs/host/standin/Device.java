package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanravel.PPService;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's part of a run under Robolectric, and no more: what Android itself does for the
 * app, which Robolectric leaves to the caller.
 */
public class Device {

	/** The port PPService's local server takes and TT_Player polls. */
	public static final int SDK_PORT = 12345;

	/**
	 * Runs the service intent that TT_Player started, on a thread of its own as the service's own
	 * process would: PPService starts the MediaSDK stand-in and the local server. The server lives
	 * as long as the JVM, so a later run finds it up and starts none.
	 */
	public static Intent runStartedService(Application app) {
		final Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null || sdkServerUp())
			return intent;
		final PPService service = Robolectric.buildService(PPService.class, intent).create().get();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
			}
		});
		thread.setDaemon(true);
		thread.start();
		return intent;
	}

	private static boolean sdkServerUp() {
		try {
			new Socket("localhost", SDK_PORT).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Every stream's data source can prepare, as the local engine's would. */
	public static void registerStreams() {
		// Every data source prepares at once, with no delay, and reports a fixed duration of 3600
		// * 1000 = 3,600,000 ms, one hour, whatever the stream is; a real MediaPlayer takes the
		// duration from the media itself.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0));
	}

	/** Runs the main looper until done answers true, for 15 s at most. */
	public static boolean idleUntil(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline)
				return false;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}
}
