/*
 * Turns a JSON transfer description into a downloadable PDF transfer note. The JSON comes from the
 * "JSONRequest" request attribute or, when that is missing or empty, from the request body.
 * Recipient user, role, group, transfer number and status go into a two-column summary table, and
 * each entry of "items" becomes one row of a four-column table holding an icon with the name, the
 * request number, the priority and the status. The whole PDF is built in memory and written to the
 * response only after the document is closed, so a failure during layout can still be answered
 * with a 500 status.
 */
package Component.rms.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/SaveRmsTranferNote")
public class SaveRmsTranferNote extends HttpServlet {
	
	/**
	 * These fonts are shared by every request: darkgrey (14pt) for labels and item values,
	 * headingColor for the item table headings and dataColor for the summary values, each a
	 * lighter grey than the one before.
	 */
	public static final Font darkgrey = new Font(Font.TIMES_ROMAN, 14, Font.NORMAL, new Color(96,96,96));
	public static final Font headingColor = new Font(Font.TIMES_ROMAN, 12, Font.NORMAL, new Color(147,147,147));
	public static final Font dataColor = new Font(Font.TIMES_ROMAN, 12, Font.NORMAL, new Color(179,179,179));

	 /**
	  * The icon paths are fixed once at class load from the configuration path plus
	  * stamps/AllImages; the files themselves are read when item rows are drawn, once per item.
	  */
	 public static final String RecordImg = EWContext.getIniConfigurationPath() + "stamps" + File.separator + "AllImages" + File.separator + "record.jpg";
	 public static final String FilepartImg = EWContext.getIniConfigurationPath() + "stamps" + File.separator + "AllImages" + File.separator + "filepart.jpg";
	 
