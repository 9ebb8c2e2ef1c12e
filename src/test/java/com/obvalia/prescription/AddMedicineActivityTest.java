/*
 * Drives the add-medicine and edit-medicine screens under Robolectric in a landscape tablet-sized
 * configuration, clicking their buttons and reading back the rows they write through the content
 * provider. Each test starts from AppRun.reset so singletons from the previous test do not leak
 * in, and each click is followed by AppRun.settle so background saves and loads run before the
 * next check.
 */
package com.obvalia.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.obvalia.prescription.database.TabletContentProvider;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AddMedicineActivityTest {

	@Before
	public void setUp() {
		AppRun.reset();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the error text shown on the field, or null when it has none, so a check can compare
	 * it with a string resource.
	 */
	private static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppRun.settle();
	}

	/**
	 * Matches the exact brand name; the cursor is left open for the caller.
	 */
	private static Cursor row(String brand) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(TabletContentProvider.MEDICINE_CONTENT_URI,
				null, "brand_name = ?", new String[] { brand }, null);
	}

	/**
	 * Opens the type picker and taps one type, which adds that type's form.
	 */
	private static AddMedicineActivity pick(int typeButton) {
		AddMedicineActivity a = Robolectric.buildActivity(AddMedicineActivity.class).setup().get();
		click(a, typeButton);
		return a;
	}

	/** Saves a supply or test form: it refuses a missing name, then saves with the name and closes. */
	private static AddMedicineActivity saveNamedItem(int typeButton, int nameField, int nameError, String name) {
		AddMedicineActivity a = pick(typeButton);
		click(a, R.id.ll_save_to_db);
		assertEquals(a.getString(nameError), error(a, nameField));
		type(a, nameField, name);
		click(a, R.id.ll_save_to_db);
		// Saving runs off the main thread, so the test waits until the activity has finished
		// itself.
		AppRun.waitFor(() -> a.isFinishing());
		return a;
	}

	@Test
	public void eachKindRefusesAMissingFieldThenSavesInTheMedicineList() {
		AddMedicineActivity a = pick(R.id.btn_medicine_type_medication);
		click(a, R.id.ll_save_to_db);
		assertEquals(a.getString(R.string.error_brand_name), error(a, R.id.et_brand_name));
		type(a, R.id.et_brand_name, "Zentolin");
		type(a, R.id.et_strength_1, "5;10");
		click(a, R.id.ll_save_to_db);
		// A strength without a unit is refused with an error on the unit field, and nothing is
		// written yet.
		assertEquals(a.getString(R.string.error_strength_unit), error(a, R.id.et_strength_2));
		assertEquals(0, row("Zentolin").getCount());
		type(a, R.id.et_strength_2, "mg;mg");
		click(a, R.id.ll_save_to_db);
		AppRun.waitFor(() -> a.isFinishing());
		assertEquals(a.getString(R.string.add_medicine_success), ShadowToast.getTextOfLatestToast());
		Cursor m = row("Zentolin");
		assertTrue(m.moveToFirst());
		// Two strengths joined by a semicolon are stored as typed in the mg column, with their
		// units in the unit column.
		assertEquals("5;10 mg;mg", m.getString(m.getColumnIndex("mg")) + " " + m.getString(m.getColumnIndex("unit")));
		m.close();

		saveNamedItem(R.id.btn_medicine_type_medical_supply, R.id.et_supply_name, R.string.error_supply_name, "Gauze roll");
		AddMedicineActivity t = saveNamedItem(R.id.btn_medicine_type_test, R.id.et_test_name, R.string.error_test_name, "Blood sugar");
		// A plain save to the database leaves no result intent for the caller.
		assertNull(Shadows.shadowOf(t).getResultIntent());

		String[][] saved = { { "Zentolin", "medicine" }, { "Gauze roll", "medicalsupply" }, { "Blood sugar", "test" } };
		for (String[] want : saved) {
			Cursor c = row(want[0]);
			assertTrue(c.moveToFirst());
			assertEquals(want[1], c.getString(c.getColumnIndex("cat_name")));
			// Each kind is stored under its own cat_name and flagged as added by hand.
			assertEquals(1, c.getInt(c.getColumnIndex("newly_medicne")));
			c.close();
		}
	}

	@Test
	public void addInCurrentPrescriptionSavesAndReturnsCopyToCurrent() throws Exception {
		AddMedicineActivity a = pick(R.id.btn_medicine_type_test);
		type(a, R.id.et_test_name, "Chest X-ray");
		click(a, R.id.ll_add_medication_to_curr_pres);
		AppRun.waitFor(() -> a.isFinishing());

		Cursor c = row("Chest X-ray");
		assertTrue(c.moveToFirst());
		long id = c.getLong(c.getColumnIndex("_id"));
		c.close();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		JSONObject copy = new JSONObject(Shadows.shadowOf(a).getResultIntent().getStringExtra("copy_to_current"));
		// The result maps the new row's id, as a string key, to the same id: the shape
		// HomeActivity.onActivityResult reads.
		assertEquals(id, copy.getLong(id + ""));
	}

	@Test
	public void aRecreatedTypePickerStillOpensAForm() {
		ActivityController<AddMedicineActivity> controller = Robolectric.buildActivity(AddMedicineActivity.class).setup();
		// After recreation the restored picker must still respond to a tap and add the form tagged
		// with its type.
		controller.recreate();
		click(controller.get(), R.id.btn_medicine_type_test);
		assertNotNull(controller.get().getFragmentManager().findFragmentByTag("test"));
	}

	@Test
	public void backFromAFormWithInputAsksFirst() {
		AddMedicineActivity a = pick(R.id.btn_medicine_type_medical_supply);
		type(a, R.id.et_supply_directions, "twice");
		// Back with typed input shows a confirm dialog instead of leaving.
		a.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.alert_medication_add),
				((android.widget.TextView) ask.findViewById(R.id.tv_alert_dialog_title)).getText().toString());
		// Until the user answers, the form stays and the activity keeps running.
		assertNotNull(a.getFragmentManager().findFragmentByTag("medicalsupply"));
		assertFalse(a.isFinishing());
		// Yes hands Back to the platform; Robolectric's Activity.onBackPressed finishes instead of popping the stack.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void editFillsTheFormFromTheRowAndUpdatesIt() {
		ContentValues v = new ContentValues();
		v.put("brand_name", "Calmora");
		v.put("mg", "250");
		v.put("unit", "mg");
		v.put("form", "tablet");
		v.put("cat_name", "medicine");
		v.put("newly_medicne", 1);
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(TabletContentProvider.MEDICINE_CONTENT_URI, v);
		// The row is inserted directly so the edit screen has something to load; its id comes from
		// the returned URI.
		long id = Long.parseLong(uri.getLastPathSegment());

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditMedicineActivity.class)
				.putExtra("medicine_id", id).putExtra("medicine_cat", "medicine");
		EditMedicineActivity a = Robolectric.buildActivity(EditMedicineActivity.class, edit).setup().get();
		// The edit screen fills the form asynchronously, so the test waits for the brand name to
		// appear.
		AppRun.waitFor(() -> ((EditText) a.findViewById(R.id.et_brand_name)).length() > 0);
		assertEquals("Calmora", ((EditText) a.findViewById(R.id.et_brand_name)).getText().toString());
		assertEquals("tablet", ((EditText) a.findViewById(R.id.et_form)).getText().toString());

		click(a, R.id.ll_add_medication_to_curr_pres);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// Declining the add-to-prescription question leaves the screen open for more edits.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(a.isFinishing());

		type(a, R.id.et_form, "syrup");
		click(a, R.id.ll_save_to_db);
		AppRun.waitFor(() -> a.isFinishing());
		assertEquals(a.getString(R.string.mdicine_update_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		Cursor c = row("Calmora");
		assertTrue(c.moveToFirst());
		// The update changes the existing row in place: same _id, new form.
		assertEquals(id, c.getLong(c.getColumnIndex("_id")));
		assertEquals("syrup", c.getString(c.getColumnIndex("form")));
		c.close();
	}
}
