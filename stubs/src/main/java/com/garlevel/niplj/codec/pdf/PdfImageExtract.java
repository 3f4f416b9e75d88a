// Stand-in for the maker's imaging library (not available here): pages of PDF files as images,
// handed on to PDFBox (rendering) and ImageIO (encoding).
package com.garlevel.niplj.codec.pdf;

import com.garlevel.niplj.Pages;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.text.PDFTextStripper;

public class PdfImageExtract {
	/**
	 * 1 when the PDF is made of scanned pages (each page holds an image and no text), so that its
	 * pages can be taken out as images; 0 for any other PDF.
	 */
	public static int checkPDFSupport(RandomInputStream stream) throws IOException {
		try (PDDocument pdf = PDDocument.load(stream.getByteSource())) {
			if (!new PDFTextStripper().getText(pdf).trim().isEmpty())
				return 0;
			for (PDPage page : pdf.getPages()) {
				PDResources resources = page.getResources();
				boolean image = false;
				if (resources != null)
					for (COSName name : resources.getXObjectNames())
						image |= resources.isImageXObject(name);
				if (!image)
					return 0;
			}
			return 1;
		}
	}

	public static int getNumberOfPages(RandomInputStream stream) throws IOException {
		try (PDDocument pdf = PDDocument.load(stream.getByteSource())) {
			return pdf.getNumberOfPages();
		}
	}

	/** Page (from 1) of the PDF held in length bytes from offset, as a one-page TIFF. */
	public static byte[] RetrieveISPagePDF(RandomInputStream stream, int offset, int length, int page)
			throws IOException, NGIMException {
		byte[] pdf = Arrays.copyOfRange(stream.getByteSource(), offset, offset + length);
		if (page < 1 || page > Pages.count(pdf))
			throw new NGIMException(-6009);
		return Pages.write(Collections.singletonList(Pages.page(pdf, page, 96)), new Tif6EncodeParam());
	}

	/** As above, for the PDF file at path, written to out. */
	public static void RetrieveISPagePDF(String path, int offset, long length, int page, OutputStream out)
			throws IOException, NGIMException {
		out.write(RetrieveISPagePDF(new RandomInputStream(Files.readAllBytes(Paths.get(path))), offset, (int) length, page));
	}

	/** Page (from 1) of the PDF rendered at dpi, written to out as PNG; the password is not needed. */
	public static void RetrieveISPageVectorPDF(byte[] data, String password, int page, int dpi, OutputStream out)
			throws IOException {
		javax.imageio.ImageIO.write(Pages.page(data, page, dpi), "png", out);
	}
}
