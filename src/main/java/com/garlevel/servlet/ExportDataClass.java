/*
 * Servlet that answers a POST with an XML file download of data-class definitions fetched from the
 * DMS through the session bean. exportDataClass sets the request encoding and then builds one
 * DataDefinitions document. When ExportAll is Y it walks the full list from getDataClassList;
 * otherwise it walks the comma-separated exportIds. For each index, getDataClassProperty fetches
 * and wraps one definition. The result is written as UTF-8 with attachment headers chosen by
 * User-Agent.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class ExportDataClass extends HttpServlet implements Servlet{
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		exportDataClass(request,response);
	}

	private void exportDataClass(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		ServletOutputStream oStream = null;

		HttpSession session = request.getSession(true);
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");

		/*Setting the Encoding for the Request*/
		String strEncoding = "";
		// With no session bean, the encoding comes from the Encoding request parameter; with one,
		// it comes from the odadmingen bundle. A null parameter also falls back to the bundle.
		if(sessionBean==null){
			strEncoding = request.getParameter("Encoding");
			strEncoding = CustomEncoder.encode(strEncoding);
			strEncoding = CustomEncoder.decode(strEncoding);
		}
		else{
			strEncoding = EWUtility.getResourceBundle(session,"odadmingen").getString("Encoding");
		}
		
		if (strEncoding == null)
			strEncoding = EWUtility.getResourceBundle(session,"odadmingen").getString("Encoding");

		request.setCharacterEncoding(strEncoding);

		/* End : Setting the Encoding for the requested */

		String  	exportIds		= "";
		String  	exportAll		= "";
		// Comma-separated data definition indexes, used only when ExportAll is not Y.
		exportIds		= request.getParameter("exportIds");
		exportIds = CustomEncoder.encode(exportIds);
	    exportIds = CustomEncoder.decode(exportIds);
		
		exportAll	= request.getParameter("ExportAll");

		DMSXmlResponse xmlDataClassResponse = null;

		StringBuilder xmlData = new StringBuilder();

		String xmlFileName = EWUtility.getResourceBundle(session,"odadmingen").getString("DataClass_XmlFileName");

		// The full list is needed only for ExportAll Y, so only then does a failure become a
		// ServletException. Otherwise the error goes to getErrorPage and the export continues with
		// the given IDs.
		try{
			xmlDataClassResponse = getDataClassList(sessionBean);
		}catch(Exception e){
			EWSessionBean.getErrorPage(e.getMessage());
			if("Y".equalsIgnoreCase(exportAll)) throw new ServletException(e);
		}

		if("Y".equalsIgnoreCase(exportAll)){
			xmlData.append("<DataDefinitions>");
			
			DMSXmlList list = xmlDataClassResponse.createList("DataDefinitions",
					"DataDefinition");

			if (list != null) {
				list.reInitialize();
				while (list.hasMoreElements()) {
					String dataClassInformation = "";
					try{
						// A definition whose property call fails contributes an empty string, so
						// it is left out of the export.
						dataClassInformation = getDataClassProperty(sessionBean,list.getVal("DataDefIndex"));
					}catch(Exception e){
						EWSessionBean.getErrorPage(e.getMessage());
					}
					xmlData.append(dataClassInformation);

					list.skip();
				}
			}
			xmlData.append("</DataDefinitions>");
		}else{
			StringTokenizer ids = new StringTokenizer(exportIds,",");
			xmlData.append("<DataDefinitions>");
			// The count is of requested tokens, not of fetched definitions: exportIds 4,9,12 gives
			// 3 even if one fetch fails. The ExportAll branch writes no count.
			xmlData.append("<TotalNoOfRecords>" + ids.countTokens() + "</TotalNoOfRecords>");
			while(ids.hasMoreTokens()){
				String DataDefIndex = ids.nextToken();
				String dataClassInformation = "";
				try{
					dataClassInformation = getDataClassProperty(sessionBean,DataDefIndex);
				}catch(Exception e){
					EWSessionBean.getErrorPage(e.getMessage());
				}
				xmlData.append(dataClassInformation);
			}
			xmlData.append("</DataDefinitions>");
		}

		response.setStatus(HttpServletResponse.SC_OK);
		response.setDateHeader("Date", System.currentTimeMillis());
		// Firefox gets the filename* form with a UTF-8'' prefix; other browsers get a quoted
		// filename.
		if (request.getHeader("User-Agent").indexOf("Firefox") != -1){
			response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" + EWUtility.encode(xmlFileName)+ EWUtility.encode(".xml") );
		}else {
			response.setHeader("Content-Disposition", "attachment;filename=\""+ EWUtility.encode(xmlFileName)+ EWUtility.encode(".xml") + "\"");
		}
		// MSIE 5.0 gets the xml MIME type, MSIE 5.5 gets Application/unknown, and all others get
		// Application/octet-stream, each with charset UTF-8 to match the bytes written.
		if (request.getHeader("User-Agent").indexOf("MSIE 5.0") != -1) {
			response.setContentType(EWUtility.getMimeType("xml")+";charset=UTF-8");
		}
		else if (request.getHeader("User-Agent").indexOf("MSIE 5.5") != -1) {
			response.setContentType("Application/unknown;charset=UTF-8");
		}
		else {
			response.setContentType("Application/octet-stream;charset=UTF-8");
		}

		try {
			oStream = response.getOutputStream();
			// The whole document is built in memory first and written once as UTF-8 bytes.
			oStream.write(xmlData.toString().getBytes("UTF-8"));
			oStream.flush();
			oStream.close();
	   } finally {
			  // This close also runs when the write fails; an IOException from it is only logged.
			  try{
				  if(oStream != null) oStream.close();
			  }
			  catch (IOException e) {
				  EWNGLogger.debug("", e, "");
			  }
		}

	}

	/**
	 * Makes a single DMS call for the data definition list, asking for a batch of 100 starting
	 * after index 0, with group 0 and type G. No further batches are requested.
	 */
	private DMSXmlResponse getDataClassList(EWSessionBean sessionBean) throws Exception{

		DMSXmlResponse xmlDataClassResponse = null;
		
		DMSInputXml inDataClassListXml = new DMSInputXml();
		String sortOrder = "";
		String prevIndex = "0";
		String lastSortFld = "";
		String batchSize = "100";
		String groupIndex = "0";
		String type = "G";

		String ipXml = inDataClassListXml.getGetDataDefListExtXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(),"2",sortOrder,prevIndex,lastSortFld, batchSize,type,groupIndex);
		String retDataClassListXml = sessionBean.execute(ipXml);
		xmlDataClassResponse = new DMSXmlResponse(retDataClassListXml);
		return xmlDataClassResponse;
	}
	
	/**
	 * Fetches one definition's properties by index. It returns the inner content of the reply's
	 * DataDefinition element, wrapped again in DataDefinition tags and ready to append to the
	 * export.
	 */
	private String getDataClassProperty(EWSessionBean sessionBean,String DataDefIndex)throws Exception{
		DMSInputXml inDataClassXml = new DMSInputXml();
		String ipXml = inDataClassXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(),DataDefIndex);
		String retDataClassXml = sessionBean.execute(ipXml);
		DMSXmlResponse xmlDataClassResponse = new DMSXmlResponse(retDataClassXml);
		return "<DataDefinition>" + xmlDataClassResponse.getVal("DataDefinition") + "</DataDefinition>";
	}
}
