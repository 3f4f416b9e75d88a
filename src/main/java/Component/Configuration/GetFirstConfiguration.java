/*
 * Finds the first stored configuration that matches a request type and returns it as JSON.
 * initializeObject stores the request, session bean and session, and splits any
 * OptionalParameters. generateOutputParameterlist then resolves the System_Criteria folder id and
 * the System_Config data definition id, caching each per cabinet in the servlet context. It also
 * looks up the CriterionType field id and caches it in the HTTP session. It walks a fixed list of
 * criterion names for the requested type and builds a folder search with getCriteraXml for each,
 * stopping at the first one that finds a folder. That folder's ConfigXML field is parsed and
 * returned with its type, the matched name and the folder index.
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
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetFirstConfiguration extends ComponentBase {
	
	/*
	Desc: This method returns Criterion field id (String)
	*/
	public String getCriterionFieldID(String sDDIndex) throws EWException, IOException {
		// The cache key does not include sDDIndex, so the first id found is returned for every
		// later call in the same session, whatever index is passed.
		if(session.getAttribute("CriterionFieldID") == null){
			DMSInputXml	dmsInputXml		   	=  new DMSInputXml();
			String		fldIdValue 			= "";
			inputXml 							=  dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sDDIndex);
			String 		getDataDefPropertyResp	=	sessionBean.execute(inputXml);
			DMSXmlResponse xmlResponse   = new DMSXmlResponse(getDataDefPropertyResp);
			DMSXmlList Field_List = xmlResponse.createList("Fields", "Field");
			// Scans the Field entries of the data definition until one named CriterionType
			// (case-insensitive) is found; the break leaves the loop before skip moves the cursor
			// past the match.
			if (Field_List != null) {
				Field_List.reInitialize(true);
				while (Field_List.hasMoreElements(true)) {
					String  indexName = Field_List.getVal("IndexName");
					if(indexName.equalsIgnoreCase("CriterionType")) {
						fldIdValue		  = Field_List.getVal("IndexId");
						break;
					}
					Field_List.skip(true);
				}
			}
			// An empty string is cached when no CriterionType field exists; because it is
			// non-null, no later call in this session repeats the lookup.
			session.setAttribute("CriterionFieldID", fldIdValue);
			return fldIdValue;
		}
		else
			return (String)session.getAttribute("CriterionFieldID");
	}

	/*
	Desc: This method returns XML to check existence of configuration based on given parameters.
	*/
	public String getCriteraXml(String sDDIndex,String fieldID_CriterionType,String folderId,String strCriterionName,String value) throws EWException, IOException {
		// The folderId argument is ignored: it is always replaced by the System_Criteria folder
		// id. That id is cached in the servlet context under a per-cabinet key, so every session
		// on that cabinet shares it.
		if(request.getServletContext().getAttribute("IDforSystemCriteria" + sessionBean.getCabinetName()) == null){
			folderId = EWUtility.getIDforSystemCriteria( sessionBean.getCabinetName(), sessionBean.getUserDbId(),"F", "System_Criteria", "0",sessionBean);
			request.getServletContext().setAttribute("IDforSystemCriteria"+sessionBean.getCabinetName() , folderId);
		}
		else
			folderId = (String)request.getServletContext().getAttribute("IDforSystemCriteria" + sessionBean.getCabinetName());
		StringBuffer  inputBuffer = new StringBuffer();
		inputBuffer.append("<NGOSearchFolder_Input><Option>NGOSearchFolder</Option>");
		inputBuffer.append("<CabinetName>"+ sessionBean.getCabinetName()+ "</CabinetName>");
		inputBuffer.append("<UserDBId>"+ sessionBean.getUserDbId()+ "</UserDBId>");
		inputBuffer.append("<LookInFolder>"+ folderId+ "</LookInFolder><IncludeSubFolder>N</IncludeSubFolder>");
		// value is matched as the folder name; the caller passes an empty string except in the
		// Favourite case, where it is the preferred configuration name.
		inputBuffer.append("<DataAlsoFlag>Y</DataAlsoFlag><Name>"+escapeXml(value)+"</Name><CreationDateRange></CreationDateRange><ExpiryDateRange></ExpiryDateRange><AccessDateRange></AccessDateRange><RevisedDateRange></RevisedDateRange>");
			// For the saved-search pattern the search ORs two CriterionType matches, the given
			// pattern and the literal Criterion, and adds the logged-in user as Owner. Any other
			// name gives a single CriterionType match with no owner element.
			if (strCriterionName.equalsIgnoreCase("SaveSearchCreteria*")) {
				inputBuffer.append("<DataDefCriterion><DataDefCriteria><DataDefIndex>" + sDDIndex	+ "</DataDefIndex><IndexId>"+ fieldID_CriterionType	+ "</IndexId><Operator>=</Operator><IndexValue>"	+ escapeXml(strCriterionName)	+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria>");
				inputBuffer.append("<DataDefCriteria><DataDefIndex>" + sDDIndex	+ "</DataDefIndex><IndexId>"+ fieldID_CriterionType	+ "</IndexId><Operator>=</Operator><IndexValue>"	+ "Criterion"	+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria></DataDefCriterion>");			
				inputBuffer.append("<Owner>"+escapeXml(sessionBean.getLoggedInUser().userName)+"</Owner>");		
			}
			else {
				inputBuffer.append("<DataDefCriterion><DataDefCriteria><DataDefIndex>" + sDDIndex+ "</DataDefIndex><IndexId>"+ fieldID_CriterionType+ "</IndexId><Operator>=</Operator><IndexValue>"	+ escapeXml(strCriterionName)+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria></DataDefCriterion>");
				
			}
		
		// Asks for one record starting from the first, without subfolders or trash.
		inputBuffer.append("<SearchScope>0</SearchScope><PrevFolderList></PrevFolderList><ReferenceFlag>O</ReferenceFlag><StartFrom>1</StartFrom><NoOfRecordsToFetch>1</NoOfRecordsToFetch><OrderBy></OrderBy><SortOrder>A</SortOrder>");
		inputBuffer.append("<MaximumHitCountFlag>N</MaximumHitCountFlag><FolderType>W</FolderType><IncludeTrashFlag>N</IncludeTrashFlag><ReportFlag>N</ReportFlag><ShowPath>N</ShowPath><SortDDTfield>"+sDDIndex+","+fieldID_CriterionType+"</SortDDTfield></NGOSearchFolder_Input>");
		return inputBuffer.toString();
	}

	/**
	 * Escapes the five XML special characters, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 * Null gives null, which concatenation writes as the text "null".
	 */
	private static String escapeXml(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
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
	 * Left empty: this component builds its requests inside generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {
	}

	/*
	Desc: This method returns list of configurations configured.
	*/
	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONArray jsonArrayGobal 		= null;
		String	  			w_first  = "";
		String	  		strCrterionTypeGlobal = "";
		String				foldeIdGlobal = "";
		String				folderId	  = "";
		String 				sDDIndex			= "";
		
		// The System_Criteria folder id is resolved first because the System_Config lookup below
		// takes it as an argument; both ids are cached in the servlet context per cabinet.
		if(request.getServletContext().getAttribute("IDforSystemCriteria" + sessionBean.getCabinetName()) == null){
			folderId = EWUtility.getIDforSystemCriteria( sessionBean.getCabinetName(), sessionBean.getUserDbId(),"F", "System_Criteria", "0",sessionBean);
			request.getServletContext().setAttribute("IDforSystemCriteria"+sessionBean.getCabinetName() , folderId);
		}
		else
			folderId = (String)request.getServletContext().getAttribute("IDforSystemCriteria" + sessionBean.getCabinetName());
		if(request.getServletContext().getAttribute("IDforSystemConfig" + sessionBean.getCabinetName()) == null){
			sDDIndex = EWUtility.getIDforSystemConfig( sessionBean.getCabinetName(), sessionBean.getUserDbId(),"X", "System_Config",folderId,sessionBean);
			request.getServletContext().setAttribute("IDforSystemConfig"+sessionBean.getCabinetName() , sDDIndex);
		}
		else
			sDDIndex = (String)request.getServletContext().getAttribute("IDforSystemConfig" + sessionBean.getCabinetName());
					
		// Cached per session; see getCriterionFieldID.
		String criterionfieldid = getCriterionFieldID(sDDIndex);

		jsonArrayGobal = new JSONArray();
		// The type field of the JSONRequest body selects the candidate criterion names in priority
		// order, with drafts before published ones for SearchConfigurationAdmin. A type matching
		// none of the four branches leaves the list empty.
		JSONObject  jsonInput = new JSONObject(request.getAttribute("JSONRequest").toString());  
		JSONObject  jsonOutput	=	null;
		String  func_type = jsonInput.getString("type"); 
		ArrayList<String> w_arrCritName1 = new ArrayList<String>();
		if(func_type.equals("SearchConfigurationAdmin"))
		{
			w_arrCritName1.add("SearchConfigurationDraft - Folder");
			w_arrCritName1.add("SearchConfiguration - Folder");
			w_arrCritName1.add("SearchConfigurationDraft - Document");
			w_arrCritName1.add("SearchConfiguration - Document");
			w_arrCritName1.add("SearchConfigurationDraft - Fileplan");
			w_arrCritName1.add("SearchConfiguration - Fileplan");
			w_arrCritName1.add("SearchConfigurationDraft - Record");
			w_arrCritName1.add("SearchConfiguration - Record");
		}
		else if(func_type.equals("SearchConfigurationWeb"))
		{
			w_arrCritName1.add("Favourite");
			w_arrCritName1.add("SearchConfiguration*");
		}
		else if(func_type.equals("OmniprocessWeb"))
		{
			w_arrCritName1.add("Tool*");
		}
		else if(func_type.equals("OmniprocessAdmin"))
		{
			w_arrCritName1.add("OPConfigurationWizardDraft");
			w_arrCritName1.add("OPConfigurationWizard");
		}

		// Stops at the first criterion name that yields a configuration
		for(int index=0;index<w_arrCritName1.size();index++)
		{
			String strConfigName = "";
			// Favourite searches with criterion pattern S* and uses the session's
			// PreferedSearchConfigurationIndex as the folder name. It is skipped when that value
			// is empty or -1, so the next candidate is tried. Every other candidate searches by
			// its own criterion name with an empty folder name.
			if(w_arrCritName1.get(index).equalsIgnoreCase("Favourite")){

				strConfigName = (String)session.getAttribute("PreferedSearchConfigurationIndex");
				if("".equalsIgnoreCase(strConfigName)|| strConfigName.equalsIgnoreCase("-1"))
					continue;
				inputXml 						= getCriteraXml(sDDIndex, criterionfieldid,"0","S*",strConfigName);
			}
			else
				inputXml 						= getCriteraXml(sDDIndex, criterionfieldid,"0",w_arrCritName1.get(index),strConfigName);
		
			String search_resp = "";
			// Each candidate costs one server round trip until the first hit ends the loop.
			search_resp	=	sessionBean.execute(inputXml);
								
			DMSXmlResponse xmlResponse   = new DMSXmlResponse(search_resp);
			DMSXmlList Folder_List = xmlResponse.createList("Folders", "Folder");

			Folder_List.reInitialize(true);
			// Only the first folder in the response is read.
			if (Folder_List.hasMoreElements(true)) {
				
				foldeIdGlobal  = Folder_List.getVal("FolderIndex");
				DMSXmlList Field_List = Folder_List.createList("Fields", "Field");
				
				String  w_Cofig="";String strCrterionType_Value="";

				Field_List.reInitialize(true);
				// Collects ConfigXML and CriterionType from the folder's fields; other fields are
				// passed over.
				while (Field_List.hasMoreElements(true)) {
					String  indexName = Field_List.getVal("IndexName");
					if("CriterionName".equalsIgnoreCase(indexName)) {
					}
					if("ConfigXML".equalsIgnoreCase(indexName)) 
						w_Cofig		  = Field_List.getVal("IndexValue"); 
					if("CriterionType".equalsIgnoreCase(indexName)) 
					{
						strCrterionType_Value	=	Field_List.getVal("IndexValue");
						strCrterionTypeGlobal = strCrterionType_Value;
					}
					Field_List.skip(true);
				   
				}
			
					// ConfigXML must hold JSON object text; when the field is absent w_Cofig stays
					// empty and the JSONObject constructor throws JSONException.
					jsonOutput 							 	= new JSONObject(w_Cofig);
					jsonArrayGobal.put(jsonOutput);
				
			}
			// Each pass adds at most one object and the loop breaks after the first, so the array
			// ends with zero or one element. Example: for SearchConfigurationAdmin with both a
			// draft and a published folder configuration, the draft is returned and
			// configurationFetched is SearchConfigurationDraft - Folder.
			if(jsonArrayGobal.length() > 0)
			{
				w_first  = w_arrCritName1.get(index);
				break;
			}
			
		}
			JSONObject returnJsonObj = new JSONObject();
			// If no candidate matched, the array is empty and get(0) throws JSONException instead
			// of producing a response.
			returnJsonObj.put("response",jsonArrayGobal.get(0));
			
			// Maps the SaveSearchCreteria and SearchConfiguration Document/Folder types to
			// saveSearch and search. Any other stored type, such as OPConfigurationWizard, passes
			// through unchanged, and the value stays empty if the matched folder had no
			// CriterionType field.
			if(strCrterionTypeGlobal.equalsIgnoreCase("SaveSearchCreteria - Document") || strCrterionTypeGlobal.equalsIgnoreCase("SaveSearchCreteria - Folder"))
				strCrterionTypeGlobal = "saveSearch";
			else  if(strCrterionTypeGlobal.equalsIgnoreCase("SearchConfiguration - Document") || strCrterionTypeGlobal.equalsIgnoreCase("SearchConfiguration - Folder"))
				strCrterionTypeGlobal = "search";
					
			returnJsonObj.put("type", strCrterionTypeGlobal);
			// configurationFetched is the candidate name, such as Favourite or Tool*, not the
			// stored folder name.
			returnJsonObj.put("configurationFetched", w_first);
			returnJsonObj.put("folderId", foldeIdGlobal);
			
			return returnJsonObj.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
		
		String	optionalParameters 	=	request.getParameter("OptionalParameters");
		 // The literal text null counts as absent. StringTokenizer drops empty tokens, so a,,b
		 // adds a and b to the inherited requiredParameters list.
		 if(optionalParameters !=null && !optionalParameters.equalsIgnoreCase("null")  && !optionalParameters.equals("")){
		      StringTokenizer st  =	new StringTokenizer(optionalParameters,",");
		      while (st.hasMoreElements())
		         requiredParameters.add((String) st.nextElement());
		   }
	}

}
