/*
 * Creates a folder under a draft folder on the document server and moves the selected documents
 * into it. Every server call is an XML string from DMSInputXml, run through sessionBean.execute.
 * All inputs come from the "FolderTypeOmniProcessMoveDocument" object inside the JSON stored in
 * the "JSONRequest" request attribute. generateInputXml creates and fills the folder only when
 * folderAlreadyExist reports folderExist "false". generateOutputParameterlist looks the folder up
 * again, moves the documents and returns a JSON status string. initializeObject must run first,
 * because every method reads the request and sessionBean it stores.
 */
package Component.omniProcessWizard;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FolderTypeOmniProcessMoveDocument extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception {
		// Only "false", which is set for error -50017, creates a folder. An existing folder gives
		// "true", a rights error gives "", and any other error leaves the key absent, so optString
		// returns "" and nothing is created.
		JSONObject FolderStatus=folderAlreadyExist();
		String  isFolderExist = FolderStatus.optString("folderExist");
		if("false".equals(isFolderExist)){
			String foldIndex = "";
		String imageVolumeIndex = "";	
	
		// The logged-in user's index, as a string, becomes the owner of the new folder.
		String ownerIndex ="" + sessionBean.getLoggedInUser().getUserIndex() ;
		DMSXmlResponse xmlResp = null;

		JSONObject	inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
	   	String draftFolderID=inputJson.getJSONObject("FolderTypeOmniProcessMoveDocument").getString("draftFolderID");
		String dataclassName =inputJson.getJSONObject("FolderTypeOmniProcessMoveDocument").getString("dataclassName");
	   	// The data class name is escaped before it is placed inside the DataDefName element, so
	   	// characters such as & or < keep the XML well-formed.
	   	String strDataDefXml = "<DataDefName>"+escapeXmlText(dataclassName)+"</DataDefName>" ;
	   	
	   	String dataClassIndex =inputJson.getJSONObject("FolderTypeOmniProcessMoveDocument").getString("dataclassIndex");
	   	
	   	 String instrumentName=inputJson.getJSONObject("FolderTypeOmniProcessMoveDocument").getString("instrumentName");
	   	
	   	// GET FOLDER PROPERTY XML
	   	
		DMSInputXml dmsInputxml = new DMSInputXml();
		String  draftFolder_imageVolumeIndex = "";
		// The draft folder's properties are read first so the new folder can be created on the
		// same image volume.
		String inputxml = dmsInputxml.getGetFolderPropertyXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), "", draftFolderID, "Y");
		String opxml1 = sessionBean.execute(inputxml);
	       xmlResp = new DMSXmlResponse(opxml1);
		       	
	    draftFolder_imageVolumeIndex = xmlResp.getVal("ImageVolumeIndex");
	   
	   	// ADD FOLDER XML
	   	inputxml = dmsInputxml.getAddFolderXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), draftFolderID, instrumentName,
				null, "S", draftFolder_imageVolumeIndex, "G",
				null, null, null, "", ownerIndex,
				null, null, null, "Y", "Y", null, "",null, null, "Y", "", strDataDefXml);
	   	
		// Adds a folder named instrumentName under draftFolderID. The response supplies the
		// FolderIndex and ImageVolumeIndex that the property change below needs.
		opxml1 = sessionBean.execute(inputxml);
		xmlResp = new DMSXmlResponse(opxml1);
		foldIndex = xmlResp.getVal("FolderIndex");
		imageVolumeIndex = xmlResp.getVal("ImageVolumeIndex");
		
		// UPDATE DATA CLASS WITH FIELD VALUES
		JSONArray dcFieldsArray = null;
		
		// Each entry holds FieldIndex, FieldType and an optional FieldValue. All fragments are
		// joined into one data-definition block, so every field is set in a single change call.
		dcFieldsArray = inputJson.getJSONObject("FolderTypeOmniProcessMoveDocument").getJSONArray("fieldType");
		
		String strFieldXml = "";
		for (int i = 0; i < dcFieldsArray.length(); i++) {
			String indexId = dcFieldsArray.getJSONObject(i).getString("FieldIndex");
			String indexType = dcFieldsArray.getJSONObject(i).getString("FieldType");
			
			String indexValue = "";
			// isNull is true both when FieldValue is JSON null and when the key is absent.
			if (!dcFieldsArray.getJSONObject(i).isNull("FieldValue")) {
				indexValue = dcFieldsArray.getJSONObject(i).getString("FieldValue");
			} else {
				indexValue = "\u0016";// marker for a field without value
			}
		
			strFieldXml = strFieldXml + dmsInputxml.getChangeDocPropFieldXml(indexId, indexType, indexValue);
		}
		String appendChangeDataDefinition = dmsInputxml.getChangeFolderPropDataDefXml(strFieldXml,dataClassIndex);
		// The folder name passed here is read from the add-folder response, not from
		// instrumentName.
		inputxml	= dmsInputxml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				 null, null, foldIndex, xmlResp.getVal("FolderName"), imageVolumeIndex, null, null,
				null, null, "", null, appendChangeDataDefinition, null, "N", null, null, null, null);       
	           
	       opxml1 = sessionBean.execute(inputxml);
	       xmlResp = new DMSXmlResponse(opxml1);
		}
	}
		

	
			@Override
			public String generateOutputParameterlist() throws Exception {
				     
	
				/*
				 * MOVE DOCUMENT
				 */

			JSONObject FolderStatus=folderAlreadyExist();
			// The key is present only when the lookup returned status 0. In any other case the
			// caller gets an error JSON carrying the lookup's status and description.
			if(!FolderStatus.has("folderIndexInsideDraft")){
				 JSONObject jsonOutput = new JSONObject();
				 jsonOutput.put("ErrorCode", FolderStatus.opt("status"));
				 jsonOutput.put("Status", "Error:");
				 jsonOutput.put("ErrorMessage", FolderStatus.optString("description"));
				 return jsonOutput.toString();
			}
			String folderIDInsideDraft=FolderStatus.getString("folderIndexInsideDraft");
			

			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());		
		       String documentIndex =inputJson.getJSONObject("FolderTypeOmniProcessMoveDocument").getString("selectedDocumentIndex");
		       
		       
					
				String toId=folderIDInsideDraft;
	
				String draftParentIndex =inputJson.getJSONObject("FolderTypeOmniProcessMoveDocument").getString("sourceParentIndex");
				String totalDocuments=inputJson.getJSONObject("FolderTypeOmniProcessMoveDocument").getString("totalNumberofDocuments");
				DMSInputXml dmsInputXml = new DMSInputXml();
				
				String documentList="";
				String docIDs="";
				String parentIDs="";
				
				// Documents and parents are paired by position. For example, "11#12" with "5#6"
				// moves 11 from 5 and 12 from 6, while "11#12" with "5" moves both from 5.
				// multipleParent is true only for more than one parent token.
				StringTokenizer docTokenizer = new StringTokenizer(documentIndex,"#");
				StringTokenizer parentTokenizer = new StringTokenizer(draftParentIndex,"#");
				boolean multipleParent = (parentTokenizer.countTokens()>1)?(true): (false);
				while(docTokenizer.hasMoreTokens()){
					docIDs = docTokenizer.nextToken();
					parentIDs = (multipleParent)?(parentTokenizer.nextToken()): (draftParentIndex);
					documentList = documentList + dmsInputXml.getMoveDocumentIndexList(docIDs, parentIDs);
				}
					// All the document entries are moved in one call to the folder found by the
					// lookup.
					String inputxml = dmsInputXml.getMoveDocumentExt(sessionBean.getCabinetName(),
						sessionBean.getUserDbId(), documentList, toId,"", "", "Y", "Y");	
				String	opxml1 = sessionBean.execute(inputxml);
					DMSXmlResponse outputXml = new DMSXmlResponse(opxml1);
				
				// When exactly one document was uploaded, its source folder is deleted from
				// processFolderID. This happens only when the move status is 0.
				if("1".equals(totalDocuments) && "0".equals(outputXml.getVal("Status"))){  /*if only one document is uploaded*/ 
					JSONObject inputJsonForLastDoc = new JSONObject(request.getAttribute("JSONRequest").toString());
					String parentFolderIDofSourceToBeDeleted=inputJsonForLastDoc.getJSONObject("FolderTypeOmniProcessMoveDocument").getString("processFolderID");
					// The folder deleted is sourceParentIndex itself, with processFolderID given
					// as its parent.
					String folderIDofSourceToBeDeleted =inputJsonForLastDoc.getJSONObject("FolderTypeOmniProcessMoveDocument").getString("sourceParentIndex");
			
					 inputxml = dmsInputXml.getDeleteFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
						 folderIDofSourceToBeDeleted,"Y",parentFolderIDofSourceToBeDeleted, "N");
					opxml1 = sessionBean.execute(inputxml);
				}
				
				
				// Any non-zero status is reported as a move failure. Status 0 returns the
				// success message.
				if( !outputXml.getVal("Status").equalsIgnoreCase("0")){
					 JSONObject jsonOutput = new JSONObject();
					 jsonOutput.put("ErrorCode", outputXml.getVal("Status"));
					 jsonOutput.put("Status", "Error:");
					 jsonOutput.put("ErrorMessage", "MOVE_DOCUMENT_FAILURE");
					
					 return jsonOutput.toString();

				}
				// A status-0 move returns Status "0" with this message, even when the folder was
				// not created by this request.
				JSONObject jsonOutput = new JSONObject();
				jsonOutput.put("Status", "0");  
				jsonOutput.put("SuccessMessage", "Folder Created Successfully");
				return jsonOutput.toString();
			}
	

	/**
	 * Looks up the ID of a folder named instrumentName under ParentFolderIndex. Status 0 returns
	 * status, description, folderExist "true" and the folder index. A non-zero status without an
	 * exception returns only the status. EWException codes -50017 and -50018 add a description and
	 * folderExist. Other exceptions propagate to the caller.
	 */
	public JSONObject folderAlreadyExist() throws Exception
	{

		try {
		   	JSONObject objectStatus = new JSONObject();
		   	
			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
			String parentFolderIndex=inputJson.getJSONObject("FolderTypeOmniProcessMoveDocument").getString("ParentFolderIndex");
		    String folderName =inputJson.getJSONObject("FolderTypeOmniProcessMoveDocument").getString("instrumentName");
			
		    DMSInputXml localDMSInputXml=new DMSInputXml();
			String inputxml=localDMSInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", folderName, parentFolderIndex);
			String opxml1 = sessionBean.execute(inputxml);
			DMSXmlResponse localDMSXmlResponse = new DMSXmlResponse(opxml1);
			String folderIDInsideDraft=localDMSXmlResponse.getVal("ObjectIndex");
		if(localDMSXmlResponse.getVal("Status").equalsIgnoreCase("0"))
		{
		
			objectStatus.put("status", localDMSXmlResponse.getVal("Status"));
			objectStatus.put("description","FOLDER_ALREADY_EXIST");
			objectStatus.put("folderExist", "true");
			objectStatus.put("folderIndexInsideDraft", folderIDInsideDraft);
		}
		else {
			objectStatus.put("status", localDMSXmlResponse.getVal("Status"));
			parentFolderIndex=localDMSXmlResponse.getVal("ObjectIndex");
		}
		return objectStatus;
		} catch (EWException e) {
			
			int  ErrorCode=e.getErrorCode();
			JSONObject objectStatus = new JSONObject();
				objectStatus.put("status", ErrorCode);
				
				
			// -50017 maps to a missing folder, which is the only case where generateInputXml
			// creates one.
			if(ErrorCode == -50017){
			objectStatus.put("description","FOLDER_NOT_FOUND");
			objectStatus.put("folderExist", "false");
			}
			if(ErrorCode == -50018){
				objectStatus.put("description","INSUFFICIENT_RIGHTS_FOR_THE_CURRENT_OPERATION");
				objectStatus.put("folderExist", "");
			}	
				 
		
		return objectStatus;
		}
		
		
		
	}

	/**
	 * Escapes the five XML special characters; for example, "A&B<" becomes "A&amp;B&lt;". A null
	 * value is returned as null.
	 */
	private static String escapeXmlText(String value) {
		if (value == null) {
			return null;
		}
		// The initial capacity equals the input length; the builder grows as entities make the
		// text longer.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Stores the request, session bean and session for the other methods, so this must be called
	 * before them.
	 */
	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean; 
		this.session = session;		
		
	}
}
