/*
 * Applies fixed visual settings to PDF table cells (PdfPCell) in place, one static method per cell
 * role: header, label and value. Each method changes the cell it is given and returns nothing, so
 * a caller styles a cell after creating it and before adding it to a table.
 */
package com.garlevel.style;

import java.awt.Color;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

public class PDFStyle {

	public static void headerCellStyle(PdfPCell cell) {
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setPaddingTop(0f);
		cell.setPaddingBottom(7f);
		cell.setBackgroundColor(new Color(0, 121, 182));
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setBorderWidthBottom(2f);
	}

	public static void labelCellStyle(PdfPCell cell) {
		cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		cell.setPaddingLeft(3f);
		cell.setPaddingTop(0f);
		cell.setBackgroundColor(Color.LIGHT_GRAY);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setBorderWidthBottom(1f);
		cell.setBorderColorBottom(Color.GRAY);
		// Label and value cells share this 18-point minimum height, so a label and its value in
		// one row line up in height.
		cell.setMinimumHeight(18f);
	}

	public static void valueCellStyle(PdfPCell cell) {
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		cell.setPaddingTop(0f);
		cell.setPaddingBottom(5f);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setBorderWidthBottom(0.5f);
		cell.setMinimumHeight(18f);
	}
}
