/*
 * Robolectric tests of the app's start. The launcher intent must resolve to WelcomeActivity, whose
 * splash opens MainActivity after about 6 s, and MainActivity's radio buttons swap fragments into
 * lin_content and set the title. Within 3 s the first run of each versionCode starts nothing,
 * while later runs start the next screen. Destroyed or recreated activities must leave
 * App.activitys, and the Back key warns with a toast. All timing is driven by the main looper's
 * clock through Screens.idleFor.
 */
package com.example.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.cmp.activity.WelcomeActivity;
import com.example.cmp.fragment.HomeFragment;
import com.example.cmp.fragment.SzggFragment;
import com.example.cmp.fragment.WdsbFragment;
import com.example.cmp.fragment.XtszFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start from the launcher activity, the tabs, the first run per versionCode and the back key. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Resolves the MAIN/LAUNCHER intent against the manifest and checks that it names
	 * WelcomeActivity before starting it with that intent.
	 */
	private Activity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0).activityInfo.name;
		assertEquals(WelcomeActivity.class.getName(), name);
		return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
	}

	/** Runs the splash for the given time and returns what it started then. */
	private Intent splashFor(Activity welcome, long millis) {
		// Started activities are recorded for the whole app: drop those of earlier splashes.
		while (shadowOf(welcome).getNextStartedActivity() != null) {
		}
		// Only what the splash starts within these milliseconds is returned.
		Screens.idleFor(millis);
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void launcherOpensMainActivityAndTheTabsSwitch() {
		Activity welcome = launch();
		// Nothing has started at 5900 ms, and 100 ms more (6000 in all) opens MainActivity, so the
		// splash delay lies in between.
		Screens.idleFor(5900);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		Screens.idleFor(100);
		MainActivity main = (MainActivity) Screens.follow(welcome);
		assertTrue(welcome.isFinishing());

		TextView title = main.findViewById(R.id.title_txt);
		ViewGroup content = main.findViewById(R.id.lin_content);
		// Each row holds the radio button id, the fragment class expected in lin_content and the
		// expected title. The last two rows share the title shown at start.
		Object[][] tabs = {
				{R.id.radio_server, WdsbFragment.class, "我的上报"},
				{R.id.radio_query, SzggFragment.class, "市政公告"},
				{R.id.radio_handle, XtszFragment.class, "派活儿"},
				{R.id.radio_home, HomeFragment.class, "派活儿"}};
		assertEquals("派活儿", title.getText().toString());
		// One child shows that the new fragment's view replaces the old one rather than being
		// added beside it.
		assertEquals(1, content.getChildCount());
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			Screens.idleFor(100);
			assertEquals(tab[2], title.getText().toString());
			assertEquals(1, content.getChildCount());
			assertTrue(((Class<?>) tab[1]).isInstance(main.getSupportFragmentManager().findFragmentById(R.id.lin_content)));
		}
		// The report screens switch to my reports through the static entry point.
		MainActivity.getMReport();
		Screens.idleFor(100);
		assertEquals("我的上报", title.getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lin_content) instanceof WdsbFragment);
		assertEquals(1, content.getChildCount());

		// The action string is the one the app's receiver handles, and the toast shows that the
		// receiver is registered while the screen is up.
		main.sendBroadcast(new Intent("network error"));
		Screens.idleFor(100);
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyTheFirstRunOfAVersionCodeShowsTheSecondImage() throws Exception {
		// On the first launch for this versionCode nothing starts within 3 s, while the second
		// launch starts the next screen within 3 s.
		assertNull(splashFor(launch(), 3000));
		assertTrue(splashFor(launch(), 3000) != null);

		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
		// Raising the versionCode and reinstalling makes the next start count as a first run
		// again, so again nothing starts within 3 s.
		info.setLongVersionCode(info.getLongVersionCode() + 1);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		assertNull(splashFor(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), 3000));
	}

	@Test
	public void screensLeftOrRecreatedAreNotKeptAndOpenNothingLater() {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Leaving and destroying the splash early must cancel its pending start, so 7 s of idling
		// starts nothing.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		assertNull(splashFor(splash.get(), 7000));

		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity before = screen.get();
		// recreate destroys the old instance and builds a new one, and the list must drop the old
		// one and hold the new one.
		screen.recreate();
		assertFalse(App.activitys.contains(before) || App.activitys.contains(splash.get()));
		assertTrue(App.activitys.contains(screen.get()));
	}

	@Test
	public void backKeyOnlyWarnsOutsideTheTwoSecondWindow() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first press only shows the exit warning toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("双击退出程序!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		// Moving the clock exactly 2000 ms already puts the next press outside the window.
		Screens.idleFor(2000);
		// The window has closed, so this press warns again instead of exiting.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(!main.isFinishing());
	}
}
