/*
 * Lists stored configuration folders of a requested kind as a JSON array string. processParameters
 * finds the system criteria and system config folder ids, which are cached per cabinet in the
 * servlet context, and the CriterionType field id, which is cached in the session. It then maps
 * the request's "type" to one or more configuration kinds. For each kind, getCriteraXml builds a
 * folder search request and getOutputList runs it and turns the matching folders into JSON
 * objects, which are appended to one result in kind order. initializeObject must supply the
 * request, session bean and session before generateOutputParameterlist runs.
 */
package Component.Configuration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetConfigurationList extends ComponentBase
{
	/**
	 * Set by processParameters before any search runs; getOutputList reads it to decide whether
	 * each folder gets the extra custom-tab lookup.
	 */
	String configType = "";

	public String getCriterionFieldID(String systemConfigId, HttpSession session) throws EWException,
	IOException
	{
		// The id is cached per HTTP session, so the data definition is queried at most once per
		// session once a value is stored.
		if(session.getAttribute("CriterionFieldID")!=null)
		{
			return (String)session.getAttribute("CriterionFieldID");
		}
		else
		{
			DMSInputXml dmsInputXml = new DMSInputXml();
			String criterionFieldId="";
			// Asks for the properties of the data definition identified by systemConfigId; its
			// "Fields" list is scanned for the field named CriterionType.
			this.inputXml=dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),systemConfigId);
			String responseXml = sessionBean.execute(this.inputXml);
			DMSXmlResponse dmsResponse = new DMSXmlResponse(responseXml);
			DMSXmlList dmsXmlList = dmsResponse.createList("Fields", "Field");
			if(dmsXmlList!=null)
			{
				// Scans the fields in order and keeps the IndexId of the first one whose IndexName
				// matches CriterionType, ignoring case.
				dmsXmlList.reInitialize(true);
				while (dmsXmlList.hasMoreElements(true)) 
				{
					if (dmsXmlList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
					{
						criterionFieldId = dmsXmlList.getVal("IndexId");
						break;
					}
					dmsXmlList.skip(true);
				}
			}
			// An empty id is cached too when no field matches or the list is absent, so later
			// calls in the same session return "" without querying again.
			session.setAttribute("CriterionFieldID", criterionFieldId);
			return criterionFieldId;
		}
	}

	// Escapes XML special characters so a value cannot alter the request structure
	private static String escapeXml(String value)
	{
		if(value == null)
			return value;
		// Sized to the input length as a starting capacity; each escaped character grows the
		// output, for example "A&B" becomes "A&amp;B".
		StringBuilder escaped = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&apos;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	private String getCriteraXml(String dataDefIndex, String indexId,
			String lookInFolderId, String folderType,String name,HttpSession session) throws EWException,
	IOException
	{
		StringBuffer xml = new StringBuffer();
		// OrderBy 2 is used for every folder type except CustomTab, which is sorted by 1; the sort
		// order is always ascending.
		String strOrderBy = "2";
		
		if ("CustomTab".equals(folderType)) 
		{
			strOrderBy = "1";
		}
		// The criteria folder id is cached in the servlet context under a key per cabinet, so all
		// sessions on the same cabinet share it; the lookInFolderId argument is replaced here in
		// both branches.
		if(session.getServletContext().getAttribute("IDforSystemCriteria"+sessionBean.getCabinetName())==null)
		{
			lookInFolderId = EWUtility.getIDforSystemCriteria(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), "F", "System_Criteria", "0",sessionBean);
			session.getServletContext().setAttribute("IDforSystemCriteria"+sessionBean.getCabinetName(), lookInFolderId);
		}
		else
		{
			lookInFolderId = (String)session.getServletContext().getAttribute("IDforSystemCriteria"+sessionBean.getCabinetName());
		}
		xml.append("<NGOSearchFolder_Input><Option>NGOSearchFolder</Option>");
		xml.append("<CabinetName>" + sessionBean.getCabinetName() + "</CabinetName>");
		xml.append("<UserDBId>" + sessionBean.getUserDbId() + "</UserDBId>");
		xml.append("<LookInFolder>" + lookInFolderId
				+ "</LookInFolder><IncludeSubFolder>N</IncludeSubFolder>");
		// Only the name is escaped before it goes into the request; an empty name yields an empty
		// Name element.
		xml.append("<DataAlsoFlag>N</DataAlsoFlag><Name>"+escapeXml(name)+"</Name><CreationDateRange></CreationDateRange><ExpiryDateRange></ExpiryDateRange><AccessDateRange></AccessDateRange><RevisedDateRange></RevisedDateRange>");
		// For the saved-search kind, two criteria joined by OR match folders whose criterion value
		// is either this literal kind or "Criterion".
		if (folderType.equalsIgnoreCase("SaveSearchCreteria*"))
		{
			xml.append("<DataDefCriterion><DataDefCriteria><DataDefIndex>"
					+ dataDefIndex
					+ "</DataDefIndex><IndexId>"
					+ indexId
					+ "</IndexId><Operator>=</Operator><IndexValue>"
					+ folderType
					+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria>");
			xml.append("<DataDefCriteria><DataDefIndex>"
					+ dataDefIndex
					+ "</DataDefIndex><IndexId>"
					+ indexId
					+ "</IndexId><Operator>=</Operator><IndexValue>"
					+ "Criterion"
					+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria></DataDefCriterion>");
			// The Owner element limits saved-search results to those of the logged-in user.
			xml.append("<Owner>"+sessionBean.getLoggedInUser().userName+"</Owner>");
		}
		else
		{
			xml.append("<DataDefCriterion><DataDefCriteria><DataDefIndex>"
					+ dataDefIndex
					+ "</DataDefIndex><IndexId>"
					+ indexId
					+ "</IndexId><Operator>=</Operator><IndexValue>"
					+ folderType
					+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria></DataDefCriterion>");
		}
		// Each search asks for at most 100 records starting at record 1, without subfolders or
		// trashed items.
		xml.append("<SearchScope>0</SearchScope><PrevFolderList></PrevFolderList><ReferenceFlag>O</ReferenceFlag><StartFrom>1</StartFrom><NoOfRecordsToFetch>100</NoOfRecordsToFetch><OrderBy>"+strOrderBy+"</OrderBy><SortOrder>A</SortOrder>");
		xml.append("<MaximumHitCountFlag>N</MaximumHitCountFlag><FolderType>W</FolderType><IncludeTrashFlag>N</IncludeTrashFlag><ReportFlag>N</ReportFlag><ShowPath>N</ShowPath></NGOSearchFolder_Input>");
		return xml.toString();
	}
	public JSONArray getOutputList(String localInputXML) throws Exception 
	{
		String responseXml = "";
		JSONArray jsonArray= new JSONArray();
		responseXml = sessionBean.execute(localInputXML);
		DMSXmlResponse dmsResponse = new DMSXmlResponse(responseXml);
		DMSXmlList folderList = dmsResponse.createList("Folders", "Folder");
		// Falls back to "N" when the cabinet has no DisplaySystemWebAPI setting.
		String check_api_val = EWSessionBean.getIniValue(sessionBean.getCabinetName(),
	  	          "DisplaySystemWebAPI", "N");
		folderList.reInitialize(true);
		while (folderList.hasMoreElements(true))
		{
			// With "Y", every folder name passes this test; otherwise folders named PHCC,
			// ExternalPHCC, SystemEasySearchWebAPI or SharePointViewWebAPI (any case) are skipped.
			if ("Y".equals(check_api_val)	|| !(folderList.getVal("FolderName").equalsIgnoreCase("PHCC")
						|| folderList.getVal("FolderName").equalsIgnoreCase("ExternalPHCC")
						||folderList.getVal("FolderName").equalsIgnoreCase("SystemEasySearchWebAPI")
						||folderList.getVal("FolderName").equalsIgnoreCase("SharePointViewWebAPI")))
			{
				// These built-in search configurations are never listed
				if (folderList.getVal("FolderName").equalsIgnoreCase("Advanced Document Search")||folderList.getVal("FolderName").equalsIgnoreCase("Advanced Folder Search")||folderList.getVal("FolderName").equalsIgnoreCase("Document Search Old")||folderList.getVal("FolderName").equalsIgnoreCase("Folder Search Old")){

				}
				else{
					JSONObject folderJson = new JSONObject();
					folderJson.put("FolderName", folderList.getVal("FolderName"));
					folderJson.put("FolderId", folderList.getVal("FolderIndex"));
					folderJson.put("ParentFolderIndex", folderList.getVal("ParentFolderIndex"));
					// ImportTool is the string "true" only when the folder comment equals
					// importTool ignoring case; OpToolType keeps the raw comment.
					if("importTool".equalsIgnoreCase(folderList.getVal("comment")))
						folderJson.put("ImportTool", "true");
					else
						folderJson.put("ImportTool", "false");
					folderJson.put("OpToolType", folderList.getVal("comment"));
					// Custom tabs also carry their assignment counts and configuration
					if(configType.equals("AdminCustomTab")){
						// Custom tabs cost one extra property request per listed folder, so the
						// cost grows with the number of folders returned.
						String FolderIndex = folderList.getVal("FolderIndex");
						DMSInputXml dmsInputXml = new DMSInputXml();
						this.inputXml=dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sessionBean.getCurrentDateTime(),FolderIndex,"Y");
						String returnXml = "";
						returnXml = sessionBean.execute(this.inputXml);
						DMSXmlResponse xmlResponse = new DMSXmlResponse(returnXml);
						DMSXmlList dmsXmlList = xmlResponse.createList("Fields", "Field");
						dmsXmlList.reInitialize(true);
						while (dmsXmlList.hasMoreElements(true)) 
						{ 
							if ("ConfigXML".equalsIgnoreCase(dmsXmlList.getVal("IndexName")))
							{
								// The ConfigXML field value must parse as a JSON object holding
								// selectedGroups, selectedUsers and selectedRoles arrays;
								// otherwise org.json throws and the listing fails.
								JSONObject obj = new JSONObject(dmsXmlList.getVal("IndexValue"));
								folderJson.put("GroupCount",obj.getJSONArray("selectedGroups").length());
								folderJson.put("UserCount",obj.getJSONArray("selectedUsers").length());
								folderJson.put("RoleCount",obj.getJSONArray("selectedRoles").length());
								folderJson.put("ConfigXML", obj); 
							}
							dmsXmlList.skip(true); 
						}
					}
					jsonArray.put(folderJson);
				}
			}
			    
			// Runs for every folder, listed or filtered out, so the loop moves on in either case.
			folderList.skip(true);
		}
		return jsonArray;
	}
	
	@Override
	public void generateInputXml() throws Exception
	{
	}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		// The "JSONRequest" attribute must be set and must hold a JSON object with a "type" key,
		// or parsing or getString throws.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		return processParameters(inputJson, this.sessionBean, this.session);
	}

	@Override
	public void initializeObject(HttpServletRequest paramHttpServletRequest,
			EWSessionBean paramEWSessionBean, HttpSession paramHttpSession)
			throws Exception {
		// These fields feed the base-class members used by generateOutputParameterlist and the
		// search helpers.
		request = paramHttpServletRequest;
		sessionBean = paramEWSessionBean;
		session = paramHttpSession;
	}

	public String processParameters(JSONObject inputJson, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.sessionBean = sessionBean;
		String criteriaFolderId = "";
		String configFolderId = "";
		if(session.getServletContext().getAttribute("IDforSystemCriteria"+this.sessionBean.getCabinetName())==null)
		{
			criteriaFolderId = EWUtility.getIDforSystemCriteria(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), "F", "System_Criteria", "0",this.sessionBean);
			session.getServletContext().setAttribute("IDforSystemCriteria"+this.sessionBean.getCabinetName(), criteriaFolderId);
		}
		else
		{
			criteriaFolderId = (String)session.getServletContext().getAttribute("IDforSystemCriteria"+this.sessionBean.getCabinetName());
		}
		
		// The config folder lookup uses the criteria folder id, so the criteria id must be
		// resolved first.
		if(session.getServletContext().getAttribute("IDforSystemConfig"+this.sessionBean.getCabinetName())==null)
		{
			configFolderId = EWUtility.getIDforSystemConfig(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), "X", "System_Config", criteriaFolderId,this.sessionBean);
			session.getServletContext().setAttribute("IDforSystemConfig"+this.sessionBean.getCabinetName(), configFolderId);
		}
		else
		{
			configFolderId = (String)session.getServletContext().getAttribute("IDforSystemConfig"+this.sessionBean.getCabinetName());
		}
		
		// The resulting id is the IndexId of the field that each search matches against the
		// configuration kind.
		String criterionFieldId = getCriterionFieldID(configFolderId, session);
		JSONArray globalJSONArray = null;
		JSONArray tempJsonArray = null;
		globalJSONArray = new JSONArray();
		configType = inputJson.getString("type");
		// Each type maps to the kinds it lists; for example "SearchConfigurationWeb" runs two
		// searches, "SearchConfiguration*" then "SaveSearchCreteria*". An unrecognised type leaves
		// the list empty, so the result is "[]".
		ArrayList<String> requiredConfigurations = new ArrayList<>();
		if (configType.equals("SearchConfigurationAdmin")||configType.equals("SearchConfigurationAdminSortByName")) 
		{
			requiredConfigurations.add("SearchConfigurationDraft - Folder");
			requiredConfigurations.add("SearchConfiguration - Folder");
			requiredConfigurations.add("SearchConfigurationDraft - Document");
			requiredConfigurations.add("SearchConfiguration - Document");
			requiredConfigurations.add("SearchConfigurationDraft - Fileplan");
			requiredConfigurations.add("SearchConfigurationDraft - Record");
			requiredConfigurations.add("SearchConfiguration - Fileplan");
			requiredConfigurations.add("SearchConfiguration - Record");
		}
		else if (configType.equals("SearchConfigurationWeb")||configType.equals("SearchConfigurationWebSortByName"))
		{
			requiredConfigurations.add("SearchConfiguration*");
			requiredConfigurations.add("SaveSearchCreteria*");
		} 
		else if(configType.equals("OmniprocessWeb")||configType.equals("OmniprocessWebSortByName")){
			requiredConfigurations.add("Tool*");
		} 
		else if(configType.equals("OmniprocessAdmin")||configType.equals("OmniprocessAdminSortByName")){
			requiredConfigurations.add("OPConfigurationWizard");
			requiredConfigurations.add("OPConfigurationWizardDraft");
		} 
		else if(configType.equals("RMSProcessConfigurationAdmin")||configType.equals("RMSProcessConfigurationAdminSortByName"))
		{
			requiredConfigurations.add("RMSProcessFile*");
			requiredConfigurations.add("RMSProcessFileDraft*");
		} 
		
		else if(configType.equals("RMSProcessConfigurationWeb")||configType.equals("RMSProcessConfigurationWebSortByName"))
		{
			requiredConfigurations.add("RMSProcessFile*");
		} 
		
		else if(configType.equals("ReportsConfigurationWeb") ||configType.equals("ReportsConfigurationWebByName"))
		{
			requiredConfigurations.add("OPConfigurationWizard");
		} 
		else if(configType.equals("ReportsListWebByName"))
				requiredConfigurations.add("OmniprocessReports");
		else if(configType.equals("WebApiConfiguration") ||configType.equals("WebApiConfigurationSortByName"))
		{
			requiredConfigurations.add("WebApiConfiguration");
			requiredConfigurations.add("WebApiConfigurationDraft");
		}
		else if(configType.equals("CustomOperations"))
		{
			requiredConfigurations.add("CustomOperation*");
		}
		else if(configType.equals("AdminCustomTab"))
		{
			requiredConfigurations.add("CustomTab");
		}
		else if(configType.equals("DesktopSettings - Repository"))
		{
			requiredConfigurations.add("DesktopSettings - Repository");
		}
		else if(configType.equals("LandingPage"))
		{
			requiredConfigurations.add("LandingPageConfigurationAdmin");
		}
		else if(configType.equals("SystemTab"))
		{
			requiredConfigurations.add("SystemTabConfiguration");
		}
		else if(configType.equals("createFileTool"))
			requiredConfigurations.add("createFileTool");
		else if(configType.equals("OPConfiguration"))
			requiredConfigurations.add("OPConfiguration");
		String name="";
		for(int i=0;i<requiredConfigurations.size();i++)
		{
			// Only the sort-by-name types read "name" from the request, and it is then required;
			// every other type searches with an empty name.
			if(configType.equals("ReportsListWebByName") || configType.equals("SearchConfigurationWebSortByName")||configType.equals("OmniprocessWebSortByName")||configType.equals("RMSProcessConfigurationWebSortByName")||configType.equals("SearchConfigurationAdminSortByName")||configType.equals("OmniprocessAdminSortByName") || configType.equals("RMSProcessConfigurationAdminSortByName") || configType.equals("ReportsConfigurationWebByName")||configType.equals("WebApiConfigurationSortByName"))
				name = inputJson.getString("name");
			inputXml = getCriteraXml(configFolderId,criterionFieldId,"0",requiredConfigurations.get(i),name,session);
			tempJsonArray = getOutputList(inputXml);
			// Results are appended in kind order, so folders from the first kind come before those
			// from later kinds.
			if(tempJsonArray.length() > 0){
				for(int idx = 0; idx < tempJsonArray.length(); idx++) {
			      	globalJSONArray.put(tempJsonArray.getJSONObject(idx));
			    }
			}
		}
		return globalJSONArray.toString();
	}
}
