/*
 * Web API component that finds a folder by data class. It resolves the requested data class name
 * to its index and can turn a JSON map of field names to values into an equality search criterion.
 * It then runs a folder search and returns the listed folder as JSON. The controller servlet calls
 * initializeObject, generateInputXml and generateOutputParameterlist in that order on a new
 * instance, so values read in one step are kept in the instance fields the later steps use. Each
 * DMS call builds request XML, runs it through DMSCallBroker and reads the reply with
 * DMSXmlResponse.
 */
package cyneRel.Folder;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import cyneRel.WebApiComponentBase;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchDataClass extends WebApiComponentBase{
	
	String cabinetName = "";
	String userdbid = "";
	String dataFieldsValueList ="";
	String dataClassName="";
	String strInputXml="";
	String strOutputXml="";
	String sDataDefId = "";
	String sDataDefCriterionXml = "";
	String IndexId="";
	String IndexType="";
	String folderId="";
	String folderName="";
	String jsonString="";
	String parentFolderIndex="";
	String volumeId="";
	DMSInputXml inputXml = new DMSInputXml();
	
	/**
	 * Reads inputs only. dcfieldNameAndValues may be absent, and then the criterion names the data
	 * class without field conditions.
	 */
	public void generateInputXml() throws Exception {
		cabinetName = request.getParameter("cabinetName");
		userdbid = (String) session.getAttribute("userDbId");
		dataClassName = request.getParameter("dcName");	
		dataFieldsValueList=request.getParameter("dcfieldNameAndValues");
	}
	
	@Override
	public String generateOutputParameterlist() throws Exception
	{
		strInputXml = inputXml.getGetDataDefIdForNameXml(cabinetName, userdbid, dataClassName);
		strOutputXml = DMSCallBroker.execute(strInputXml,"127.0.0.1", 3333, "UTF-8", 0, true);
		DMSXmlResponse dataDefIdResponse = new DMSXmlResponse(strOutputXml);
		
		// Status "0" means the name was resolved. Any other status throws with the reply's Error
		// text, which the servlet returns as Status.
		if(dataDefIdResponse.getVal("Status").equals("0")){
			//input valid				
			sDataDefId = dataDefIdResponse.getVal("DataDefIndex");
			if(dataFieldsValueList == null){
				sDataDefCriterionXml = "<DataDefinitions>" +
						"<DataDefIndex>"+sDataDefId+"</DataDefIndex>" +
						"</DataDefinitions>";
			}else{
				sDataDefCriterionXml = getDataFieldCriteriaXml();
			}
			jsonString=searchFolderDataClass(sDataDefCriterionXml);
		}else{
			//input not valid
			throw new Exception(dataDefIdResponse.getVal("Error"));
		}	
		return jsonString;
	}
	
	/**
	 * Fetches the data class's field definitions and matches each field's IndexName against the
	 * JSON keys, ignoring keys that name no field. A JSON string that cannot be parsed throws
	 * JSONException, which is logged and rethrown.
	 */
	private String getDataFieldCriteriaXml() throws Exception{
		try {
			JSONObject jsonObj = new JSONObject(dataFieldsValueList);
			strInputXml = inputXml.getGetDataDefPropertyXml(cabinetName, userdbid, sDataDefId);
			strOutputXml = DMSCallBroker.execute(strInputXml,"127.0.0.1", 3333, "UTF-8", 0, true);
			DMSXmlResponse dataDefpropResponse = new DMSXmlResponse(strOutputXml);
			String sParamValue="";
			boolean bDataClassFlag=false;
			if(dataDefpropResponse.getVal("Status").equals("0")){
				
				DMSXmlList fieldsList=dataDefpropResponse.createList("Fields", "Field");
				fieldsList.reInitialize(true);
				while(fieldsList.hasMoreElements(true)){
					if(jsonObj.has(fieldsList.getVal("IndexName"))){
						IndexId = fieldsList.getVal("IndexId");
						IndexType=fieldsList.getVal("IndexType");
						sParamValue=jsonObj.getString(fieldsList.getVal("IndexName"));
						// A date field must have exactly three slash-separated parts, read as
						// MM/DD/YYYY, and is reordered to YYYY-MM-DD, so a/b/c becomes c-a-b. Any
						// other part count throws.
						if(IndexType.equalsIgnoreCase("D")){
							String date[]=sParamValue.split("/");
							if(date.length==0 ||  date.length!=3)
							{
								throw new Exception("Please Enter the Valid Date Format(MM/DD/YYYY).");
							}
							sParamValue=date[2]+"-"+date[0]+"-"+date[1];
						}
						// Escaping runs after the date rewrite, so characters such as < or & in
						// user values are sent as entities inside IndexValue.
						sParamValue=escapeXml(sParamValue);
						// The first matching field starts a new DataDefCriterion and drops any
						// earlier content. Each later match first closes the previous
						// DataDefCriteria with an AND join, so every condition must hold.
						if(bDataClassFlag){
							sDataDefCriterionXml = sDataDefCriterionXml + "<JoinCondition>AND</JoinCondition></DataDefCriteria>";
							sDataDefCriterionXml = sDataDefCriterionXml + "<DataDefCriteria><DataDefIndex>"+sDataDefId+"</DataDefIndex><IndexId>"+IndexId+"</IndexId><Operator>=</Operator><IndexValue>"+sParamValue+"</IndexValue>";
						}else{
							sDataDefCriterionXml = "<DataDefCriterion>";
							sDataDefCriterionXml = sDataDefCriterionXml + "<DataDefCriteria><DataDefIndex>"+sDataDefId+"</DataDefIndex><IndexId>"+IndexId+"</IndexId><Operator>=</Operator><IndexValue>"+sParamValue+"</IndexValue>";
						}
						bDataClassFlag=true;
					}
					fieldsList.skip(true);
				}
				// Closes the last condition with an empty JoinCondition. If no JSON key matched a
				// field, nothing is added and the field's prior value is returned, which is empty
				// on a fresh instance.
				if(bDataClassFlag){
					if(!sDataDefCriterionXml.equals("")){
						sDataDefCriterionXml = sDataDefCriterionXml + "<JoinCondition></JoinCondition></DataDefCriteria></DataDefCriterion>";
					}
				}
			}else{
				throw new Exception(dataDefpropResponse.getVal("Error"));
			}
		}catch(JSONException e){
			EWNGLogger.debug("", e, "");
			throw e;
		}
		return sDataDefCriterionXml;
	}

	/**
	 * Sends one folder search with the given criterion embedded and the cabinet name and user id
	 * escaped. The request asks for a single record. An Error in the reply, or an IOException, is
	 * returned as Status JSON instead of being thrown.
	 */
	private String searchFolderDataClass(String dataDefCriterionXml) throws JSONException {
		DMSXmlResponse searchFolderDCResp=null;
		DMSXmlList dmsfolderXmlList=null;
		strInputXml = "<?xml version=\"1.0\"?><NGOSearchFolder_Input><Option>NGOSearchFolder</Option>"+
				"<CabinetName>"+escapeXml(cabinetName)+"</CabinetName><UserDBId>"+escapeXml(userdbid)+"</UserDBId><StartFrom>1"+
				"</StartFrom><NoOfRecordsToFetch>1</NoOfRecordsToFetch><LookInFolder>0</LookInFolder>"+
				"<IncludeSubFolder>Y</IncludeSubFolder>"+ dataDefCriterionXml+ "<ReferenceFlag>B</ReferenceFlag>"+
				"<OrderBy>4</OrderBy><SortOrder>D</SortOrder><SearchScope>0</SearchScope><PreviousList></PreviousList>" +
				"<FolderType>G</FolderType><IncludeTrashFlag>N</IncludeTrashFlag></NGOSearchFolder_Input>";
		try{
			strOutputXml = DMSCallBroker.execute(strInputXml,"127.0.0.1", 3333, "UTF-8", 0, true);
			searchFolderDCResp = new DMSXmlResponse(strOutputXml);
			if(!searchFolderDCResp.getVal("Error").equals("")){
				return new JSONObject().put("Status",  searchFolderDCResp.getVal("Error")).toString();
			}
		}catch (IOException e) {
			EWNGLogger.debug("", e, "");
			return new JSONObject().put("Status", String.valueOf(e.getMessage())).toString();
		}
		// put replaces each key, so if several folders are listed only the last one's fields
		// remain. With no folders the result is {}.
		JSONObject jsonObject = new JSONObject();
		if(searchFolderDCResp != null){
			dmsfolderXmlList=searchFolderDCResp.createList("Folders","Folder");
			dmsfolderXmlList.reInitialize(true);
			while (dmsfolderXmlList.hasMoreElements(true))
			{
				folderName=dmsfolderXmlList.getVal("FolderName");
				folderId=dmsfolderXmlList.getVal("FolderIndex");
				volumeId=  dmsfolderXmlList.getVal("ImageVolumeIndex");
				parentFolderIndex=dmsfolderXmlList.getVal("ParentFolderIndex");
				jsonObject.put("FolderName", folderName);
				jsonObject.put("FolderIndex", folderId);
				jsonObject.put("ParentFolderIndex", parentFolderIndex);
				jsonObject.put("ImageVolumeIndex", volumeId);
				dmsfolderXmlList.skip(true);
			}
		}
		return jsonObject.toString();
	}
	
	/**
	 * Replaces the five XML-special characters with entities, so a<b&c becomes a&lt;b&amp;c. A
	 * null value is returned as null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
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
	 * Stores the servlet objects in the base-class fields and adds each comma-separated entry of
	 * OptionalParameters to requiredParameters. A missing, empty or literal "null" value adds
	 * nothing, and StringTokenizer drops empty entries, so a,,b yields a and b.
	 */
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session, String appConfigurationXml) throws Exception {
		this.request = request; 
		this.sessionBean = sessionBean;
		this.session = session;
		this.appConfigurationXml = appConfigurationXml;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")){
			StringTokenizer tokenizer = new StringTokenizer(optionalParam,",");
			while(tokenizer.hasMoreElements()){
				requiredParameters.add((String)tokenizer.nextElement());
			}
		}
	}

}
