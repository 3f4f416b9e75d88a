// Stand-in for the maker's imaging library (not available here): the stand-in's own helper, shared
// by its classes, that reads and writes image pages with the JDK's ImageIO and PDF pages with PDFBox.
package com.garlevel.niplj;

import com.garlevel.niplj.codec.EncodeParam;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public final class Pages {
	private Pages() {
	}

	public static boolean isPdf(byte[] data) {
		return data.length > 4 && data[0] == '%' && data[1] == 'P' && data[2] == 'D' && data[3] == 'F';
	}

	/** The number of pages of an image (every page of a TIFF) or a PDF. */
	public static int count(byte[] data) throws IOException {
		if (isPdf(data))
			try (PDDocument pdf = PDDocument.load(data)) {
				return pdf.getNumberOfPages();
			}
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			ImageReader reader = reader(in);
			try {
				return reader.getNumImages(true);
			} finally {
				reader.dispose();
			}
		}
	}

	/** Page (from 1) of an image, or of a PDF rendered at dpi. */
	public static BufferedImage page(byte[] data, int page, int dpi) throws IOException {
		if (isPdf(data))
			try (PDDocument pdf = PDDocument.load(data)) {
				if (page < 1 || page > pdf.getNumberOfPages())
					throw new IOException("No page " + page);
				return new PDFRenderer(pdf).renderImageWithDPI(page - 1, dpi);
			}
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			ImageReader reader = reader(in);
			try {
				if (page < 1 || page > reader.getNumImages(true))
					throw new IOException("No page " + page);
				return reader.read(page - 1);
			} finally {
				reader.dispose();
			}
		}
	}

	/** The ImageIO name of the format of the image, "pdf", or null when it is neither. */
	public static String format(byte[] data) throws IOException {
		if (isPdf(data))
			return "pdf";
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			return readers.hasNext() ? readers.next().getFormatName().toLowerCase() : null;
		}
	}

	private static ImageReader reader(ImageInputStream in) throws IOException {
		Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
		if (readers == null || !readers.hasNext())
			throw new IOException("Not an image");
		ImageReader reader = readers.next();
		reader.setInput(in);
		return reader;
	}

	/** Any image as a BufferedImage; an image made from a producer is grabbed pixel by pixel. */
	public static BufferedImage buffered(Image image) throws IOException {
		if (image instanceof BufferedImage)
			return (BufferedImage) image;
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			if (!grabber.grabPixels())
				throw new IOException("Image not complete");
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted", e);
		}
		BufferedImage out = new BufferedImage(grabber.getWidth(), grabber.getHeight(), BufferedImage.TYPE_INT_ARGB);
		out.setRGB(0, 0, grabber.getWidth(), grabber.getHeight(), (int[]) grabber.getPixels(), 0, grabber.getWidth());
		return out;
	}

	/** The image without transparency, as JPEG and most TIFF compressions need. */
	private static BufferedImage opaque(BufferedImage image, String compression) {
		if ("CCITT T.6".equals(compression) && image.getType() == BufferedImage.TYPE_BYTE_BINARY)
			return image;
		if (image.getType() == BufferedImage.TYPE_INT_RGB)
			return image;
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = rgb.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return rgb;
	}

	/** Writes the pages in one file of the param's format (only TIFF holds more than one). */
	public static void write(List<BufferedImage> pages, EncodeParam param, OutputStream out) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName(param.getFormatName()).next();
		try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(stream);
			String compression = param.getCompressionTypeName();
			boolean sequence = pages.size() > 1;
			if (sequence)
				writer.prepareWriteSequence(null);
			for (BufferedImage page : pages) {
				String pageCompression = compression;
				if ("CCITT T.6".equals(compression) && page.getType() != BufferedImage.TYPE_BYTE_BINARY)
					pageCompression = "LZW";
				ImageWriteParam writeParam = writer.getDefaultWriteParam();
				if (pageCompression != null && writeParam.canWriteCompressed()) {
					writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					writeParam.setCompressionType(pageCompression);
				}
				IIOImage image = new IIOImage(opaque(page, pageCompression), null, null);
				if (sequence)
					writer.writeToSequence(image, writeParam);
				else
					writer.write(null, image, writeParam);
			}
			if (sequence)
				writer.endWriteSequence();
		} finally {
			writer.dispose();
		}
	}

	public static byte[] write(List<BufferedImage> pages, EncodeParam param) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(pages, param, out);
		return out.toByteArray();
	}
}
