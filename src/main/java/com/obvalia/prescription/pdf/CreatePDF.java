package com.obvalia.prescription.pdf;

import android.content.Context;

/**
 * Reports PDF results through the listener given at construction, which must not be null.
 */
public class CreatePDF {
	private Context context = null;
	
	private PDFGenerateListeners pdfGenerationCallbacks = null;
	
	public CreatePDF(Context context, PDFGenerateListeners pdfGenerationListeners){
		this.context = context;
		this.pdfGenerationCallbacks = pdfGenerationListeners;
	}
	
	public void createPdf(Object obj){
		pdfGenerationCallbacks.onPdfGenerateError();
		pdfGenerationCallbacks.onPdfGenerateSuccess("Path of Pdf");
		
	}
}
