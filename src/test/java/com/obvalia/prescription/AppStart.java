package com.obvalia.prescription;

import android.app.Activity;
import android.content.ContentValues;

import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.database.TabletSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
			ContentValues doctor = new ContentValues();
			doctor.put("f_name", "Maya");
			doctor.put("l_name", "Rao");
			doctor.put("degree", "MBBS");
			doctor.put("speciality", "General medicine");
			doctor.put("registration_name", "REG1234");
			doctor.put("contact_no", "5550100");
			doctor.put("email", "maya.rao@example.com");
			doctor.put("address", "12 Lake Road");
			long id = Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
					.insert(TabletContentProvider.DOCTOR_CONTENT_URI, doctor).getLastPathSegment());
			TabletSharedPreferences prefs = TabletSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
			prefs.setDoctorId(id);
			prefs.setIsdoctorProfileUpdated(true);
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
