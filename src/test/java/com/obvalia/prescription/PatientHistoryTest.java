/*
 * Drives the patient history and recent prescriptions screens under Robolectric in a landscape
 * tablet configuration. It checks row order, which rows can be chosen, the save and cancel bar,
 * paging, and the copy_to_current JSON the screens return. Each test stores patients and
 * prescriptions through AppRun, starts a screen from an intent, waits for rows to appear and taps
 * them through choose. The row helper finds shown rows by walking the window's view tree with
 * find. The keys and ids helpers reduce the returned JSON and the expected ids to sorted lists, so
 * the two compare as plain strings. One test follows a copy from the home screen's history button,
 * through the activity result, into the prescription pane.
 */
package com.obvalia.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.dto.MedicalSupply;
import com.obvalia.prescription.dto.Medicine;
import com.obvalia.prescription.dto.Note;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PatientHistoryTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from the state AppRun.reset leaves rather
		// than from rows saved by an earlier test.
		AppRun.reset();
	}

	@Test
	public void historyShowsNewestFirstAndCopiesTheChosenItems() throws Exception {
		long patient = AppRun.savePatient("Asha", "Verma", "F", 60);
		long aspirin = AppRun.savePrescription(patient, 1, "2026-12-01 09:00:00.000", medicine("Aspirin"), supply("Bandage"));
		long amoxil = AppRun.savePrescription(patient, 2, "2026-12-10 09:00:00.000", medicine("Amoxil"), note("Rest well"));
		// The helper returns only after the loading layout is gone, so the rows below are already
		// bound.
		final Activity history = history(patient, "Asha Verma");

		// each group's first row holds the group's header after its own text
		String shown = AppRun.texts(history.getWindow().getDecorView());
		// Prescription No. 2, with the later saved time, comes before No. 1. A medicine row reads
		// name - 500 mg (Tablet), built from the medicine helper's fixed strength and form.
		assertTrue(shown, shown.startsWith("Rest well\nPrescription No.\n2\n10 Dec 2026\nAmoxil - 500 mg (Tablet)\n"
				+ "Bandage\nPrescription No.\n1\n01 Dec 2026\nAspirin - 500 mg (Tablet)\n"));
		assertEquals("Patient history of Asha Verma", history.getActionBar().getTitle());
		// Nothing is chosen yet, so save starts disabled.
		assertFalse(history.findViewById(R.id.ll_save).isEnabled());
		// A note row cannot be chosen: its check box is invisible and its tap area is disabled,
		// unlike the medicine and supply rows.
		View note = row(history, "Rest well");
		assertEquals(View.INVISIBLE, note.findViewById(R.id.ch_histroy).getVisibility());
		assertFalse(note.findViewById(R.id.bt_histroy).isEnabled());

		// These rows belong to two different prescriptions. Choosing them selects the cancel/save
		// bar and enables save.
		choose(history, "Amoxil");
		choose(history, "Aspirin");
		assertTrue(((CheckBox) row(history, "Amoxil").findViewById(R.id.ch_histroy)).isChecked());
		assertTrue(history.findViewById(R.id.ll_cancel_save).isSelected());
		history.findViewById(R.id.ll_save).performClick();

		// Save finishes the screen with RESULT_OK. The result's JSON keys are exactly the two ids
		// savePrescription returned, sorted on both sides so the order of choosing does not
		// matter.
		assertTrue(history.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(history).getResultCode());
		assertEquals(ids(amoxil, aspirin), keys(Shadows.shadowOf(history).getResultIntent()));
	}

	@Test
	public void cancelClearsTheChoiceAndUpLeavesWithoutCopying() throws Exception {
		long patient = AppRun.savePatient("Asha", "Verma", "F", 60);
		AppRun.savePrescription(patient, 1, "2026-12-01 09:00:00.000", medicine("Aspirin"), supply("Bandage"));
		Activity history = history(patient, "Asha Verma");
		// Choosing Bandage twice toggles it off again. Save stays enabled because Aspirin is still
		// chosen.
		choose(history, "Aspirin");
		choose(history, "Bandage");
		choose(history, "Bandage");
		assertTrue(history.findViewById(R.id.ll_save).isEnabled());

		// Cancel clears the choice. The settle lets the list rebind before the check box is read
		// again.
		history.findViewById(R.id.ll_cancel).performClick();
		AppRun.settle();
		assertFalse(((CheckBox) row(history, "Aspirin").findViewById(R.id.ch_histroy)).isChecked());
		assertFalse(history.findViewById(R.id.ll_save).isEnabled());
		assertFalse(history.findViewById(R.id.ll_cancel_save).isSelected());

		// Even with a row chosen, the Up item leaves with RESULT_CANCELED. Choices therefore come
		// back only through save.
		choose(history, "Aspirin");
		Shadows.shadowOf(history).clickMenuItem(android.R.id.home);
		assertTrue(history.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(history).getResultCode());
	}

	@Test
	public void recentPrescriptionsPageWithTheirButtonsAndCopy() throws Exception {
		// Two patients with one prescription each give the recent screen two pages, and both
		// patients share the same gender and weight.
		long asha = AppRun.savePatient("Asha", "Verma", "F", 60);
		long ravi = AppRun.savePatient("Ravi", "Kumar", "F", 60);
		long aspirin = AppRun.savePrescription(asha, 1, "2026-12-01 09:00:00.000", medicine("Aspirin"));
		AppRun.savePrescription(ravi, 2, "2026-12-05 09:00:00.000", medicine("Cetirizine"));
		// isFromPatientSelection false keeps the check boxes and the save bar. The view-only test
		// below covers the true case.
		final RecentPrescriptionsActivity recent = Robolectric.buildActivity(RecentPrescriptionsActivity.class,
				new Intent().putExtra("isFromPatientSelection", false)).setup().get();
		final ViewPager pager = (ViewPager) recent.findViewById(R.id.vp_re_prescription);
		// Right after setup there is neither an adapter nor a shown row, so the test waits for
		// both.
		AppRun.waitFor(() -> pager.getAdapter() != null && row(recent, "Aspirin") != null);
		View left = recent.findViewById(R.id.recent_prescription_left_bt);
		View right = recent.findViewById(R.id.recent_prescription_right_bt);

		assertEquals(2, pager.getAdapter().getCount());
		// The pager may hold its page views in either child order, so the child at left edge 0 is
		// taken as the page on screen. It belongs to the later prescription's patient.
		View first = pager.getChildAt(pager.getChildAt(0).getLeft() == 0 ? 0 : 1);
		assertTrue(AppRun.texts(first).startsWith("Ravi Kumar\nFemale, 60 kgs\n"));
		// On page 0 of 2, left is disabled. Right moves to page 1, the last page, which enables
		// left and disables right.
		assertFalse(left.isEnabled());
		right.performClick();
		AppRun.settle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(left.isEnabled());
		assertFalse(right.isEnabled());

		// This row is chosen by clicking it as a list item, its grandparent being the ListView,
		// rather than through the bt_histroy tap area.
		View row = row(recent, "Aspirin");
		ListView list = (ListView) row.getParent().getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertTrue(recent.findViewById(R.id.ll_save).isEnabled());
		// Paging back to 0 keeps the choice made on page 1, so save still returns that
		// prescription's id alone.
		left.performClick();
		AppRun.settle();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(left.isEnabled());
		recent.findViewById(R.id.ll_save).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(recent).getResultCode());
		assertEquals(ids(aspirin), keys(Shadows.shadowOf(recent).getResultIntent()));
	}

	@Test
	public void emptyViewsAndViewOnlyMode() throws Exception {
		// Started with no extras and no saved prescriptions, the screen shows its empty view and
		// disables both page buttons.
		final Activity none = Robolectric.buildActivity(RecentPrescriptionsActivity.class).setup().get();
		AppRun.waitFor(() -> none.findViewById(R.id.fragment_recent_prescription_empty_view)
				.getVisibility() == View.VISIBLE);
		assertFalse(none.findViewById(R.id.recent_prescription_left_bt).isEnabled());
		assertFalse(none.findViewById(R.id.recent_prescription_right_bt).isEnabled());

		long patient = AppRun.savePatient("Asha", "Verma", "F", 60);
		// A patient with no prescriptions gets the list's empty view, and the cancel/save bar is
		// gone.
		final Activity history = history(patient, "Asha Verma");
		assertEquals(View.VISIBLE, history.findViewById(android.R.id.empty).getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.ll_cancel_save).getVisibility());

		AppRun.savePrescription(patient, 1, "2026-12-01 09:00:00.000", medicine("Aspirin"));
		// With isFromPatientSelection true the screen is view-only: there is no cancel/save bar
		// and the row's check box is invisible.
		final Activity viewOnly = Robolectric.buildActivity(RecentPrescriptionsActivity.class,
				new Intent().putExtra("isFromPatientSelection", true)).setup().get();
		AppRun.waitFor(() -> row(viewOnly, "Aspirin") != null);
		assertEquals(View.GONE, viewOnly.findViewById(R.id.ll_cancel_save).getVisibility());
		assertEquals(View.INVISIBLE, row(viewOnly, "Aspirin").findViewById(R.id.ch_histroy).getVisibility());
	}

	@Test
	public void copyFromTheOpenPatientsHistoryReachesThePrescriptionWithItsTicks() throws Exception {
		long patient = AppRun.savePatient("Asha", "Verma", "F", 60);
		final HomeActivity home = AppRun.startHome();
		// The first medicine-category row by _id supplies a real brand name and id, so the
		// medicine list fragment can later report that id as already added.
		Cursor m = app().getContentResolver().query(TabletContentProvider.MEDICINE_CONTENT_URI,
				null, "cat_name = ?", new String[] { "medicine" }, "_id");
		m.moveToFirst();
		Medicine item = medicine(m.getString(m.getColumnIndex("brand_name")));
		final int medicineId = m.getInt(m.getColumnIndex("_id"));
		item.setId(medicineId);
		// The dose unit and directions are set apart from the helper's defaults so the pane can
		// show they survive the copy.
		item.setDose_unit("ml");
		item.setDirections("After meals");
		m.close();
		AppRun.savePrescription(patient, 1, "2026-12-01 09:00:00.000", item, note("Rest well"));
		home.onPatientDropListener((int) patient);
		AppRun.waitFor(() -> home.findViewById(R.id.home_left_patient_detail_history) != null);

		home.findViewById(R.id.home_left_patient_detail_history).performClick();
		// The history button starts the history screen for a result with request code 12. That
		// intent is kept so the result can be returned with it.
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(home)
				.peekNextStartedActivityForResult();
		assertEquals(12, asked.requestCode);
		final Activity history = AppRun.follow(home);
		AppRun.waitFor(() -> row(history, "Rest well") != null);
		assertEquals("Patient history of Asha Verma", history.getActionBar().getTitle());
		choose(history, item.getBrand_name());
		history.findViewById(R.id.ll_save).performClick();
		// Robolectric does not route the result on its own, so the history's result code and
		// intent are handed to home by hand.
		Shadows.shadowOf(home).receiveResult(asked.intent, Shadows.shadowOf(history).getResultCode(),
				Shadows.shadowOf(history).getResultIntent());

		final ViewGroup pane = (ViewGroup) home.findViewById(R.id.home_left_patient_precription_container);
		AppRun.waitFor(() -> pane.getChildCount() == 2); // the copied medicine above the pane's own note
		// The copied row starts with the brand name and keeps the stored ml dose unit and the
		// directions, and the medicine list marks its id as added.
		assertTrue(AppRun.texts(pane.getChildAt(0)).startsWith(item.getBrand_name()));
		assertEquals("ml", ((TextView) pane.getChildAt(0).findViewById(R.id.et_dose_unit)).getText().toString());
		assertEquals("After meals", ((TextView) pane.getChildAt(0).findViewById(R.id.et_directions)).getText().toString());
		assertTrue(home.getMedicineListFragment().checkMedicineIsAlreadyAdded(medicineId));

		// The first option-menu entry starts the recent screen for request code 13. Defaulting the
		// extra to true makes the check fail if the extra is absent.
		Shadows.shadowOf(home).clickMenuItem(R.id.option_menu);
		ListView options = (ListView) home.findViewById(R.id.listview_menu_options);
		AppRun.settle();
		options.performItemClick(options.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult recent = Shadows.shadowOf(home).peekNextStartedActivityForResult();
		assertEquals(13, recent.requestCode);
		assertFalse(recent.intent.getBooleanExtra("isFromPatientSelection", true));
	}

	@Test
	public void recreatedHistoryAndRecentPrescriptionsShowEachRowOnceAndStillCopy() throws Exception {
		long patient = AppRun.savePatient("Asha", "Verma", "F", 60);
		long aspirin = AppRun.savePrescription(patient, 1, "2026-12-01 09:00:00.000", medicine("Aspirin"));
		// Both screens are set up and settled, then each one is recreated. The loop checks the
		// rebuilt screen shows the row once and can still return a copy.
		ActivityController<PatientHistoryActivity> history = Robolectric.buildActivity(PatientHistoryActivity.class, new Intent()
				.putExtra("patinet_history_patient_name", "Asha Verma").putExtra("patinet_history_patient_id", patient)).setup();
		ActivityController<RecentPrescriptionsActivity> recent = Robolectric.buildActivity(RecentPrescriptionsActivity.class,
				new Intent().putExtra("isFromPatientSelection", false)).setup();
		AppRun.settle();
		for (ActivityController<? extends Activity> screen : Arrays.asList(history, recent)) {
			screen.recreate();
			AppRun.waitFor(() -> row(screen.get(), "Aspirin") != null);
			List<View> rows = new ArrayList<View>();
			find(screen.get().getWindow().getDecorView(), rows);
			// find counts only shown rows, so a second visible Aspirin row left by the recreation
			// would make this 2.
			assertEquals(1, rows.size());
			choose(screen.get(), "Aspirin");
			screen.get().findViewById(R.id.ll_save).performClick();
			assertEquals(ids(aspirin), keys(Shadows.shadowOf(screen.get()).getResultIntent()));
		}
	}

	/**
	 * Starts PatientHistoryActivity with the patient id and display name. It waits for the loading
	 * layout to go and then settles, so callers can read rows at once.
	 */
	private static Activity history(long patient, String name) {
		Intent intent = new Intent().putExtra("patinet_history_patient_name", name)
				.putExtra("patinet_history_patient_id", patient);
		final Activity history = Robolectric.buildActivity(PatientHistoryActivity.class, intent).setup().get();
		AppRun.waitFor(() -> history.findViewById(R.id.patient_loading_layout).getVisibility() == View.GONE);
		AppRun.settle();
		return history;
	}

	/** Taps the row's check area, as the user chooses an item. */
	private static void choose(Activity activity, String name) {
		row(activity, name).findViewById(R.id.bt_histroy).performClick();
		// The settle lets the check box, save button and bar state update before the caller
		// asserts.
		AppRun.settle();
	}

	/** The shown history row whose text holds the name. */
	private static View row(Activity activity, String name) {
		List<View> rows = new ArrayList<View>();
		find(activity.getWindow().getDecorView(), rows);
		// Returns the first shown match, or null when none is shown. Callers use that null as a
		// waitFor condition.
		for (View row : rows) {
			if (((TextView) row.findViewById(R.id.tv_history_medicine_name)).getText().toString().contains(name)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Walks the tree depth first and collects each shown rl_history_parent view. The walk does not
	 * go inside a collected row. A matching view that is not shown is searched inside like any
	 * other group.
	 */
	private static void find(View view, List<View> rows) {
		if (view.getId() == R.id.rl_history_parent && view.isShown()) {
			rows.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), rows);
			}
		}
	}

	/**
	 * Reads copy_to_current as a JSON object and returns its top-level keys sorted, in
	 * List.toString form such as [3, 7].
	 */
	private static String keys(Intent result) throws Exception {
		List<String> keys = new ArrayList<String>();
		Iterator<String> it = new JSONObject(result.getStringExtra("copy_to_current")).keys();
		while (it.hasNext()) {
			keys.add(it.next());
		}
		Collections.sort(keys);
		return keys.toString();
	}

	/**
	 * Sorts the ids as strings, as keys does, so the two forms stay comparable. For example,
	 * ids(9, 12) gives [12, 9] and matches keys from an object holding 9 and 12.
	 */
	private static String ids(long... ids) {
		List<String> keys = new ArrayList<String>();
		for (long id : ids) {
			keys.add("" + id);
		}
		Collections.sort(keys);
		return keys.toString();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The fixed 500 mg strength, Tablet form and empty suffix are what make rows read as Aspirin -
	 * 500 mg (Tablet).
	 */
	private static Medicine medicine(String name) {
		Medicine medicine = new Medicine();
		medicine.setBrand_name(name);
		medicine.setBrand_suffix("");
		medicine.setMg("500");
		medicine.setUnit("mg");
		medicine.setForm("Tablet");
		return medicine;
	}

	private static MedicalSupply supply(String name) {
		MedicalSupply supply = new MedicalSupply();
		supply.setMedical_supply_name(name);
		return supply;
	}

	private static Note note(String text) {
		Note note = new Note();
		note.setNote(text);
		return note;
	}

}
