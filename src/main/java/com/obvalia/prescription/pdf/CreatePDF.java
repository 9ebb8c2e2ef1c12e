/*
 * Turns a PDFObject into text lines and writes them as a hand-built PDF. getLines flattens doctor,
 * patient, prescription and items, using join to merge non-empty parts and add to wrap them;
 * writePdf then lays them out 52 to a page. The document is built in a memory buffer so each
 * cross-reference offset is an exact byte count, and createPdf reports the path or the failure to
 * the listener on the calling thread.
 */
package com.obvalia.prescription.pdf;

import android.content.Context;
import android.text.TextUtils;

import com.obvalia.prescription.dto.Doctor;
import com.obvalia.prescription.dto.MedicalSupply;
import com.obvalia.prescription.dto.Medicine;
import com.obvalia.prescription.dto.Note;
import com.obvalia.prescription.dto.Patient;
import com.obvalia.prescription.dto.PrescriptionDetails;
import com.obvalia.prescription.dto.Test;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.Gender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes a PDFObject as a plain PDF 1.4 file (Helvetica text lines, A4 pages) into the app's own
 * files and reports its path, or the error, through the listener given at construction, which
 * must not be null. It rests on no Android PDF class, so it runs on a device and on the JVM alike.
 */
public class CreatePDF {
	/**
	 * Fifty-two lines at 15-point leading from y 806 leave the last baseline at 806 − 52×15 = 26,
	 * still on the 842-point page.
	 */
	private static final int LINES_PER_PAGE = 52;
	private static final int WRAP_AT = 88;

	private Context context = null;
	
	private PDFGenerateListeners pdfGenerationCallbacks = null;
	
	public CreatePDF(Context context, PDFGenerateListeners pdfGenerationListeners){
		this.context = context;
		this.pdfGenerationCallbacks = pdfGenerationListeners;
	}
	
	/**
	 * The folder that holds the PDFs; FileProvider (res/xml/pdf_paths) serves the files from it.
	 */
	public static File getPdfDir(Context context) {
		return new File(context.getFilesDir(), "pdf");
	}

	public void createPdf(Object obj){
		String path;
		try {
			PDFObject pdfObject = (PDFObject) obj;
			File dir = getPdfDir(context);
			dir.mkdirs();
			File file = new File(dir, "prescription_"
					+ pdfObject.getPrescriptionDetails().getPrescription_id() + ".pdf");
			OutputStream out = new FileOutputStream(file);
			try {
				writePdf(getLines(pdfObject), out);
			} finally {
				out.close();
			}
			path = file.getAbsolutePath();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			pdfGenerationCallbacks.onPdfGenerateError();
			return;
		}
		// Called outside the try, so an exception thrown by the success callback is not reported
		// as a generation error.
		pdfGenerationCallbacks.onPdfGenerateSuccess(path);
	}

	private List<String> getLines(PDFObject pdfObject) {
		List<String> lines = new ArrayList<String>();
		Doctor doctor = pdfObject.getDoctor();
		add(lines, "", "Dr. " + join(" ", doctor.getF_name(), doctor.getM_name(), doctor.getL_name()));
		add(lines, "", join(", ", doctor.getDegree(), doctor.getSpeciality()));
		add(lines, "Reg. No.: ", doctor.getReg_number());
		add(lines, "Contact: ", join(", ", doctor.getContact_number(), doctor.getEmail_id()));
		add(lines, "Clinic: ", doctor.getClinic_address());
		lines.add("");

		Patient patient = pdfObject.getPatient();
		add(lines, "Patient: ", join(" ", patient.getfName(), patient.getlName()));
		// A missing birth date gives null, which join drops; the weight part always has text, so
		// this line is always added.
		add(lines, "", join(", ", Gender.MALE.getGender(patient.getGender()),
				patient.getbDate() == null ? null : "Age " + AppUtil.getYrM(patient.getbDate()).trim(),
				patient.getWeight() + " kgs"));
		PrescriptionDetails details = pdfObject.getPrescriptionDetails();
		add(lines, "", join(", ", "Prescription No. " + details.getPrescription_id(),
				"Date " + details.getPrescription_date()));
		lines.add("");

		// Only medicines, supplies and tests take a number; items Medicine, Note, Test in that
		// order are numbered 1 and 2.
		int n = 0;
		Note note = null;
		for (Object item : pdfObject.getGenericPrescriptions()) {
			if (item instanceof Medicine) {
				Medicine medicine = (Medicine) item;
				add(lines, ++n + ". ", AppUtil.getMedicineNameInRequiredFormat(medicine));
				// An empty unit is trimmed away; only an af_bf of exactly "bf" prints Before food,
				// and any other value, null included, prints After food.
				add(lines, "    Dose: ", join(", ", (AppUtil.getDoseValue(medicine.getDose()) + " "
						+ medicine.getDose_unit()).trim(), medicine.getFrequency(),
						"bf".equals(medicine.getAf_bf()) ? "Before food" : "After food",
						medicine.getDuration_in_days() + " days"));
				if (medicine.getDispense_quantity() != null) {
					add(lines, "    Dispense: ", AppUtil.getIntOrDouble(medicine.getDispense_quantity()
							.doubleValue()) + " " + medicine.getDispense_unit());
				}
				add(lines, "    Directions: ", medicine.getDirections());
			} else if (item instanceof MedicalSupply) {
				MedicalSupply supply = (MedicalSupply) item;
				add(lines, ++n + ". ", supply.getMedical_supply_name());
				if (supply.getDispense_quantity() != null) {
					add(lines, "    Dispense: ", AppUtil.getIntOrDouble(supply.getDispense_quantity())
							+ " " + supply.getDispense_unit());
				}
				add(lines, "    Directions: ", supply.getDirections());
				add(lines, "    Notes: ", supply.getOther_notes());
			} else if (item instanceof Test) {
				Test test = (Test) item;
				add(lines, ++n + ". Test: ", test.getTest_name());
				add(lines, "    Directions: ", test.getDirections());
				add(lines, "    Notes: ", test.getOther_notes());
			} else if (item instanceof Note) {
				// A later Note replaces an earlier one, so only the last is printed; other item
				// types are skipped.
				note = (Note) item;
			}
		}
		// The note is made with the pane, before the items, but it closes the prescription.
		if (note != null) {
			lines.add("");
			add(lines, "Note: ", note.getNote());
		}
		return lines;
	}

