package com.obvalia.prescription;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.database.TabletSharedPreferences;
import com.obvalia.prescription.dto.MedicalSupply;
import com.obvalia.prescription.dto.Medicine;
import com.obvalia.prescription.dto.Test;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Runs the app's screens under Robolectric as the device would: the main looper and the
 * AsyncTasks' threads run until the screen settles.
 */
public final class AppRun {
	private AppRun() {
	}

	/**
	 * Drops the app's singletons. A device starts each process afresh, but Robolectric keeps
	 * static fields from one test to the next while it gives each test a new application (and
	 * FileProvider keeps the folders of the first).
	 */
	public static void reset() {
		try {
			for (String[] field : new String[][] {
					{ "com.obvalia.prescription.database.TabletSharedPreferences", "tabletSharedPreferences" },
					{ "com.obvalia.prescription.database.TabletDbManager", "dbManager" },
					{ "com.obvalia.prescription.database.TabletDbManager", "dbHelper" },
					{ "com.obvalia.tablet.fragment.AllMedicineFragment", "instance" } }) {
				Field f = Class.forName(field[0]).getDeclaredField(field[1]);
				f.setAccessible(true);
				f.set(null, null);
			}
			Field paths = FileProvider.class.getDeclaredField("sCache");
			paths.setAccessible(true);
			paths.set(null, new HashMap<>());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Saves a doctor profile as its first entry does, and returns the row's id. */
	public static long saveDoctorProfile() {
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
		prefs.setIsDoctorProfileUpdated(true);
		return id;
	}

	/** Saves a patient, 30 years old, as the add-patient form does, and returns the row's id. */
	public static int savePatient(String first, String last, String gender, int weight) {
		ContentValues values = new ContentValues();
		values.put("f_name", first);
		values.put("l_name", last);
		values.put("f_l_note", first + " " + last);
		values.put("gender", gender);
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -30);
		born.add(Calendar.DAY_OF_YEAR, -10);
		values.put("b_date", new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(born.getTime()));
		values.put("weight", weight);
		values.put("contact_number", "5550123");
		values.put("email", "");
		values.put("address", "");
		values.put("add_note", "");
		return Integer.parseInt(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(TabletContentProvider.PATIENT_CONTENT_URI, values).getLastPathSegment());
	}

	/** Saves an item of the medicine list as one added by hand (newly_medicne), and returns the row's id. */
	public static long saveManualItem(String name, String category) {
		ContentValues row = new ContentValues();
		row.put("brand_name", name);
		row.put("cat_name", category);
		row.put("newly_medicne", 1);
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(TabletContentProvider.MEDICINE_CONTENT_URI, row).getLastPathSegment());
	}

	/**
	 * Writes the rows a printed prescription leaves (PatientDetailFragment.SavePrescriptionTask),
	 * the items dropped a minute apart from the given time; returns the first item's row id.
	 */
	public static long savePrescription(long patient, long number, String time, Object... items) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues parent = new ContentValues();
		parent.put("_id", number);
		parent.put("patient_id", patient);
		parent.put("created_at", time.substring(0, 19)); // what CURRENT_TIMESTAMP gives at that time
		resolver.insert(TabletContentProvider.PRESCRIPTION_CONTENT_URI, parent);
		ContentValues[] rows = new ContentValues[items.length];
		for (int i = 0; i < items.length; i++) {
			String dropped = time.substring(0, 14) + String.format(Locale.US, "%02d", i) + time.substring(16);
			Object item = items[i];
			rows[i] = new ContentValues();
			rows[i].put("prescription_json", new Gson().toJson(item));
			rows[i].put("parent_prescription_id", number);
			rows[i].put("patient_id", patient);
			rows[i].put("medicine_id", 0);
			rows[i].put("prescription_type", item instanceof Medicine ? 1 : item instanceof MedicalSupply ? 2
					: item instanceof Test ? 3 : 4);
			rows[i].put("created_at", dropped);
			rows[i].put("updated_at", dropped);
		}
		resolver.bulkInsert(TabletContentProvider.PRESCRIPTION_DETAILS_CONTENT_URI, rows);
		Cursor c = resolver.query(TabletContentProvider.PRESCRIPTION_DETAILS_CONTENT_URI, new String[] { "MIN(_id)" },
				"parent_prescription_id = ?", new String[] { "" + number }, null);
		c.moveToFirst();
		long first = c.getLong(0);
		c.close();
		return first;
	}

	/** The list of the medicine list's All tab, or null while it is not shown. */
	public static ListView allMedicines(Activity home) {
		StickyListHeadersListView list = (StickyListHeadersListView) home.findViewById(R.id.lv_all_medicine);
		return list == null ? null : list.getWrappedList();
	}

	/** Starts the app with a saved doctor profile and returns its home screen, once its patient list is loaded. */
	public static HomeActivity startHome() {
		saveDoctorProfile();
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		HomeActivity home = follow(splash);
		waitFor(() -> home.findViewById(R.id.patient_loading_layout) != null
				&& !home.findViewById(R.id.patient_loading_layout).isShown());
		return home;
	}

	/** Runs the main looper, its clock going with the real one, and waits for background tasks until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the main looper and background tasks run for a while. */
	public static void settle() {
		final long until = System.currentTimeMillis() + 300;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
	}

	/**
	 * Delivers a drop to the view as the platform does: it gets the rest of the drag only when it
	 * accepts the start. Returns whether it accepted.
	 */
	public static boolean drop(View target) {
		View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "mListenerInfo"), "mOnDragListener");
		boolean accepted = listener.onDrag(target, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		if (accepted) {
			listener.onDrag(target, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENTERED).build());
			listener.onDrag(target, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
		}
		settle();
		return accepted;
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
			settle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the shown text views, in layout order. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
