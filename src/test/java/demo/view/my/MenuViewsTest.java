/*
 * Tests the demo.view.my menu views on a plain Robolectric Activity, without MainActivity or a
 * network. controler() builds a TVControler with two categories of 3 and 2 items, a flat list of
 * five names and an optional OnPlayCtlListener, then idles the main looper. down() and up() send
 * keys and idle again, so posted UI updates land before the asserts. The other tests cover
 * VolumeSet's timed hiding, TVmenu's tab bounds, ShelterHint's text and UpdateTest's config file.
 */
package demo.view.my;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.ttsupertv.R;
import com.example.ttsupertv.UpdateTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuViewsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private TVControler controler(OnPlayCtlListener listener) {
		TVControler controler = new TVControler(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(controler);
		// Counts 3 and 2 split the five names: the first three go to the first category and the
		// last two to the second.
		controler.setTVMenuCatagory(new String[] { "央视", "卫视" }, new int[] { 3, 2 });
		controler.setTVMenuData(Arrays.asList("CCTV1", "CCTV2", "CCTV3", "湖南", "浙江"));
		controler.setPlayListener(listener);
		controler.setDefaultList();
		ShadowLooper.idleMainLooper();
		return controler;
	}

	private static void down(TVControler controler) {
		controler.reactKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		ShadowLooper.idleMainLooper();
	}

	private static void up(TVControler controler) {
		controler.reactKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void menuKeysMoveThroughCategoriesAndPrograms() {
		TVControler controler = controler(null);
		TextView catagory = (TextView) controler.findViewById(R.id.catagory);
		// The menu must be shown first; with it hidden, the same keys step the volume, as the next
		// test shows.
		controler.TVMenuShow();

		down(controler);
		assertEquals(1, controler.getMenuCurID());
		assertEquals(true, controler.reactKeyRight());
		assertEquals("卫视", catagory.getText().toString());
		assertEquals(1, controler.getMenuCurCatagory());
		assertEquals(0, controler.getMenuCurID());
		// Three downs in the two-item category end on item 1, the last one.
		for (int i = 0; i < 3; i++)
			down(controler);
		assertEquals(1, controler.getMenuCurID());
		// Right at the last category stays there.
		controler.reactKeyRight();
		assertEquals(1, controler.getMenuCurCatagory());

		// Moving left lands on item 1 of the first category.
		controler.reactKeyLeft();
		assertEquals("央视", catagory.getText().toString());
		assertEquals(1, controler.getMenuCurID());
		// Three ups from item 1 end on item 0, so up stops at the first item rather than wrapping
		// to the last.
		for (int i = 0; i < 3; i++)
			up(controler);
		assertEquals(0, controler.getMenuCurID());

		// Back with the menu open hides it and its key hint and reports the key as handled; left
		// then returns false, since no menu is showing.
		assertEquals(true, controler.reactKeyBack());
		assertEquals(View.INVISIBLE, controler.getMenuVisibility());
		assertEquals(View.INVISIBLE, controler.findViewById(R.id.menuoperhint).getVisibility());
		assertEquals(false, controler.reactKeyLeft());
	}

	@Test
	public void keysWithTheMenuHiddenStepTheVolume() {
		final List<Integer> volumes = new ArrayList<Integer>();
		TVControler controler = controler(new OnPlayCtlListener() {
			public void AskPlay(int pos) {
			}

			public void VolumeChange(int volume) {
				volumes.add(volume);
			}
		});
		// setVolume reports its value through VolumeChange, which is why 50 comes first; each key
		// then steps by 5: 55, 50, 45.
		controler.setVolume(50);
		up(controler);
		assertEquals(View.VISIBLE, controler.getVolumeVisibility());
		down(controler);
		down(controler);
		assertEquals(Arrays.asList(50, 55, 50, 45), volumes);
		assertEquals("45", ((TextView) controler.findViewById(R.id.volumenum)).getText().toString());
		// Volume keys don't open the menu.
		assertEquals(View.INVISIBLE, controler.getMenuVisibility());
	}

	@Test
	public void volumePanelMadeInCodeHidesFiveSecondsAfterTheLatestChange() {
		VolumeSet volume = new VolumeSet(activity);
		activity.setContentView(volume);
		// The panel hides five seconds after the latest change: 40 at 0 s and 60 at 3 s, still
		// visible at 6 s, hidden at 8 s, which is 3 + 5.
		volume.setVolume(40);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		volume.setVolume(60);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, volume.getVisibility());
		assertEquals("60", ((TextView) volume.findViewById(R.id.volumenum)).getText().toString());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, volume.getVisibility());
	}

	@Test
	public void tvMenuTabsStopAtTheEnds() {
		TVmenu menu = new TVmenu(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(menu);
		// Data for tab index 2 is given though only two tabs exist, and the test expects it to be
		// ignored.
		menu.setListTab(new String[] { "央视", "卫视" });
		menu.setListData(0, Arrays.asList("CCTV1", "CCTV2"));
		menu.setListData(1, Arrays.asList("湖南"));
		menu.setListData(2, Arrays.asList("ignored"));
		menu.setDefaultTab();
		// menuDown moves to item 1 of tab 0; tabLeft at tab 0 and the second tabRight at tab 1
		// change nothing, tabRight lands on item 0, and coming back left returns to item 1.
		menu.menuDown();
		menu.tabLeft();
		assertEquals(0, menu.getCurtab());
		menu.tabRight();
		menu.tabRight();
		assertEquals(1, menu.getCurtab());
		assertEquals(0, menu.getCurItem());
		menu.tabLeft();
		assertEquals(0, menu.getCurtab());
		assertEquals(1, menu.getCurItem());
	}

	@Test
	public void shelterHintShowsTitleAndMessage() {
		ShelterHint hint = new ShelterHint(activity);
		hint.setTitle("提示");
		hint.setHintMsg("网络错误");
		assertEquals("提示", ((TextView) hint.findViewById(R.id.sheleter_title)).getText().toString());
		assertEquals("网络错误", ((TextView) hint.findViewById(R.id.sheleter_msg)).getText().toString());
	}

	@Test
	public void configFileKeepsOneLineAKey() throws Exception {
		// Three writes leave one line per key: the second mac= write replaces the first in place,
		// and a key never written reads as "".
		String path = new File(folder.getRoot(), "app.conf").getPath();
		assertEquals("", UpdateTest.readConfigFile(path, "mac="));
		UpdateTest.writeConfigFileFlag(path, "mac=", "00:11:22:33:44:55");
		UpdateTest.writeConfigFileFlag(path, "uid=", "abc");
		UpdateTest.writeConfigFileFlag(path, "mac=", "66:77:88:99:aa:bb");
		assertEquals("66:77:88:99:aa:bb", UpdateTest.readConfigFile(path, "mac="));
		assertEquals("abc", UpdateTest.readConfigFile(path, "uid="));
		assertEquals("", UpdateTest.readConfigFile(path, "dns="));
	}
}
