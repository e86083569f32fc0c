package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ttsupertv.MainActivity;
import com.example.ttsupertv.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric, its host here, with the stand-in servers, does the
 * device's part and prints what the screen shows. Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer servers = StandIns.start(new File("stubs/channels.json"));
		Device.registerStreams();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView programs = (ListView) activity.findViewById(R.id.lvcommonlistview);
		final TextView tvname = (TextView) activity.findViewById(R.id.tvname);
		TextView catagory = (TextView) activity.findViewById(R.id.catagory);
		TextView playinf = (TextView) activity.findViewById(R.id.playerinf);
		Device.idleUntil(() -> programs.getAdapter() != null);
		if (Device.runStartedService(activity.getApplication()) != null)
			Device.idleUntil(() -> tvname.getVisibility() == View.VISIBLE);

		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog:  " + shadowOf((AlertDialog) dialog).getMessage());
		System.out.println("playing: " + (tvname.getVisibility() == View.VISIBLE ? tvname.getText() : "-"));
		System.out.println("info:    " + (playinf.getVisibility() == View.VISIBLE ? playinf.getText() : "-"));
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		String shown = "";
		while (programs.getAdapter() != null && !catagory.getText().toString().equals(shown)) {
			shown = catagory.getText().toString();
			StringBuilder line = new StringBuilder("menu:    ").append(shown).append(":");
			ListAdapter adapter = programs.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++)
				line.append(" [").append(((TextView) adapter.getView(i, null, programs)).getText()).append("]");
			System.out.println(line);
			activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		servers.stop(0);
	}
}
