/*
 * Builds a PDF summary of a process from posted form fields and streams it back as a download.
 * doPost reads the request parameters, sets the character encoding and a "pdf" content-disposition
 * header from the sanitized process name, and then writes the document in order. First comes a
 * two-column header: an icon with the process name, and a grey-framed box of labeled fields. Next
 * is an upload block naming the upload groups, followed by one framed table for each entry of the
 * "steps" JSON array. Labels come from the "odadmingen" resource bundle. The static helpers give
 * tables and cells the same spacing and grey borders. Run direction and column ratios switch to
 * right-to-left when the session locale starts with "ar" or "AR".
 */
package Component.omniProcessWizard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

public class DownloadSummary extends HttpServlet {
	
	/**
	 * Folder icon, built under the configuration path; it is chosen only when processType equals
	 * "Folder", ignoring case.
	 */
	public static final String FolderImg = EWContext.getIniConfigurationPath()
                                 +"stamps"
                                 +File.separator + "AllImages" +File.separator +"Folder.jpg";
	
	/**
	 * Document icon, used for every processType other than "Folder".
	 */
	public static final String DocImg = EWContext.getIniConfigurationPath()
                                 +"stamps"
                                 +File.separator + "AllImages" +File.separator +"Document.jpg";
	/**
	 * Group icon shown before the upload groups and before each step's groups; it is loaded once
	 * per request and scaled to 15 percent.
	 */
	public static final String GroupImg = EWContext.getIniConfigurationPath()
                                 +"stamps"
                                 +File.separator + "AllImages" +File.separator +"UserGroup.jpg";
	
