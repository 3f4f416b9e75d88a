/*
 * Checks a document out to Google Drive. generateInputXml confirms that the requested ISIndex
 * belongs to DocId, reads the content from the image server into memory, and uploads it to the
 * chosen Drive folder with a type chosen by extension. When Drive returns a file id it builds a
 * check-out request with flag "G". generateOutputParameterlist runs that request, throws the
 * message of the first failed document, and on success reads the document's properties, writes an
 * audit trail entry and returns the status. DocIndex and dmsInputXml set in generateInputXml are
 * reused there, so the two must run in that order.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import org.json.JSONObject;

import Jdts.DataObject.JPDBString;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GoogleDriveCheckout extends ComponentBase{
	
	String DocIndex="";
	private static final String APPLICATION_NAME = "Drive API Java Quickstart";
	private static FileDataStoreFactory DATA_STORE_FACTORY = null;
	private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
	private static HttpTransport HTTP_TRANSPORT;
	private static final List<String> SCOPES = Arrays.asList("https://www.googleapis.com/auth/drive");
	DMSInputXml dmsInputXml;
	
	public void generateInputXml() throws Exception {
		String oauthToken = "";
		String docName = "";
		String documentName = "";
		String docExt = "";
		String googleFileId = "";
		String parentFolderId = "";
		String isImgIndex = "";
		String mimeType = "";
		String line = null;
		String ISIndex="";
		// A preferred site id of zero or less falls back to site 1.
		int iSiteId=sessionBean.getPrefSiteId();
		if(iSiteId<=0)
			iSiteId=1;
		int siteId=iSiteId;
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		oauthToken =  inputJson.getJSONObject("CheckoutDocument").getString("oauthToken");
		isImgIndex =  inputJson.getJSONObject("CheckoutDocument").getString("ISIndex");
		docExt = inputJson.getJSONObject("CheckoutDocument").getString("DocExt");
		docName = inputJson.getJSONObject("CheckoutDocument").getString("DocName");
		documentName =  docName+"."+docExt;
		parentFolderId = inputJson.getJSONObject("CheckoutDocument").getString("selectedFolderId");

		// The Drive client is built before any DMS call, using only the caller's access token.
		Drive service = getDriveService(oauthToken);
		
		// ISIndex is "image#volume", e.g. "120#3" gives image 120 and volume 3; with fewer than
		// two tokens nextToken throws.
		StringTokenizer st = new StringTokenizer(isImgIndex,"#");
		String imageId = st.nextToken();
		String volId = st.nextToken();
		
		String requestedDocIndex = "";
		if (inputJson.getJSONObject("CheckoutDocument").has("DocId"))
			requestedDocIndex = inputJson.getJSONObject("CheckoutDocument").getString("DocId");
		// The check runs before the download, so an ISIndex from another document is rejected and
		// nothing is fetched or uploaded.
		if (!belongsToDocument(requestedDocIndex, imageId, volId)) {
			throw new EWException("Document not found");
		}
		
		JPDBString siteName = new JPDBString();
		ByteArrayOutputStream boutStream=null;		
		boutStream = new ByteArrayOutputStream();
		try {
			// The content goes into boutStream in memory; an image-server error is logged and
			// rethrown with its message.
			CPISDocumentTxn.GetDocInFile_MT (null,sessionBean.getJtsIpAddress().toString(),new Short(sessionBean.getJtsPort()).shortValue(),sessionBean.getImgSrvrCabName().toString(),new Short((short)siteId).shortValue(), new Short(volId).shortValue(), new Integer(imageId).intValue(),"null", boutStream, siteName);
		} catch (JPISException e1) {EWNGLogger.debug("",e1,sessionBean.getCabinetName()); throw new Exception(e1.getMessage());}
		
		// The Google Apps types make Drive convert Office and image files into its own formats; an
		// unmatched extension leaves the type empty.
		if(docExt.equalsIgnoreCase("doc") || docExt.equalsIgnoreCase("docx")){
			mimeType = "application/vnd.google-apps.document";
		}else if(docExt.equalsIgnoreCase("xls") || docExt.equalsIgnoreCase("xlsx")){
			mimeType = "application/vnd.google-apps.spreadsheet";
		}else if(docExt.equalsIgnoreCase("ppt") || docExt.equalsIgnoreCase("pptx")){
			mimeType = "application/vnd.google-apps.presentation";
		}else if(docExt.equalsIgnoreCase("png") || docExt.equalsIgnoreCase("jpeg") || docExt.equalsIgnoreCase("jpg")){
			mimeType = "application/vnd.google-apps.photo";
		}else if(docExt.equalsIgnoreCase("pdf")){
			mimeType = "application/pdf";
		}else if(docExt.equalsIgnoreCase("tif")){
			mimeType = "image/tif";
		}else if(docExt.equalsIgnoreCase("text")||docExt.equalsIgnoreCase("txt")){
			mimeType = "text/plain";
		}
			File fileMetadata = new File();
			fileMetadata.setName(documentName);
			fileMetadata.setMimeType(mimeType);
			fileMetadata.setParents(Collections.singletonList(parentFolderId));
			
			try{
			// The upload content type is left empty, and setFields("id") limits the response to
			// the new file's id.
			File gFileObj = service.files().create(fileMetadata, new ByteArrayContent("", boutStream.toByteArray()))
			    .setFields("id")
			    .execute();
			googleFileId = gFileObj.getId();
			}catch(Exception e){
				throw e;
			}

		dmsInputXml=new DMSInputXml();
		if (inputJson.getJSONObject("CheckoutDocument").has("DocId"))
			DocIndex = inputJson.getJSONObject("CheckoutDocument").getString("DocId");
		if (inputJson.getJSONObject("CheckoutDocument").has("ISIndex"))
			ISIndex = inputJson.getJSONObject("CheckoutDocument").getString("ISIndex");

		 String checkInOutFlag = "G";

		// inputXml is only built when Drive returned an id.
		if(googleFileId != null && !googleFileId.isEmpty()){
			String documentList=dmsInputXml.getCheckinCheckoutIndexList(DocIndex,ISIndex, null, null, null, null, null);
			inputXml=dmsInputXml.getCheckinCheckoutExtXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sessionBean.getCurrentDateTime(),"1000",checkInOutFlag,"N",documentList);
		}
	}
	
	/**
	 * True when the image/volume pair is the document's current ISIndex or that of any listed
	 * version. A non-zero property Status, such as for an unknown DocId, gives false without
	 * listing versions.
	 */
	private boolean belongsToDocument(String docIndex, String imageId, String volId) throws Exception {
		DMSInputXml inputXmlBuilder = new DMSInputXml();
		DMSXmlResponse propResponse = new DMSXmlResponse(sessionBean.execute(inputXmlBuilder.getGetDocumentPropertyXml(
				sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, docIndex, "N", null)));
		if (!"0".equals(propResponse.getVal("Status")))
			return false;
		if (matchesISIndex(propResponse.getVal("ISIndex"), imageId, volId))
			return true;
		DMSXmlResponse versionResponse = new DMSXmlResponse(sessionBean.execute(inputXmlBuilder.getGetVersionListXml(
				sessionBean.getCabinetName(), sessionBean.getUserDbId(), docIndex, "0.01", "500")));
		DMSXmlList versionList = versionResponse.createList("Versions", "Version");
		while (versionList.hasMoreElements()) {
			if (matchesISIndex(versionList.getVal("ISIndex"), imageId, volId))
				return true;
			versionList.skip();
		}
		return false;
	}
	
	/**
	 * Compares the first two '#' tokens after trimming, so "120#3#" matches image 120, volume 3; a
	 * null value or fewer than two tokens gives false, and further tokens are ignored.
	 */
	private static boolean matchesISIndex(String isIndex, String imageId, String volId) {
		if (isIndex == null)
			return false;
		StringTokenizer tokens = new StringTokenizer(isIndex, "#");
		if (!tokens.hasMoreTokens() || !tokens.nextToken().trim().equals(imageId.trim()))
			return false;
		return tokens.hasMoreTokens() && tokens.nextToken().trim().equals(volId.trim());
	}
	
	/**
	 * No refresh token is set, so the client works only while the given access token is valid.
	 */
	private static Drive getDriveService(String token) throws IOException {

	    GoogleCredential credential = new GoogleCredential().setAccessToken(token);
	    return new Drive.Builder(new NetHttpTransport(),JSON_FACTORY,credential)
	            .setApplicationName(APPLICATION_NAME)
	            .build();
	}
	
	
	public String generateOutputParameterlist() throws Exception {
		
		String xmlresponse = sessionBean.execute(inputXml);
		DMSXmlResponse res = new DMSXmlResponse(xmlresponse);
		DMSXmlResponse xmlResponse1 = new DMSXmlResponse();
		DMSXmlList list = res.createList("FailedDocuments", "FailedDocument");
		// The list is reset to its first element before it is checked.
		list.reInitialize();
		if (list.hasMoreElements()) {
			// The first failed document's Status code becomes the thrown message, so no audit
			// trail is written for it.
			String message = EWSessionBean.getMessage(Integer.parseInt(list.getVal("Status")));
			throw new EWException(message);
		} 
		if (res.getVal("Status").equalsIgnoreCase("0")) {		
			inputXml = dmsInputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					null, DocIndex,"N", null);
			xmlresponse = sessionBean.execute(inputXml);
			xmlResponse1.setXmlString(xmlresponse);
			String docName = xmlResponse1.getVal("DocumentName");
			
			//audittrail
			sessionBean.generateAuditTrail("314", "D",DocIndex,"D", "-1","" ,docName);

			String mimeType = xmlResponse1.getVal("DocumentType");
		} 
		JSONObject resultObj = new JSONObject();
		// On success Status is that of the property request; otherwise it is the check-out status,
		// and CheckoutStatus is read from an empty response.
		resultObj.put("Status", res.getVal("Status").equalsIgnoreCase("0") ? xmlResponse1.getVal("Status") : res.getVal("Status"));
		resultObj.put("CheckoutStatus", xmlResponse1.getVal("CheckOutstatus"));		
		
		return resultObj.toString();
	}
	/**
	 * Stores the request objects used by the other methods; OptionalParameters is split on commas
	 * into requiredParameters, and a missing, empty or literal "null" value adds nothing.
	 */
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean,
			HttpSession session) throws Exception {
			this.request = request;
			this.sessionBean = sessionBean;
			this.session = session;
			StringTokenizer tempToken;
			String strInputParams = "";

			strInputParams = this.request.getParameter("OptionalParameters");
			if (!(strInputParams == null)) {
				if (strInputParams != null && !strInputParams.equalsIgnoreCase("null") && !strInputParams.equals("")) {
					tempToken = new StringTokenizer(strInputParams, ",");
					while (tempToken.hasMoreElements()) {
						this.requiredParameters.add((String) tempToken.nextElement());
					}
				}
			}
	}
}
