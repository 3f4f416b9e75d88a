package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class getdocstreamToPrint extends HttpServlet
{	
	
	/**
	 * This method write image data to the response output stream which is to be used on client side.
	 * @param request object of HttpServletRequest
	 * @param response object of HttpServletResponse
	 * @return void
	 * @throws ServletException 
	 * @throws IOException 
	*/
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		String strImageData = request.getPathInfo();
		strImageData = strImageData.substring(1);
		Hashtable parameterTable = new Hashtable();
		getHashtable(parameterTable, strImageData, "&");
		
		String siteId 		= (String)parameterTable.get("SiteId");
		String volIndex 	= (String)parameterTable.get("VolId");
		String docIndex 	= (String)parameterTable.get("ImageId");
		String docId        = (String)parameterTable.get("DocId");
		String docExt 		= (String)parameterTable.get("docExt");

		String pageToPrint	= (String)parameterTable.get("StartPage");

		String strContentType = null;
		strContentType = getReturnContentType(docExt);
		response.setContentType(strContentType);
		response.setStatus(HttpServletResponse.SC_OK);
		response.setDateHeader("Date",System.currentTimeMillis());		
		ServletOutputStream oStream = response.getOutputStream();

		ByteArrayOutputStream boutStream = new ByteArrayOutputStream();	
		boolean pageWritten = false;
		try {
				HttpSession session = request.getSession(true);
				EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
				if (sessionBean == null)
					throw new IllegalStateException("No session");

				// only the requested page is fetched for printing, from the session's image server
				CPISDocumentTxn.GetPage_MT (null, sessionBean.getImgSrvrIP(), sessionBean.getImgSrvrPort(), 
				sessionBean.getImgSrvrCabName(), Short.valueOf(siteId).shortValue(),
				Short.valueOf(volIndex).shortValue(), Integer.valueOf(docIndex).intValue(), 
				null, Integer.valueOf(pageToPrint).intValue(), docExt, boutStream);
				
						
				byte[] noOfPages = {(byte)1, (byte)0, (byte)0, (byte)0};
				oStream.write(noOfPages);
				boutStream.writeTo(oStream);
				pageWritten = true;
				boutStream.close();

				DMSInputXml ipXml = new DMSInputXml();

				String inputXml = ipXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),null,docId,"N", null);
				String retXml = sessionBean.execute(inputXml);		
				DMSXmlResponse xmlResponse = new DMSXmlResponse(retXml);
				String docName = xmlResponse.getVal("DocumentName");

				sessionBean.generateAuditTrail("302","D",docId,"D","-1","",docName);
			}
		catch (JPISException ex) 
		{
			EWNGLogger.debug("",ex,"");
			byte[] noOfPages = {(byte)0, (byte)0, (byte)0, (byte)255};
			oStream.write(noOfPages);
			oStream.close();
		}	
		catch (Exception ex) 
		{
			EWNGLogger.debug("",ex,"");
			if (!pageWritten) {
				byte[] noOfPages = {(byte)0, (byte)0, (byte)0, (byte)255};
				oStream.write(noOfPages);
			}
			oStream.close();
		}	
	}	
	
	/**
	 * This method splits the query string and stores the parameters and values in hashtable.
	 * @param parameterTable object of hashtable where parameters and values are to be inserted
	 * @param nameValueNToken full query string
	 * @param strToken token to be used for splitting query string
	 * @return void
	*/ 
	private void getHashtable(Hashtable parameterTable, String nameValueNToken, String strToken) 
	{
		StringTokenizer nameValueTokenFull = new StringTokenizer (nameValueNToken, strToken);		
		StringTokenizer nameValueToken = null;		
		String nameValuePair = null;		
		while (nameValueTokenFull.hasMoreElements()) { 
			nameValuePair = nameValueTokenFull.nextToken();
			nameValueToken = new StringTokenizer(nameValuePair, "=");
			parameterTable.put(nameValueToken.nextToken(), nameValueToken.nextToken());
		}		
	}

	/**
	 * This method defines the content-type to be used for output stream.
	 * @param type the type of the image
	 * @returns the content type for specified input 'type' parameter
	*/ 
	String getReturnContentType(String type)
	{		
		type = type.toLowerCase();
		if (("tif".equals(type)) || ("tiff".equals(type)) || ("gif".equals(type)) ||
			("jpeg".equals(type)) || ("jpe".equals(type)) || ("jpg".equals(type)))
			return "image/"+type;
		else if (("htm".equals(type)) || ("html".equals(type)))
			return "text/html";
		else if (("txt".equals(type)) || ("text".equals(type)))
			return "text/plain";
		else		
			if ("doc".equals(type)) 
				return "Application/msword";
			else if ("xls".equals(type)) 
				return "Application/vnd.ms-excel";
			else if ("ppt".equals(type)) 
				return "Application/vnd.ms-powerpoint";
	return "Application/unknown";
	}
	
	private byte[] getIntBytes(int Value) 
	{		
		byte[] bArray = new byte[4];
		bArray[0] = (byte)((Value>>(8*0)) & 0xFF);
		bArray[1] = (byte)((Value>>(8*1)) & 0xFF);
		bArray[2] = (byte)((Value>>(8*2)) & 0xFF);
		bArray[3] = (byte)((Value>>(8*3)) & 0xFF);	
		return bArray;		
	}

	
}
