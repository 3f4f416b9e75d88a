/*
 * Handles a multipart POST that uploads one document into a DMS folder through the user's session
 * bean. Form fields are gathered into a table while the file part is saved under a per-user
 * directory. Some raster formats are converted to TIFF before the document is added with optional
 * data-class field values and audio or video metadata. After adding, it notifies the thumbnail
 * service and writes a success page, then sends document notifications to any users listed in the
 * form. doPost prints the message string that importDoc returns after anything importDoc has
 * already written to the output stream.
 */
package Component.omniProcess;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.NotifyThumbnail;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that answers only POST; every outcome, success or failure, reaches the client as a plain
 * message string.
 */
public class ImportDocument extends HttpServlet implements Servlet {

	static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String returnMesg;
		returnMesg = "";
		try {
			// Most failures inside importDoc come back as returned message strings; anything that
			// escapes is turned into "Message:" plus the exception text.
			returnMesg = importDoc(request, response);
		} catch (Exception e) {
			returnMesg = "Message:" + e.getMessage() + "";
		}
		// importDoc may already have written its page to the output stream, so the message follows it there.
		PrintWriter printWriter = new PrintWriter(response.getOutputStream());
		printWriter.print(returnMesg);
		printWriter.close();
	}

	/**
	 * Needs an existing HTTP session holding "sessionBean", since getSession(false) does not
	 * create one. Returns "Message:Success" or an error message, and writes the HTML success page
	 * itself once the document is added.
	 */
	public String importDoc(HttpServletRequest request, HttpServletResponse response) throws Exception, IOException {

		/* Instantiating session */
		HttpSession session = request.getSession(false);
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		String userDbId = sessionBean.getUserDbId();
		MultipartParser multiReq = null;
		File fileDir= null;
		// The FileSizeMB setting (default "10") is given to the parser in bytes, e.g. 10 becomes
		// 10 * 1024 * 1024 = 10485760.
		int fileSizeMB =Integer.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"FileSizeMB","10"));
		try {
			multiReq = new MultipartParser(request, (fileSizeMB * 1024*1024), true, true);
		} catch (Exception eX) {
			String exceptionMessage=eX.getMessage();
			// Parser failures are mapped to user messages by matching text in the exception
			// message; any other failure returns the raw message.
			if(exceptionMessage.indexOf("(Filename too long)") > -1){
				return "Error:File name too long";
			}
			if (exceptionMessage.indexOf("exceeds limit of")>-1){
				return  "The file exceeds the maximum size of "+ EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"FileSizeMB","10") +" MB";
			}
			return "Message:"+eX.getMessage();
		}
		String strEncoding ="";
		ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
		// The "Encoding" value from the "odwebgen" bundle is also what parameter values are
		// decoded with below.
		strEncoding = genRSB.getString("Encoding");
		request.setCharacterEncoding(strEncoding);
		/* Declaring */
		File f = null;
		Part part = null;
		// Holds every form parameter by name; a repeated name keeps the last value read.
		Hashtable<String, String> ht = new Hashtable<String, String>();
		String docExt="";
		/* Read the MultiPart object */
		while ((part = multiReq.readNextPart()) != null) {
			/* Check whether the object part is a parameter */
			if (part.isParam()) {
				String str = part.getName();
				ParamPart pPart = (ParamPart) part;
				ht.put(str, pPart.getStringValue(strEncoding));
			}

			// Re-read after every part, so when the file part arrives docExt holds DocExt only if
			// that field came earlier in the form; otherwise it is null.
			docExt =ht.get("DocExt");
			/* Check whether the object part is a file */
			if (part.isFile()) {
				boolean dirFlag =false;
				// One directory per user DB id under the configuration path; deleteOnExit can only
				// remove it at JVM exit if it is empty by then.
				fileDir = new File(EWContext.getIniConfigurationPath() + File.separator + userDbId);
				fileDir.deleteOnExit();

				try{
					if (fileDir.exists() && fileDir.isDirectory()) {
						dirFlag = true;
					} else {
						// If mkdir fails, dirFlag stays false and the file part is skipped with
						// only a log line.
						dirFlag = fileDir.mkdir();
					}
				}catch(SecurityException Se){
					System.err.println("Error while creating directory in Java:" + Se);
				}


				if(dirFlag){
					// Every upload is saved under the fixed base name "abc" plus the extension, so
					// a later upload by the same user with the same extension replaces it.
					f = new File(fileDir, "abc."+docExt);
					File parentDir = f.getCanonicalFile().getParentFile();
					// Rejects an extension that would resolve outside the user directory, such as
					// one containing "/../", by comparing canonical parents.
					if (parentDir == null || !parentDir.equals(fileDir.getCanonicalFile())) {
						return "\"Message\":\"Exception while Adding Document\"";
					}
					FilePart filepart = (FilePart) part;
					filepart.writeTo(f);
				}else{
					System.err.println("Directory was not created successfully");
				}
			} // end of if IsFile()
		} // end of while
		String folderIndex = ht.get("destFolderIndex");
		String docName = ht.get("documentName");
	    DMSInputXml dmsInputxml = new DMSInputXml();
	    try{
	    	// Folder properties are fetched only to read ImageVolumeIndex, which every
	    	// addDocumentToFolder call below receives.
	    	String inputXml=dmsInputxml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(),folderIndex, "Y");

	    	String outputxml="";
	    	try
			{
	      		outputxml =  sessionBean.execute(inputXml);
			}
			catch (Exception e) {
				return "Message:"+ e.getMessage() + "";
			}

			DMSXmlResponse xmlResponse = new DMSXmlResponse(outputxml);
        	final String VolumeIndex=xmlResponse.getVal("ImageVolumeIndex");

                    // Longest folder name kept in the notification path; longer names are cut to
                    // 50 characters followed by "... ".
                    int cl=50;
                    String origDocName = "";
                    origDocName = f.getName();
                    // Strips the extension from the saved name, so "abc.pdf" gives "abc"; this is
                    // the fallback document name.
                    origDocName = origDocName.substring(0, origDocName.lastIndexOf("."));
                    // An empty upload is deleted and rejected before any conversion or adding.
                    if (f.length() <= 0) {
                        f.delete();
                        return "\"Message\":\"CANNOT UPLOAD 0KB FILE\"";
                    }
                    String strConvertToTif = sessionBean.getConvertToTif();
                    // A missing, blank or "null" ConvertToTif setting is treated as "1", which
                    // turns conversion on.
                    if (strConvertToTif == null || ("".equalsIgnoreCase(strConvertToTif.trim()) || "null".equalsIgnoreCase(strConvertToTif.trim()))) {
                        strConvertToTif = "1";
                    }
                    try {
                        String path = f.getAbsolutePath();
                        String strDocExt = path.substring(path.lastIndexOf(".") + 1);
                        // Only gif, dcx, pcx and bmp files are converted, matched
                        // case-insensitively on the saved path's extension, and only when the
                        // setting is "1".
                        if ((strDocExt.equalsIgnoreCase("gif") || strDocExt.equalsIgnoreCase("dcx")
                                || strDocExt.equalsIgnoreCase("pcx") || strDocExt.equalsIgnoreCase("bmp"))
                                && strConvertToTif.equalsIgnoreCase("1")) {
                            Image img = null;
                            RandomInputStreamSource rs = null;
                            DecodeParam decodeParameter = new DecodeParam(1, 128);
                            rs = new RandomInputStreamSource(path);
                            img = NIPLJ.decodeToImage(rs, decodeParameter);
                            Tif6EncodeParam tif6EncodeParam = new Tif6EncodeParam();
                            tif6EncodeParam.setCompression(5);
                            tif6EncodeParam.setWritingFormat(true);
                            // The TIFF goes to a temporary file, which replaces f once conversion
                            // succeeds, so the converted image is what gets added.
                            File fImage = File.createTempFile("od_", "_web.tif");
                            NIPLJ.encodeFromImage(img, fImage.getAbsolutePath(), tif6EncodeParam);
                            Canvas c = new Canvas();
                            MediaTracker mt = new MediaTracker(c);
                            mt.addImage(img, 1);
                            // Blocks until the decoded image is fully loaded before its source
                            // stream is closed and the original file deleted.
                            mt.waitForID(1);
                            if (rs != null) {
                                rs.getStream().close();
                            }
                            f.delete();
                            f = fImage;
                        }
                    } catch (Exception ex) {

                        // Any decode, encode or I/O failure during conversion ends the import with
                        // the generic add error.
                        return "\"Message\":\"Exception while Adding Document\"";
                    }
                    /*In case no document name is specified, taking the name of file to be the document name*/
                    if (docName == null || docName.equalsIgnoreCase("")) {
                        // When no documentName field is sent, the document is named after the
                        // saved file without its extension.
                        docName = origDocName;
                    }
                    String dataClassName = ht.get("dataClassName");
                    String dataClassIndex = ht.get("dataClassIndex");
                    StringTokenizer strToken = null;
                    String strFieldXml = "";
                    String strDataDefXml = "";
                    StringBuilder buf =  new StringBuilder();
                    // Field XML is built only when a data class name is given and is neither ""
                    // nor "null"; otherwise an empty string is passed as data-definition XML.
                    if (dataClassName != null && !dataClassName.equalsIgnoreCase("") && !dataClassName.equalsIgnoreCase("null")) {
                        String dfList = ht.get("dfList");
                        if (! dfList.trim().equals("")) {
                        strToken = new StringTokenizer(dfList, "\u0015");
                        while (strToken.hasMoreElements()) {
                            String indexId = strToken.nextToken().trim();
                            String indexType = strToken.nextToken().trim();
                            String indexValue = "";
                            try {
                            	indexValue = strToken.nextToken().trim();
                            	if ("".equals(indexValue)) {
                                    indexValue = "\u0016";
                                }	
                             } catch (NoSuchElementException nsee){
                                 indexValue = "\u0016";
                            }
                            buf.append(dmsInputxml.getChangeDocPropFieldXml(indexId, indexType, indexValue));
                        }
                        strFieldXml += buf.toString();
                        // The data class index is wrapped in DataDefIndex and followed by the
                        // per-field XML.
                        strDataDefXml = "<DataDefIndex>" + dataClassIndex + "</DataDefIndex>" + strFieldXml;
                        }
                    }
                    String retXml =  "";
                    String docType ="N";
                    HashMap<String, String> metaDataList=null;
                    try {
                        // Both extension lists come from settings with default "N". The test is a
                        // case-insensitive substring check, so "mp3" matches a list "MP3,WAV".
                        // Audio is tested first, so an extension in both lists counts as audio.
                        String audioExtensions= EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "audio", "N");
                        String videoExtensions=EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "video", "N");
                        if (audioExtensions.toUpperCase().contains(docExt.toUpperCase())) {
                            docType="U";
                        }else if (videoExtensions.toUpperCase().contains(docExt.toUpperCase())) {
                            docType="V";
                        }
                        if(docType.equals("U")||docType.equals("V")){
                            // Media metadata is read from the file and passed through the longer
                            // overload only for audio ("U") or video ("V") documents.
                            metaDataList=EWUtility.fetchMediaMetaData(f.getAbsolutePath(), docType);
                            retXml = sessionBean.addDocumentToFolder(sessionBean.getCabinetName(), docName, "", f, folderIndex, "N", "", strDataDefXml, "1", null, null, null, VolumeIndex,metaDataList);

                        }
                        else{
                            retXml =  sessionBean.addDocumentToFolder(sessionBean.getCabinetName(),  docName,   "",   f,  folderIndex, "N",  "",   strDataDefXml,  "1", null, null, null,VolumeIndex);
                        }
                    } catch (Exception ex) {
                        return "\"Message\":\"Exception while Adding Document\"";
                    }

        			DMSXmlResponse docXmlResponse = new DMSXmlResponse(retXml);
                    String document = docXmlResponse.getVal("Document");
                    // The Document element of the add response is parsed again so its own fields
                    // can be read.
                    DMSXmlResponse docResponse = new DMSXmlResponse(document);
                    try {
                        NotifyThumbnail notifyThumb = new NotifyThumbnail();
                        // Thumbnail server address and port come from settings with defaults "l"
                        // and 9876. A failure here returns the error message even though the
                        // document has already been added.
                        notifyThumb.notify(sessionBean.getCabinetName(), sessionBean.getJtsIpAddress(), sessionBean.getJtsPort(), sessionBean.getImgSrvrIP(), sessionBean.getImgSrvrPort() + "", docResponse.getVal("DocumentIndex"), docResponse.getVal("ISIndex"), docResponse.getVal("CreatedByAppName"), docResponse.getVal("DocumentType"), docResponse.getVal("DocumentName"), docResponse.getVal("NoOfPages"), sessionBean.getLoggedInUser().getUserName(), sessionBean.getCurrUserPass(), EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "ThumbnailServerIp", "l"), Integer.parseInt(EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "ThumbnailServerPort", "9876")));
                    } catch (Exception ex) {
                        return "\"Message\":\"Exception while Adding Document\"";
                    }
                    String docindex = docResponse.getVal("DocumentIndex");
                    String docName1 = docResponse.getVal("DocumentName");
                    String docowner = docResponse.getVal("Owner");
                    String revisedDateTime = docResponse.getVal("RevisedDateTime");
                    // Keeps the first 19 characters, then formats characters 0–9 as the date
                    // through the session bean and keeps characters 11–18 as the time.
                    revisedDateTime = revisedDateTime.substring(0, 19);
                    String date2 = revisedDateTime.substring(11, 19);
                    String date1 = sessionBean.dateFormat(revisedDateTime.substring(0, 10));
                    revisedDateTime = date1 + " " + date2;
                    String docsize = docResponse.getVal("DocumentSize");
                    String createdByAppName = docResponse.getVal("CreatedByAppName");
                    ServletOutputStream out = response.getOutputStream();
                    // Written before the notification step, so the client gets this page followed
                    // by the message that doPost prints.
                    out.print("<html><body><script>alert('Document imported successfully');</script></body></html>");


