/*
 * Returns the binary data of one document page, fetched from the document service with an XML
 * request. service wraps viewAnnotation, which builds the request from the page parameters and
 * sends it through the session bean or, without one, straight to a local broker. It then turns the
 * AnnotationData of a successful reply into bytes. Those bytes are written as they are, or
 * converted to PDF when the cabinet's ini enables that viewer and printing was not requested.
 */
package com.garlevel.servlet;

import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class viewimagestamp extends HttpServlet
{	// This servlet controls viewing of Image
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException
	{
		try
		{
			viewAnnotation(request, response);
		}
		catch(Exception e)
		{
			EWNGLogger.debug("",(Throwable)e,"");
			// A failure is logged, and it is reported as HTTP 500 only while nothing has been
			// committed; after that the status can no longer change.
			if(!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/********
		* Function:
		* viewAnnotation
		* Input Params:
		* request: HttpServletRequest
		* response : HttpServletResponse 
		* Return Params:
		*    None
		* Description :
		* Fetches the binary data of the specified document page and writes it to the response,
		* converted to PDF when the PDF viewer is enabled and the data is not requested for printing.
	***********/

	private void viewAnnotation(HttpServletRequest request, HttpServletResponse response)	throws IOException, EWException
	{//start view annotation
		HttpSession session = request.getSession(true);
		String strEncoding=EWUtility.getResourceBundle(session, "odwebgen").getString("Encoding");
        // The charset comes from the session's odwebgen resource bundle and also decides below how
        // AnnotationData is decoded.
        response.setContentType("text/html;charset=" + strEncoding);
		
		EWSessionBean		sessionBean				= (EWSessionBean)session.getAttribute("sessionBean");
		// DocId, PageNo and Version pass through CustomEncoder.TO_SANITIZE_STRING before they go
		// into the request XML, while userDbId is taken from the session.
		String 				docIndex				= request.getParameter("DocId");
		docIndex									= CustomEncoder.TO_SANITIZE_STRING(docIndex);
		String 				pageNo					= request.getParameter("PageNo");
		pageNo										= CustomEncoder.TO_SANITIZE_STRING(pageNo);
		String 				cabinetName				= request.getParameter("CabinetName");
		String 				userDbId				= (String)session.getAttribute("userDbId");
		String 				versionNo				= request.getParameter("Version");
		versionNo									= CustomEncoder.TO_SANITIZE_STRING(versionNo);
		String 				dataForPrinting			= request.getParameter("getDataForPrinting");
		DMSInputXml			ipXml					= new DMSInputXml();
		String 				inputXml				= "";
		String 				retXml					= "";
		DMSXmlResponse		outputXml				= null;
		String 				imageDataEncoded		= "";
		ServletOutputStream	outStream				= null;
		byte[]				bArr					= null;
		String opalViewerEnabled ="";
		inputXml									= ipXml.getGetDocPageBinDataXml(cabinetName,userDbId,pageNo,versionNo,docIndex);
		
		retXml										= new String(new byte[0],"8859_1");
		if(sessionBean != null)
			retXml									= sessionBean.execute(inputXml);
		else
			retXml									= DMSCallBroker.execute(inputXml,"127.0.0.1",3333,1);

		outputXml									= new DMSXmlResponse(retXml);
		// Status 0 means success; any other status raises EWException with the reply's Error text,
		// which service turns into a 500.
		if("0".equals(outputXml.getVal("Status")))
		{
			// Non-empty data is decoded with EncodeImage unless the charset is 8859_1; otherwise
			// the string's chars are taken as 8859_1 bytes, one byte per char.
			imageDataEncoded						= outputXml.getVal("AnnotationData");

			//decoding the image data and then send it to browser if it is other than 8859_1 charset
			if(imageDataEncoded.length()>0 && !"8859_1".equalsIgnoreCase(strEncoding))
			{
				bArr	= EncodeImage.decodeImageData(imageDataEncoded);
			}
			else {
				bArr								= imageDataEncoded.getBytes("8859_1");
			}

		}
		else
		{
			throw new EWException(outputXml.getVal("Error"));
		}
			try
		   {	
				// The viewer flag EnableDisableOpAllFlag defaults to N and is N without a session
				// bean; if the ini lookup throws, it stays empty, which also is not Y.
				if(sessionBean != null)
				{				
				opalViewerEnabled=EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"EnableDisableOpAllFlag","N");
				}
				else
				{
				opalViewerEnabled="N";
				}	
		   }    
		   catch(EWException e)  
		   {    
		   EWNGLogger.debug("",(Throwable)e,"");  
		   }	  
		if("Y".equals(opalViewerEnabled))
		{   
			// PDF Viewer Support
			if(dataForPrinting !=null && "Y".equalsIgnoreCase(dataForPrinting))
			{
				outStream = response.getOutputStream();  
				outStream.write(bArr, 0, bArr.length);					
			}
			else
			{  
				ByteArrayOutputStream tifStream= new ByteArrayOutputStream(bArr.length);	
				ByteArrayOutputStream pdfStream= null;
				tifStream.write(bArr, 0, bArr.length);
				NGIP_PDFImplementation pdfobj =new NGIP_PDFImplementation(); 		 
    		  	pdfStream =pdfobj.convertImageToPDF(tifStream);  
				outStream = response.getOutputStream();	
				outStream.write(pdfStream.toByteArray());
				outStream.close();
				outStream=null; 	
			}
		}
		else
		{	
			// Without the PDF viewer, both branches write the page bytes unchanged.
			if(dataForPrinting !=null && "Y".equalsIgnoreCase(dataForPrinting))						
			{
				outStream = response.getOutputStream(); 	
				outStream.write(bArr, 0, bArr.length);
			}
			else
			{
				outStream = response.getOutputStream();
				outStream.write(bArr, 0, bArr.length);	
			}			
		}
		
		outputXml									= null;
		ipXml										= null;
	 
    } //end view annotation
	
} //end viewimagestamp
