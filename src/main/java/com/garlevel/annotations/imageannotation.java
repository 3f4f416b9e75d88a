/*
 * Receives the annotations a user saved for one document page and stores them on a document
 * server. service reads name=value request parameters from the URL path and hands them to
 * saveAnnotation. saveAnnotation reads the posted INI-style annotation text line by line,
 * collecting stamp property sets and per-group note text, types, times and coordinates as it goes.
 * For stamps whose source is MASTER, it fetches each stamp image, appends it to a per-page TIFF
 * and rewrites the stamp entry to point at that TIFF page. It then sends one set-annotations
 * request with every group and uploads the page TIFF as page binary data. The stamp helpers read
 * the session bean and resource bundle that saveAnnotation stores in instance fields, so
 * saveAnnotation must set them first and runs under a lock on the servlet.
 */
package com.garlevel.annotations;

import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.oaserver.util.oautility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

/**
 * Overriding service means every HTTP method (GET, POST and the rest) is handled the same way, by
 * service below.
 */
public class imageannotation extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the last stamp image decoded by writeTifDataInNewStream; nothing else in the class
	 * reads it back.
	 */
	byte[] stampImageByte = null;
	/**
	 * These three fields copy the current request's session, session bean and "odwebgen" resource
	 * bundle so that getTifStampIndex, getTifStampTitle, writeBytesInTif and
	 * writeTifDataInNewStream can reach them without parameters; they are shared by all requests
	 * on this servlet instance.
	 */
	HttpSession sessionFunction = null;
	EWSessionBean sessionBeanFunction = null;
	ResourceBundle genRSBFunction = null;
	/**
	 * Holds the page's existing stamp binary data as fetched from the server in saveAnnotation,
	 * and is flushed and closed after the new stamp data is uploaded.
	 */
	ByteArrayOutputStream docStampArray = null;

	/**
	 * Parameters come from the path info, not the query string: a path such as
	 * /JtsIp=h&JtsPort=p&DocId=12&PageNo=3 becomes a table with JtsIp, JtsPort, DocId and PageNo
	 * keys. If the request has no path info, substring throws before the try is entered.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String strImageData = request.getPathInfo();
		strImageData = strImageData.substring(1);
		Hashtable parameterTable = new Hashtable();
		getHashtable(parameterTable, strImageData, "&");
		
		try {
			
			// The lock makes one request's saveAnnotation finish before another starts, so the
			// shared session fields are not replaced mid-call by a concurrent request.
			synchronized (this) {
				saveAnnotation(request, response, parameterTable);
			}
		} catch (FileNotFoundException nf) {
			EWNGLogger.debug("", nf, "");
		} catch (Exception e) {
			// Any other failure is printed and answered with HTTP 500.
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			parameterTable = null;
		}
	}

	/**
	 * Runs in three stages: parse the posted body into stamp property sets, note arrays and a raw
	 * text buffer; fetch and rebuild the page stamp TIFF if stamps were posted; then split the
	 * buffer into groups, build the AnnotationGroup XML and send it. Required path parameters are
	 * JtsIp, JtsPort, DocId, PageNo and CabinetName; StampDocImagePath, StampImagePath and J2EE
	 * are read only when stamps are present.
	 */
	private void saveAnnotation(HttpServletRequest request, HttpServletResponse response, Hashtable parameterTable)
	throws IOException, EWException ,NGIMException, IllegalAccessException{

		File dir=null;
		String strEncoding = "";
		String jtsIpAdd = (String) parameterTable.get("JtsIp");
		String harddate=getCurrentDateTime();
		String[] NoteContent=null;
		String[] NoteCreationTime=null;
		String[] NoteType=null;
		String[] NoteCoordinates=null;
		String NoteContentFinal = "";
		
		// A missing or non-numeric JtsPort makes parseInt throw NumberFormatException; a host and
		// port that oautility does not recognise as a document server is rejected before any data
		// is read.
		int jtsPort = Integer.parseInt((String) parameterTable.get("JtsPort"));
		if (!oautility.isODJTSServer(jtsIpAdd, String.valueOf(jtsPort)))
			throw new EWException("Not a document server of the cabinets: " + jtsIpAdd + ":" + jtsPort);
		
		// The same encoding, UTF-8 when absent, is used to decode the request body and is named in
		// the response content type; it also selects how page binary data is decoded and encoded
		// further down.
		strEncoding = (String) parameterTable.get("Encoding");
		if (strEncoding == null) {
			strEncoding = "UTF-8";
		}
		request.setCharacterEncoding(strEncoding);
		response.setContentType("text/html;charset=" + strEncoding);
		String docId = (String) parameterTable.get("DocId");
		String pageNo = (String) parameterTable.get("PageNo");
		String cabinetName = (String) parameterTable.get("CabinetName");
		String userDbId = (String) request.getSession().getAttribute("userDbId");
		
		HttpSession session = request.getSession(false);
		if (session == null) {
			EWNGLogger.debug("Returning from imageannotation Servlet because session is null", "");
			return;
		}
		// Without a session bean the method returns quietly and nothing is saved.
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		if (sessionBean == null) {
			EWNGLogger.debug("Returning from imageannotation Servlet because sessionBean is null", "");
			return;
		}
		ResourceBundle genRSB = null;
		genRSB = EWUtility.getResourceBundle(session, "odwebgen");

		// Must be set before the loop below, because getTifStampIndex and the other stamp helpers
		// read these fields.
		sessionFunction = session;
		sessionBeanFunction = sessionBean;
		genRSBFunction = genRSB;
		
		DMSInputXml ipXml = new DMSInputXml();
		String retXml = "";
		DMSXmlResponse xmlResponse = null;
		// The body is read one line at a time in the request's encoding; each line then passes
		// through CustomEncoder.TO_SANITIZE_STRING before any test.
		BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
		StringBuilder sbData = new StringBuilder();
		String dataString = in.readLine();

		dataString=CustomEncoder.TO_SANITIZE_STRING(dataString);
		EWNGLogger.debug("dataString131" +dataString, cabinetName);
		Vector annoVector = new Vector();
		Properties annoProp = null;
		
		boolean createPropFlag = false;
		String prePath = null;
		try {
			
			// Counters start at -1 so the first "[Group" header moves them to slot 0; group i of
			// the buffer therefore uses slot i-1 of every note array.
			int groupCounter=-1;
			int totalGroupCount=0;
			int notecoordinateCounter=-1;
			
			// Each non-empty line goes through three independent passes: stamp property
			// collection, group and note-type tracking, and key/value note accumulation; only then
			// is it kept in sbData. Empty lines are skipped and never reach sbData.
			while (dataString != null) {
				if(dataString.length()==0)
				{
					dataString = in.readLine();
					dataString=CustomEncoder.TO_SANITIZE_STRING(dataString);
					continue;
				}
				// a stamp section header starts a new set of stamp properties
				if ((dataString.length() > 0) && (dataString.indexOf("Stamp") != -1)&& (dataString.indexOf("=") == -1)) {

					// A header line containing "Stamp" and no '=' starts a fresh property set and
					// turns collection on until the set is closed below.
					annoProp = new Properties();
					createPropFlag = true;
				}
				// While collection is on, only plain key=value lines are kept; section headers and
				// group bookkeeping keys are excluded. A line reaching this point without '='
				// makes substring throw, and the outer catch turns that into an EWException.
				if ((dataString.length() > 0) && (createPropFlag)
						&& ((dataString.indexOf("[") == -1)
								&& (dataString.indexOf("TotalGroups") == -1)
								&& (dataString.indexOf("TotalGroups") == -1)
								&& (!(dataString.startsWith("Name")))
								&& (dataString.indexOf("LoginUserRights") == -1)
								&& (dataString.indexOf("AnnotationGroupIndex") == -1)
								&& (dataString.indexOf("TotalAnnotations") == -1)
								&& (dataString.indexOf("NoOfStamp") == -1))) {
					
					// The line splits at its first '=', so later '=' characters stay in the value:
					// "Title=a=b" gives key "Title" and value "a=b".
					int equalIndex = dataString.indexOf("=");
					String key = dataString.substring(0, equalIndex);
					String value = dataString.substring(equalIndex + 1);
					annoProp.setProperty(key, value);
					// A StampFileSource or TextWidth line closes the set: it is added to
					// annoVector and collection stops. annoVector therefore holds the sets in body
					// order, and the group loop later consumes them in that same order.
					if ((dataString.startsWith("StampFileSource"))
							|| (dataString.startsWith("TextWidth"))) {
						if (annoProp != null) {
							annoVector.add(annoProp);
						}
						createPropFlag = false;
					}
				}
				
				
				// Failures in this pass, such as a "[Group" header arriving before TotalGroups has
				// sized the arrays, are printed and parsing continues with the next pass.
				try{
						 int equalIndex1 = dataString.indexOf("=");
						 if(equalIndex1>0){
						 String key1 = dataString.substring(0, equalIndex1);
						 String value1 = dataString.substring(equalIndex1 + 1);
						 // TotalGroups sizes the four note arrays, one slot per group.
						 if(key1.equals("TotalGroups"))
						 {
							 totalGroupCount=Integer.parseInt(value1);
							 NoteContent = new String[totalGroupCount];
							 NoteCreationTime = new String[totalGroupCount];
							 NoteType = new String[totalGroupCount];
							 NoteCoordinates = new String[totalGroupCount];
						 }
					 }
						// Each "[Group" header moves to the next slot and resets it to empty
						// strings, so appends below start from "".
						if (dataString.indexOf("[Group") != -1)
						{
							groupCounter = groupCounter + 1;
							
							notecoordinateCounter = notecoordinateCounter + 1;
							NoteContent[groupCounter] = "";
							NoteCreationTime[groupCounter] = "";
							NoteType[groupCounter] = "";
							NoteCoordinates[notecoordinateCounter]="";
							NoteContentFinal = "";
						}
						
						// Any section header adds a type marker to the current group. StickyNote
						// is tested before the general "Note" test because "StickyNote" also
						// contains "Note": a header containing "StickyNote" appends "#S", while
						// one containing only "Note" appends "#C".
						if (dataString.indexOf("[") != -1)
						{
							String Type = "";
							if (dataString.indexOf("FreeText") != -1)
							{
								Type = "F";
								NoteType[groupCounter] = NoteType[groupCounter] + "#" + Type;
							}
							else if (dataString.indexOf("StickyNote") != -1)
							{
								Type = "S";
								NoteType[groupCounter] = NoteType[groupCounter] + "#" + Type;
							}
							else if (dataString.indexOf("Note") != -1)
							{
								Type = "C";
								NoteType[groupCounter] = NoteType[groupCounter] + "#" + Type;
							}
						}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				
				// Builds note text, times and coordinates from key=value lines; a line whose '='
				// is at position 0 or absent is skipped here.
				int equalIndex = dataString.indexOf("=");
				if(equalIndex > 0){
					String key = dataString.substring(0, equalIndex);
					String value = dataString.substring(equalIndex + 1);
					
					// Keys containing "Line" but not "Lines" are text lines joined in order; for
					// example, Line1=Hello and Line2=World build "HelloWorld".
					if ((key.indexOf("Line") != -1) && (key.indexOf("Lines") == -1))
					{
						NoteContentFinal = NoteContentFinal + value;
					}
					
					// A LinesOfText key flushes the joined text as one "#"-prefixed entry, so the
					// text lines must come before it. With the example above the slot becomes
					// "#HelloWorld".
					if (key.indexOf("LinesOfText") != -1)
					{
						NoteContent[groupCounter] = NoteContent[groupCounter] + "#" + NoteContentFinal;
						NoteContentFinal = "";
					}
					// Each TimeOrder value is stored as one "#"-prefixed entry, matching the "#"
					// layout of note content and type.
					if (key.equals("TimeOrder"))
					{
						NoteCreationTime[groupCounter] = NoteCreationTime[groupCounter] + "#" + value;
					}
					
					// Coordinates gather with leading commas: X1=10, Y1=20, X2=30, Y2=40 make
					// ",10,20,30,40".
					if (key.equals("X1") || key.equals("Y1") || key.equals("X2") || key.equals("Y2"))
					{
						NoteCoordinates[notecoordinateCounter] = NoteCoordinates[notecoordinateCounter] + "," + value;
						String noteCoordinates=NoteCoordinates[notecoordinateCounter];
						
						NoteCoordinates[notecoordinateCounter]=noteCoordinates;
						
					}
					
					// Color ends one coordinate set. Appending "#", folding "#," into "#" and
					// dropping a leading comma turns ",10,20,30,40" into "10,20,30,40#", and a
					// second set into "10,20,30,40#5,6,7,8#". Unlike the other arrays, these sets
					// are separated by "#" and do not begin with one.
					if (key.equals("Color"))
					{
						NoteCoordinates[notecoordinateCounter] = NoteCoordinates[notecoordinateCounter] + "#";
						String noteCoordinates=NoteCoordinates[notecoordinateCounter];
						noteCoordinates=noteCoordinates.replaceAll("#,", "#");
						if(noteCoordinates.charAt(0)==','){
							noteCoordinates=noteCoordinates.substring(1,noteCoordinates.length());}
						NoteCoordinates[notecoordinateCounter]=noteCoordinates;
					}
					
				}
					
				// Kept lines end in "\n"; the group text is converted to "\r\n" later.
				sbData.append(dataString + "\n");
				dataString = in.readLine();
				dataString=CustomEncoder.TO_SANITIZE_STRING(dataString);
				EWNGLogger.debug("dataString174" +dataString, cabinetName);
				
				
			}
			
		} catch (Exception ex) {
			// Any parsing failure, including an index or null error from the note arrays, is
			// logged and rethrown as an EWException carrying its text.
			EWNGLogger.debug("", ex, cabinetName);
			throw new EWException(ex.toString());
		} finally {
			
			// The reader is closed whether or not parsing failed.
			try {
				if (in != null) {
					in.close();
				}
				in = null;
			} catch (Exception e) {
				EWNGLogger.debug("", e, cabinetName);
			}
			
		}
		 
		dataString = null;
		String strAnnotBuffer = sbData.toString();
		
		EWNGLogger.debug("strAnnotBuffer" +strAnnotBuffer, cabinetName);
		
		int noOfStampIndex = strAnnotBuffer.indexOf("NoOfStamp=") + 10;
		int statrStampIndex = strAnnotBuffer.indexOf("[", noOfStampIndex);
		int fileNo = 0;
		File inputTifFile = null;
		File docPageStampFile = null;
		// Name of the temporary per-page stamp TIFF; for example, DocId 12, PageNo 3 and userDbId
		// 7 give "D12P3DB7.tif".
		String docPageStampFileName = "D" + docId + "P" + pageNo + "DB" + userDbId + ".tif";
		String docPageStampFilePath = "";
		// The page stamp file and the server's existing stamp data are handled only when at least
		// one stamp property set was collected.
		if (annoVector.size() > 0) {
					if (((String) parameterTable.get("J2EE")).equals("0")) {
						
						docPageStampFilePath = (String) parameterTable.get("StampDocImagePath");
					} else {
						docPageStampFilePath = (String) parameterTable.get("StampDocImagePath");
					}
					// The directory is the custom configuration base plus cabinet plus
					// StampDocImagePath. If that directory does not exist, the ini configuration
					// base is used with the parameter's first character dropped. The check below
					// compares against whichever base was chosen and rejects a file name that
					// resolves outside it.
					String stampDocBasePath = EWContext.getCustomNgdbConfigurationPath();
					docPageStampFilePath = stampDocBasePath + cabinetName + docPageStampFilePath;
					dir = new File(docPageStampFilePath);
					if (!dir.exists()) {
						stampDocBasePath = EWContext.getIniConfigurationPath();
						docPageStampFilePath = stampDocBasePath + 
								( (String) parameterTable.get("StampDocImagePath")).substring(1);
					}
					docPageStampFile = new File(docPageStampFilePath, docPageStampFileName);
					if (!isInsideFolder(new File(stampDocBasePath), docPageStampFile)) {
						throw new EWException("Invalid stamp image path");
					}

					// Fetches the page's current binary stamp data; a Status other than "0" aborts
					// with the server's Error text.
					String sStampDataInputXml = ipXml.getGetDocPageBinDataXml(cabinetName, userDbId, pageNo, "0", docId);
					String sStampDataOuputXml = DMSCallBroker.execute(sStampDataInputXml, jtsIpAdd, jtsPort, "UTF-8", 0, true);
					DMSXmlResponse sStampDataXmlResp = new DMSXmlResponse(sStampDataOuputXml);
					if (!sStampDataXmlResp.getVal("Status").equals("0")) {
						throw new EWException(sStampDataXmlResp.getVal("Error"));
					}
					
					// When the request encoding is not ISO-8859-1, AnnotationData is decoded with
					// EncodeImage into raw bytes. The bytes are held as an ISO-8859-1 string
					// because that charset maps each byte 0 to 255 to one char and back, so
					// getBytes("8859_1") restores them exactly.
					String imageData = new String(new byte[0], "8859_1");
					String imageDataUTF8 = sStampDataXmlResp.getVal("AnnotationData");
					if (imageDataUTF8.length() > 0 && !"8859_1".equalsIgnoreCase(strEncoding)) {
						
						byte bArr[] = null;
						bArr = EncodeImage.decodeImageData(imageDataUTF8);
						imageData = new String(bArr, "8859_1");
					} else {
						imageData = imageDataUTF8;
					}
					// Existing data is written to the page stamp file first, so stamps appended
					// below go after the pages already stored; with no existing data the file is
					// not created here.
					if (imageData.length() > 0) {
						docPageStampFile.createNewFile();
						FileOutputStream fos = new FileOutputStream(docPageStampFile);
						try {
							fos.write(imageData.getBytes("8859_1"));
							fos.flush();
						} finally {
							fos.close();
						}
						fos = null;
						ByteArrayOutputStream temp = new ByteArrayOutputStream();
						temp.write(imageData.getBytes("8859_1"));
						this.docStampArray = temp;
					}
		}
		sbData = null;

		// The group count is the text between "TotalGroups=" and the first "[Group", trimmed;
		// "TotalGroups=2\n[Group1]" yields 2.
		String strStringToFind = "TotalGroups=";
		int nPos1 = strAnnotBuffer.indexOf(strStringToFind);
		nPos1 += strStringToFind.length();

		strStringToFind = "[Group";
		int nPos2 = strAnnotBuffer.indexOf(strStringToFind);
		StringBuilder annotGroupList = new StringBuilder();
		int nNoOfAnnot = 0;
		
		
		// At least one "[Group" header after the start of the buffer means annotation groups are
		// sent; otherwise only PageNo, LimitCount and VersionNo are sent.
		if (nPos2 > 0) {
			String strNoOfAnnot = strAnnotBuffer.substring(nPos1, nPos2);
			
			// A count that does not parse is logged and rethrown, ending the save.
			try {
				nNoOfAnnot = Integer.parseInt(strNoOfAnnot.trim());
			} catch (Exception e) {
				EWNGLogger.debug("", e, cabinetName);
				throw e;
			}
			// Runs across all groups so that each StampFileSource entry, in body order, takes the
			// next property set from annoVector.
			int allStampCounter = 0;
			// Group i's text runs from "[Groupi]" to "[Group(i+1)]", and the buffer is then cut to
			// start at the next group; the last group takes everything that remains.
			for (int i = 1; i <= nNoOfAnnot; i++) {
				annotGroupList.append("<AnnotationGroup>");
				strStringToFind = "[Group" + i + "]";
				nPos1 = strAnnotBuffer.indexOf(strStringToFind);
				strStringToFind = "[Group" + (i + 1) + "]";
				nPos2 = strAnnotBuffer.indexOf(strStringToFind);

				String strTempAnot;
				if (nPos2 > 0) {
					strTempAnot = strAnnotBuffer.substring(nPos1, nPos2);
					strAnnotBuffer = strAnnotBuffer.substring(nPos2);
				} else {
					strTempAnot = strAnnotBuffer;
				}
				
				// The name is the raw text between "Name=" and "LoginUserRights=", line break
				// included, which is why it is trimmed where it is used.
				strStringToFind = "Name=";
				nPos1 = strTempAnot.indexOf(strStringToFind);
				nPos1 += strStringToFind.length();
				nPos2 = strTempAnot.indexOf("LoginUserRights=");
				String strAnnotName = strTempAnot.substring(nPos1, nPos2);
				
				// The group index lies between "AnnotationGroupIndex=" and a header built from the
				// name; for example, name "Grp" looks for "[GrpAnnotationHeader]".
				strStringToFind = "AnnotationGroupIndex=";
				nPos1 = strTempAnot.indexOf(strStringToFind);
				nPos1 += strStringToFind.length();
				strStringToFind = "[" + strAnnotName.trim() + "AnnotationHeader]";
				nPos2 = strTempAnot.indexOf(strStringToFind);
				String strAnnotIndex = strTempAnot.substring(nPos1, nPos2);
				
				// Index "0" keeps access type "I" without a server call; any other index asks the
				// server for the group's AccessType.
				String accesstype = "I";
				if (!(strAnnotIndex.trim()).equals("0")) {
					String strXml = ipXml.getGetAnnotationGroupPropertyXml(
							(String) parameterTable.get("CabinetName"), userDbId, null, null,
							strAnnotIndex.trim());
					retXml = DMSCallBroker.execute(strXml, jtsIpAdd, jtsPort, "UTF-8", 0, true);
					xmlResponse = new DMSXmlResponse(retXml);
					accesstype = xmlResponse.getVal("AccessType");
				}
				annotGroupList.append("<AccessType>" + accesstype + "</AccessType>");
				
				// Cuts the group text so that the stored buffer starts right after the
				// "[<name>AnnotationHeader]" marker, dropping the group's header fields.
				nPos2 += strStringToFind.length();
				strTempAnot = strTempAnot.substring(nPos2);
				
				// Converts line ends only when no "\r\n" is present, so text that already has
				// "\r\n" is not given a second "\r".
				if (strTempAnot.indexOf("\r\n") == -1) {
				strTempAnot = Replace(strTempAnot, "\n","\r\n");
				}
				annoProp = null;
				// Stamp entries are rewritten only when stamp sets were collected and this group
				// contains a StampFileSource line.
				if ((annoVector.size() > 0)
						&& (strTempAnot.indexOf("StampFileSource") != -1)) {
					// The count is read from after "NoOfStamp=" up to one character before the
					// next "\n", which drops the "\r" of the "\r\n" ending: "NoOfStamp=2\r\n"
					// gives 2.
					int noOfStampInCurrGroup = Integer.parseInt(strTempAnot
							.substring(
									strTempAnot.indexOf("NoOfStamp=")
									+ "NoOfStamp=".length(),
									strTempAnot.indexOf("\n", strTempAnot.indexOf("NoOfStamp=")) - 1));
					
					// strTempAnot1 is the text not yet processed and strTempAnot2 the rewritten
					// text so far; each stamp consumes text through its StampFileSource line.
					String strTempAnot1 = strTempAnot;
					String strTempAnot2 = "";
					for (int j = 0; j < noOfStampInCurrGroup; j++) {
						// If a group declares more stamps than property sets remain, elementAt
						// throws and the save fails.
						annoProp = (Properties) annoVector
								.elementAt(allStampCounter);
						allStampCounter++;
						if (!(strTempAnot1.trim().equals(""))) {
							String fileName = null;
							String stampIndex = null;
							String fileId = annoProp.getProperty("FileName");
							String readFlag = annoProp.getProperty("StampFileSource");
							if (readFlag != null) {
								// master stamps are fetched, appended to the page stamp tif and rewritten as stream entries
								if (readFlag.equalsIgnoreCase("MASTER")) {
									stampIndex = getTifStampIndex(fileId);
									fileName = getTifStampTitle(fileId);
									
									if (stampIndex != null) {
										// Resolved the same way as the page stamp directory, using
										// StampImagePath and the same base check.
										String inputTifFilePath = "";
										inputTifFilePath = (String) parameterTable.get("StampImagePath");
										String stampBasePath = EWContext.getCustomNgdbConfigurationPath();
										inputTifFilePath = stampBasePath + cabinetName + inputTifFilePath;
										dir = new File(inputTifFilePath);
										if (!dir.exists()) {
											stampBasePath = EWContext.getIniConfigurationPath();
											inputTifFilePath = stampBasePath + 
													( (String) parameterTable.get("StampImagePath")).substring(1);
										}

										try {
											inputTifFile = new File(inputTifFilePath, fileName);
											if (!isInsideFolder(new File(stampBasePath), inputTifFile)) {
												throw new EWException("Invalid stamp image path");
											}
											// The fetched stamp image overwrites inputTifFile. The
											// first stamp with no page file yet becomes page 1 by
											// copying; later stamps are appended with Tif6, and
											// fileNo becomes the new page count, which is the
											// 1-based page of this stamp.
											inputTifFile.createNewFile();
											writeBytesInTif(inputTifFile, stampIndex);
											if (!(docPageStampFile.exists())) {
											docPageStampFile.createNewFile();
												writeTifDataInNewFile(docPageStampFile, inputTifFile);
												fileNo = 1;
											} else {

												Tif6.appendTif6IntoTif6(inputTifFile.getPath(), docPageStampFile.getPath());
												fileNo = Tif6.getPageCount(docPageStampFile.getPath());
											}
										} catch (Exception e) {
											throw e;
										}

										// Replaces everything from "FileName=" through the source
										// value with
										// "FileName=<fileNo>\r\nStampFileSource=STREAM\n". Because
										// "MASTER" and "STREAM" have the same length, the suffix
										// starts right after "StampFileSource=MASTER"; for
										// example, "FileName=5\r\nStampFileSource=MASTER\r\n"
										// becomes "FileName=2\r\nStampFileSource=STREAM\n\r\n".
										int indexOfFileName = strTempAnot1.indexOf("FileName=");
										int indexOfStampSource = strTempAnot1.indexOf("StampFileSource=");
										int indexAfterStampSource = indexOfStampSource + "StampFileSource=STREAM".length();
										String prefix = strTempAnot1.substring(0, indexOfFileName);
										String suffix = strTempAnot1.substring(indexAfterStampSource);
										strTempAnot2 = strTempAnot2 + prefix + "FileName=" + fileNo + "\r\n" + 
												"StampFileSource=STREAM" + "\n";
										
										strTempAnot1 = suffix;
									}
								} else {
									// Non-MASTER entries are copied unchanged through the end of a
									// six-letter source value such as STREAM.
									int indexOfStampSource = strTempAnot1.indexOf("StampFileSource=");
									int indexAfterStampSource = indexOfStampSource + "StampFileSource=MASTER".length();
									strTempAnot2 = strTempAnot2 + strTempAnot1.substring(0, indexAfterStampSource) + "\n";
									String suffix = strTempAnot1.substring(indexAfterStampSource);
									strTempAnot1 = suffix;
								}
							}
						}
					}
					// The group's text is the rewritten part followed by whatever follows the last
					// processed stamp.
					strTempAnot = strTempAnot2 + strTempAnot1;
				}
				// The group name and buffer go through EWUtility.escapeHtml before being placed in
				// the XML; the index and page number are inserted as they are.
				annotGroupList.append("<AnnotGroupIndex>" + strAnnotIndex.trim() + "</AnnotGroupIndex>");
				annotGroupList.append("<AnnotGroupName>" + EWUtility.escapeHtml(strAnnotName.trim()) + "</AnnotGroupName>");
				annotGroupList.append("<AnnotationType>A</AnnotationType>");
				annotGroupList.append("<PageNo>"+pageNo+"</PageNo>");
				annotGroupList.append("<CreationDateTime>"+harddate+"</CreationDateTime>");
				annotGroupList.append("<AnnotationBuffer>" + EWUtility.escapeHtml(strTempAnot) + "</AnnotationBuffer>");
				annotGroupList.append("<ModifyNotes>Y</ModifyNotes>");
				// Slot i-1 holds group i's notes because the parsing counters started at -1.
				annotGroupList.append("<Notes>"+Notesxmldata(NoteContent[i-1],NoteType[i-1],NoteCreationTime[i-1],NoteCoordinates[i-1])+"</Notes>");
				
				annotGroupList.append("</AnnotationGroup>");
			}
		} else {
			annotGroupList.append("<PageNo>"+pageNo+"</PageNo>");
			annotGroupList.append("<LimitCount>100</LimitCount>");
			annotGroupList.append("<VersionNo>0.01</VersionNo>");
		}
		annoVector = null;
		// Sends all groups in one set-annotations request; any Status other than "0" aborts with
		// the server's Error text.
		String inputXml = ipXml.getSetAnnotationsXml(
				cabinetName,
				userDbId,
				docId,
				pageNo,
				"0.01",
				annotGroupList.toString().trim(), "", "A", "", "");
		retXml = DMSCallBroker.execute(inputXml, jtsIpAdd, jtsPort, "UTF-8",0, true);
		annotGroupList = null;
		xmlResponse = new DMSXmlResponse(retXml);
		
		if (!(xmlResponse.getVal("Status").equals("0"))) {
			throw new EWException(xmlResponse.getVal("Error"));
		}
		if (xmlResponse.getVal("Status").equals("0")) {
			
			inputXml = ipXml.getGetDocumentPropertyXml((String) parameterTable.get("CabinetName"), userDbId, null, docId, "N", null);
			retXml = DMSCallBroker.execute(inputXml, jtsIpAdd, jtsPort, "UTF-8", 0, true);
			
			// The page stamp TIFF is uploaded only when stamps were posted, encoded to mirror the
			// decoding above. If nothing was ever written to the file, getStampData throws
			// FileNotFoundException, which service only logs.
			if (docPageStampFile != null) {
				byte[] stampFileData = getStampData(docPageStampFile);

				if (!"8859_1".equalsIgnoreCase(strEncoding)) {
					
					StringBuffer strStampTemp = new StringBuffer();
					String stampData1 = "";
					strStampTemp = EncodeImage.encodeImageData(stampFileData);
					stampData1 = strStampTemp.toString();
					inputXml = ipXml.getSetDocPageBinDataXml(cabinetName, userDbId, pageNo, docId, "0", stampData1);
				} else {
					
					inputXml = ipXml.getSetDocPageBinDataXml(cabinetName, userDbId, pageNo, docId, "0",new String(	stampFileData, "8859_1"));
				}
				
				retXml = DMSCallBroker.execute(inputXml, jtsIpAdd, jtsPort, "UTF-8", 0, true);
				// The temporary page TIFF and the last fetched stamp image are deleted once the
				// upload call returns.
				docPageStampFile.delete();
				if (inputTifFile != null) {
					inputTifFile.delete();
				}
				if (this.docStampArray != null) {
					try {
						this.docStampArray.flush();
						this.docStampArray.close();
					} catch (IOException ioEx) {
						EWNGLogger.debug("", ioEx, cabinetName);
						throw ioEx;
					} finally {
						try {
							if (this.docStampArray != null) {
								this.docStampArray.close();
							}
						} catch (IOException ioEx) {
							EWNGLogger.debug("", ioEx, cabinetName);
							throw ioEx;
						}
					}
				}
			}
			retXml = null;
		}
		xmlResponse = null;
	}
	
	/**
	 * Builds one Note element per "#"-separated entry. Content, type and time strings begin with
	 * "#", so their element 0 is empty and the loop starts at 1, while coordinates do not and use
	 * i-1. For example, "#Hi#Yo", "#S#C", "#t1#t2" and "1,2,3,4#5,6,7,8#" give two notes, the
	 * second with coordinate "5,6,7,8". A null slot or an entry missing from any of the strings is
	 * printed, and the XML built so far is returned.
	 */
	public String Notesxmldata(String NoteContent,String NoteType,String NoteCreationTime,String NoteCoordinates)
	{
		
		StringBuilder NotedataXml = new StringBuilder();
		try{
			String NoteContentArray[]=NoteContent.split("#");
			String NoteTypeArray[]=NoteType.split("#");
			String NoteCreationTimeArray[]=NoteCreationTime.split("#");
			String NoteCoordinatesArray[]=NoteCoordinates.split("#");
			for(int i=1;i<NoteContentArray.length;i++)
			{	
				NotedataXml.append("<Note>");
				NotedataXml.append("<NoteData>"+NoteContentArray[i]+"</NoteData>");
				NotedataXml.append("<NoteType>"+NoteTypeArray[i]+"</NoteType>");
				NotedataXml.append("<CreationDateTime>"+NoteCreationTimeFormat(NoteCreationTimeArray[i])+"</CreationDateTime>");
				// split drops trailing empty strings, so the final "#" of the coordinate string
				// adds no extra element.
				NotedataXml.append("<NoteCoordinate>"+NoteCoordinatesArray[i-1]+"</NoteCoordinate>");
				NotedataXml.append("</Note>");	
			}
			
			}catch(Exception e){
				e.printStackTrace();
			}
		return NotedataXml.toString();
	}
	/**
	 * Expects six comma-separated fields and lays them out as date and time: fields "a,b,c,d,e,f"
	 * give "a-b-c d:e:f:00". Fewer than six fields throw ArrayIndexOutOfBoundsException, which
	 * Notesxmldata catches.
	 */
	public String NoteCreationTimeFormat(String NoteCreationTime)
	{	String CreationTime="";
		String NoteCreationTimeArray[]=NoteCreationTime.split(",");
		CreationTime=NoteCreationTimeArray[0]+"-"+NoteCreationTimeArray[1]+"-"+NoteCreationTimeArray[2]+" "+NoteCreationTimeArray[3]+":"+NoteCreationTimeArray[4]+":"+NoteCreationTimeArray[5]+":00";
		return CreationTime;
	}
	/**
	 * Reorders the formatted "date time marker" pieces into "time marker, date" with a 12-hour
	 * clock.
	 */
	public String currentSystemDateTime()
	{
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
	        Date currentDate = new Date();
	        String currentDateTime = sdf1.format(currentDate);
	        
	        // The split relies on the AM/PM marker of the default locale containing no space.
	        String[] currentDateTimeArray =   currentDateTime.split(" ");
	        String currentDateTime1 = currentDateTimeArray[1];
	        String currentDateTime2 = currentDateTimeArray[2];
	        String currentDateTime3 = currentDateTimeArray[0];
	        
	        return currentDateTime1+" "+currentDateTime2+", "+currentDateTime3;
	}

	/**
	 * Splits on the token characters and then on '='. Only the first two '='-separated pieces are
	 * stored, so "a=b=c" maps a to b; a pair without a value makes nextToken throw, and that pair
	 * is logged and skipped. Empty pieces between separators are ignored by StringTokenizer.
	 */
	private void getHashtable(Hashtable parameterTable,
			String nameValueNToken, String strToken) {
		
		StringTokenizer nameValueTokenFull = new StringTokenizer(nameValueNToken, strToken);
		StringTokenizer nameValueToken = null;
		String nameValuePair = null;
		while (nameValueTokenFull.hasMoreElements()) {
			
			nameValuePair = nameValueTokenFull.nextToken();
			nameValueToken = new StringTokenizer(nameValuePair, "=");
			try {
				parameterTable.put(nameValueToken.nextToken(),
						nameValueToken.nextToken());
			} catch (Exception e) {
				
				EWNGLogger.debug("", e, "");
			}
		}
		nameValueTokenFull = null;
		nameValueToken = null;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as "/base2/x" from matching base "/base".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Reads a local ini file for the section "[BmpStamp<fileId>]" and returns the file name from
	 * the line two below it, cut from its last "stm" through ".tif"; for example,
	 * "P=dir/stm12.tif" gives "stm12.tif". Returns null when no section matches.
	 */
	private String getTifFileName(String fileId, String iniFilePath,
			String stampIni) throws IOException {
		EWNGLogger.debug("iniFilePath546" + iniFilePath, "");
		File iniFile = new File(iniFilePath, stampIni);
		FileReader fr = null;
		BufferedReader br = null;
		String fileName = null;

		try {
			fr = new FileReader(iniFile);
			br = new BufferedReader(fr);
			String temp = null;
			while ((temp = br.readLine()) != null) {
				temp = temp.trim();
				// The id is the header text between "Stamp" and the closing bracket: "[BmpStamp4]"
				// gives "4".
				if (temp.startsWith("[BmpStamp")) {
					String fileIndex = temp.substring(temp.indexOf("Stamp") + 5, temp.length() - 1);
					
					if (fileIndex.equals(fileId)) {
						// the file name is on the second line after the matching section header
						br.readLine();
						fileName = br.readLine();
						
						if (fileName != null) {
							fileName = fileName.trim();
							fileName = fileName.substring(
									fileName.lastIndexOf("stm"),
									fileName.lastIndexOf(".tif") + 4);
						}
						break;
					}
				}

			}
			EWNGLogger.debug("fileName571" + fileName, "");
		} catch (IOException ioEx) {
			EWNGLogger.debug("", ioEx, "");
			throw ioEx;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (fr != null) {
					fr.close();
				}
			} catch (IOException ioEx) {
				EWNGLogger.debug("", ioEx, "");
				throw ioEx;
			}
		}
		return fileName;
	}

	/**
	 * Copies the source stamp file into the page TIFF, replacing any content; it returns true or
	 * throws.
	 */
	private boolean writeTifDataInNewFile(File docPageTifFile,
			File srcStampFile) throws IOException {
		

		FileInputStream fis = null;
		
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcStampFile);
			
			// The buffer is sized by available() and filled by a single read call.
			byte bFile[] = new byte[fis.available()];
			fis.read(bFile); 
			
			
			// add the new tif file
			fos = new FileOutputStream(docPageTifFile);
			
			fos.write(bFile);
			fos.flush();
			fos.close();
			fis.close();
		} catch (IOException ioEx) {
			EWNGLogger.debug("", ioEx, "");
			throw ioEx;
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException ioEx) {
				EWNGLogger.debug("", ioEx, "");
				throw ioEx;
			}
				try {
					if (fos != null)
						fos.close();
				} catch (IOException ioEx) {
					EWNGLogger.debug("", ioEx, "");
					throw ioEx;
				}
		}
		return true;
	}

	/**
	 * Reads the whole page stamp TIFF into memory for upload, sizing the buffer with available().
	 */
	private byte[] getStampData(File stampTifFile) throws IOException {
		
		byte bFile[] = null;
		
		FileInputStream fis = new FileInputStream(stampTifFile);
		
		bFile = new byte[fis.available()];
		try {
			fis.read(bFile); // read file into bytes[]
			EWNGLogger.debug("bFile in get StampData662", "");
			fis.close();
		} catch (IOException ioEx) {
			EWNGLogger.debug("", ioEx, "");
			throw ioEx;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ioEx) {
				EWNGLogger.debug("", ioEx, "");
				throw ioEx;
			}
		}
		return bFile;
	}

	/**
	 * Replaces every occurrence of toFind. The search resumes after the inserted text, so a
	 * replacement that contains the search text, such as "\n" to "\r\n", is not matched again:
	 * "a\nb" becomes "a\r\nb".
	 */
	public String Replace(String src, String toFind, String toReplace) {
		

		int i;
		int position = 0;
		do {
			
			i = src.indexOf(toFind, position);
			String sPreTemp = null;
			String sLastTemp = null;
			if (i != -1) {
				sPreTemp = src.substring(0, i);
				sLastTemp = src.substring(i + toFind.length());
				src = sPreTemp;
				src = src + toReplace;
				src = src + sLastTemp;
				position = i + toReplace.length();
			}
		} while (i != -1);
		
		return src;
	}
	
	/**
	 * Builds a 24-hour "year-MM-dd HH:mm:ss.SSS" stamp, used as CreationDateTime for every group;
	 * 9 hours and 5 minutes appear as "09:05".
	 */
	String getCurrentDateTime() {
		Calendar cal = new GregorianCalendar();
		StringBuilder longDate = new StringBuilder();
		int iYear = cal.get(Calendar.YEAR);
		iYear += 0;
		longDate.append(iYear + "-");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.MONTH) + 1), 2) + "-");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 2) + " ");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2) + ":");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.MINUTE)), 2) + ":");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.SECOND)), 2) + ".");
		longDate.append(zeroPadding(String.valueOf(cal.get(Calendar.MILLISECOND)), 3));
		return longDate.toString();
	}
	
	/**
	 * Left-pads with zeros to minCount: ("7", 2) gives "07" and ("45", 3) gives "045". Longer text
	 * is returned unchanged because the loop count is then negative.
	 */
	String zeroPadding(String text, int minCount) {
		String newText = new String();

		int count = minCount - text.length();
		for (int i = 0; i < count; i++) {
			newText = newText.concat("0");
		}
		newText = newText.concat(text);
		return newText;
	}

	/**
	 * Asks the server, through the shared session bean, for the stamp list ini of type "B" and
	 * extracts the index for the given stamp id, for example "...?a=17&..." after the header gives
	 * "17". A missing header or delimiter makes the substring throw.
	 */
	private String getTifStampIndex(String fileId) throws IOException,
			EWException {
		
		String stampIndex = null;
		try {
				DMSInputXml ipXml = new DMSInputXml();
				
				{
					String inputIniXml = ipXml.getStampListIni(
							sessionBeanFunction.getCabinetName(),
							sessionBeanFunction.getUserDbId(), "B");
					String outputInixml = "";
					DMSXmlResponse xmlResponseIni = null;
					try {
						{
								outputInixml = sessionBeanFunction.execute(inputIniXml);
								xmlResponseIni = new DMSXmlResponse(outputInixml);
						}
					} catch (EWException excp) {
						
						String errStr = excp.getMessage();
						// Server failures are recognised only by their message text and translated
						// into user-facing EWException messages; any other failure is rethrown
						// unchanged.
						if ((errStr.indexOf("not available.") != -1)
								|| (errStr
										.indexOf("Cannot use a CONTAINS or FREETEXT") != -1)) {
							throw new EWException(genRSBFunction.getString("FTS_SERVICE_ERR"));
							
						}
						if ((errStr.indexOf("query contained only ignored words") != -1)
								|| (errStr
										.indexOf("Syntax error in search condition") != -1)) {

							throw new EWException(
									"The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
							
						}
						if (errStr
								.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error") != -1) {
							throw new EWException("Invalid Search Condition");
							
						}
						if (errStr.indexOf("Invalid parameters.") != -1) {
							
							throw excp;
						}
						throw excp;
					}

					
					String StampIni = xmlResponseIni.getVal("StampIni");
					
					// the stamp index is the value of the first query parameter after the stamp's section header
					int bmpIndex = StampIni.indexOf("[BmpStamp" + fileId + "]");
					int servletIndex = StampIni.indexOf("?", bmpIndex) + 1;		
					int startIndex = StampIni.indexOf("=", servletIndex) + 1;			
					int endIndex = StampIni.indexOf("&", startIndex);			
					stampIndex = StampIni.substring(startIndex, endIndex);	
					
				return stampIndex;
			
					}
		} catch (IOException ioEx) {
			EWNGLogger.debug("", ioEx, "");
			throw ioEx;
		}

	}
	/**
	 * Fetches a stamp image by index, decodes its StampBuffer with EncodeImage and appends the
	 * bytes to the given stream, also keeping them in stampImageByte.
	 */
	private void writeTifDataInNewStream(ByteArrayOutputStream docStampArray,
			String stampIndex) throws IOException, EWException {
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
				DMSInputXml ipXml = new DMSInputXml();
				
				{

					String inputIniXml = ipXml.getStampImage(
							sessionBeanFunction.getCabinetName(), stampIndex);
					String outputInixml = "";
					DMSXmlResponse xmlResponseIni = null;
						try {
							{
									outputInixml = sessionBeanFunction
											.execute(inputIniXml);
									xmlResponseIni = new DMSXmlResponse(
											outputInixml);
							}
						} catch (EWException excp) {
							
							String errStr = excp.getMessage();
							if ((errStr.indexOf("not available.") != -1)
									|| (errStr
											.indexOf("Cannot use a CONTAINS or FREETEXT") != -1)) {
								throw new EWException(
										genRSBFunction.getString("FTS_SERVICE_ERR"));
								
							}
							if ((errStr
									.indexOf("query contained only ignored words") != -1)
									|| (errStr
											.indexOf("Syntax error in search condition") != -1)) {

								throw new EWException(
										"The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
								
							}
							if (errStr
									.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error") != -1) {
								throw new EWException(
										"Invalid Search Condition");
								
							}
							if (errStr.indexOf("Invalid parameters.") != -1) {
								
								throw excp;
							}
						}

						String StampImage = xmlResponseIni
								.getVal("StampBuffer");
						
						byte bArr[] = null;
						bArr = EncodeImage.decodeImageData(StampImage);
						stampImageByte = bArr;
						ByteArrayOutputStream temp = new ByteArrayOutputStream();
						// The stream passed in is written directly; the ByteArrayOutputStream
						// created on the line above is replaced and not used.
						temp = docStampArray;
						temp.write(bArr,0,bArr.length);
						docStampArray= temp;

				}
		
		}

		catch (IOException ioEx) {
			ioEx.printStackTrace();
		EWNGLogger.debug("", ioEx, "");
		throw ioEx;
	}
	
	}
	/**
	 * Derives the local file name of a stamp from the stamp list ini: the text after the first '='
	 * following "[BmpStamp<id>]", up to one character before "FileName", plus ".tif". For example,
	 * "[BmpStamp4]\nTitle=Approved\nFileName=..." gives "Approved.tif".
	 */
	private String getTifStampTitle( String fileId ) throws IOException, EWException
	{
		
		String stampTitle = null;
		try {
				
				DMSInputXml ipXml = new DMSInputXml();
				{
					String inputIniXml = ipXml.getStampListIni(
							sessionBeanFunction.getCabinetName(),
							sessionBeanFunction.getUserDbId(), "B");
					String outputInixml = "";
					DMSXmlResponse xmlResponseIni = null;
					try {
						{
								outputInixml = sessionBeanFunction.execute(inputIniXml);
								xmlResponseIni = new DMSXmlResponse(outputInixml);
						}
					} catch (EWException excp) {
						
						String errStr = excp.getMessage();
						if ((errStr.indexOf("not available.") != -1)
								|| (errStr
										.indexOf("Cannot use a CONTAINS or FREETEXT") != -1)) {
							throw new EWException(genRSBFunction.getString("FTS_SERVICE_ERR"));
							
						}
						if ((errStr.indexOf("query contained only ignored words") != -1)
								|| (errStr
										.indexOf("Syntax error in search condition") != -1)) {

							throw new EWException("The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
							
						}
						if (errStr
								.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error") != -1) {
							throw new EWException("Invalid Search Condition");
							
						}
						if (errStr.indexOf("Invalid parameters.") != -1) {
						
							throw excp;
						}
					}
			
					
						String StampIni = xmlResponseIni.getVal("StampIni");

						
						int bmpIndex = StampIni.indexOf("[BmpStamp" + fileId + "]");
						// The -1 drops the line break just before "FileName"; with "\r\n" endings
						// only the "\n" is dropped.
						int titleStartIndex = StampIni.indexOf("=", bmpIndex) + 1;
						int titleEndIndex = StampIni.indexOf("FileName", titleStartIndex) - 1;
						stampTitle = StampIni.substring(titleStartIndex,titleEndIndex) + ".tif";
						
							
						return stampTitle;
			}
		} catch (IOException ioEx) {
			EWNGLogger.debug("", ioEx, "");
			throw ioEx;
		}

	}
	/**
	 * Fetches a stamp image by index from the server, decodes it with EncodeImage and overwrites
	 * the given file with the bytes. saveAnnotation then copies or appends this file into the page
	 * stamp TIFF.
	 */
	private void writeBytesInTif(File srcStampFile, String stampIndex)
	throws IOException, EWException {
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {	
				
				DMSInputXml ipXml = new DMSInputXml();
				{

					String inputIniXml = ipXml.getStampImage(sessionBeanFunction.getCabinetName(), stampIndex);
					String outputInixml = "";
					DMSXmlResponse xmlResponseIni = null;
					try {
						{
								outputInixml = sessionBeanFunction.execute(inputIniXml);
								xmlResponseIni = new DMSXmlResponse(outputInixml);
						}
					} catch (EWException excp) {
						
						String errStr = excp.getMessage();
						if ((errStr.indexOf("not available.") != -1)
								|| (errStr.indexOf("Cannot use a CONTAINS or FREETEXT") != -1)) {
							throw new EWException(genRSBFunction.getString("FTS_SERVICE_ERR"));
							
						}
						if ((errStr.indexOf("query contained only ignored words") != -1)
								|| (errStr.indexOf("Syntax error in search condition") != -1)) {

							throw new EWException(
									"The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
							
						}
						if (errStr.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error") != -1) {
							throw new EWException("Invalid Search Condition");
							
						}
						if (errStr.indexOf("Invalid parameters.") != -1) {
							
							throw excp;
						}
						throw excp;
					}


					String StampImage = xmlResponseIni.getVal("StampBuffer");
					 
					byte bArr[] = null;
					bArr = EncodeImage.decodeImageData(StampImage);

					// Opening the stream truncates the file, so any earlier stamp written there is
					// replaced.
					fos = new FileOutputStream(srcStampFile);
					
					fos.write(bArr);
					fos.flush();
					fos.close();
				}	
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
			EWNGLogger.debug("", ioEx, "");
			throw ioEx;
		} finally {
			
				
					try {
						if (fos != null)
							fos.close();
					} catch (IOException ioEx) {
						EWNGLogger.debug("", ioEx, "");
						throw ioEx;
					}
		
		}

	}
}
