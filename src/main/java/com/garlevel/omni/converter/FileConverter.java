/*
 * Serves a stored document converted to PDF or HTML. processRequest is reached from both doGet and
 * doPost. It fetches the document bytes from a document server into memory and writes them to a
 * uniquely named temp file under the web application's "File" folder. It then has
 * NGDocumentConverter.Convert write the converted file beside that temp file. The ExportFile
 * parameter decides whether the converted file is streamed back in the response or uploaded to the
 * server as a new PDF document through addDocument, and the finally block deletes whichever temp
 * files have been recorded.
 */
package com.garlevel.omni.converter;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import org.json.JSONException;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.oaserver.util.oautility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

public class FileConverter extends HttpServlet {

    /** 
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, JSONException {
       // Declared outside the try so the finally block can close the stream if writing the temp
       // file fails partway.
       FileOutputStream out      	= null;
       String strImgSrvrIP		= request.getParameter("JtsIpAdd");
       strImgSrvrIP = CustomEncoder.codeInjectionCheck(strImgSrvrIP);
       String strJtsPort		= request.getParameter("JtsPort");
       String strCabName		= request.getParameter("ImgCabinetName");
       // The site id is fixed and parsed to a short only for the fetch call.
       String strSiteId			= "1";
       String strDocName		= request.getParameter("DocName");
       strDocName = CustomEncoder.TO_SANITIZE_STRING(strDocName);
       String strExtension		= request.getParameter("Extension");
       strExtension = CustomEncoder.TO_SANITIZE_STRING(strExtension);
       String strType		= CustomEncoder.TO_SANITIZE_STRING(request.getParameter("Type")).toLowerCase();
       // ImageId is expected as "index#volume", so "1234#5" gives index "1234" and volume "5";
       // both are parsed to numbers only when the document is fetched.
       String[] strImageId		= request.getParameter("ImageId").split("#");
       strImageId = CustomEncoder.toSanitizeString(strImageId);
       String userDbId			= "";
       String destFoldIndex		= "";
       String exportFileFlag		= request.getParameter("ExportFile");
       // A missing or empty ExportFile becomes "N", which streams the result; only "Y" in any case
       // reads the destination folder and the session's userDbId, while the later branch streams
       // only for exactly "N".
       if((exportFileFlag == null) || exportFileFlag.equals("")){
       	exportFileFlag		= "N";      
       }
       if(exportFileFlag.equalsIgnoreCase("Y")) {
       	destFoldIndex	= request.getParameter("DestFoldIndex");
       	userDbId		= (String) request.getSession().getAttribute("userDbId");
       }
       String strImageIndex		= strImageId[0];
       String strVolumeID		= strImageId[1];
       JPDBString ositeName = new JPDBString();
       // Receives the whole fetched document in memory before it is written to disk.
       ByteArrayOutputStream oStream = new ByteArrayOutputStream();
       FileInputStream fInp = null;
       // Obtained before the try so every catch and the finally can close it.
       ServletOutputStream sos = response.getOutputStream();
    
       String tempFileFolder = "File";
       File oldFile = null;
       File newFile = null;
 
       try{
      	 // Refuses a server and port pair that oautility.isODJTSServer rejects before any fetch is
      	 // made; when JtsIpAdd is absent, both the check and the fetch are skipped, and an empty
      	 // byte array is written to the temp file.
      	 if( strImgSrvrIP != null && !oautility.isODJTSServer(strImgSrvrIP, strJtsPort))
      		throw new IOException("Not a document server of the cabinets: " + strImgSrvrIP + ":" + strJtsPort);
      	 if( strImgSrvrIP != null)
		CPISDocumentTxn.GetDocInFile_MT(null, strImgSrvrIP, Short.valueOf(strJtsPort).shortValue(), strCabName, Short.valueOf(strSiteId).shortValue(), Short.valueOf(strVolumeID).shortValue(), Integer.valueOf(strImageIndex).intValue(),"null",oStream,ositeName);
      		
		// The temp folder sits under the web application's real root path; the replace collapses a
		// "\.\" segment in a backslash path.
		String contextPath = getServletContext().getRealPath("/").replace("\\.\\", "\\");
		// For index "1234" this gives a name like "1234_<uuid>", so concurrent requests for the
		// same document write separate files.
		String strTempName = strImageIndex+"_"+UUID.randomUUID().toString();
		// The Extension parameter names the input file, and NGDocumentConverter picks its export
		// filter from that name.
		String stempPath = contextPath+tempFileFolder+File.separator+strTempName+"."+strExtension;
		String sNewPath=contextPath+tempFileFolder;
		//Code to create temp folder if it is already not exist
		File dir=new File(sNewPath);
		if(!dir.exists())
			dir.mkdir();
		dir=null;
	
		// Rejects any name whose canonical path resolves outside the temp folder.
		if(!isInsideFolder(sNewPath, new File(stempPath)))
			throw new IOException("Invalid file name.");
		// The canonical form is written, so the file on disk is the one that passed the check.
		oldFile = new File(new File(stempPath).getCanonicalPath());
		out = new FileOutputStream(oldFile);
		out.write(oStream.toByteArray());
		// The file is closed before conversion so the converter reads the complete content.
		out.close();

		// Convert names its output after the input's base name plus ".pdf" or ".html"; the lookup
		// below relies on this, so Type "html" finds "1234_<uuid>.html".
		if(strType.equalsIgnoreCase("pdf")){
			NGDocumentConverter.Convert(stempPath, NGDocumentConverter.PDF, sNewPath);
			response.setContentType("application/pdf");
			// Only the PDF response carries a file name, built from the sanitized DocName.
			response.setHeader("Content-disposition","inline; filename=\""+strDocName+".pdf\"");
		}else {
			NGDocumentConverter.Convert(stempPath, NGDocumentConverter.HTML, sNewPath);
			response.setContentType("text/html");
		}
       if(exportFileFlag.equals("N"))
    	{
    		String sNewFilePath=sNewPath+File.separator+strTempName+"."+strType;
    		if(!isInsideFolder(sNewPath, new File(sNewFilePath)))
    			throw new IOException("Invalid file name.");
    		newFile =new File(new File(sNewFilePath).getCanonicalPath()); 
    		fInp = new FileInputStream(newFile);
    		// Streaming proceeds only when CustomEncoder.checkIntRange on the available byte count
    		// does not return -1000.
    		if(util.CustomEncoder.checkIntRange(fInp.available()) != -1000){
	    		// Reads chunks sized by available() until it reports zero. ISO-8859-1 maps each
	    		// byte to one char and back, so only the encode and decode in between can alter
	    		// the content.
	    		while(fInp.available()!=0){
	    			byte[] abyte = new byte[fInp.available()];
	    			fInp.read(abyte);
	    			String strabyte = new String(abyte, "ISO-8859-1");
	    			strabyte=util.CustomEncoder.encode(strabyte);
	    			strabyte = CustomEncoder.decode(strabyte);
	    			abyte= strabyte.getBytes("ISO-8859-1");
	    			sos.write(abyte);
	    		}
    		}
    	}else{
    		// In the export branch, newFile points at the converted PDF so that the finally block
    		// deletes it after addDocument has uploaded it.
    		if( strImgSrvrIP != null ){
    		newFile = new File(sNewPath+File.separator+strTempName+".pdf");
    		addDocument(strCabName, strImgSrvrIP, strVolumeID, strJtsPort, sNewPath, userDbId, destFoldIndex, strDocName, strTempName);
    		}
    	}
      }catch(JPISException ex){//catch exception
		EWNGLogger.debug( "", ex, "");
    	    sos.close();
     
    	    if( fInp != null )
    		fInp.close();

  	    if( oldFile != null )
	    oldFile.delete();
            if(newFile != null)
              newFile.delete();;
            newFile = null;
            oldFile = null;
	    return;

       }catch(Exception ex){
		EWNGLogger.debug( "", ex, "");
		if(!response.isCommitted())
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		sos.close();

				if( fInp != null )
		    			fInp.close();

	       
		if( oldFile != null )
		oldFile.delete();
	      if(newFile != null)
        	    newFile.delete();;
	      newFile = null;
	      oldFile = null;
	      return;
       }finally {
      	try {
	  if (fInp != null)
	      fInp.close();
	} catch (IOException ex1) {

	}
	try {
	  if (out != null)
	      out.close();
	} catch (IOException ex1) {

	}
		sos.close();
       	if( fInp != null )
			fInp.close();
  	    // Removes the fetched input file and the converted output so the temp folder does not
  	    // accumulate files.
  	    if( oldFile != null )
	    oldFile.delete();
            if(newFile != null)
	    	newFile.delete();;
	    	newFile = null;
	    	oldFile = null;
       }
    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /** 
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException {
	// A JSONException from processRequest is logged and dropped, leaving the response as already
	// written.
	try {
	    processRequest(request, response);
	} catch (JSONException e) {
	    EWNGLogger.debug("", e, "");
	}
    }

    /**
     * Canonical paths resolve ".." segments, and the trailing separator keeps a sibling from
     * passing: base "/app/File/" accepts "/app/File/x.pdf" but rejects "/app/File2/x.pdf".
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
	String base = new File(folder).getCanonicalPath();
	if (!base.endsWith(File.separator))
	    base = base + File.separator;
	return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Uploads the converted PDF in two steps. It first stores the bytes on the document server,
     * then registers a document in the destination folder that refers to the stored image.
     */
    private void addDocument(String cabName, String imgSrvrIP, String volId,
			     String jtsport, String sNewPath, String userDbId,
			     String destIndex, String docName,
			     String objectName) throws Exception,
	    JPISException {
	String filePath = sNewPath + File.separator + objectName + "." + "pdf";
	File file = new File(new File(filePath).getCanonicalPath());
	// The size is read from disk and narrowed to int, and it is used both in the recovery record
	// and in the add-document XML.
	int len = (int) file.length();
	file = null;
	// AddDocument_MT fills this with the new image's index and volume, which the registration step
	// needs.
	JPISIsIndex IsIndex = new JPISIsIndex();
	JPDBRecoverDocData oRecoverDocData = new JPDBRecoverDocData();
	oRecoverDocData.m_cDocumentType = 'N';
	oRecoverDocData.m_nDocumentSize = len;
	oRecoverDocData.m_sVolumeId = Short.valueOf(volId);
	try {
	    CPISDocumentTxn.AddDocument_MT(null, imgSrvrIP,
					   Short.valueOf(jtsport), cabName,
					   Short.valueOf(volId), filePath,
					   oRecoverDocData, "", IsIndex);

	} catch (JPISException ex) {
	    EWNGLogger.debug("", ex, "");
	    throw (ex);
	} catch (Exception ex) {
	    EWNGLogger.debug("", ex, "");
	    throw (ex);
	}

	// WMAddDocument
	String isIndex = IsIndex.m_nDocIndex + "#" + IsIndex.m_sVolumeId;
	int nNoOfPages	= 1;
	DMSInputXml dmsInputXml = new DMSInputXml();	
	String ipXml = ""; // Input XML for the add document call
	String outputXml 	= "";
	DMSXmlResponse dmsXmlResponse = null;
	try {

	    ipXml = dmsInputXml.getAddDocumentXml(cabName, userDbId,
						  null, destIndex, String
						  .valueOf(nNoOfPages), "S",
						  docName, null, null, "N",
						  "N", String.valueOf(len),
						  null, "pdf", isIndex,
						  null, null, null, null,
						  null, null, null, null,
						  null);

	    outputXml = DMSCallBroker.execute(ipXml, imgSrvrIP,
					      Integer.parseInt(jtsport),
					      "UTF-8", 0, true);

	    dmsXmlResponse = new DMSXmlResponse(outputXml);
	    // Any status other than "0" becomes an exception carrying the server's Error text, which
	    // processRequest's general catch turns into a 500.
	    if (!"0".equals(dmsXmlResponse.getVal("Status")))
		throw new Exception(dmsXmlResponse.getVal("Error"));

	} catch (Exception e) {
	    EWNGLogger.debug("", e, "");
	    throw (e);
	}
    }

    /** 
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
	protected void doPost(HttpServletRequest request,
			      HttpServletResponse response)
	    throws ServletException, IOException {
	try {
	    processRequest(request, response);
	} catch (JSONException e) {
	    EWNGLogger.debug("", e, "");
	}
    }

    /** 
     * Returns a short description of the servlet.
     * @return a String containing servlet description
     */
    @Override
	public String getServletInfo() {
	return "Short description";
    }// </editor-fold>

}
