/*
 * Tests the medicine side of the home screen once a patient is open: the tabbed medicine lists and
 * their search, and adding items to the prescription pane by tap, drop or info dialog. It also
 * covers an added item's dose, unit and frequency controls, deleting manual items, the frequent
 * tab, and items added through the add-medicine screen. openPatient starts home, saves a patient,
 * opens it as a drop would and waits for the all-medicines list; every test calls it first.
 * Helpers find rows by name prefix from the top of a list, press them, read the pane's titles and
 * read a medicine's stored frequency.
 */
package com.obvalia.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.Activity;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MedicineListTest {

	/**
	 * Both fields are set by openPatient and stay unset until it runs.
	 */
	private HomeActivity home;
	private int patient;

	@Before
	public void setUp() {
		AppRun.reset();
	}

	/** Starts the app with a saved profile and opens a patient as a drop of its row does. */
	private void openPatient() {
		home = AppRun.startHome();
		patient = AppRun.savePatient("Ravi", "Kumar", "M", 70);
		home.onPatientDropListener(patient);
		// The list loads asynchronously, so the test waits until it has at least one row.
		AppRun.waitFor(() -> AppRun.allMedicines(home) != null && AppRun.allMedicines(home).getCount() > 0);
	}

	private ListView list(int id) {
		return (ListView) home.findViewById(id);
	}

	private ViewPager pager() {
		return (ViewPager) home.findViewById(R.id.vp_medicine_list_pager);
	}

	private LinearLayout pane() {
		return (LinearLayout) home.findViewById(R.id.home_left_patient_precription_container);
	}

	private TextView name(View row) {
		return (TextView) row.findViewById(R.id.tv_medicine_name);
	}

	private View row(ListView list, String name) {
		// Scrolls to the top and then searches only the laid-out children, so a row far down the
		// list is not found; a prefix match lets a short name find the full row text.
		list.setSelection(0);
		AppRun.settle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (name(child).getText().toString().startsWith(name)) {
				return child;
			}
		}
		throw new AssertionError("no row " + name + " in " + AppRun.texts(list));
	}

	private boolean ticked(ListView list, String name) {
		// An item already in the prescription shows its name in orange_color_dark; any other
		// colour counts as not ticked.
		return name(row(list, name)).getCurrentTextColor() == home.getResources().getColor(R.color.orange_color_dark);
	}

	private void tap(ListView list, String name) {
		View row = row(list, name);
		// The position is taken from the view, so the click carries the row's real position and
		// id.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		AppRun.settle();
	}

	private void longPress(ListView list, String name) {
		View row = row(list, name);
		int pos = list.getPositionForView(row);
		// Calls the long-click listener directly, which opens the dialog tagged 'medicine' and, as
		// the drops below show, starts a drag.
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
		AppRun.settle();
	}

	private DialogFragment dialog() {
		// Null once the dialog is closed, which tests use as the sign it was dismissed.
		return (DialogFragment) home.getFragmentManager().findFragmentByTag("medicine");
	}

	private String title(int index) {
		// The pane holds one child more than the items added, and index 0 is the newest item, as
		// the adds below show.
		return ((TextView) pane().getChildAt(index).findViewById(R.id.tv_title)).getText().toString();
	}

	private long insertManual(String brand, String cat) {
		// Captures the row count first, then resets all loaders and waits for the count to grow,
		// so the new item is in the list before the id is returned.
		final int rows = AppRun.allMedicines(home).getCount();
		long id = AppRun.saveManualItem(brand, cat);
		AppUtil.resetAllLoaders(home);
		AppRun.waitFor(() -> AppRun.allMedicines(home).getCount() > rows);
		return id;
	}

	private int frequency(String brand) {
		// Reads the frequency column of the first row with that brand name; the brand must exist,
		// since the result of moveToFirst is not checked.
		Cursor c = home.getContentResolver().query(TabletContentProvider.MEDICINE_CONTENT_URI, null, "brand_name = ?",
				new String[] { brand }, null);
		c.moveToFirst();
		int f = c.getInt(c.getColumnIndex("frequency"));
		c.close();
		return f;
	}

	@Test
	public void tabsShowAllFirstAndTheSearchFiltersAndHighlights() {
		openPatient();
		// The pager opens on page 2, and that page's rows come out with section letters such as A
		// between them.
		assertEquals(2, pager().getCurrentItem());
		assertTrue(AppRun.texts(AppRun.allMedicines(home)).startsWith("Allegra - 120;180 (tablet)\nA\nAmaryl - 1;2 (tablet)\n"));

		pager().setCurrentItem(1);
		EditText search = (EditText) home.findViewById(R.id.et_medicine_list_search);
		search.setText("pana");
		AppRun.waitFor(() -> AppRun.allMedicines(home).getCount() == 1);
		// Searching from page 1 moves the pager back to page 2.
		assertEquals(2, pager().getCurrentItem());
		TextView panadol = name(row(AppRun.allMedicines(home), "Panadol Extra - 500 (tablet)"));
		// The first four characters, which match the search, carry a span.
		assertTrue(((Spanned) panadol.getText()).getSpans(0, 4, Object.class).length > 0);
		search.setText("ome");
		AppRun.waitFor(() -> AppRun.allMedicines(home).getCount() == 2);
		// The regex drops the single-letter section lines so only item rows are compared.
		assertEquals("Nexium - 20;40 (capsule)\nPrilosec - 20;40 (capsule)\n", AppRun.texts(AppRun.allMedicines(home)).replaceAll("(?m)^[A-Z]\n", ""));

		// Going to page 0 clears the search and restores the full list, and the pager stays on
		// page 0.
		pager().setCurrentItem(0);
		AppRun.waitFor(() -> AppRun.allMedicines(home).getCount() > 30);
		assertEquals("", search.getText().toString());
		assertEquals(0, pager().getCurrentItem());
	}

	@Test
	public void aTapADropAndTheDialogAddEachItemOnce() {
		openPatient();
		View hint = home.findViewById(R.id.drop_med_here_view);
		tap(AppRun.allMedicines(home), "Amoxil");
		// One added item gives two pane children; the drop hint hides and the print button becomes
		// selected.
		assertEquals(2, pane().getChildCount());
		assertTrue(title(0), title(0).startsWith("Amoxil  - 250mg 500mg"));
		assertEquals(View.GONE, hint.getVisibility());
		assertTrue(home.findViewById(R.id.ll_print_prescription_btn).isSelected());
		assertTrue(ticked(AppRun.allMedicines(home), "Amoxil"));
		// Adding raises the item's stored frequency to 1, written asynchronously.
		AppRun.waitFor(() -> frequency("Amoxil") == 1);

		tap(AppRun.allMedicines(home), "Amoxil");
		// Adding the same item again only shows a toast and leaves the pane unchanged.
		assertEquals(home.getString(R.string.allready_added_medicine), ShadowToast.getTextOfLatestToast());
		assertEquals(2, pane().getChildCount());

		longPress(AppRun.allMedicines(home), "Amaryl");
		// The drag started by the long press outlives the dismissed dialog; a drop on the list
		// itself is refused, while the drop view accepts it.
		dialog().dismiss();
		assertFalse(AppRun.drop(home.findViewById(R.id.lv_all_medicine)));
		assertEquals(2, pane().getChildCount());
		assertTrue(AppRun.drop(home.getDropView()));
		assertTrue(title(0), title(0).startsWith("Amaryl"));
		assertTrue(ticked(AppRun.allMedicines(home), "Amaryl"));

		longPress(AppRun.allMedicines(home), "Allegra");
		TextView brand = (TextView) dialog().getDialog().findViewById(R.id.tv_dialog_info_medicine_brand_name);
		AppRun.waitFor(() -> brand.getText().length() > 0);
		assertEquals("Allegra", brand.getText().toString());
		// The dialog's add control adds the item and closes the dialog, so its tag is no longer
		// found.
		dialog().getDialog().findViewById(R.id.ll_add_in_curr_pres).performClick();
		AppRun.settle();
		assertNull(dialog());
		assertTrue(title(0), title(0).startsWith("Allegra"));
		// Three items now give four pane children.
		assertEquals(4, pane().getChildCount());
		assertTrue(ticked(AppRun.allMedicines(home), "Allegra"));

		longPress(AppRun.allMedicines(home), "Allegra");
		dialog().getDialog().findViewById(R.id.ll_add_in_curr_pres).performClick();
		AppRun.settle();
		assertEquals(home.getString(R.string.allready_added_medicine), ShadowToast.getTextOfLatestToast());
		assertEquals(4, pane().getChildCount());
	}

	@Test
	public void aMedicineFormatTakesItsDoseAndMenusAndCanBeRemoved() {
		openPatient();
		tap(AppRun.allMedicines(home), "Amoxil");
		View format = pane().getChildAt(0);
		EditText dose = (EditText) format.findViewById(R.id.et_dose_count);
		String before = dose.getText().toString();
		format.findViewById(R.id.bt_plus).performClick();
		format.findViewById(R.id.bt_plus).performClick();
		format.findViewById(R.id.bt_minus).performClick();
		// Two plus taps and one minus should leave the dose one step above its start; only the
		// change is checked.
		assertFalse(before.equals(dose.getText().toString()));

		format.findViewById(R.id.bt_unit).performClick();
		PopupMenu units = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the second entry, which sets the unit to
		// mg.
		Shadows.shadowOf(units).getOnMenuItemClickListener().onMenuItemClick(units.getMenu().getItem(1));
		assertEquals("mg", ((TextView) format.findViewById(R.id.et_dose_unit)).getText().toString());

		dose.setText("1");
		format.findViewById(R.id.bt_freq).performClick();
		PopupMenu freq = ShadowPopupMenu.getLatestPopupMenu();
		Shadows.shadowOf(freq).getOnMenuItemClickListener().onMenuItemClick(freq.getMenu().getItem(2));
		assertEquals(freq.getMenu().getItem(2).getTitle().toString(), ((TextView) format.findViewById(R.id.et_freq)).getText().toString());
		((EditText) format.findViewById(R.id.et_duration)).setText("5");
		// Dose 1, the third frequency entry and 5 days give 10, so that entry counts two doses a
		// day: 1 × 2 × 5 = 10.
		assertEquals("10", ((EditText) format.findViewById(R.id.et_dispense_quantity)).getText().toString());
		dose.setText(".");
		// A lone '.' is read as zero rather than failing, so the quantity is 0.
		assertEquals("0", ((EditText) format.findViewById(R.id.et_dispense_quantity)).getText().toString());
		dose.setText("0.3");
		((EditText) format.findViewById(R.id.et_duration)).setText("3");
		// 0.3 × 2 × 3 = 1.8, so fractional doses are kept in the quantity.
		assertEquals("1.8", ((EditText) format.findViewById(R.id.et_dispense_quantity)).getText().toString());

		format.findViewById(R.id.bt_medicine_close).performClick();
		AppRun.settle();
		// Closing the item unticks it in the list and brings back the drop hint.
		assertFalse(ticked(AppRun.allMedicines(home), "Amoxil"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.drop_med_here_view).getVisibility());

		tap(AppRun.allMedicines(home), "Amoxil");
		tap(AppRun.allMedicines(home), "Amaryl");
		pane().findViewById(R.id.bt_note_close).performClick();
		pane().getChildAt(0).findViewById(R.id.bt_medicine_close).performClick();
		// Two items plus the child holding bt_note_close make three; removing that child and the
		// newest item leaves one.
		assertEquals(1, pane().getChildCount());
	}

	@Test
	public void theDialogDeletesAManualItemButNotOneInThePrescription() {
		openPatient();
		// Names starting with Aa sort above the seeded medicines, so these rows come first.
		insertManual("Aaa gauze", "medicalsupply");
		insertManual("Aab swab", "medicalsupply");

		longPress(AppRun.allMedicines(home), "Aaa gauze");
		View box = dialog().getDialog().findViewById(R.id.rl_dialog_supply_or);
		dialog().getDialog().findViewById(R.id.iv_dialog_info_delete_supply).performClick();
		// The delete icon reveals the confirmation box, and ll_dialog_delete confirms it.
		assertEquals(View.VISIBLE, box.getVisibility());
		dialog().getDialog().findViewById(R.id.ll_dialog_delete).performClick();
		AppRun.waitFor(() -> dialog() == null);
		assertEquals(home.getString(R.string.supply_delete_success), ShadowToast.getTextOfLatestToast());
		// 37 rows is the count with one of the two manual items left.
		AppRun.waitFor(() -> AppRun.allMedicines(home).getCount() == 37);
		assertTrue(AppRun.texts(AppRun.allMedicines(home)).startsWith("Aab swab"));

		tap(AppRun.allMedicines(home), "Aab swab");
		longPress(AppRun.allMedicines(home), "Aab swab");
		dialog().getDialog().findViewById(R.id.iv_dialog_info_delete_supply).performClick();
		assertEquals(home.getString(R.string.remove_from_current_prescription_to_delete), ShadowToast.getTextOfLatestToast());
		// An item that is in the prescription cannot be deleted: the icon shows a toast and the
		// confirmation box stays hidden.
		assertEquals(View.GONE, dialog().getDialog().findViewById(R.id.rl_dialog_supply_or).getVisibility());
	}

	@Test
	public void theFrequentTabListsWhatWasUsedTwiceOrMore() {
		openPatient();
		tap(AppRun.allMedicines(home), "Amoxil");
		pane().getChildAt(0).findViewById(R.id.bt_medicine_close).performClick();
		tap(AppRun.allMedicines(home), "Amoxil");
		tap(AppRun.allMedicines(home), "Amaryl");
		// The item is added twice with a removal between, so frequency counts adds, not what stays
		// in the pane.
		AppRun.waitFor(() -> frequency("Amoxil") == 2 && frequency("Amaryl") == 1);
		AppUtil.resetAllLoaders(home);
		// After the loader reset only the item used twice appears on the frequent tab.
		AppRun.waitFor(() -> list(R.id.lv_frequent_medicine).getCount() == 1);
		pager().setCurrentItem(1);
		assertNotNull(row(list(R.id.lv_frequent_medicine), "Amoxil"));
		// The recent tab lists both items that were used.
		assertEquals(2, list(R.id.lv_recent_medicine).getCount());

		home.onPatientDropListener(patient);
		AppRun.waitFor(() -> list(R.id.lv_frequent_medicine) != null && list(R.id.lv_frequent_medicine).getCount() == 1);
		// Reopening the patient keeps the pager on page 1, the last page chosen.
		assertEquals(1, pager().getCurrentItem());
	}

	@Test
	public void anItemAddedThroughThePlusGoesIntoTheOpenPrescription() {
		openPatient();
		home.findViewById(R.id.iv_add_medicine).performClick();
		ShadowActivity.IntentForResult started = Shadows.shadowOf(home).getNextStartedActivityForResult();
		// Home must start the add screen for a result with request code 14.
		assertEquals(14, started.requestCode);
		AddMedicineActivity add = Robolectric.buildActivity(AddMedicineActivity.class, started.intent).setup().get();
		add.findViewById(R.id.btn_medicine_type_test).performClick();
		AppRun.settle();
		((EditText) add.findViewById(R.id.et_test_name)).setText("Aaa culture");
		add.findViewById(R.id.ll_add_medication_to_curr_pres).performClick();
		AppRun.waitFor(() -> add.isFinishing());

		// The add screen's result is handed back to home by hand.
		Shadows.shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, Shadows.shadowOf(add).getResultIntent());
		// The new test item lands in the pane as the newest entry and raises the all-medicines
		// list to 37 rows.
		AppRun.waitFor(() -> pane().getChildCount() == 2 && AppRun.allMedicines(home).getCount() == 37);
		assertEquals("Aaa culture", title(0));
		assertTrue(ticked(AppRun.allMedicines(home), "Aaa culture"));
	}
}
