/*
 * Serves a stored document, or one page of it, back to the browser, either inline or as a download
 * attachment. service takes the cabinet, user DB id, document server address and port, and
 * document ids from the request and session, and rejects a server that oautility does not list.
 * Non-TIFF requests and all downloads first fetch document properties: a non-zero status sends the
 * error text, and otherwise the image and volume ids come from ISIndex. These requests then get
 * either a single PDF page for image-type documents or the whole file streamed. TIFF views fetch
 * one page, sending Tif6's JPEG result when it returns one. deCompress separately unpacks a zip
 * archive through the temp directory.
 */
package integration;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.oaserver.util.oautility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

public class customgetdocstream extends HttpServlet {
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
	ResourceBundle genRSB = EWUtility.getResourceBundle(request.getSession(), "odwebgen");
	ServletOutputStream sos=null;
	// Pages are gathered here before writing so that Content-Length can be set from the buffer's
	// size.
	ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
	request.getSession(true);
	EWSuperSessionBean superSessionBean = null;
	String encode = "";
	String Encod_Get = "";
	String sMyHost_Get="";
	String LogPath="";
	boolean isJ2ee = false; 
	long t1,t2;
	t1=0;
	t2=0;
	try {
		String userDbId;
		String ICabinetName;
		String sIPAddress;
		int iPortNo;
		if(superSessionBean==null){
			// A missing J2EE parameter or a non-numeric JtsPort throws here, and the generic catch
			// below then answers with a 500 if nothing has been committed.
			encode=request.getParameter("Encoding");
			encode=CustomEncoder.TO_SANITIZE_STRING(encode);
			userDbId = (String)request.getSession().getAttribute("userDbId");
			ICabinetName = request.getParameter("ImgCabinetName");
			sIPAddress = request.getParameter("JtsIpAdd");
			sIPAddress=CustomEncoder.TO_SANITIZE_STRING(sIPAddress);
			sIPAddress=CustomEncoder.encode(sIPAddress);
			sIPAddress=CustomEncoder.decode(sIPAddress);
			String J2EE = request.getParameter("J2EE");
			if(J2EE.equals("1"))
				isJ2ee = true;
			iPortNo = Integer.parseInt(request.getParameter("JtsPort"));
			// The address and port must belong to a known document server; the
			// IllegalArgumentException also ends in the 500 path.
			if(!oautility.isODJTSServer(sIPAddress, String.valueOf(iPortNo)))
				throw new IllegalArgumentException("Not a document server of the cabinets: " + sIPAddress + ":" + iPortNo);
		}
		else{
			encode=request.getParameter("Encoding");
			if(encode==null){encode=genRSB.getString("Encoding");}
			encode=CustomEncoder.TO_SANITIZE_STRING(encode);
			userDbId = superSessionBean.getUserDbId();
			ICabinetName = superSessionBean.getImgSrvrCabName();
			sIPAddress = superSessionBean.getImgSrvrIP();
			iPortNo = superSessionBean.getImgSrvrPort();
		}

		request.setCharacterEncoding(encode);
		
		String sSiteId=request.getParameter("SiteId");
		// Option is used without a null check below, so it must be present, while SiteId falls
		// back to "1".
		if(sSiteId==null) sSiteId="1";
		String sOption=request.getParameter("Option");
		String sVolid=request.getParameter("VolId");
		String sImageId=request.getParameter("ImageId");
		String DocumentID=request.getParameter("DocId");
		DocumentID=CustomEncoder.TO_SANITIZE_STRING(DocumentID);
		String PageNo=request.getParameter("PageNo");
		String docExt = request.getParameter("docExt");
		docExt=CustomEncoder.TO_SANITIZE_STRING(docExt);
		docExt=docExt.toLowerCase();
		String sDocName=request.getParameter("DocumentName");
		sDocName=CustomEncoder.TO_SANITIZE_STRING(sDocName);
		if(sDocName == null){sDocName="";}
		// Replace semicolons in the file name, URL-encoded for MSIE and removed otherwise
		if(sOption.equalsIgnoreCase("download")){
			String semicolonString = "";
			StringBuilder sDocName1 = new StringBuilder(sDocName);
			if (request.getHeader("User-Agent").indexOf("MSIE") != -1) {
				semicolonString = URLEncoder.encode(";");
			}
			int strlength = CustomEncoder.checkIntRange(sDocName1.length());
			if(strlength!=-1000){
			while (true){
				// Each pass replaces the first remaining semicolon, so for "a;b.pdf" the MSIE
				// result is "a%3Bb.pdf" and other browsers get "ab.pdf"; the replacement never
				// holds a semicolon, so the loop ends.
				int pos = sDocName1.toString().indexOf(';');
				if(pos == -1)
					break;
					sDocName1.replace(pos,pos+1,semicolonString);
			}
		}
			sDocName = sDocName1.toString();
			int pos2 = sDocName.lastIndexOf('.');
			// A name whose last dot is its first character, such as ".pdf", becomes
			// "document.pdf".
			if(pos2==0)
				sDocName="document" + sDocName;
			String sDocNamet = EWUtility.encode(sDocName);
			response.setHeader("Content-Disposition", "attachment;filename=\"" + sDocNamet + "\"");
		}

		JPDBString FileName=new JPDBString();



		// && binds tighter than ||, so this branch covers every non-TIFF extension plus any
		// download; only TIFF views take the page path below.
		if(!docExt.equalsIgnoreCase("tiff") && !docExt.equalsIgnoreCase("tif") || sOption.equalsIgnoreCase("Download")){

			response.setStatus(HttpServletResponse.SC_OK);
			response.setDateHeader("Date", java.lang.System.currentTimeMillis());
			String mimetype = "";
			if(!sOption.equalsIgnoreCase("download")) {
				mimetype = EWUtility.getMimeType(docExt);
				response.setContentType( mimetype );
			}
			else {
				// Download content types depend on the User-Agent header, and only MSIE 5.0 keeps
				// the real MIME type.
				if (request.getHeader("User-Agent").indexOf("MSIE 5.0")!= -1) {
					response.setContentType(EWUtility.getMimeType(docExt) + ";charset=UTF-8");
				}
				else if (request.getHeader("User-Agent").indexOf("MSIE 5.5")!= -1) {
					response.setContentType("Application/unknown;charset=UTF-8");
				}
				else {
					response.setContentType("Application/octet-stream;charset=UTF-8");
				}
			}
			DMSInputXml dmsinputxml = new DMSInputXml();
			String docPropInputXml = "";
			String docPropOutputXml = "";
			String docStatusVal = "";
			docPropInputXml = dmsinputxml.getGetDocumentPropertyXml(ICabinetName,userDbId,null,DocumentID,"N",null);
			// isJ2ee, set from J2EE=1, picks which DMSCallBroker.execute overload sends the
			// property request.
			if (!isJ2ee) {
				docPropOutputXml = DMSCallBroker.execute(docPropInputXml,sIPAddress, iPortNo, 0);
			} else {
				docPropOutputXml = DMSCallBroker.execute(docPropInputXml,sIPAddress, iPortNo, "", 1,true);
			}

			DMSXmlResponse dmsxmlresponse = new DMSXmlResponse(docPropOutputXml);
			docStatusVal=dmsxmlresponse.getVal("Status");
			// On a non-zero status the error text becomes the body under the 200 already set, and
			// the return skips the flush block at the end.
			if(!docStatusVal.equals("0")){
				sos = response.getOutputStream();
				sos.println(dmsxmlresponse.getVal("Error"));
				sos.close();
				return;
			}
			else{
				if(!sOption.equalsIgnoreCase("download")) {
					// Inline views are named from the server's data, so DocumentName "Report" with
					// CreatedByAppName "pdf" gives Report.pdf; downloads keep the attachment
					// header set earlier.
					sDocName = dmsxmlresponse.getVal("DocumentName");
					sDocName = sDocName +"."+dmsxmlresponse.getVal("CreatedByAppName");
					String sDocNamet = EWUtility.encode(sDocName);
					response.setHeader("Content-Disposition", "inline;filename=\"" + sDocNamet + "\"");
				}
			}


				String docExt1 = docExt;
				String docType=dmsxmlresponse.getVal("DocumentType");
				// the image and volume of the document that was checked, not of the one the request names
				String[] isIndex = dmsxmlresponse.getVal("ISIndex").split("#");
				// ISIndex must contain a '#': "1234#5" gives image 1234 and volume 5, but a value
				// without one throws on index 1 and ends in the 500 path.
				sImageId = isIndex[0];
				sVolid = isIndex[1];
				String sOption1 = sOption;
			String sIPAddress1 = sIPAddress;

			int iPortNo1=iPortNo;



			String sSiteId1 = sSiteId;
				String ICabinetName1 = ICabinetName;
				String sVolid1 = sVolid;
				String sImageId1 = sImageId;
				String userDbId1 = userDbId;
				String PageNo2 = PageNo;


				sos = response.getOutputStream();
				// Only an image-type document viewed as PDF is sent one page at a time (PageNo)
				// through the buffer, with its length set; a JPISException is logged and rethrown
				// to the handler below.
				if (docExt1.equalsIgnoreCase("pdf")&& docType.equalsIgnoreCase("I") && !sOption1.equalsIgnoreCase("download"))
				{
					try{
						CPISDocumentTxn.GetPdfPage_MT(null,sIPAddress1,(short)iPortNo1,ICabinetName1,Short.valueOf(sSiteId1),Short.valueOf(sVolid1),Integer.valueOf(sImageId1),userDbId1,Integer.valueOf(PageNo2),byteBuffer);
						response.setContentLength(byteBuffer.size());
						response.setStatus(HttpServletResponse.SC_OK);
						response.setDateHeader("Date", java.lang.System.currentTimeMillis());
						byteBuffer.writeTo(sos);
						byteBuffer.close();
					}
					catch(JPISException Je){
						EWNGLogger.debug("",Je,"");
						throw Je;
					}
				}
				else{
					// Every other case streams the whole document straight into the response
					// without a Content-Length.
					CPISDocumentTxn.GetDocInFile_MT(null,sIPAddress, (short)iPortNo, ICabinetName, Short.valueOf(sSiteId).shortValue(),Short.valueOf(sVolid).shortValue(), Integer.valueOf(sImageId).intValue(), null, sos,FileName);
				}
		}
		else
		{
			CPISDocumentTxn.GetPage_MT(null,sIPAddress,(short)iPortNo,ICabinetName,Short.valueOf(sSiteId).shortValue(),Short.valueOf(sVolid).shortValue(),Integer.valueOf(sImageId).intValue(),null,Integer.valueOf(PageNo).intValue(),byteBuffer);
			byte[] dest = null;
			boolean isJpegCompressed = false;
			RandomInputStream iBaos = new RandomInputStream(byteBuffer.toByteArray());
			try{
					// A non-null result replaces the raw page bytes; any exception is only logged
					// and the raw page is sent.
					dest=Tif6.isTifJpegCompressed(iBaos,Integer.parseInt("1"));
					if(dest != null)
						isJpegCompressed = true;
			}
			catch(Exception e){
				EWNGLogger.debug("",e,"");
			}
				// The length matches whichever array is written below.
				response.setContentLength(isJpegCompressed ? dest.length : byteBuffer.size());
				response.setStatus(HttpServletResponse.SC_OK);
				response.setDateHeader("Date", java.lang.System.currentTimeMillis());

				if(sOption.equalsIgnoreCase("download")){
					sos = response.getOutputStream();
					if(isJpegCompressed){ 
						sos.write(dest);
					}
					else
						byteBuffer.writeTo(sos);
				}
				else {
						String mimetype = EWUtility.getMimeType(docExt);
						response.setContentType(mimetype);
						sos = response.getOutputStream();
						if(isJpegCompressed){ 
							sos.write(dest);
						}
						else byteBuffer.writeTo(sos);
				}
					iBaos.close();
					byteBuffer.close();
			}
			t2=System.currentTimeMillis();
		} catch(JPISException jpe)
		{
			// Document server failures answer with a fixed message text under status 200, not an
			// HTTP error code.
			EWNGLogger.debug("",jpe,"");
			sos = response.getOutputStream();
			if(superSessionBean==null)
				sos.println("This Service is Currently Unavailable. Please try after some Time[Error Code 3]");
			else
				sos.println(EWSuperSessionBean.getErrorPage("This Service is Currently Unavailable. Please try after some Time[Error Code 3]"));
			sos.close();
		}
		catch(Exception e1)
		{
			EWNGLogger.debug("",e1,"");
			// Other errors become a 500 only before the response is committed; once streaming has
			// begun, the client just gets a cut-off body.
			if(!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		try {
			if(sos!=null){
				sos.flush();
				sos.close();
			}
		}catch(IOException ioe){EWNGLogger.debug("",ioe,"");}
	}
	/**
	 * Extracts every entry into java.io.tmpdir under its base name, then reads back and deletes
	 * the file named by the last entry and returns its bytes. Entries with the same base name
	 * overwrite each other, and an archive with no entries leaves name empty, so the read-back
	 * opens the temp directory itself and throws.
	 */
	public static byte[] deCompress(byte[] zippedArchive) throws IOException{
		String name = "";
		byte[] buffer = new byte[2048];
		int size;
		FileOutputStream fos;
		BufferedOutputStream bos;
		String tmpfolder = java.lang.System.getProperty("java.io.tmpdir");
		InputStream sourceData=null;
		sourceData = new ByteArrayInputStream(zippedArchive);
		CheckedInputStream checksumData2 = new CheckedInputStream(sourceData, new Adler32());
		ZipInputStream zinstream = new ZipInputStream(new BufferedInputStream(checksumData2));
		ZipEntry zfile = null;
		try {
		while ((zfile = zinstream.getNextEntry()) != null) {
			name = zfile.getName();
			// Keeps only the text after the last '/', so "a/b/c.txt" is written as "c.txt".
			while (name.indexOf("/") != -1) {
				int index = name.indexOf("/");
				name = name.substring(index + 1);
			}
			fos = new FileOutputStream(new File(tmpfolder, name));
			bos = new BufferedOutputStream(fos, 2048);
			try {
			// Copies the current entry in 2048-byte chunks until read returns -1 at the entry's
			// end.
			while ((size = zinstream.read(buffer, 0, 2048)) != -1) {
				bos.write(buffer, 0, size);
			}
			bos.flush();
			} finally {
			bos.close();
			}
		}
		} finally {
		zinstream.close();
		}
		FileInputStream fis = null;
		byte[] readBuffer = new byte[1000];
		while (name.indexOf("/") != -1) {
			int index = name.indexOf("/");
			name = name.substring(index + 1);
		}
		try {
			fis = new FileInputStream(new File(tmpfolder, name));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = 0;
			// A zero-length file returns an empty array, and reading stops at end of file, where
			// read returns -1.
			len = fis.read(readBuffer);
			if (len > 0) {
				baos.write(readBuffer, 0, len);
			}
			while ((len = fis.read(readBuffer)) > 0) {
				baos.write(readBuffer, 0, len);
			}
			fis.close();
			byte b[] = baos.toByteArray();
			File afile = new File(tmpfolder, name);
			// The temp file for the returned entry is deleted only after its bytes are copied into
			// b.
			afile.delete();
			return b;
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
}
