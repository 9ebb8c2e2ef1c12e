/*
 * Drives the doctor profile screen under Robolectric in two ways: a first entry opened with the
 * is_from_splash extra, and an edit of a profile saved beforehand through AppRun. Each test fills
 * the EditTexts through fill and taps the done or save controls. It lets queued work run with
 * AppRun.settle or AppRun.waitFor, then checks field errors, the row count behind
 * TabletContentProvider.DOCTOR_CONTENT_URI, the saved preference flag and the next started
 * activity. setUp calls AppRun.reset before every test.
 */
package com.obvalia.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.database.TabletSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DoctorProfileTest {
	/**
	 * Order of the form's fields as fill indexes them: values[i] goes into FIELDS[i], so a call
	 * with fewer values leaves the later fields untouched. The middle-name field is not listed,
	 * since the first-entry form hides it.
	 */
	private static final int[] FIELDS = { R.id.et_doctor_prof_fname, R.id.et_doctor_prof_lname,
			R.id.et_doctor_prof_degree, R.id.et_doctor_prof_speciality, R.id.et_doctor_prof_reg_no,
			R.id.et_doctor_prof_contact_no, R.id.et_doctor_prof_email, R.id.et_doctor_prof_clinic_address };

	@Before
	public void setUp() {
		AppRun.reset();
	}

	private static void fill(DoctorProfileActivity activity, String... values) {
		for (int i = 0; i < values.length; i++) {
			((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
		}
	}

	/**
	 * Counts every row the provider returns for the doctor URI, with no filter, and closes the
	 * cursor before returning.
	 */
	private static int doctorRows(DoctorProfileActivity activity) {
		Cursor c = activity.getContentResolver().query(TabletContentProvider.DOCTOR_CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void firstEntryChecksEachFieldThenSavesAndOpensTheHomeScreen() {
		// The is_from_splash extra selects the first-run path, after which a successful save must
		// start HomeActivity and finish this screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorProfileActivity.class)
				.putExtra("is_from_splash", true);
		DoctorProfileActivity activity = Robolectric.buildActivity(DoctorProfileActivity.class, intent).setup().get();
		View done = activity.findViewById(R.id.ll_doctor_done_btn);
		assertEquals(View.GONE, activity.findViewById(R.id.et_doctor_prof_mname).getVisibility());

		// Seven fields filled but the clinic address left empty must keep the done button
		// unclickable.
		fill(activity, "Maya", "Rao", "MBBS", "General medicine", "REG1234", "5550100", "maya.rao@example.com", "");
		assertFalse(done.isClickable());

		// All eight fields non-empty makes done clickable, but the contact and e-mail values are
		// malformed, so the taps that follow surface their errors one at a time.
		fill(activity, "Maya", "Rao", "MBBS", "General medicine", "REG1234", "555", "maya.rao@example", "12 Lake Road");
		assertTrue(done.isClickable());
		done.performClick();
		AppRun.settle();
		assertEquals(activity.getString(R.string.error_contact),
				((EditText) activity.findViewById(R.id.et_doctor_prof_contact_no)).getError().toString());
		((EditText) activity.findViewById(R.id.et_doctor_prof_contact_no)).setText("5550100");
		done.performClick();
		AppRun.settle();
		assertEquals(activity.getString(R.string.error_email),
				((EditText) activity.findViewById(R.id.et_doctor_prof_email)).getError().toString());
		// Neither rejected attempt may write a doctor row.
		assertEquals(0, doctorRows(activity));

		((EditText) activity.findViewById(R.id.et_doctor_prof_email)).setText("maya.rao@example.com");
		done.performClick();
		// Saving and starting the next screen happen asynchronously, so the test polls until an
		// activity start is queued before checking the row, the flag and the target.
		AppRun.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(1, doctorRows(activity));
		TabletSharedPreferences prefs = TabletSharedPreferences.getInstance(activity);
		assertTrue(prefs.getIsDoctorProfileUpdated());
		assertEquals(HomeActivity.class.getName(),
				Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editSavesTheSameRowAndCancelAsksFirst() {
		// A profile saved first makes the screen open in view mode; its id is kept to prove that
		// the later edit changes that same row.
		long id = AppRun.saveDoctorProfile();

		DoctorProfileActivity activity = Robolectric.buildActivity(DoctorProfileActivity.class).setup().get();
		TextView degree = (TextView) activity.findViewById(R.id.ttv_doctor_prof_degree);
		// The read-only degree text is filled in later, so the test waits for it before checking
		// that the edit layout is hidden.
		AppRun.waitFor(() -> "MBBS".contentEquals(degree.getText()));
		assertEquals(View.GONE, activity.findViewById(R.id.et_parent_layout).getVisibility());

		// In view mode the done button switches to editing and shows the edit layout.
		activity.findViewById(R.id.ll_doctor_done_btn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.et_parent_layout).getVisibility());
		// Cancel asks first; the negative button closes the question and editing goes on, as the
		// edit and save that follow show.
		activity.findViewById(R.id.ll_cancel_edit).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		((EditText) activity.findViewById(R.id.et_doctor_prof_degree)).setText("MD");
		activity.findViewById(R.id.ll_save_edit).performClick();
		AppRun.waitFor(() -> "MD".contentEquals(degree.getText()));

		Cursor c = activity.getContentResolver().query(TabletContentProvider.DOCTOR_CONTENT_URI, null, null, null, null);
		// Still one row, holding the new degree under the original _id.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("MD", c.getString(c.getColumnIndex("degree")));
		assertEquals(id, c.getLong(c.getColumnIndex("_id")));
		c.close();
		// After the save, the save control is no longer in the view tree.
		assertNull(activity.findViewById(R.id.ll_save_edit));

		// The action bar's home item must finish the screen.
		Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