	/**
	 * Adds label and value, wrapped to the page width, unless the value is empty.
	 */
	private static void add(List<String> lines, String label, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		String rest = label + value.replace('\n', ' ');
		while (rest.length() > WRAP_AT) {
			// Break at the last space at or before index 88, else hard at 88, since a cut at 0
			// would add an empty line and leave rest unchanged; 100 characters with a space at 80
			// give 80, then four spaces plus the remaining 19.
			int cut = rest.lastIndexOf(' ', WRAP_AT);
			if (cut <= 0) {
				cut = WRAP_AT;
			}
			lines.add(rest.substring(0, cut));
			rest = "    " + rest.substring(cut).trim();
		}
		lines.add(rest);
	}

	private static String join(String separator, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				// Null and empty parts are skipped and the separator goes only between kept parts:
				// join(", ", null, "MBBS") gives "MBBS", and all-empty input gives "", which add
				// then drops.
				sb.append(sb.length() > 0 ? separator : "").append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * Objects: 1 catalog, 2 page tree, 3 font, then a page and its content stream for each page.
	 */
	static void writePdf(List<String> lines, OutputStream os) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		// Ceiling division with a floor of one: 53 lines give 2 pages, and an empty list still
		// yields one blank page.
		int pages = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
		StringBuilder kids = new StringBuilder();
		for (int p = 0; p < pages; p++) {
			// Page p is object 4+2p and its content 5+2p, the numbers addObject hands out in call
			// order; p=1 gives 6 and 7.
			kids.append(4 + 2 * p).append(" 0 R ");
		}
		write(out, "%PDF-1.4\n");
		addObject(out, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
		addObject(out, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		addObject(out, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (int p = 0; p < pages; p++) {
			addObject(out, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * p) + " 0 R >>");
			// Helvetica 11 points, 15-point leading, origin 50,806; the ' operator moves down a
			// line before drawing, so the first baseline is at 791.
			StringBuilder text = new StringBuilder("BT /F1 11 Tf 15 TL 50 806 Td\n");
			for (int i = p * LINES_PER_PAGE; i < Math.min(lines.size(), (p + 1) * LINES_PER_PAGE); i++) {
				text.append('(').append(escape(lines.get(i))).append(") '\n");
			}
			text.append("ET");
			// Length counts chars, which equals bytes because escape keeps each character to one
			// Latin-1 byte.
			addObject(out, offsets, "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		int xref = out.size();
		// Entry 0 is the free-list head, so Size is the object count plus one; every entry below
		// is exactly 20 bytes.
		write(out, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) {
			write(out, String.format(Locale.US, "%010d 00000 n \n", offset));
		}
		write(out, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		out.writeTo(os);
	}

	private static void addObject(ByteArrayOutputStream out, List<Integer> offsets, String body) throws IOException {
		// The offset is taken before the header is written, and the object number is the 1-based
		// call count, so calls must follow the numbering the references assume.
		offsets.add(out.size());
		write(out, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("ISO-8859-1"));
	}

	/**
	 * One byte a character: PDF string escapes, and '?' for what Latin-1 cannot hold.
	 */
	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '(' || c == ')') {
				sb.append('\\');
			}
			// Control characters below 32, tab included, also become '?'; "a(b)" becomes "a\(b\)".
			sb.append(c > 255 || c < 32 ? '?' : c);
		}
		return sb.toString();
	}
}