	/**
	 * Never reached: service is overridden below without calling the superclass, so every HTTP
	 * method is handled there, and this method and doPost stay empty.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String line = null;
		String userName = "";
		String groupName ="";
		String roleName = "";
		String transferNumber = "";
		String transferStatus = "";
		JSONArray items = new JSONArray();
		ServletOutputStream outputStream = null;
		// The stream is taken before any work, but nothing is written to it until the PDF is
		// complete.
		outputStream = response.getOutputStream();
		StringBuffer inputJsonStringBuffer = null;
		String inputJsonString = null;
		inputJsonString = (String) request.getAttribute("JSONRequest");
			// Body lines are joined with no separator, and a read error is only logged, which
			// leaves the string as it was before the fallback.
			if (inputJsonString == null || "".equals(inputJsonString)) {
				inputJsonStringBuffer = new StringBuffer();
				try {
					BufferedReader reader = request.getReader();
					while ((line = reader.readLine()) != null) {
						inputJsonStringBuffer.append(line);
					}
					inputJsonString = inputJsonStringBuffer.toString();
				} catch (Exception e) {
					EWNGLogger.debug("", e, "");
				} 
			}
			JSONObject inputJson = null;
			try {
			    // A parse failure is logged and answered with a bad-request status.
			    inputJson = new JSONObject(inputJsonString);
			}catch (JSONException e) {
			   EWNGLogger.debug("",e);
			   response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			   return;
			}
			// getString and getJSONArray throw on a missing key, so extraction stops at the first
			// absent one. If "roleName" is missing, userName and groupName are set, but roleName,
			// transferNumber and transferStatus stay "" and items stays empty, which gives a note
			// with blank values and no item rows.
			try {
				userName = inputJson.getString("userName");
				groupName = inputJson.getString("groupName");
				roleName = inputJson.getString("roleName");
				transferNumber = inputJson.getString("transferNumber");
				transferStatus = inputJson.getString("transferStatus");
				items = inputJson.getJSONArray("items");
			} catch (JSONException e) {
				EWNGLogger.debug("",e);
			}
			// These headers make the client save the result as GenerateTranferNote.pdf.
			response.setContentType("application/pdf");
	        response.addHeader("Content-Disposition","attachment; filename=GenerateTranferNote.pdf");
	        
			try {

				 Document document = new Document();
				    // The writer fills a buffer that is sent to the response once complete. open must come before any add.
				    ByteArrayOutputStream pdfBuffer = new ByteArrayOutputStream();
				    PdfWriter.getInstance(document,pdfBuffer);
				    document.open(); 
				    
				    // Five cells fill the two-column table: user and role on the first row, group
				    // and transfer number on the second, and status spanning both columns of the
				    // third so that row is also full.
				    PdfPTable generalInfoTable = new PdfPTable(2);

		            PdfPCell cell = new PdfPCell();
		            Paragraph para = new Paragraph();
		            para.add(new Phrase ("Recipient User : ", darkgrey));
		            para.add("  ");
		            para.add(new Phrase (userName, dataColor));
		            cell.addElement(para);
		            cell.setBorder(Rectangle.NO_BORDER);
		            generalInfoTable.addCell(cell);
		            
		            para = new Paragraph();
		            cell = new PdfPCell();
		            para.add(new Phrase ("Recipient Role : ", darkgrey));
		            para.add("  ");
		            para.add(new Phrase (roleName, dataColor));
		            cell.addElement(para);
		            cell.setBorder(Rectangle.NO_BORDER);
		            generalInfoTable.addCell(cell);
		            
		            para = new Paragraph();
		            cell = new PdfPCell();
		            para.add(new Phrase ("Recipient Group : ", darkgrey));
		            para.add("  ");
		            para.add(new Phrase (groupName, dataColor));
		            cell.addElement(para);
		            cell.setBorder(Rectangle.NO_BORDER);
		            generalInfoTable.addCell(cell);
		            
		            para = new Paragraph();
		            cell = new PdfPCell();
		            para.add(new Phrase ("Transfer Number : ", darkgrey));
		            para.add("  ");
		            para.add(new Phrase (transferNumber, dataColor));
		            cell.addElement(para);
		            cell.setBorder(Rectangle.NO_BORDER);
		            generalInfoTable.addCell(cell);
		            
		            para = new Paragraph();
		            cell = new PdfPCell();
		            para.add(new Phrase ("Transfer Status : ", darkgrey));
		            para.add("  ");
		            para.add(new Phrase (transferStatus, dataColor));
		            cell.addElement(para);
		            cell.setBorder(Rectangle.NO_BORDER);
		            cell.setColspan(2);
		            generalInfoTable.addCell(cell);
		            
		            document.add(generalInfoTable);
		            
		            int i = 0;
		            // Four columns match the four cells added per row: one header row, then one
		            // row per item.
		            PdfPTable itemListTable = new PdfPTable(4); 
		            itemListTable.setSpacingBefore(20f);
		            Paragraph itemName = new Paragraph(new Phrase("Item Name",headingColor));
		            Paragraph reqNo = new Paragraph(new Phrase("Request No",headingColor));
		            Paragraph priority = new Paragraph(new Phrase("Priority",headingColor));
		            Paragraph status = new Paragraph(new Phrase("Status",headingColor));
		            
		            cell = new PdfPCell();
		            cell.setBorder(Rectangle.NO_BORDER);
		            cell.addElement(itemName);
		            headerCellStyle(cell);
		            itemListTable.addCell(cell);
		            
		            cell = new PdfPCell();
		            cell.setBorder(Rectangle.NO_BORDER);
		            cell.addElement(reqNo);
		            headerCellStyle(cell);
		            itemListTable.addCell(cell);
		            
		            cell = new PdfPCell();
		            cell.setBorder(Rectangle.NO_BORDER);
		            cell.addElement(priority);
		            headerCellStyle(cell);
		            itemListTable.addCell(cell);
		            
		            cell = new PdfPCell();
		            cell.setBorder(Rectangle.NO_BORDER);
		            headerCellStyle(cell);
		            cell.addElement(status);
		            itemListTable.addCell(cell);
		            
		            Image img;
		            // An item missing ItemType, ItemName, ItemTransferRequestNo, ItemPriority or
		            // ItemStatus throws JSONException here, which the outer catch turns into a 500
		            // before anything has been written.
		            for(i=0; i<items.length(); i++)
		            {
		            	JSONObject itemObject = items.getJSONObject(i);
		            	String itemType = itemObject.getString("ItemType");
		            	String name = itemObject.getString("ItemName");
		            	
		                // Type "R" (any case) gets the record icon; every other type, including an
		                // empty one, gets the file-part icon.
		                if(itemType.equalsIgnoreCase("R"))
		                {
		                	img = Image.getInstance(RecordImg);
		                	
		                }
		                else
		                {
		                	img = Image.getInstance(FilepartImg);
		                	
		                }
		                // scalePercent(18f) draws the image at 18 percent of its native size, so a
		                // 200 by 100 point image becomes 36 by 18.
		                img.scalePercent(18f);
			            
		                Paragraph pname = new Paragraph("");
		                // Wrapping the image in a Chunk with zero offsets places it inline on the
		                // text line, ahead of the item name.
		                pname.add(new Chunk(img, 0, 0));
		                pname.add("   ");
	            		pname.add(new Phrase(name,darkgrey));
	            		
	            		cell = new PdfPCell();
	    	            cell.setBorder(Rectangle.NO_BORDER);
	    	            // This style must follow setBorder(Rectangle.NO_BORDER). Setting a top border width turns
	    	            // the top side back on, so reversing the order would remove the row
	    	            // divider.
	    	            ListCellStyle(cell);
	    	            cell.addElement(pname);
	    	            itemListTable.addCell(cell);
	    	            
	    	            Paragraph preqNo = new Paragraph(new Phrase(itemObject.getString("ItemTransferRequestNo"),darkgrey));
	    	            
	    	            cell = new PdfPCell();
	    	            cell.setBorder(Rectangle.NO_BORDER);
	    	            ListCellStyle(cell);
	    	            cell.addElement(preqNo);
	    	            itemListTable.addCell(cell);
	    	            
	    	            Paragraph ppriority = new Paragraph(new Phrase(itemObject.getString("ItemPriority"),darkgrey));
	    	            cell = new PdfPCell();
	    	            cell.setBorder(Rectangle.NO_BORDER);
	    	            ListCellStyle(cell);
	    	            cell.addElement(ppriority);
	    	            itemListTable.addCell(cell);
	    	            
	    	            Paragraph pstatus = new Paragraph(new Phrase(itemObject.getString("ItemStatus"),darkgrey));
	    	            cell = new PdfPCell();
	    	            cell.setBorder(Rectangle.NO_BORDER);
	    	            ListCellStyle(cell);
	    	            cell.addElement(pstatus);
	    	            itemListTable.addCell(cell);
	    	            
		            }
		            document.add(itemListTable);

		            // close writes the end of the PDF to the buffer, which is then copied to the
		            // response stream, and the flush pushes it to the client.
		            document.close();
		            outputStream.write(pdfBuffer.toByteArray());
		            
		      ServletOutputStream flushStream = null;
			  flushStream = response.getOutputStream();
			  flushStream.flush();
		      
			} catch (Exception e) {
				EWNGLogger.debug("",e);
				// Once the PDF bytes have started to go out, the response is committed and its
				// status can no longer change, so the error is then only logged.
				if (!response.isCommitted()) {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
			
	}
	/**
	 * Header cells get a 25-point minimum height and a near-white background, with the border
	 * colour set to the same shade.
	 */
	public static void headerCellStyle (PdfPCell cell)
	{
		cell.setMinimumHeight(25f);
		cell.setBackgroundColor(new Color(250,250,250));
		cell.setBorderColor(new Color(250,250,250));
	}
	/**
	 * Item cells are taller, with a 40-point minimum height, and get a 2-point light grey top
	 * border that serves as the divider between rows.
	 */
	public static void ListCellStyle (PdfPCell cell)
	{
		cell.setMinimumHeight(40f);
		cell.setBorderWidthTop(2);
		cell.setBorderColorTop(new Color(242,242,242));
	}
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}

}
