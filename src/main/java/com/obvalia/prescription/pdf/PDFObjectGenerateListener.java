/*
 * Callback told either the built PDFObject or that building it failed.
 */
package com.obvalia.prescription.pdf;

public interface PDFObjectGenerateListener {
	
	void onObjectGenerated(PDFObject pdfObject);
	
	void errorGeneratingPdfObject();
}