/*  Handle the mailing functionality*/
    String comments 	 = ht.get("Comments");
    String fullFolderName = ht.get("FullFolderName");
    // Comments default to an empty string so the notification always receives a value.
    if(comments == null){
    	comments = "" ;
    }

    String userName="";
    String firstName="";
    String lastName="";
    String userIndex = "";
    String userEmail = "";
    String temp="",folderPath = "";
    StringBuilder bufFolderPath = new StringBuilder();
    // UserList holds comma-separated entries shaped "userName#userIndex#email#firstName", with an
    // optional "#lastName". Notifications run only when it is present and non-empty.
    String userList = ht.get("UserList");

    if(userList!=null && !userList.equals(""))
     {
    	   DMSInputXml anscestorInputXml = new DMSInputXml();
           inputXml = anscestorInputXml.getGetAncestorListXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), folderIndex, "N");
           String retAncestorListXml = sessionBean.execute(inputXml);
			DMSXmlResponse xmlAncestorResponse = new DMSXmlResponse(retAncestorListXml);
			// Builds a readable folder path from the ancestor list for use in the notification
			// text.
			DMSXmlList ancestorfolderList = xmlAncestorResponse.createList("Folders", "Folder");
            while (ancestorfolderList.hasMoreElements()) {
                String tempFolderIndex = ancestorfolderList.getVal("FolderIndex");
                String tempParentFolderIndex = ancestorfolderList.getVal("ParentFolderIndex");
                // Entries whose folder or parent index is "0" are left out, and " / " goes before
                // each name except the session's start folder.
                if (!tempFolderIndex.equals("0") && !tempParentFolderIndex.equals("0")) {
                    if (!ancestorfolderList.getVal("FolderIndex").equals(Integer.toString(sessionBean.getStartFolderId()))) {
                        bufFolderPath.append(" / ");
                    }
                    String fn = ancestorfolderList.getVal("FolderName");
                    if (fn.length() > cl) {
                        bufFolderPath.append(fn.substring(0, cl));
                        bufFolderPath.append("... ");
                    } else {
                        bufFolderPath.append(fn);
                    }
                }
                // Moves the list to its next Folder element; without it the loop would not
                // advance.
                ancestorfolderList.skip();
            }
        folderPath += bufFolderPath.toString();
        StringTokenizer subSt = null;
        if(!userList.equals(""))
         {
        	StringTokenizer st = new StringTokenizer(userList, ",");
		    // The new document index must be numeric here, or a NumberFormatException reaches the
		    // outer handler.
		    Integer i = Integer.valueOf(docindex);
		    while (st.hasMoreTokens())
               {
				   temp = st.nextToken();
				   subSt = new StringTokenizer(temp,"#");
				   userName = subSt.nextToken();
				   userIndex = subSt.nextToken();
				   userEmail = subSt.nextToken();
				   firstName = subSt.nextToken();
				   // lastName is reassigned only when the entry has one, so an entry without it
				   // keeps the previous entry's value.
				   if(subSt.hasMoreTokens())
					 lastName  = subSt.nextToken();
				   // No notification is sent when the destination folder is the logged-in user's
				   // inbox folder.
				   if(!folderIndex.equals(sessionBean.getLoggedInUser().getInboxFolderId())){
	   	             if(docName == null)
	   		         docName = docName1;
	   	             int toolbarOptions = 0x00C7DFFF;
                     String cabname = sessionBean.getGroupName();
                     sessionBean.addDocNotification(userName, userIndex,userEmail, i.toString(),docName,comments,folderIndex,fullFolderName,docowner,createdByAppName,getSizeInKB(docsize),revisedDateTime , cabname, "","",folderPath,firstName,lastName, toolbarOptions);
                         }
               	   }
    // Reached after notifying every listed user.
    return "Message:Success";
  }

  }
    // Reached when no user list was sent.
    return "Message:Success";
	    }catch(Exception e){
	    	// Any exception in the add or notification section, including an unparsable document
	    	// index, ends with the generic add error.
	    	return"\"Message\":\"Exception while Adding Document\"";

	    }
    }

	/**
	 * Converts a byte count to whole kilobytes, rounding up: "0" gives "0KB", "500" gives "1 KB",
	 * "1024" gives "1 KB" and "1025" gives "2 KB". A non-numeric size throws NumberFormatException
	 * from Long.valueOf.
	 */
	public String getSizeInKB(String docSize)
	{
		  String strDocSize = docSize;
		  long lSize = Long.valueOf(strDocSize);
		  if(lSize==0)
		      strDocSize = "0KB";
		  else
		  {
		      long lTempSize = lSize/1024;
		      long lRemSize = lSize%1024;
		      if(lRemSize>0)
			     lTempSize += 1;
			  strDocSize = String.valueOf(lTempSize) + " KB";
		  }
		  return strDocSize;
	}

}
