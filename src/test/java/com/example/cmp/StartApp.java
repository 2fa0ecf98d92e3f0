/*
 * Walks the app from its launcher activity through each screen it opens and prints each screen's
 * class name and visible texts. Each round idles the looper in 50 ms steps with real sleeps so
 * that background work can finish. It then prints the screen and idles up to ten more seconds
 * until the screen is finishing, and follows the activity it started. The loop ends when follow
 * finds no started activity.
 */
package com.example.cmp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's start under Robolectric (not part of the test run; the README's start command runs it):
 * starts the launcher activity through its MAIN/LAUNCHER intent, runs the main looper through the
 * splash and prints each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// If no activity matches the launcher intent, the list is empty and get(0) throws.
		Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, launcher).setup().get();
		while (screen != null) {
			for (int i = 0; i < 20; i++) {
				Screens.idleFor(50);
				Thread.sleep(50);
			}
			System.out.println("== " + screen.getClass().getName() + "\n" + Screens.texts(screen.getWindow().getDecorView()));
			// Stops idling early once the screen is finishing, as the splash does after starting
			// the next screen.
			for (int i = 0; i < 10 && !screen.isFinishing(); i++) {
				Screens.idleFor(1000);
			}
			screen = Screens.follow(screen);
		}
	}
}
