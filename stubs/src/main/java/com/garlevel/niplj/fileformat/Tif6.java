// Stand-in for the maker's imaging library (not available here): multi-page TIFF files, handed on
// to the JDK's ImageIO TIFF plug-in.
package com.garlevel.niplj.fileformat;

import com.garlevel.niplj.Pages;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomOutputStream;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class Tif6 {
	/** Appends every page of the image file source after the pages of the TIFF file target. */
	public static void appendTif6IntoTif6(String source, String target) throws NGIMException {
		try {
			List<BufferedImage> pages = pages(new File(target));
			pages.addAll(pages(new File(source)));
			File out = new File(target);
			out.delete();
			ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
			try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
				writer.setOutput(stream);
				writer.prepareWriteSequence(null);
				for (BufferedImage page : pages)
					writer.writeToSequence(new IIOImage(page, null, null), null);
				writer.endWriteSequence();
			} finally {
				writer.dispose();
			}
		} catch (IOException e) {
			throw new NGIMException("Cannot append " + source + " to " + target, e);
		}
	}

	/** The number of pages of the image file at path. */
	public static int getPageCount(String path) throws NGIMException {
		try {
			return pages(new File(path)).size();
		} catch (IOException e) {
			throw new NGIMException("Cannot read " + path, e);
		}
	}

	/** The number of pages of the image in the stream. */
	public static int getPageCount(RandomInputStream stream) throws NGIMException {
		try {
			return Pages.count(stream.getByteSource());
		} catch (IOException e) {
			throw new NGIMException("Cannot read the image", e);
		}
	}

	/** Writes every page of the image files sources, in order, into the new TIFF file target. */
	public static void concatenateTif(String[] sources, String target) throws NGIMException {
		try {
			List<BufferedImage> all = new ArrayList<>();
			for (String source : sources)
				all.addAll(pages(new File(source)));
			try (java.io.OutputStream out = new java.io.FileOutputStream(target)) {
				Pages.write(all, new Tif6EncodeParam(), out);
			}
		} catch (IOException e) {
			throw new NGIMException("Cannot write " + target, e);
		}
	}

	/**
	 * The TIFF compression (tag 259) of page (from 1) of the image in the stream: 1 none, 4 CCITT
	 * group 4, 5 LZW, 7 JPEG...; 1 for an image that is not a TIFF.
	 */
	public static int getCompressionType(RandomInputStream stream, int page) throws NGIMException {
		try (ImageInputStream in = ImageIO.createImageInputStream(stream.toInputStream())) {
			java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				throw new IOException("Not an image");
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				if (!"tif".equalsIgnoreCase(reader.getFormatName()) && !"tiff".equalsIgnoreCase(reader.getFormatName()))
					return BaselineTIFFTagSet.COMPRESSION_NONE;
				javax.imageio.metadata.IIOMetadata metadata = reader.getImageMetadata(page - 1);
				javax.imageio.plugins.tiff.TIFFDirectory directory = javax.imageio.plugins.tiff.TIFFDirectory
						.createFromMetadata(metadata);
				javax.imageio.plugins.tiff.TIFFField field = directory
						.getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION);
				return field == null ? BaselineTIFFTagSet.COMPRESSION_NONE : field.getAsInt(0);
			} finally {
				reader.dispose();
			}
		} catch (IOException | IndexOutOfBoundsException e) {
			throw new NGIMException("Cannot read page " + page, e);
		}
	}

	/**
	 * The JPEG data of page (from 1) when that page of the TIFF is JPEG-compressed, else null (the
	 * page is then read with retrieveTif6Page or NIPLJ.decodeToImage).
	 */
	public static byte[] isTifJpegCompressed(RandomInputStream stream, int page) throws NGIMException {
		int compression = getCompressionType(stream, page);
		if (compression != BaselineTIFFTagSet.COMPRESSION_OLD_JPEG && compression != BaselineTIFFTagSet.COMPRESSION_JPEG)
			return null;
		try {
			return Pages.write(java.util.Collections.singletonList(Pages.page(stream.getByteSource(), page, 96)),
					new com.garlevel.niplj.codec.jpeg.JpegEncodeParam());
		} catch (IOException e) {
			throw new NGIMException("Cannot read page " + page, e);
		}
	}

	/** Writes page (from 1) of the image in the stream to out as a one-page TIFF. */
	public static void retrieveTif6Page(RandomInputStream stream, int page, RandomOutputStream out) throws NGIMException {
		try {
			Pages.write(java.util.Collections.singletonList(Pages.page(stream.getByteSource(), page, 96)),
					new Tif6EncodeParam(), out);
			out.flush();
		} catch (IOException e) {
			throw new NGIMException("Cannot read page " + page, e);
		}
	}

	/** Inserts every page of the image file source after page (from 1; 0 before the first) of the TIFF file target. */
	public static void insertTif6IntoTif6(String source, String target, int page) throws NGIMException {
		try {
			List<BufferedImage> pages = pages(new File(target));
			pages.addAll(Math.max(0, Math.min(page, pages.size())), pages(new File(source)));
			rewrite(pages, target);
		} catch (IOException e) {
			throw new NGIMException("Cannot insert " + source + " into " + target, e);
		}
	}

	/** Removes page (from 1) of the TIFF file at path. */
	public static void deletePageTif6(String path, int page) throws NGIMException {
		try {
			List<BufferedImage> pages = pages(new File(path));
			if (page < 1 || page > pages.size() || pages.size() == 1)
				throw new NGIMException(-6009);
			pages.remove(page - 1);
			rewrite(pages, path);
		} catch (IOException e) {
			throw new NGIMException("Cannot delete page " + page + " of " + path, e);
		}
	}

	/** Writes the JPEG image as a one-page JPEG-compressed (7) TIFF to out. */
	public static void saveIntoJpeg7CompressedTif(byte[] jpeg, RandomOutputStream out) throws NGIMException {
		try {
			Pages.write(java.util.Collections.singletonList(Pages.page(jpeg, 1, 96)), new Tif6EncodeParam(BaselineTIFFTagSet.COMPRESSION_JPEG), out);
			out.flush();
		} catch (IOException e) {
			throw new NGIMException("Cannot write the JPEG image as a TIFF", e);
		}
	}

	private static void rewrite(List<BufferedImage> pages, String path) throws IOException {
		try (java.io.OutputStream out = new java.io.FileOutputStream(path)) {
			Pages.write(pages, new Tif6EncodeParam(), out);
		}
	}

	private static List<BufferedImage> pages(File file) throws IOException {
		List<BufferedImage> pages = new ArrayList<>();
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			if (in == null)
				throw new IOException("Cannot open " + file);
			java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				throw new IOException("Not an image: " + file);
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				int count = reader.getNumImages(true);
				for (int i = 0; i < count; i++)
					pages.add(reader.read(i));
			} finally {
				reader.dispose();
			}
		}
		return pages;
	}
}
