/*
 * Turns a saved prescription into a PDF and hands it to a viewer: the patient and prescription ids
 * arrive as string extras, GeneratePdfDataObject builds the PDFObject on a background thread, and
 * CreatePDF writes the file and reports back through this activity's listener methods. The
 * activity sets no layout and finishes after starting the viewer or showing an error toast.
 */
package com.obvalia.prescription.pdf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.obvalia.prescription.R;
import com.obvalia.prescription.util.AppUtil;

import java.io.File;

/**
 * Builds the PDFObject of a saved prescription off the main thread, writes its PDF and opens it.
 */
public class PDFGenerateActivity extends Activity implements PDFObjectGenerateListener, PDFGenerateListeners
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final String patientId = getIntent().getStringExtra("pdf_patient_id");
		final String prescriptionId = getIntent().getStringExtra("pdf_prescription_id");
		new AsyncTask<Void, Void, PDFObject>() {

			@Override
			protected PDFObject doInBackground(Void... params)
			{
				try
				{
					return new GeneratePdfDataObject(PDFGenerateActivity.this, patientId, prescriptionId)
							.generatePdfDataObject();
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(PDFObject pdfObject)
			{
				if (pdfObject == null)
				{
					errorGeneratingPdfObject();
				}
				else
				{
					onObjectGenerated(pdfObject);
				}
			}
		}.execute();
	}

	@Override
	public void onObjectGenerated(PDFObject pdfObject)
	{
		new CreatePDF(this, this).createPdf(pdfObject);
	}

	@Override
	public void errorGeneratingPdfObject()
	{
		onPdfGenerateError();
	}

	@Override
	public void onPdfGenerateSuccess(String pdf_file_path)
	{
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		// The authority must match a FileProvider declared for the app, and the file must lie in
		// one of its configured paths, or getUriForFile throws.
		viewIntent.setDataAndType(FileProvider.getUriForFile(this, "com.obvalia.prescription.pdf", new File(pdf_file_path)),
				"application/pdf");
		viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(viewIntent);
		finish();
	}

	@Override
	public void onPdfGenerateError()
	{
		AppUtil.showToast(this, getString(R.string.toast_contact_developer));
		finish();
	}
}
