// Stand-in for the maker's document viewer (not available here): its PDF support check, handed on to PDFBox.
package com.garlevel.opall;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;

public class Viewer {
	/**
	 * 1 when the viewer can show the whole PDF, 0 when it cannot read it. A PDF that PDFBox opens
	 * is taken as fully supported; an encrypted one or one PDFBox cannot read is not.
	 */
	public static int checkPDFSuport(InputStream in) {
		try (PDDocument document = PDDocument.load(in)) {
			return document.isEncrypted() ? 0 : 1;
		} catch (IOException e) {
			return 0;
		}
	}
}
