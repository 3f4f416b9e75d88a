// Stand-in for the maker's imaging library (not available here): image to PDF conversion, handed
// on to the JDK's ImageIO (every page of a TIFF, or a PNG, JPEG, GIF, BMP) and to PDFBox.
package com.garlevel.niplj.codec.pdf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class NGIP_PDFImplementation {
	/** A PDF with one page per image page, each page the size of its image. */
	public ByteArrayOutputStream convertImageToPDF(ByteArrayOutputStream image) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(image.toByteArray()));
				PDDocument pdf = new PDDocument()) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				throw new IOException("Not an image");
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				for (int i = 0, count = reader.getNumImages(true); i < count; i++) {
					BufferedImage page = reader.read(i);
					PDPage pdfPage = new PDPage(new PDRectangle(page.getWidth(), page.getHeight()));
					pdf.addPage(pdfPage);
					PDImageXObject picture = LosslessFactory.createFromImage(pdf, page);
					try (PDPageContentStream content = new PDPageContentStream(pdf, pdfPage)) {
						content.drawImage(picture, 0, 0, page.getWidth(), page.getHeight());
					}
				}
			} finally {
				reader.dispose();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pdf.save(out);
			return out;
		}
	}

	/**
	 * Inserts the pages of the PDF file source into the PDF file target, before its page position
	 * (from 1; after the last page when beyond it). The passwords are not needed.
	 */
	public static void insertPage(String target, String targetPassword, String source, String sourcePassword,
			int position) throws IOException {
		java.io.File targetFile = new java.io.File(target);
		try (PDDocument into = PDDocument.load(targetFile); PDDocument from = PDDocument.load(new java.io.File(source))) {
			PDDocument result = new PDDocument();
			try {
				int count = into.getNumberOfPages(), at = Math.max(1, Math.min(position, count + 1));
				for (int i = 0; i < count; i++) {
					if (i == at - 1)
						for (PDPage page : from.getPages())
							result.importPage(page);
					result.importPage(into.getPage(i));
				}
				if (at == count + 1)
					for (PDPage page : from.getPages())
						result.importPage(page);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				result.save(out);
				java.nio.file.Files.write(targetFile.toPath(), out.toByteArray());
			} finally {
				result.close();
			}
		}
	}
}
