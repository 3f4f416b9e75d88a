/*
 * Looks up the System_Criteria folder, then the System_Config data definition inside it, then that
 * definition's CriterionType field id. Runs a folder search filtered on that field with the
 * requested configuration type, and returns the hits as a JSON array. The request's JSON body
 * supplies opToolType, name, batchSize and startFrom. The result's first element is a batching
 * object, followed by one object per found folder. initializeObject must run first, because every
 * other method reads the request and sessionBean it stores.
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

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Component used to get admin configuration list
 * 
 *
 */
public class GetSystemConfigurationList extends ComponentBase {

	/**
	 * Get id of a particular object
	 * 
	 * @param objectType - Object Type
	 *            : F-Folder, I-Document,X-Datadef,T,L,J,D,G,U,E etc
	 *            
	 * @param objectName
	 *            - Can be Folder/DataDef/Group/User Name/ Library /DestName
	 *            etc. In case of index path is to be specified, '#' should be
	 *            used as text delimiter until rootfolder index value is not
	 *            empty
	 * @param parentIndex
	 *            - Parent index of object. Optional. Specify as "" or null in
	 *            case non folder objects or to be given empty
	 * @return
	 * @throws EWException
	 * @throws IOException
	 */
	public String getIDforName(String cabinetName, String userDbId,
			String objectType, String objectName, String parentIndex)
			throws EWException, IOException {

		String ipXml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		// Builds a get-ID-from-name request for the given object, runs it through
		// sessionBean.execute and returns the reply's ObjectIndex value.
		ipXml = dmsInputXml.getGetIDFromNameXml(cabinetName, userDbId,
				objectType, objectName, parentIndex);
		String outputXml = (sessionBean.execute(ipXml));
		DMSXmlResponse xmlResponse = new DMSXmlResponse(outputXml);
		return xmlResponse.getVal("ObjectIndex");
	}

