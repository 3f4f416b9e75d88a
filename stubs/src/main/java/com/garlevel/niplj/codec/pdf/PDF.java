// Stand-in for the maker's imaging library (not available here): a PDF opened to change its pages
// or to read its digital signatures, handed on to PDFBox (and to Bouncy Castle for the signatures'
// CMS data).
package com.garlevel.niplj.codec.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

public class PDF {
	/** A turn of a page, clockwise. */
	public enum PageRotation {
		ROTATE_90(90), ROTATE_180(180), ROTATE_270(270);

		final int degrees;

		PageRotation(int degrees) {
			this.degrees = degrees;
		}
	}

	private final PDDocument document;
	private final byte[] bytes;
	/** Where close() writes the changed PDF; null in read mode. */
	private final ByteArrayOutputStream target;

	private PDF(byte[] bytes, String password, ByteArrayOutputStream target) throws IOException {
		this.bytes = bytes;
		this.document = PDDocument.load(bytes, password == null ? "" : password);
		this.target = target;
	}

	/** The PDF held in pdf, to change; close() writes it back into pdf. */
	public static PDF getPDFInEditMode(ByteArrayOutputStream pdf, String password) throws IOException {
		return new PDF(pdf.toByteArray(), password, pdf);
	}

	public static PDF getPDFInReadMode(byte[] pdf, String password) throws IOException {
		return new PDF(pdf, password, null);
	}

	/** Turns page (from 1) clockwise by rotation, on top of its own rotation. */
	public void rotatePage(int page, PageRotation rotation) throws IOException {
		if (page < 1 || page > document.getNumberOfPages())
			throw new IOException("No page " + page);
		PDPage p = document.getPage(page - 1);
		p.setRotation((p.getRotation() + rotation.degrees) % 360);
	}

	/** The signatures of the PDF in the order they were made; verify checks each one's integrity too. */
	public List<DigitalSignatureDetails> getDigitalSignatureDetails(boolean verify) throws IOException {
		List<DigitalSignatureDetails> list = new ArrayList<>();
		PDAcroForm form = document.getDocumentCatalog().getAcroForm();
		if (form == null)
			return list;
		int total = DigitalSignatureDetails.revisions(bytes, bytes.length);
		for (PDField field : form.getFieldTree())
			if (field instanceof PDSignatureField) {
				PDSignature signature = ((PDSignatureField) field).getSignature();
				if (signature != null)
					list.add(new DigitalSignatureDetails(document, (PDSignatureField) field, signature, bytes, total, verify));
			}
		list.sort((a, b) -> Integer.compare(a.getRevision(), b.getRevision()));
		return list;
	}

	/** Writes the changed PDF (in edit mode) and releases it. */
	public void close() throws IOException {
		try {
			if (target != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				document.save(out);
				target.reset();
				out.writeTo(target);
			}
		} finally {
			document.close();
		}
	}
}
