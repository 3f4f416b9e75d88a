/*
 * Lists saved search configurations: it resolves the folder named "System_Criteria", lists its
 * subfolders, and returns JSON for those whose CriterionType is one of eight search-configuration
 * types. generateInputXml sends the name lookup and stores the folder-list request in inputXml.
 * generateOutputParameterlist sends that stored request, so it needs generateInputXml to have run
 * first. initializeObject sets the request, session bean and session, and collects optional
 * parameter names.
 */
package Component.SearchConfiguration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetSearchConfigurationList extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		// This lookup is executed at once; its ObjectIndex becomes the parent folder for the
		// listing request.
		DMSInputXml dmsInputXml = new DMSInputXml();
		inputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
				"System_Criteria", "0");
		String criteriaIdXml = sessionBean.execute(inputXml);
		DMSXmlResponse criteriaIdResponse = new DMSXmlResponse(criteriaIdXml);
		String FoldIndex = criteriaIdResponse.getVal("ObjectIndex");
		// The listing request is only built here; it is sent in generateOutputParameterlist.
		inputXml = dmsInputXml.getGetFolderListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				sessionBean.getCurrentDateTime(), FoldIndex, "", "", "100", "2", "Y", "N", "A", null, "W");

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		String configList = "";
		String criterionType = "";
		String criterionCategory = "";
		configList = sessionBean.execute(inputXml);
		DMSXmlResponse ConfigListResponse = new DMSXmlResponse(configList);
		DMSXmlList dmsxmlList = ConfigListResponse.createList("Folders", "Folder");
		JSONArray jsonArray1 = new JSONArray();
		JSONArray jsonArray2 = new JSONArray();
		JSONArray jsonArray3 = new JSONArray();

		dmsxmlList.reInitialize(true);

		// Each Folder's Fields content is wrapped in a <Fields> root so it can be parsed as a
		// response of its own.
		while (dmsxmlList.hasMoreElements(true)) {
			// criterionType is reset for each folder, so a folder without that field is left out.
			// criterionCategory is not reset, so it keeps an earlier folder's value when a folder
			// lacks that field.
			criterionType = "";
			String fieldList = "<Fields>" + dmsxmlList.getVal("Fields") + "</Fields>";
			DMSXmlResponse FieldListResponse = new DMSXmlResponse(fieldList);
			DMSXmlList dmsXmlList = FieldListResponse.createList("Fields", "Field");

			dmsXmlList.reInitialize(true);
			while (dmsXmlList.hasMoreElements(true)) {
				if ("CriterionType".equalsIgnoreCase(dmsXmlList.getVal("IndexName"))) {
					criterionType = dmsXmlList.getVal("IndexValue");
				}
				if ("CriterionCategory".equalsIgnoreCase(dmsXmlList.getVal("IndexName"))) {
					criterionCategory = dmsXmlList.getVal("IndexValue");
				}
				dmsXmlList.skip(true);
			}
			JSONObject jsonConfigObject = new JSONObject();
			// The eight accepted types are draft and published configurations for Folder,
			// Document, Record and Fileplan, compared without regard to case.
			if (criterionType.equalsIgnoreCase("SearchConfigurationDraft - Folder")
					|| criterionType.equalsIgnoreCase("SearchConfiguration - Folder")
					|| criterionType.equalsIgnoreCase("SearchConfigurationDraft - Document")
					|| criterionType.equalsIgnoreCase("SearchConfiguration - Document")
					|| criterionType.equalsIgnoreCase("SearchConfigurationDraft - Record")
					|| criterionType.equalsIgnoreCase("SearchConfiguration - Record")
					|| criterionType.equalsIgnoreCase("SearchConfigurationDraft - Fileplan")
					|| criterionType.equalsIgnoreCase("SearchConfiguration - Fileplan")) {
				jsonConfigObject.put("FolderName", dmsxmlList.getVal("FolderName"));
				jsonConfigObject.put("FolderId", dmsxmlList.getVal("FolderIndex"));
				jsonConfigObject.put("ParentFolderIndex", dmsxmlList.getVal("ParentFolderIndex"));
				// ImportTool is stored as the string "true" or "false", not as a JSON boolean.
				if ("importTool".equalsIgnoreCase(criterionCategory)) {
					jsonConfigObject.put("ImportTool", "true");
				} else {
					jsonConfigObject.put("ImportTool", "false");
				}
				jsonConfigObject.put("OpToolType", criterionType);
				jsonArray3.put(jsonConfigObject);
			}
			dmsxmlList.skip(true);
		}

		// Only matching folders are returned; if none match, the result is "[]".
		return jsonArray3.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// As in the other component, the parameter is ignored when absent, empty or "null";
		// otherwise each comma-separated name is added to requiredParameters.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add(str.nextElement().toString());
			}
		}

	}

}