	/**
	 * Get field index of CriterionType field
	 * 
	 * @param dataDefIndex
	 * @return
	 * @throws EWException
	 * @throws IOException
	 */
	public String getCriterionFieldID(String dataDefIndex) throws EWException,
			IOException {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String fieldId = "";
		// Writes the inherited inputXml field rather than a local, so the last request built stays
		// visible on the object.
		inputXml = dmsInputXml.getGetDataDefPropertyXml(
				sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				dataDefIndex);
		String outputXml = (sessionBean.execute(inputXml));
		DMSXmlResponse xmlResponse = new DMSXmlResponse(outputXml);
		DMSXmlList fieldList = xmlResponse.createList("Fields", "Field");
		// Without a Fields list the method falls through and returns "".
		if (fieldList != null) {
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true)) {
				// Names are compared ignoring case and the method returns on the first match, so
				// the first CriterionType field wins; skip(true) moves to the next Field
				// otherwise.
				if (fieldList.getVal("IndexName")
						.equalsIgnoreCase("CriterionType")) {
					fieldId = fieldList.getVal("IndexId");
					return fieldId;
				} else {
					fieldList.skip(true);
				}
			}
		}
		// Reached only when no field is named CriterionType, giving "".
		return fieldId;
	}

	/**
	 * Execute the folder search and build a JSON array of the hit folders,
	 * preceded by the batching information
	 * 
	 * @param searchXml
	 * @return
	 * @throws Exception
	 */
	public JSONArray getOutputList(String searchXml) throws Exception {

		String response = "";
		JSONArray jsonArray = new JSONArray();
		response = (sessionBean.execute(searchXml));
		DMSXmlResponse xmlResponse = new DMSXmlResponse(response);
		// Batching counts go in first, so callers read index 0 as paging data and indexes from 1
		// on as folders; e.g. two returned folders give a three-element array.
		JSONObject batching = new JSONObject();
		batching.put("NoOfRecordsFetched",
				xmlResponse.getVal("NoOfRecordsFetched"));
		batching.put("TotalNoOfRecords",
				xmlResponse.getVal("TotalNoOfRecords"));
		batching.put("MaximumHitCount", xmlResponse.getVal("MaximumHitCount"));
		jsonArray.put(batching);
		DMSXmlList folderList = xmlResponse.createList("Folders", "Folder");
		folderList.reInitialize(true);

		while (folderList.hasMoreElements(true)) {

			// Folders named Advanced Document Search or Advanced Folder Search, in any case, are
			// left out of the result.
			if ((!(folderList.getVal("FolderName"))
					.equalsIgnoreCase("Advanced Document Search"))
					&& (!(folderList.getVal("FolderName"))
							.equalsIgnoreCase("Advanced Folder Search"))) {
				JSONObject folderJson = new JSONObject();
				folderJson.put("FolderName", folderList.getVal("FolderName"));
				folderJson.put("FolderId", folderList.getVal("FolderIndex"));
				folderJson.put("ParentFolderIndex",
						folderList.getVal("ParentFolderIndex"));
				// ImportTool is the string "true" only when the folder comment equals importTool
				// ignoring case; OpToolType carries the raw comment either way.
				if ("importTool".equalsIgnoreCase(folderList
						.getVal("comment"))) {
					folderJson.put("ImportTool", "true");
				} else {
					folderJson.put("ImportTool", "false");
				}
				folderJson.put("OpToolType", folderList.getVal("comment"));
				jsonArray.put(folderJson);
			}
			// Runs for every folder, excluded ones included, so the loop always advances.
			folderList.skip(true);
		}

		return jsonArray;
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONArray outputArray = null;
		// The folder index is resolved first because it is the parent index for the System_Config
		// lookup; System_Criteria itself is looked up under parent "0".
		String folderCriteriaId = getIDforName(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), "F", "System_Criteria", "0");
		String ddtIndex = getIDforName(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), "X", "System_Config",
				folderCriteriaId);
		String ddtFieldIndex = getCriterionFieldID(ddtIndex);
		JSONObject inputJson = new JSONObject(request.getAttribute(
				"JSONRequest").toString());
		String configType = inputJson.getString("opToolType");
		String name = inputJson.getString("name");
		String owner = null;
		String batchSize = inputJson.getString("batchSize");
		String startFrom = inputJson.getString("startFrom");
		StringBuffer buffer = new StringBuffer();
		buffer.append("<LookInFolder>0</LookInFolder>");
		String lookInFolderList = buffer.toString();

		if (configType == null) {
			configType = "";
		}
		if (name == null) {
			name = "";
		}
		// Only configuration types containing SaveSearchCreteria restrict the search to the
		// logged-in user as owner; otherwise owner stays null.
		if (configType.contains("SaveSearchCreteria")) {
			owner = sessionBean.getLoggedInUser().userName;
		}

		buffer = new StringBuffer();
		// Builds one data-definition criterion on the CriterionType field; for opToolType
		// SearchConfiguration the IndexValue becomes SearchConfiguration*, and a&b becomes
		// a&amp;b*.
		buffer.append(new StringBuilder()
				.append(
						"<DataDefCriteria><DataDefIndex>")
				.append(ddtIndex)
				.append(
						"</DataDefIndex><IndexId>")
				.append(ddtFieldIndex)
				.append(
						"</IndexId><Operator>=</Operator><IndexValue>")
				.append(escapeXml(configType))
				.append("*")
				.append(
						"</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria>")
				.toString());
		String dataDefCriterion = buffer.toString();

		// The name gets a trailing * and startFrom and batchSize pass straight from the request;
		// the other positional arguments are fixed.
		inputXml = new DMSInputXml().getSearchFolderXml(sessionBean
				.getCabinetName(), sessionBean.getUserDbId(), lookInFolderList,
				"Y", name + "*", owner, "", "", "", "", null, dataDefCriterion,
				"0", "", "O", startFrom, batchSize, "2", "A", "Y", "W", "N",
				"N", "N", "N", 0);
		outputArray = getOutputList(inputXml);

		return outputArray.toString();

	}

	/**
	 * Stores the request, session bean and session, and collects the
	 * comma separated optional parameters
	 */
	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParameters = this.request
				.getParameter("OptionalParameters");
		// The parameter is ignored when absent, empty, or the literal text null in any case.
		if (optionalParameters != null && !optionalParameters.equalsIgnoreCase("null")
				&& !optionalParameters.equals("")) {
			// Splits on commas; StringTokenizer drops empty tokens, so "a,,b" adds just a and b to
			// requiredParameters.
			StringTokenizer tokenizer = new StringTokenizer(optionalParameters,
					",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}

	private static String escapeXml(String value) {
		// Ampersands are replaced first so the entities added afterwards are not escaped again; <
		// becomes &lt;, not &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Left empty; the search request is built inside generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {
	}
}
