/*
 * Tests the home screen on a landscape tablet configuration: the doctor block, the patient form
 * and list, filtering by gender tab and search, the side index, adding, editing and opening
 * patients, recreation with an open patient, the option list and the standalone patient form. Each
 * test resets through AppRun, seeds patients with AppRun.savePatient where needed and starts the
 * screen with AppRun.startHome. Asynchronous loads are awaited with AppRun.settle or
 * AppRun.waitFor before any assertion. Helpers read the list's visible rows, count rows in the
 * patient provider, type into fields, pick a birth date and build touch events.
 */
package com.obvalia.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.util.AppConstants;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The home screen's jobs (issue 4), each from the app's start with a saved doctor profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HomeActivityTest {
	/**
	 * Suffix every seeded patient's row ends with; the fourth savePatient argument is the weight,
	 * as the 'Male, 70 kgs' detail shows, not this age.
	 */
	private static final String AGE = ", 30";

	@Before
	public void setUp() {
		AppRun.reset();
	}

	@Test
	public void homeScreenShowsTheDoctorBlockTheFormAndAnEmptyList() {
		HomeActivity home = AppRun.startHome();
		String texts = AppRun.texts(home.getWindow().getDecorView());
		// The decor view's texts must hold the saved profile's lines in this order, joined by
		// newlines.
		assertTrue(texts, texts.contains("Dr. Maya Rao\nMBBS, General medicine\n5550100\nmaya.rao@example.com\nREG1234\n12 Lake Road"));
		// On a fresh start the prescription number shows 1.
		assertEquals("1", text(home, R.id.tv_home_left_pres_no));
		assertTrue(home.findViewById(R.id.tv_home_left_patient_fname).isShown());
		// android.R.id.empty is the list's empty view, shown because no patient was saved.
		assertTrue(home.findViewById(android.R.id.empty).isShown());

		// A touch down on the patient area hides the doctor detail block.
		home.findViewById(R.id.rl_home_left_patient_pres).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		assertFalse(home.findViewById(R.id.rl_home_left_doctor_detail).isShown());
	}

	@Test
	public void listFiltersByGenderTabAndBySearchTypedOnTheCustomKeyboard() {
		AppRun.savePatient("Anna", "Bell", "F", 70);
		AppRun.savePatient("Arun", "Kumar", "M", 70);
		AppRun.savePatient("Bala", "Das", "M", 70);
		HomeActivity home = AppRun.startHome();
		// Two male patients and one female; the list opens on the male tab, so only the two male
		// rows show.
		assertEquals("Arun Kumar" + AGE + "|Bala Das" + AGE, rows(home));

		home.findViewById(R.id.tab_female).performClick();
		// The tab switch reloads asynchronously, hence the wait instead of a direct check.
		AppRun.waitFor(() -> rows(home).equals("Anna Bell" + AGE));

		home.findViewById(R.id.tab_male).performClick();
		EditText search = (EditText) home.findViewById(R.id.search_edit_text);
		// Touching the search field must show the custom keyboard, which pressKey then types on.
		search.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		assertTrue(home.isCustomKeyboardVisible());
		pressKey(home, 'b');
		assertEquals("b", search.getText().toString());
		AppRun.waitFor(() -> rows(home).equals("Bala Das" + AGE));
		// clearing the search while a newer one still runs brings back the whole tab
		search.setText("x");
		search.setText("");
		AppRun.settle();
		assertEquals("Arun Kumar" + AGE + "|Bala Das" + AGE, rows(home));

		// Touching the first-name field hides the custom keyboard and the doctor block.
		home.findViewById(R.id.tv_home_left_patient_fname).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		assertFalse(home.isCustomKeyboardVisible());
		assertFalse(home.findViewById(R.id.rl_home_left_doctor_detail).isShown());
	}

	@Test
	public void sideIndexJumpsToTheTouchedLetter() {
		// Twenty first names, one starting with each letter A to T, so the index letter at band k
		// matches list position k.
		for (char c = 'A'; c <= 'T'; c++) {
			AppRun.savePatient(c + "ndy", "Roe", "M", 70);
		}
		HomeActivity home = AppRun.startHome();
		View index = home.findViewById(R.id.sideIndex);
		int[] at = new int[2];
		index.getLocationInWindow(at);
		// The index is treated as 26 equal bands; a touch 2.5 bands down is the middle of the
		// third, C, so the list must scroll to position 2.
		float letterHeight = index.getHeight() / 26f;
		home.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + letterHeight * 2.5f));
		AppRun.settle();
		assertEquals(2, list(home).getFirstVisiblePosition());
		// sliding down the index follows the finger
		home.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + letterHeight * 7.5f));
		AppRun.settle();
		assertEquals(7, list(home).getFirstVisiblePosition());
	}

	@Test
	public void addPatientShowsTheWrongFieldThenSavesAndOpensThePatient() {
		HomeActivity home = AppRun.startHome();
		// The add image turns the left form into a new-patient form that includes an e-mail field.
		home.findViewById(R.id.iv_home_left_patient_add_image).performClick();
		assertTrue(home.findViewById(R.id.et_home_left_patient_email).isShown());

		type(home, R.id.tv_home_left_patient_fname, "Ravi");
		type(home, R.id.et_home_left_patient_lname, "Shah");
		type(home, R.id.et_home_left_patient_weight, "600");
		// The add button stays hidden until a birth date is picked.
		assertFalse(home.findViewById(R.id.ll_home_left_add_patient_btn).isShown());
		pickBirthDate(home, R.id.rl_home_left_select_birth);
		home.findViewById(R.id.ll_home_left_add_patient_btn).performClick();
		EditText weight = (EditText) home.findViewById(R.id.et_home_left_patient_weight);
		// The weight 600 is rejected with error_weight and no patient row is written.
		assertEquals(home.getString(R.string.error_weight), String.valueOf(weight.getError()));
		assertEquals(0, count("f_name = ?", "Ravi"));

		// With 70 the save goes through and opens the new patient; no gender was chosen, so the
		// detail shows Male.
		weight.setText("70");
		home.findViewById(R.id.ll_home_left_add_patient_btn).performClick();
		AppRun.waitFor(() -> home.findViewById(R.id.home_left_patient_detail_name) != null
				&& "Ravi Shah".equals(text(home, R.id.home_left_patient_detail_name)));
		assertEquals(1, count("f_name = ?", "Ravi"));
		assertEquals("Male, 70 kgs", text(home, R.id.home_left_patient_detail_gender));
		assertNotNull(home.getMedicineListFragment());
	}

	@Test
	public void addFromTheListAndEditTheOpenPatient() {
		HomeActivity home = AppRun.startHome();
		home.findViewById(R.id.iv_add_patient).performClick();
		ShadowActivity.IntentForResult add = Shadows.shadowOf(home).peekNextStartedActivityForResult();
		// Masking keeps the low 16 bits, where the value 15 must sit.
		assertEquals(15, add.requestCode & 0xffff);
		EditProfileActivity form = AppRun.follow(home);
		type(form, R.id.tv_home_left_patient_fname, "Meena");
		type(form, R.id.et_home_left_patient_lname, "Iyer");
		type(form, R.id.et_home_left_patient_weight, "55");
		((RadioButton) form.findViewById(R.id.rb_home_left_patient_female)).setChecked(true);
		// Back on a filled form asks first rather than finishing; the negative button closes the
		// question and the form stays open.
		form.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(form.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pickBirthDate(form, R.id.ll_home_left_select_birth);
		form.findViewById(R.id.ll_edit_patient_update_profile).performClick();
		AppRun.waitFor(form::isFinishing);
		// The form's result is handed back to home by hand through receiveResult.
		Shadows.shadowOf(home).receiveResult(add.intent, Activity.RESULT_OK, Shadows.shadowOf(form).getResultIntent());
		// The new patient is female, so she appears only on the female tab.
		home.findViewById(R.id.tab_female).performClick();
		AppRun.waitFor(() -> rows(home).startsWith("Meena Iyer, "));

		// The patient dialog's add-to-prescription control opens her in the detail view.
		tapFirstRow(home).findViewById(R.id.ll_add_medication_to_curr_pres).performClick();
		AppRun.waitFor(() -> "Meena Iyer".equals(text(home, R.id.home_left_patient_detail_name)));
		home.findViewById(R.id.home_left_patient_detail_edit).performClick();
		ShadowActivity.IntentForResult edit = Shadows.shadowOf(home).peekNextStartedActivityForResult();
		form = AppRun.follow(home);
		EditProfileActivity editForm = form;
		// The edit form loads the saved fields later, so the test waits for the last name before
		// reading the gender.
		AppRun.waitFor(() -> "Iyer".equals(text(editForm, R.id.et_home_left_patient_lname)));
		assertTrue(((RadioButton) form.findViewById(R.id.rb_home_left_patient_female)).isChecked());
		((EditText) form.findViewById(R.id.et_home_left_patient_lname)).setText("Rao");
		form.findViewById(R.id.ll_edit_patient_update_profile).performClick();
		AppRun.waitFor(editForm::isFinishing);
		Shadows.shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, Shadows.shadowOf(form).getResultIntent());
		AppRun.waitFor(() -> "Meena Rao".equals(text(home, R.id.home_left_patient_detail_name)));
		// Exactly one patient row has the new last name.
		assertEquals(1, count("l_name = ?", "Rao"));
	}

	@Test
	public void openAPatientByTapThenByDrop() throws Exception {
		AppRun.savePatient("Arun", "Kumar", "M", 70);
		HomeActivity home = AppRun.startHome();
		View dialog = tapFirstRow(home);
		assertEquals("Arun", text(dialog, R.id.firstName_valPIFD));
		assertEquals("Male", text(dialog, R.id.gender_valPIFD));
		dialog.findViewById(R.id.ll_add_medication_to_curr_pres).performClick();
		AppRun.waitFor(() -> "Arun Kumar".equals(text(home, R.id.home_left_patient_detail_name)));
		assertEquals("Male, 70 kgs", text(home, R.id.home_left_patient_detail_gender));
		// The hide control collapses the gender detail.
		home.findViewById(R.id.home_left_patient_detail_hide).performClick();
		assertFalse(home.findViewById(R.id.ll_gender_detail).isShown());

		// Back closes the open patient and returns to the form and list, so the detail name view
		// leaves the tree.
		home.onBackPressed();
		AppRun.waitFor(() -> home.findViewById(R.id.tv_home_left_patient_fname) != null && rows(home).length() > 0);
		assertNull(home.findViewById(R.id.home_left_patient_detail_name));

		ListView rows = list(home).getWrappedList();
		// The long press starts a drag whose clip label must read 1 for the only saved patient.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0));
		assertEquals("1", ShadowWindowManagerGlobal.getLastDragClipData().getDescription().getLabel());
		// The drop view must accept the drag and open the patient just as a tap does.
		assertTrue(AppRun.drop(home.getDropView()));
		AppRun.waitFor(() -> "Arun Kumar".equals(text(home, R.id.home_left_patient_detail_name)));
	}

	@Test
	public void aRecreatedHomeScreenWithAnOpenPatientShowsTheFormAndTheMedicineList() {
		int patient = AppRun.savePatient("Arun", "Kumar", "M", 70);
		AppRun.startHome();
		// A second HomeActivity is built through a controller so it can be recreated; the one from
		// startHome is not used further.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		controller.get().onPatientDropListener(patient);
		AppRun.waitFor(() -> AppRun.allMedicines(controller.get()) != null);
		controller.recreate();
		HomeActivity home = controller.get();
		// The rebuilt screen must reload the medicine list past 30 rows and show the patient form
		// again.
		AppRun.waitFor(() -> AppRun.allMedicines(home) != null && AppRun.allMedicines(home).getCount() > 30);
		assertTrue(home.findViewById(R.id.tv_home_left_patient_fname).isShown());
	}

	@Test
	public void optionListOpensRecentPrescriptionsDoctorProfileAndHelp() {
		HomeActivity home = AppRun.startHome();
		assertTrue(Shadows.shadowOf(home).clickMenuItem(R.id.option_menu));
		ListView options = (ListView) home.findViewById(R.id.listview_menu_options);
		AppRun.settle();
		// The three options map by position to the targets below.
		assertEquals(3, options.getAdapter().getCount());
		Class<?>[] targets = { RecentPrescriptionsActivity.class, DoctorProfileActivity.class, HelpActivity.class };
		for (int i = 0; i < 3; i++) {
			options.performItemClick(options.getChildAt(i), i, i);
			Intent next = Shadows.shadowOf(home).getNextStartedActivity();
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
			// None of the three carries is_from_splash; only position 0, recent prescriptions,
			// gets isFromPatientSelection true.
			assertFalse(next.hasExtra("is_from_splash"));
			assertEquals(i == 0, next.getBooleanExtra("isFromPatientSelection", false));
		}
	}

	@Test
	public void patientFormLeavesABlankFormAtOnceAndNeedsABirthDate() {
		// Built with no intent extras, which gives a blank new-patient form.
		EditProfileActivity form = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		// Cancel on a blank form finishes at once with RESULT_CANCELED and no question.
		form.findViewById(R.id.ll_edit_patient_cancel).performClick();
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(form).getResultCode());

		form = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		type(form, R.id.tv_home_left_patient_fname, "Meena");
		type(form, R.id.et_home_left_patient_lname, "Iyer");
		type(form, R.id.et_home_left_patient_weight, "55");
		form.findViewById(R.id.ll_edit_patient_update_profile).performClick();
		AppRun.settle();
		// A missing birth date shows a toast rather than a field error, and nothing is written.
		assertEquals(form.getString(R.string.error_birth_date), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(0, count("f_name = ?", "Meena"));
	}

	// ---- helpers

	private static int count(String where, String arg) {
		// Queries the patient provider with the single ? placeholder in where filled by arg,
		// counts the rows and closes the cursor.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(TabletContentProvider.PATIENT_CONTENT_URI, null, where, new String[] { arg }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static StickyListHeadersListView list(Activity home) {
		return (StickyListHeadersListView) home.findViewById(R.id.patient_list_view);
	}

	/** Taps the list's first row and returns the patient dialog it opens, once filled. */
	private static View tapFirstRow(Activity home) {
		ListView rows = list(home).getWrappedList();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AppRun.settle();
		// The dialog is looked up by its tag in the framework FragmentManager; its first-name
		// field fills later, so the helper waits for it.
		DialogFragment info = (DialogFragment) home.getFragmentManager().findFragmentByTag(AppConstants.PATIENT_INFO_DIALOG);
		View dialog = info.getDialog().getWindow().getDecorView();
		AppRun.waitFor(() -> text(dialog, R.id.firstName_valPIFD).length() > 0);
		return dialog;
	}

	/** The patient rows the list shows, joined by '|'. */
	private static String rows(Activity home) {
		ListView rows = list(home).getWrappedList();
		StringBuilder sb = new StringBuilder();
		// Only laid-out children are read, so rows scrolled out of view are left out; children
		// without the details view are skipped.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView row = (TextView) rows.getChildAt(i).findViewById(R.id.patient_details_tv);
			if (row != null) {
				sb.append(sb.length() > 0 ? "|" : "").append(row.getText());
			}
		}
		return sb.toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		// Returns null when the id is not in the tree, which the waitFor conditions check before
		// comparing.
		return view == null ? null : view.getText().toString();
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/** Opens the birth-date picker by its row and sets 15 Jan 1990. */
	private static void pickBirthDate(Activity activity, int row) {
		activity.findViewById(row).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 0 is January; the positive button applies the date.
		picker.updateDate(1990, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** Presses the custom keyboard's key of that letter, down and up. */
	private static void pressKey(Activity home, char letter) {
		KeyboardView keyboard = (KeyboardView) home.findViewById(R.id.keyboardview);
		AppRun.settle();
		for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
			// Matches the key whose first code equals the letter's char value, for example 'b' is
			// 98.
			if (key.codes[0] == letter) {
				// Key coordinates are inside the view's padding, so the padding is added to reach
				// the key's centre.
				float x = key.x + key.width / 2f + keyboard.getPaddingLeft();
				float y = key.y + key.height / 2f + keyboard.getPaddingTop();
				keyboard.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
				keyboard.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
				AppRun.settle();
				return;
			}
		}
		// Fails the test when the keyboard has no key for the letter.
		throw new AssertionError("no key " + letter);
	}
}
