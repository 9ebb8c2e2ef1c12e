package com.obvalia.prescription;

import android.app.Activity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host, Robolectric, on a landscape tablet screen: the splash, then each
 * screen it moves to, printing the texts shown and writing a picture of each to target/screens/.
 * Run it with: mvn -B -q test -Dtest=AppStart (add -Dprofile=saved to start with a saved profile).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		AppRun.reset();
		if ("saved".equals(System.getProperty("profile"))) {
			AppRun.saveDoctorProfile();
		}
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash, 1);
		AppRun.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		show(AppRun.follow(splash), 2);
	}

	private static void show(Activity activity, int n) throws Exception {
		AppRun.settle();
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name + " (" + activity.getTitle() + ")");
		System.out.print(AppRun.texts(activity.getWindow().getDecorView()));
		File png = new File("target/screens/" + n + "-" + name + ".png");
		AppRun.screenshot(activity, png);
		System.out.println("-> " + png);
	}
}
