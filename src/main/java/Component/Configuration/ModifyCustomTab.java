/*
 * Updates a custom or system tab configuration folder and its access rights from a multipart
 * request. generateOutputParameterlist parses and validates the JSON part, saves any uploaded icon
 * under stamps/AllImages, merges the selected users, roles and groups, and passes them to
 * rightsOnConfigurationAndSupportingFolders to set the folder's ACL. It then reads the ACL back,
 * rewrites selectedGroups and selectedUsers from it, stores the JSON through
 * getFieldConfiguration, changes the folder properties and returns a reload id. initializeObject
 * must run first to supply the request and session bean, and the JSON part must precede the file
 * part, which takes its name from iconURL.
 */
package Component.Configuration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.filters.ParameterEvaluateFilter;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ModifyCustomTab extends ComponentBase {

	/**
	 * Does nothing; requests are built and sent in generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		// With the default FileSizeMB of 10, the parser accepts up to 10485760 bytes.
		int fileSizeMB = Integer.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "FileSizeMB", "10"));
		MultipartParser multiReq = new MultipartParser(request, fileSizeMB * 1024 * 1024, true, true);
		JSONObject properties = null;
		String folderName = "";
		String fileName = "";
		ParamPart pPart = null;
		Part part = null;
		String Img = "";
		File uploadedFile = null;
		FilePart filepart = null;
		String folderIndex = "";
		String tabType = "";
		JSONArray groupsList = new JSONArray();
		JSONArray usersList = new JSONArray();
		JSONArray rolesList = new JSONArray();
		while ((part = multiReq.readNextPart()) != null) {
			if (part.isParam()) {

				pPart = (ParamPart) part;
				properties = new JSONObject(pPart.getStringValue("UTF-8"));
				ParameterEvaluateFilter evalFilter = new ParameterEvaluateFilter();
				// A validation failure ends the request with an EWException carrying
				// {"ErrorCode":"5001"}.
				if (!evalFilter.validateJSONObject(properties, this.request)) {
					JSONObject json = new JSONObject();
					try {
						System.out.println("ModifyCustomTab::Failed for request::");
						json.put("ErrorCode", "5001");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					throw new EWException(json.toString());
				}

				/* call white listing logic */
				EWUtility.checkWhiteListing(properties.toString(), request,"ModifyCustomTab");
				// All seven keys are required; a missing one makes getString or getJSONArray throw
				// JSONException.
				folderName = properties.getString("tabName");
				fileName = properties.getString("iconURL");
				groupsList = properties.getJSONArray("selectedGroups");
				usersList = properties.getJSONArray("selectedUsers");
				rolesList = properties.getJSONArray("selectedRoles");
				folderIndex = properties.getString("FolderId");
				
				tabType = properties.getString("tabType");
			} else

				{
					filepart = (FilePart) part;
					Img = EWContext.getIniConfigurationPath() + "stamps" + File.separator + "AllImages" + File.separator
							+ fileName;
					uploadedFile = new File(Img);
					File imagesDir = new File(EWContext.getIniConfigurationPath() + "stamps" + File.separator + "AllImages");
					// The canonical-path check refuses names that escape AllImages through ".." or
					// links, and also an empty iconURL, whose path is the directory itself without
					// a trailing separator.
					if (!uploadedFile.getCanonicalPath().startsWith(imagesDir.getCanonicalPath() + File.separator)) {
						throw new IOException("Invalid file name: " + fileName);
					}
					filepart.writeTo(uploadedFile);
				}
		}
		String inputxml = "";
		String outputxml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		String configName1 = "";
		// A tabType of "SystemTab" in any case selects SystemTabConfiguration; every other value,
		// including an empty one, selects CustomTab.
		if (tabType.equalsIgnoreCase("SystemTab")) {
			configName1 = "SystemTabConfiguration";
		} else {
			configName1 = "CustomTab";
		}
		
		 try 
       	 {
			 JSONArray totalArr = new JSONArray();
			 // combine appends into totalArr in place, giving users first, then roles, then
			 // groups.
			 totalArr = combine(usersList,totalArr);
			 totalArr = combine(rolesList,totalArr);
			 totalArr = combine(groupsList,totalArr);
			 // Any failure inside this call arrives here as a JSONException, so it bypasses the
			 // EWException mapping below.
			 rightsOnConfigurationAndSupportingFolders(totalArr, folderIndex , "F",false);
	   
			DMSXmlResponse xmlGetRightsResponse = null;
			DMSInputXml inGetRightsXml = new DMSInputXml();
			String ipXml = inGetRightsXml.getGetRightsXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
					folderIndex);
			String retGetRightsXml = sessionBean.execute(ipXml);
			xmlGetRightsResponse = new DMSXmlResponse(retGetRightsXml);
			DMSXmlList aclList = xmlGetRightsResponse.createList("UserGroupACLs", "UserGroupACL");
			JSONArray groupList = new JSONArray();
			JSONArray userList = new JSONArray();


			// Builds items in the same shape the request uses (itemType, itemIndex, itemName),
			// plus RightsArray, which is the rights string as booleans.
			aclList.reInitialize(true);
			while (aclList.hasMoreElements(true)) {

				JSONObject jo = new JSONObject();

				jo.put("itemType", aclList.getVal("UserGroupType"));
				jo.put("itemIndex", aclList.getVal("UserGroupIndex"));
				jo.put("itemName", aclList.getVal("UserGroupName"));
				jo.put("RightsArray", toBoolean(aclList.getVal("Rights")));

				// Groups are kept only when their rights string contains "0100000000", the value
				// rightsOnConfigurationAndSupportingFolders grants; every user entry is kept
				// whatever its rights.
				if (aclList.getVal("UserGroupType").equals("G") && aclList.getVal("Rights").contains("0100000000")) {
					groupList.put(jo);
				}
				if (aclList.getVal("UserGroupType").equals("U")) {
					userList.put(jo);
				}
				
				aclList.skip(true);
			}
		
			
			JSONObject properties1 = null;
			// Re-parses the submitted JSON so that the stored configuration keeps every submitted
			// key, with selectedGroups and selectedUsers replaced by what the server reports;
			// selectedRoles stays as submitted.
			properties1= new JSONObject(pPart.getStringValue("UTF-8"));
			properties1.put("selectedGroups", groupList);
			properties1.put("selectedUsers", userList);
		
			//prepare a field's xml
			String fieldsXml1 = getFieldConfiguration(properties1.toString(), this.sessionBean, configName1, folderName);
	
		inputxml = dmsInputXml.getChangeFolderPropertyXml(
				this.sessionBean.getCabinetName(),
				this.sessionBean.getUserDbId(), "", "", folderIndex,
				folderName, "1", "N", "", "", "N", null, "N", fieldsXml1,
				this.sessionBean.getLoggedInUser().getUserName(), "N",
				"255");
		// Removes every line feed and carriage return from the request, including any inside the
		// embedded JSON value.
		inputxml = inputxml.replaceAll("\n", "");
		inputxml = inputxml.replaceAll("\r", "");

		outputxml = sessionBean.execute(inputxml);		
       	 }
       	 catch (EWException ex){
       		// Errors from the ACL read-back, the field lookup or the folder change are mapped:
       		// -50173 to -90003 "Configuration Limit Reached", -50124 to -90006 "Configuration
       		// already exists"; all other codes are rethrown.
       		if (ex.getErrorCode() == -50173)
    			throw new EWException("Configuration Limit Reached", -90003, ex);
       		else if (ex.getErrorCode() == -50124)
    			throw new EWException("Configuration already exists", -90006, ex);
       		else
       			throw ex;
       	 }
        
		DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
		
		// ReloadId joins name, index and parent with "#", e.g. folder "Reports" with index 42
		// under parent 7 gives "Reports#42#7".
		String foldIndex = xmlResp.getVal("FolderIndex");
		String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
		String foldName = xmlResp.getVal("FolderName");
		String reloadId = foldName + "#" + foldIndex + "#" + parentFoldIndex;
		
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		
		String status=xmlresponse.getVal("Status");
		// A Status other than "0" becomes an EWException carrying the server's Error text, with
		// the status as its code.
		if (!status.equals("0")) {
			throw new EWException(xmlresponse.getVal("Error"),Integer.parseInt(status));

		}


		JSONObject resultObj = new JSONObject();
		
		resultObj.put("Status", "Success");
		resultObj.put("Success", "Configuration Modified Successfully");
		resultObj.put("ReloadId", reloadId);
		return resultObj.toString();
	}
	
	/**
	 * Looks up the System_Config data definition and finds the IndexIds of CriterionName,
	 * CriterionType, CriterionCategory and ConfigXML in its field list, ignoring case; unmatched
	 * ones stay empty. It wraps four Field entries and the DataDefIndex in a DataDefinition
	 * element. The values are the escaped tab name, configName, a category derived from
	 * configName, and the escaped JSON as a text field.
	 */
	public static String getFieldConfiguration(String inputJsonString, EWSessionBean sessionBean, String configName,
		String folderName) throws EWException, IOException {
	String tempString2 = inputJsonString.toString();

	DMSInputXml dmsInputXml = new DMSInputXml();
	String opxml2 = "";
	String CriterionNameId = "";
	String ConfigXMLId = "";
	String CriterionTypeId = "";
	String CriterionCategoryId = "";
	String opxml3 = "";
	
	
	String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X",
			"System_Config", "", "", "", "");
	opxml2 = sessionBean.execute(ipxml2);
	DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
	String datadefIndex = xmlresp2.getVal("ObjectIndex");

	String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),

			datadefIndex);
	opxml3 = sessionBean.execute(ipxml3);

	DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
	DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
	if (fieldList != null) {
		fieldList.reInitialize(true);
		while (fieldList.hasMoreElements(true)) {

			if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
				CriterionNameId = fieldList.getVal("IndexId");
			if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
				CriterionTypeId = fieldList.getVal("IndexId");
			if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
				CriterionCategoryId = fieldList.getVal("IndexId");
			if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
				ConfigXMLId = fieldList.getVal("IndexId");

			fieldList.skip(true);
		}

	}
	String configType =null;
	// SystemTabConfiguration gets category "SystemTab"; CustomTab and any other name get "Tools".
	if(configName.equalsIgnoreCase("SystemTabConfiguration")) {
		configType = "SystemTab";
	}else {
		configType = "Tools";
	}
	return new StringBuilder().append("<DataDefinition>").append(
			 "<DataDefIndex>").append(datadefIndex).append("</DataDefIndex>")
			 .append("<DataDefName>").append("System_Config").append("</DataDefName>")
			.append("<Fields>").append("<Field>").append("<IndexId>").append(CriterionNameId).append("</IndexId>")
			.append("<IndexValue>").append(escapeXml(folderName)).append("</IndexValue>").append("<IndexType>S</IndexType>")
			.append("</Field>").append("<Field>").append("<IndexId>").append(CriterionTypeId).append("</IndexId>")
			.append("<IndexValue>").append(configName).append("</IndexValue>").append("<IndexType>S</IndexType>")
			.append("</Field>").append("<Field>").append("<IndexId>").append(CriterionCategoryId).append("</IndexId>")
			.append("<IndexValue>").append(configType).append("</IndexValue>").append("<IndexType>S</IndexType>")
			.append("</Field>").append("<Field>").append("<IndexId>").append(ConfigXMLId).append("</IndexId>")
			.append("<IndexValue>").append(escapeXml(tempString2)).append("</IndexValue>").append("<IndexType>T</IndexType>")
			.append("</Field>").append("</Fields>").append("</DataDefinition>").toString();
}


	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		// Only stores the three references for generateOutputParameterlist; nothing is read from
		// the request here.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}
	
	/**
	 * Maps each character to true only when it is '1', e.g. "0100000000" gives ten entries with
	 * only index 1 true; an empty string gives an empty array.
	 */
	public boolean[] toBoolean(String inputString)
    {
        int length = inputString.length();
        boolean convertedString[] = new boolean[length];
		
        for (int index = 0; index < length; index++)
        {
            if (inputString.charAt(index) == '1')
                convertedString[index] = true;
            else
                convertedString[index] = false;
        }

        return (convertedString);
    }
	
	/**
	 * Builds one ACL list from the items and sends a single SetACL request for folderID; when flag
	 * is true strObjType is the object type, otherwise "F" is used. Role items (itemType "R" in
	 * any case) take their name and id from RoleName and RoleId, all others from itemName and
	 * itemIndex. Every failure, including server errors, is printed and rethrown as a
	 * JSONException with the original message.
	 */
	public void rightsOnConfigurationAndSupportingFolders(JSONArray list, String folderID, String strObjType,
			boolean flag) throws JSONException {

		String name = "";
		String index = "";
		String inputxml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		String strObjRts1 = "0100000000";
		String strXml = "";

		try {
			for (int i = 0; i < list.length(); i++) {

				JSONObject grp = list.getJSONObject(i);
		
				if (!grp.getString("itemType").equalsIgnoreCase("R")) {
					name = grp.getString("itemName");
					index = grp.getString("itemIndex");

				} else {
					name = grp.getString("RoleName");
					index = grp.getString("RoleId");


				}
				// An Everyone entry with "000000000" is added before each item, so n items give 2n
				// entries; an empty list produces an empty ACL list string.
				inputxml = inputxml + dmsInputXml.getUserGroupACLList("1", "Everyone", "G", "000000000");
				inputxml = inputxml + dmsInputXml.getUserGroupACLList(index, name, grp.getString("itemType"), strObjRts1);
				

			}


			if (flag) {
				strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), strObjType,
						folderID, "X", inputxml);
			} else {
				strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
						folderID, "X", inputxml);
			}
		
			sessionBean.execute(strXml);

		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(e.getMessage());
		}
	}
	
	  /**
	   * Appends every element of source to destination and returns destination itself, so the
	   * caller's array is modified; a failing get is printed and that element is skipped.
	   */
	  public static JSONArray combine(JSONArray source, JSONArray destination)
	    {
        for (int i = 0; i < source.length(); i++) {
        	 try {
				destination.put(source.get(i));
			} catch (JSONException e) {
				
				e.printStackTrace();
			}   
        }
	       
		  return destination;


}

	/**
	 * Replaces & first so that the entities added afterwards are not escaped twice; e.g. "R&D <x>"
	 * becomes "R&amp;D &lt;x&gt;".
	 */
	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
