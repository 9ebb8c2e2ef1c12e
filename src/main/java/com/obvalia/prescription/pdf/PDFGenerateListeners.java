package com.obvalia.prescription.pdf;

/**
 * Implemented by class that needs to be notified
 * about the result of PDF generation.
 *
 */
public interface PDFGenerateListeners {
	
	/**
	 * called when the PDF has been generated
	 * @param pdf_file_path
	 */
	void onPdfGenerateSuccess(String pdf_file_path);
	
	/**
	 * called when PDF generation fails
	 */
	void onPdfGenerateError();
}
