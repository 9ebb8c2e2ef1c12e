/*
 * Checks PDFGenerateActivity's output end to end. Prescriptions are saved either directly through
 * save, or by adding items to the home screen's pane and pressing print. The activity is awaited
 * until it finishes, and printed copies the file handed to the viewer so run can pass it to
 * poppler's command-line tools. Text checks walk an expected list with indexOf from the end of the
 * previous match, so they prove order as well as presence. Further tests cover validation errors
 * that stop the print, page overflow and a failed write.
 */
package com.obvalia.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.dto.MedicalSupply;
import com.obvalia.prescription.dto.Medicine;
import com.obvalia.prescription.dto.Note;
import com.obvalia.prescription.dto.Test;
import com.obvalia.prescription.pdf.PDFGenerateActivity;
import com.obvalia.prescription.util.AppUtil;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The PDF of a saved prescription: PDFGenerateActivity on rows saved as PatientDetailFragment's
 * SavePrescriptionTask saves them, read back with pdftotext (poppler-utils).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PrintTest {
	/**
	 * Application context used for content resolver queries, string lookups and the files
	 * directory.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test, so saved rows and files from one test do not reach the next.
		AppRun.reset();
	}

	@org.junit.Test
	public void pdfOfASavedPrescriptionHoldsItsTextsAndOpensForViewing() throws Exception {
		Medicine medicine = new Medicine();
		medicine.setBrand_name("Zolex");
		medicine.setBrand_suffix("Plus");
		medicine.setMg("500");
		medicine.setUnit("mg");
		medicine.setForm("Tablet");
		medicine.setDose(1.5);
		medicine.setDose_unit("tab");
		medicine.setFrequency("TiD (thrice a day)");
		medicine.setAf_bf("bf");
		medicine.setDuration_in_days(5);
		medicine.setDispense_quantity(new BigDecimal("22.5"));
		medicine.setDispense_unit("tab");
		medicine.setDirections("Swallow whole (with water)");
		MedicalSupply supply = new MedicalSupply();
		supply.setMedical_supply_name("Cotton roll");
		supply.setDispense_quantity(2.0);
		supply.setDispense_unit("pack");
		supply.setDirections("Keep dry");
		Test test = new Test();
		test.setTest_name("Blood sugar");
		test.setOther_notes("Fasting");
		Note note = new Note();
		note.setNote("Review after a week");

		// save stores prescription 3 for a patient and start runs the PDF screen on it. printed
		// copies the result, and pdftotext with - as output writes the text to stdout.
		String text = run("pdftotext", printed(start(save(medicine, supply, test, note))), "-");

		// at moves past each match, so a line found only before an earlier expected line fails.
		// The af_bf value bf is expected as Before food, and the 2.0 supply quantity as 2.
		int at = 0;
		for (String expected : new String[] { "Dr. Maya Rao", "MBBS, General medicine", "Reg. No.: REG1234",
				"Contact: 5550100, maya.rao@example.com", "Clinic: 12 Lake Road", "Patient: Ravi Kumar",
				"Male, Age 40y, 70 kgs", "Prescription No. 3, Date "
						+ AppUtil.getCreatedAtInDisplayFormat(AppUtil.getyyyyMMddHHmmssSSS()),
				"1. Zolex Plus - 500 mg (Tablet)", "Dose: 1.5 tab, TiD (thrice a day), Before food, 5 days",
				"Dispense: 22.5 tab", "Directions: Swallow whole (with water)", "2. Cotton roll",
				"Dispense: 2 pack", "Directions: Keep dry", "3. Test: Blood sugar", "Notes: Fasting",
				"Note: Review after a week" }) {
			int found = text.indexOf(expected, at);
			assertTrue(expected + " in order in:\n" + text, found >= 0);
			at = found + expected.length();
		}
	}

	@org.junit.Test
	public void printSavesThePaneEmptiesItAndOpensThePdfOfItsItems() throws Exception {
		// The pane already holds Panadol, Cotton roll and Blood sugar from openPatientWithItems.
		// These fields fill in the rest of them.
		HomeActivity home = openPatientWithItems();
		type(home, R.id.et_duration, "5");
		type(home, R.id.et_directions, "After meals");
		type(home, R.id.dispnese_quantity_et, "2");
		type(home, R.id.other_notes_et, "Fasting");
		type(home, R.id.et_note, "Review after a week");
		home.findViewById(R.id.rg_medicine_time_bf).performClick();

		// Print saves before starting the PDF screen. Once a started activity is seen, the stored
		// rows can be checked.
		home.findViewById(R.id.ll_print_prescription_btn).performClick();
		AppRun.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);

		// One prescription with four detail rows, ordered by prescription_type as 1 to 4, all
		// under parent id 1.
		assertEquals(1, rows(TabletContentProvider.PRESCRIPTION_CONTENT_URI, null));
		assertEquals("1:1 1:2 1:3 1:4 ", rows(TabletContentProvider.PRESCRIPTION_DETAILS_CONTENT_URI, "prescription_type"));
		Cursor panadol = home.getContentResolver().query(TabletContentProvider.MEDICINE_CONTENT_URI, null,
				"brand_name = ?", new String[] { "Panadol" }, null);
		panadol.moveToFirst();
		// Printing marks the prescribed medicine with is_prescribed 1.
		assertEquals(1, panadol.getInt(panadol.getColumnIndex("is_prescribed")));
		panadol.close();
		// After printing, the pane is empty, the shown prescription number moves on to 2, and the
		// first list row is no longer in the dark orange color.
		assertEquals(0, ((android.view.ViewGroup) home.findViewById(R.id.home_left_patient_precription_container))
				.getChildCount());
		assertEquals("2", ((TextView) home.findViewById(R.id.tv_home_left_pres_no)).getText().toString());
		assertFalse(((TextView) AppRun.allMedicines(home).getChildAt(0).findViewById(R.id.tv_medicine_name)).getCurrentTextColor()
				== home.getResources().getColor(R.color.orange_color_dark));

		String text = run("pdftotext", printed(AppRun.<PDFGenerateActivity>follow(home)), "-");
		int at = 0;
		// Dose, unit and frequency were never typed, so the expected Dose line holds what the pane
		// already had for Panadol.
		for (String expected : new String[] { "Dr. Maya Rao", "Patient: Ravi Kumar", "Prescription No. 1",
				"Panadol Extra - 500 mg (tablet)", "Dose: 1 unit, BiD (twice a day), Before food, 5 days", "Directions: After meals", "Cotton roll",
				"Dispense: 2", "Test: Blood sugar", "Notes: Fasting", "Note: Review after a week" }) {
			int found = text.indexOf(expected, at);
			assertTrue(expected + " in order in:\n" + text, found >= 0);
			at = found + expected.length();
		}
	}

	@org.junit.Test
	public void aMedicineOrSupplyWithAMissingValueStopsThePrint() {
		HomeActivity home = openPatientWithItems();
		home.findViewById(R.id.bt_note_close).performClick();
		// A lone dot in the dose field is treated as a missing dose.
		type(home, R.id.et_dose_count, ".");
		assertPrintStopsAt(home, R.id.et_dose_count, R.string.pl_en_dose);

		// Each step fixes the last field and blanks the next one, so each print stops at a
		// different field.
		type(home, R.id.et_dose_count, "1");
		type(home, R.id.et_duration, "");
		assertPrintStopsAt(home, R.id.et_duration, R.string.pl_en_duration);

		type(home, R.id.et_duration, "5");
		type(home, R.id.dispnese_quantity_et, "");
		assertPrintStopsAt(home, R.id.dispnese_quantity_et, R.string.pl_en_dispense_quantity);
		// None of the stopped prints stored a prescription or started an activity.
		assertEquals(0, rows(TabletContentProvider.PRESCRIPTION_CONTENT_URI, null));
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
	}

	/** Taps print and checks that the given field shows the given error. */
	private static void assertPrintStopsAt(HomeActivity home, int field, int error) {
		home.findViewById(R.id.ll_print_prescription_btn).performClick();
		AppRun.settle();
		// String.valueOf turns a missing error into the text null, so the assertion fails with a
		// message rather than a NullPointerException.
		assertEquals(home.getString(error), String.valueOf(((EditText) home.findViewById(field)).getError()));
	}

	/** Opens a new patient on the home screen and adds a medicine, a supply and a test by tapping their rows. */
	private HomeActivity openPatientWithItems() {
		HomeActivity home = AppRun.startHome();
		home.onPatientDropListener(AppRun.savePatient("Ravi", "Kumar", "M", 70));
		AppRun.waitFor(() -> AppRun.allMedicines(home) != null && AppRun.allMedicines(home).getCount() > 0);
		// Cotton roll and Blood sugar are saved as manual items of their categories before the
		// search below looks for them.
		AppRun.saveManualItem("Cotton roll", "medicalsupply");
		AppRun.saveManualItem("Blood sugar", "test");
		for (String name : new String[] { "Panadol", "Cotton roll", "Blood sugar" }) {
			// Each name is typed into the search, and the test waits until exactly one row matches
			// before clicking it as list item 0.
			type(home, R.id.et_medicine_list_search, name);
			AppRun.waitFor(() -> AppRun.allMedicines(home).getCount() == 1);
			ListView list = AppRun.allMedicines(home);
			list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
			AppRun.settle();
		}
		return home;
	}

	private static void type(HomeActivity home, int id, String text) {
		((EditText) home.findViewById(id)).setText(text);
		// The settle lets the text change reach the views that react to it before the next step.
		AppRun.settle();
	}

	/** The number of rows, or by the given column, each row's parent_prescription_id:column. */
	private Object rows(android.net.Uri uri, String column) {
		// With a null column this counts rows. Otherwise it orders by the column and lists
		// parent_prescription_id:value pairs, each followed by a space, such as 1:1 1:2. Column is
		// tested first, so a count never moves the cursor.
		Cursor cursor = app.getContentResolver().query(uri, null, null, null, column);
		StringBuilder sb = new StringBuilder();
		while (column != null && cursor.moveToNext()) {
			sb.append(cursor.getInt(cursor.getColumnIndex("parent_prescription_id"))).append(':')
					.append(cursor.getInt(cursor.getColumnIndex(column))).append(' ');
		}
		Object result = column == null ? (Object) cursor.getCount() : sb.toString();
		cursor.close();
		return result;
	}

	@org.junit.Test
	public void aLongPrescriptionRunsOverPagesThatPdfReadersAccept() throws Exception {
		// Sixty tests are more than one page holds.
		Object[] items = new Object[60];
		for (int i = 0; i < items.length; i++) {
			Test test = new Test();
			test.setTest_name("Test " + i);
			items[i] = test;
		}
		String pdf = printed(start(save(items)));

		// The pattern needs a line with Pages:, spaces, then 2 and a newline, so 1 or 20 pages
		// both fail.
		assertTrue(run("pdfinfo", pdf).matches("(?s).*Pages: +2\n.*"));
		// The last item shows as 60 on page 2, so numbering carries on across the page break.
		assertTrue(run("pdftotext", "-f", "2", pdf, "-").contains("60. Test: Test 59"));
	}

	@org.junit.Test
	public void aWriteFailureReportsOnlyTheError() throws Exception {
		// A plain file named pdf now sits in the files directory. createNewFile returning true
		// confirms it was made here.
		assertTrue(new File(app.getFilesDir(), "pdf").createNewFile());

		PDFGenerateActivity activity = start(save(new Note()));

		// The failure shows only the contact-developer toast, and no viewer is started.
		assertEquals(app.getString(R.string.toast_contact_developer), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}

	/** Saves doctor, patient and prescription 3 with the items as detail rows, in that order. */
	private long save(Object... items) {
		AppRun.saveDoctorProfile();
		Calendar birth = Calendar.getInstance();
		// A birth date 40 years and 3 days back keeps the age at 40 whatever today's date is. The
		// PDF is therefore expected to read Age 40y.
		birth.add(Calendar.YEAR, -40);
		birth.add(Calendar.DAY_OF_MONTH, -3);
		ContentValues patient = new ContentValues();
		patient.put("f_name", "Ravi");
		patient.put("l_name", "Kumar");
		patient.put("gender", "M");
		patient.put("weight", 70);
		patient.put("b_date", new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(birth.getTime()));
		long patientId = Long.parseLong(app.getContentResolver()
				.insert(TabletContentProvider.PATIENT_CONTENT_URI, patient).getLastPathSegment());

		AppRun.savePrescription(patientId, 3, "2026-12-17 10:00:00.000", items);
		return patientId;
	}

	private PDFGenerateActivity start(long patientId) {
		// The patient id goes as a string extra, and the prescription extra is the fixed string 3.
		Intent intent = new Intent(app, PDFGenerateActivity.class).putExtra("pdf_patient_id", "" + patientId)
				.putExtra("pdf_prescription_id", "3");
		final PDFGenerateActivity activity = Robolectric.buildActivity(PDFGenerateActivity.class, intent).setup()
				.get();
		// The test waits for the activity to finish, so its started intent or toast is already
		// there when start returns.
		AppRun.waitFor(() -> activity.isFinishing());
		return activity;
	}

	/** Starts the PDF screen and copies the file that its view intent hands to the viewer. */
	private String printed(PDFGenerateActivity activity) throws Exception {
		// The wait is repeated here because follow returns the activity without waiting for it.
		AppRun.waitFor(() -> activity.isFinishing());
		Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The view intent must grant read access, since the viewer opens the file through its
		// content URI.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The poppler tools need a file path, so the content URI's stream is copied into a temp
		// file.
		File pdf = File.createTempFile("print", ".pdf");
		pdf.deleteOnExit();
		try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
			Files.copy(in, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return pdf.getPath();
	}

	/** Runs a poppler tool; any complaint of it on stderr (a broken xref, say) fails. */
	private static String run(String... command) throws Exception {
		File err = File.createTempFile("poppler", ".err");
		err.deleteOnExit();
		Process process = new ProcessBuilder(command).redirectError(err).start();
		// Stdout is read in full before waitFor, so a large output cannot stall the tool on a full
		// pipe. ISO-8859-1 maps every byte to one char, so nothing is lost.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		assertEquals(0, process.waitFor());
		// An empty stderr file is required, so even a warning with exit code 0 fails the test.
		assertEquals("", new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8));
		return out;
	}
}