	/**
	 * Blue highlight font for values: the process name, the upload methods, and each action's name
	 * and target path.
	 */
	public static  final Font blueFont = new Font(Font.TIMES_ROMAN, 12,Font.NORMAL,new Color(18,129,221));
	public static  final Font textFont = new Font(Font.TIMES_ROMAN, 12,Font.NORMAL,new Color(96,96,96));
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	}
	@Override
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException
	{
	String processType = "", processName="",lookInFolder="",dataclass="",objectName="",uploadMethods="",uploadGroups="";
	ServletOutputStream fos=null;
    // PdfWriter writes PDF bytes straight into this stream as content is added, so output starts
    // reaching the client before the whole document is built.
    fos =  response.getOutputStream();
	processType = request.getParameter("processType");
	processName = request.getParameter("processName");
	// Only the process name is sanitized; it serves as both the download file name and the heading
	// text beside the icon.
	processName = CustomEncoder.TO_SANITIZE_STRING(processName);
	lookInFolder = request.getParameter("lookinfolder");
	dataclass = request.getParameter("dataclass");
	objectName = request.getParameter("objectName");
	uploadMethods = request.getParameter("uploadMethods");
	uploadGroups = request.getParameter("uploadGroups");
	String steps = request.getParameter("steps");
	EWUtility objEWUtility = new EWUtility();
	objEWUtility.setCharcaterEncoding(request, response); 
	// The header must be set before any PDF bytes are written, because headers can no longer
	// change once the response is committed.
	objEWUtility.setResponseContentDispositionHeader(request,response, processName, "pdf");	
	
	try {
		ResourceBundle adminGenRSB = EWUtility.getResourceBundle(request.getSession(), "odadmingen");
		File fontFile =null;
		// When arial.ttf is present, labels use it with Identity-H (Unicode) encoding so localized
		// text can find glyphs. Otherwise the labels fall back to a default Font.
		fontFile = new File(EWContext.iniConfigurationPath + "/arial.ttf");
		Font font = new Font();
		if(fontFile.exists())
		{
			BaseFont baseFont = BaseFont.createFont(fontFile.getAbsolutePath(),"Identity-H",false);
			font = new Font(baseFont, 12.0f);
		}
	
		
		
	// The locale string picks left-to-right or right-to-left for every table and cell below.
	String curLocale = (String)request.getSession().getAttribute("curLocale");    
      // The raw steps JSON goes through the utility's check before any PDF content is opened; it
      // is parsed only later, when the step tables are built.
      EWUtility.checkWhiteListing(steps, request, "DownloadSummary");
		Document document = new Document();
		// The writer must be attached before open() so that everything added to the document is
		// encoded into the response stream.
		PdfWriter.getInstance(document, fos);

		document.open();
		
		PdfPTable mainTableProcess = new PdfPTable(2);
		mainTableProcess.setWidthPercentage(100);
		// Widths are relative ratios that split the page into thirds, 1:2 left-to-right and 2:1
		// right-to-left, so the swap follows the reversed direction.
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
		{
			mainTableProcess.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
			mainTableProcess.setWidths(new float[] { 1, 2 });	
		}
		else
		{
			mainTableProcess.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			mainTableProcess.setWidths(new float[] { 2, 1 });	
		}
		
		// The left header cell has no border, so only the details box on the other side appears
		// framed.
		PdfPCell firsttablecell = new PdfPCell();
		firsttablecell.setBorder(Rectangle.NO_BORDER);
		firsttablecell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		
		PdfPTable tableProcessName = new PdfPTable(1);
		tableProcessName.setWidthPercentage(100);
		
		Image grpImg = Image.getInstance(GroupImg);
		grpImg.scalePercent(15);
		
		Image img;
		if(processType.equalsIgnoreCase("Folder"))
			img = Image.getInstance(FolderImg);
		else
			img = Image.getInstance(DocImg);			
		
		PdfPCell cell = new PdfPCell();
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
		else
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		cell.setVerticalAlignment(10);
		Paragraph p1 = new Paragraph();
		// The icon and the name sit in separate paragraphs, so the name is drawn on a line below
		// the image. The zero offsets place the image inline without shifting it.
		p1.add(new Chunk(img,0,0));
		Paragraph p2 = new Paragraph();
		p2.add(blueColorText(processName));
		cell.addElement(p1);
		cell.addElement(p2);
		cell.setBorder(Rectangle.NO_BORDER);
		tableProcessName.addCell(cell);
		
		
		firsttablecell.addElement(tableProcessName);
		mainTableProcess.addCell(firsttablecell);
		
		// This cell keeps its default border, recolored grey, which draws the frame around the
		// labeled field rows.
		PdfPCell secondtablecell = new PdfPCell();
		secondtablecell.setBorderColor(new Color(197,197,197));
		
		
		PdfPTable initiateTable = new PdfPTable(2); 
		initiateTable.setWidthPercentage(100);
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
		{
			initiateTable.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
			initiateTable.setWidths(new float[] { 1, 2 });	
		}
		else
		{
			initiateTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			initiateTable.setWidths(new float[] { 2, 1 });	
		}
		
		// Each field is a label cell in the loaded font followed by a value cell. Values use the
		// Phrase default font, except the upload methods, which are blue.
		cell = new PdfPCell(new Phrase(adminGenRSB.getString("LABEL_ROOT_PATH")+" : ",font));
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
		else
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		cell.setBorder(Rectangle.NO_BORDER);
		initiateTable.addCell(cell);
		
		cell = new PdfPCell(new Phrase(lookInFolder));
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
		else
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);			
		cell.setBorder(Rectangle.NO_BORDER);
		initiateTable.addCell(cell);
		
		cell = new PdfPCell(new Phrase(adminGenRSB.getString("Data_Class")+" : ",font));
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
		else
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);		
		cell.setBorder(Rectangle.NO_BORDER);
		initiateTable.addCell(cell);
		
		cell = new PdfPCell(new Phrase(dataclass));
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
		else
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);		
		cell.setBorder(Rectangle.NO_BORDER);
		initiateTable.addCell(cell);
		
		cell = new PdfPCell(new Phrase(adminGenRSB.getString("LABEL_OBJECT_NAME")+" : ",font));
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
		else
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);		
		cell.setBorder(Rectangle.NO_BORDER);
		initiateTable.addCell(cell);
		
		cell = new PdfPCell(new Phrase(objectName));
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
		else
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);		
		cell.setBorder(Rectangle.NO_BORDER);
		initiateTable.addCell(cell);
		
		cell = new PdfPCell(new Phrase(adminGenRSB.getString("LABEL_UPLOAD_METHOD")+" : ",font));
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
		else
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);		
		cell.setBorder(Rectangle.NO_BORDER);
		initiateTable.addCell(cell);
		
		cell = new PdfPCell(new Phrase(blueColorText(uploadMethods)));
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
		else
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);		
		cell.setBorder(Rectangle.NO_BORDER);
		initiateTable.addCell(cell);
		
		
		secondtablecell.addElement(initiateTable);
		mainTableProcess.addCell(secondtablecell);
		
		// Adds 10 points of space above and below the header table, separating it from the upload
		// block.
		setSpacingBetweenTables(mainTableProcess);
		document.add(mainTableProcess);
		// For Upload Document
		PdfPTable uploadTable = new PdfPTable(1);
		setStepTablestyle(uploadTable);
		Paragraph upload = new Paragraph(new Phrase(adminGenRSB.getString("LABEL_UPLOAD"),font));
		// The 8-point indent matches the step headings, so all section titles line up.
		upload.setIndentationLeft(8);
		PdfPCell uploadHeadingCell = new PdfPCell();
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
			uploadHeadingCell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
		else
			uploadHeadingCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);	
		uploadHeadingCell.addElement(upload);
		// The header cell gets a grey fill and a grey border. The data cell below draws only its
		// left, right and bottom edges, completing the box.
		stepHeaderCellStyle(uploadHeadingCell);
		uploadTable.addCell(uploadHeadingCell);
		
		Paragraph groupPara = new Paragraph();
		groupPara.setIndentationLeft(8);
		groupPara.add(new Chunk(grpImg,0,0));
		groupPara.add("  ");
		groupPara.add(uploadGroups);
		PdfPCell uploadDataCell = new PdfPCell();	
		if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
			uploadDataCell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
		else
			uploadDataCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);	
		uploadDataCell.addElement(groupPara);
		// As the only data row, the groups cell also carries the bottom border that closes the
		// upload box.
		setLastCellBorderBottom(uploadDataCell);
		uploadDataCell.setPaddingBottom(10);
		uploadTable.addCell(uploadDataCell);	
		
		document.add(uploadTable);
		
		
		
		//For Every step
		JSONArray stepArray = new JSONArray(steps);
		// Each element must be an object with "stepName" and "stepGroups" strings and a
		// "stepActions" array. A missing key throws, and the catch block rethrows it as
		// ServletException. An empty array adds no step tables.
		for(int i=0; i<stepArray.length(); i++)
		{
			JSONObject stepObject = stepArray.getJSONObject(i);
			//Table for step
			PdfPTable stepTable = new PdfPTable(1);
			setStepTablestyle(stepTable);
			
			//Name of the step
			String stepName = stepObject.getString("stepName");
			// The step title uses the Paragraph default font, not the loaded label font.
			Paragraph step = new Paragraph(stepName);
			step.setIndentationLeft(8);
			PdfPCell stepHeadingCell = new PdfPCell();
			if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
				stepHeadingCell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
			else
				stepHeadingCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);	
			stepHeadingCell.addElement(step);
			stepHeaderCellStyle(stepHeadingCell);
			stepTable.addCell(stepHeadingCell);
			
			// Step Group
			String stepGroups = stepObject.getString("stepGroups");
			groupPara = new Paragraph();
			groupPara.setIndentationLeft(8);
			groupPara.add(new Chunk(grpImg,0,0));
			groupPara.add("  ");
			groupPara.add(stepGroups);
			PdfPCell stepGroupCell = new PdfPCell();	
			if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
				stepGroupCell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
			else
				stepGroupCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);	
			stepGroupCell.addElement(groupPara);
			// The groups cell is a middle row, so it draws only its side borders. The action cell
			// below closes the box with its bottom edge.
			stepDataCellStyle(stepGroupCell);
			stepTable.addCell(stepGroupCell);
			
			// Step Action
			JSONArray stepActions = stepObject.getJSONArray("stepActions");
			// A bulleted list with a 10-point indent for the symbol; each action becomes one item.
			List actionList = new List(10);
			actionList.setListSymbol("\u2022");
			PdfPCell actionCell = new PdfPCell();	
			if(!curLocale.startsWith("ar") && !curLocale.startsWith("AR"))
				actionCell.setRunDirection(PdfWriter.RUN_DIRECTION_LTR);
			else
				actionCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);	
			for(int k=0;k<stepActions.length();k++)
			{
				// Each item reads as "label action label path". For example, lookInFolder
				// "Root/Inbox" and actionPath "Approved" give the highlighted target
				// "Root/Inbox/Approved".
				Paragraph actionPara = new Paragraph(new Phrase("",font));
				actionPara.add(adminGenRSB.getString("LABEL_IF_ACTION_IS")+" ");
				// Both values are cast to String, so a non-string JSON value such as a number
				// throws ClassCastException.
				String actionName = (String) ((JSONObject) stepActions.get(k)).get("actionName");
				actionPara.add(new Phrase(blueColorText(actionName)));
				actionPara.add(" "+adminGenRSB.getString("LABEL_THEN_MOVE_TO_LOCATION")+" ");
				String actionLocation = (String) ((JSONObject) stepActions.get(k)).get("actionPath");
				actionLocation = lookInFolder +"/"+ actionLocation;
				actionPara.add(new Phrase(blueColorText(actionLocation)));
				actionList.add(new ListItem(actionPara));
			}
			
			actionCell.addElement(actionList);
			actionCell.setPaddingLeft(10);
			actionCell.setPaddingBottom(10);
			setLastCellBorderBottom(actionCell);
			stepTable.addCell(actionCell);
			
			document.add(stepTable);
		}
		
		// close() finishes the PDF and writes its trailer into the response stream.
		document.close();
		ServletOutputStream out = null;
		out = response.getOutputStream();
		// Flushing pushes any buffered PDF bytes to the client before the method returns.
		out.flush();
	}
	catch(Exception e)
	{
		// Failures are logged and passed on to the container. Bytes already written stay in the response.
		e.printStackTrace();
		throw new ServletException(e);
	}
	
	}
	
	
	/**
	 * Wraps text in a Chunk with the shared blue font. It is used for highlighted values.
	 */
	public static Chunk blueColorText(String str)
	{
		return new Chunk(str, blueFont);
	}
	
	/**
	 * Applies the same 10-point gap above and below a table.
	 */
	public static void setSpacingBetweenTables(PdfPTable table)
	{
		table.setSpacingBefore(10f);
		table.setSpacingAfter(10f);
	}
	/**
	 * Full-width step tables with 10-point spacing; the upload block and every step table share
	 * this layout.
	 */
	public static void setStepTablestyle(PdfPTable table)
	{
		table.setWidthPercentage(100);
		table.setHorizontalAlignment(PdfPTable.ALIGN_JUSTIFIED);
		table.setSpacingBefore(10f);
		table.setSpacingAfter(10f);
	}
	
	/**
	 * Header rows use a grey fill with a matching border, so no edge line stands out.
	 */
	public static void stepHeaderCellStyle(PdfPCell cell)
	{
		cell.setBackgroundColor(new Color(197,197,197));
		cell.setBorderColor(new Color(197,197,197));	
	}
	
	/**
	 * Side borders only, so a middle row joins the rows above and below without a line between
	 * them.
	 */
	public static void stepDataCellStyle(PdfPCell cell)
	{
		
		cell.setBorder(PdfPCell.LEFT|PdfPCell.RIGHT);
		cell.setBorderColor(new Color(197,197,197));	
	}
	
	/**
	 * Side and bottom borders for the last row, closing the grey box started by the header cell.
	 */
	public static void setLastCellBorderBottom(PdfPCell cell)
	{
		cell.setBorder(PdfPCell.BOTTOM|PdfPCell.LEFT|PdfPCell.RIGHT);
		cell.setBorderColor(new Color(197,197,197));	
	}

}
