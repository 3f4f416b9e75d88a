// Stand-in for the maker's imaging library (not available here): PDF page counts, handed on to PDFBox.
package com.garlevel.niplj.codec.jbig2;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfUtils {
	/**
	 * The number of pages of the PDF file at path; the second argument (the library's open mode)
	 * is not needed by PDFBox.
	 */
	public static int GetPageCountPDF(String path, int mode) throws IOException {
		try (PDDocument document = PDDocument.load(new File(path))) {
			return document.getNumberOfPages();
		}
	}
}
