// Stand-in for the maker's imaging library (not available here): decoding, encoding, format and
// resizing of images, handed on to the JDK's ImageIO and to PDFBox (see Pages).
package com.garlevel.niplj;

import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStreamSource;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

public class NIPLJ {
	/** File formats getFileFormat answers. */
	public static final int FORMAT_UNKNOWN = 0, FORMAT_TIFF = 1, FORMAT_BMP = 2, FORMAT_JPEG = 3, FORMAT_PNG = 4,
			FORMAT_GIF = 5, FORMAT_PDF = 9;

	/**
	 * The PDF library licence text the imaging library carries; none is held here.
	 */
	public static String getITextDetails() {
		return "";
	}

	/** The page the param names, of an image or a PDF (rendered at 96 dpi). */
	public static Image decodeToImage(RandomInputStreamSource source, DecodeParam param) throws NGIMException {
		return decodeToImage(source.getStream(), param);
	}

	public static Image decodeToImage(RandomInputStream stream, DecodeParam param) throws NGIMException {
		try {
			return Pages.page(stream.getByteSource(), param.getPage(), 96);
		} catch (IOException e) {
			throw new NGIMException("Cannot decode page " + param.getPage(), e);
		}
	}

	public static void encodeFromImage(Image image, String path, EncodeParam param) throws NGIMException {
		try (OutputStream out = new FileOutputStream(path)) {
			Pages.write(Collections.singletonList(Pages.buffered(image)), param, out);
		} catch (IOException e) {
			throw new NGIMException("Cannot encode to " + path, e);
		}
	}

	public static void encodeFromImage(Image image, RandomOutputStreamSource target, EncodeParam param)
			throws NGIMException {
		try {
			Pages.write(Collections.singletonList(Pages.buffered(image)), param, target.getStream());
			target.getStream().flush();
		} catch (IOException e) {
			throw new NGIMException("Cannot encode", e);
		}
	}

	/** 1 TIFF, 2 BMP, 3 JPEG, 4 PNG, 5 GIF, 9 PDF, 0 anything else. */
	public static int getFileFormat(RandomInputStreamSource source) throws IOException {
		return getFileFormat(source.getStream());
	}

	public static int getFileFormat(RandomInputStream stream) throws IOException {
		String format = Pages.format(stream.getByteSource());
		if (format == null)
			return FORMAT_UNKNOWN;
		switch (format) {
		case "tif":
		case "tiff":
			return FORMAT_TIFF;
		case "bmp":
			return FORMAT_BMP;
		case "jpeg":
		case "jpg":
			return FORMAT_JPEG;
		case "gif":
			return FORMAT_GIF;
		case "png":
			return FORMAT_PNG;
		case "pdf":
			return FORMAT_PDF;
		default:
			return FORMAT_UNKNOWN;
		}
	}

	/** The image scaled to fx percent of its height and fy percent of its width. */
	public static NG_BufferedImageOperations ResizeXY(NG_BufferedImageOperations image, float fx, float fy)
			throws NGIMException {
		BufferedImage source = image.getImage();
		int height = Math.max(1, Math.round(source.getHeight() * fx / 100f));
		int width = Math.max(1, Math.round(source.getWidth() * fy / 100f));
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		NG_BufferedImageOperations out = new NG_BufferedImageOperations();
		out.FillInImage(scaled, true);
		return out;
	}

	/** The image turned clockwise by angle degrees (a multiple of 90). */
	public static Image rotate(Image image, int angle) throws NGIMException {
		BufferedImage source;
		try {
			source = Pages.buffered(image);
		} catch (IOException e) {
			throw new NGIMException("Cannot read the image", e);
		}
		int turns = ((angle / 90) % 4 + 4) % 4;
		int width = source.getWidth(), height = source.getHeight();
		int type = source.getType();
		if (type == BufferedImage.TYPE_CUSTOM || type == BufferedImage.TYPE_BYTE_INDEXED)
			type = source.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		BufferedImage turned = new BufferedImage(turns % 2 == 0 ? width : height, turns % 2 == 0 ? height : width, type);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int rgb = source.getRGB(x, y);
				switch (turns) {
				case 1:
					turned.setRGB(height - 1 - y, x, rgb);
					break;
				case 2:
					turned.setRGB(width - 1 - x, height - 1 - y, rgb);
					break;
				case 3:
					turned.setRGB(y, width - 1 - x, rgb);
					break;
				default:
					turned.setRGB(x, y, rgb);
				}
			}
		return turned;
	}
}
