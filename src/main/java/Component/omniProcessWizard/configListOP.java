/*
 * Lists the tool and wizard configurations stored as folders beneath the System_Criteria folder,
 * as a JSON array string. initializeObject stores request, session bean and session and collects
 * OptionalParameters. generateInputXml then resolves the System_Criteria folder index and builds a
 * folder-list request in this.inputXml. generateOutputParameterlist executes that request, so
 * generateInputXml must run before it. A folder is kept only if its CriterionType is one of six
 * known values.
 */
package Component.omniProcessWizard;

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

public class configListOP extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
        DMSInputXml dmsInputXml = new DMSInputXml();

        // This first request is executed here at once. Only the ObjectIndex of its response is
        // used, as the parent folder of the list request.
        this.inputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0");
        String criteriaIdXml = sessionBean.execute(this.inputXml);
        DMSXmlResponse criteriaIdResponse = new DMSXmlResponse(criteriaIdXml);
        String FoldIndex = criteriaIdResponse.getVal("ObjectIndex");

        this.inputXml = dmsInputXml.getGetFolderListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), FoldIndex, "", "", "100", "2", "Y", "N", "A", null, "W");
    }

    @SuppressWarnings("unused")
    @Override
    public String generateOutputParameterlist() throws Exception {

        String configList = "";
        String criterionType = "";
        String criterionCategory = "";

        configList = this.sessionBean.execute(this.inputXml);
        DMSXmlResponse ConfigListResponse = new DMSXmlResponse(configList);
        DMSXmlList dmsxmlList = ConfigListResponse.createList("Folders", "Folder");
        JSONObject jsonConfigObject;
        JSONArray jsonArray1 = new JSONArray();
        JSONArray jsonArray2 = new JSONArray();
        JSONArray jsonArray3 = new JSONArray();
        
        dmsxmlList.reInitialize(true);
        while (dmsxmlList.hasMoreElements(true)) {
            // Both values are reset for each folder, so a folder missing a field does not inherit
            // the previous folder's value.
            criterionType = "";
            criterionCategory = "";
            // The folder's Fields value is wrapped in a Fields element so it can be parsed as its
            // own response and scanned with createList("Fields","Field").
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

            jsonConfigObject = new JSONObject();
            // Type matching ignores case. For example, a draft saved by
            // ModifyOPConfigurationWizard has type "OPConfigurationWizardDraft" and category
            // "Tools", so it is listed with ImportTool "false".
            if (criterionType.equalsIgnoreCase("OPConfigurationWizard")
            	|| criterionType.equalsIgnoreCase("OPConfigurationWizardDraft")
            	|| criterionType.equalsIgnoreCase("ToolUpload - Document")
            	|| criterionType.equalsIgnoreCase("ToolProcess - Document")
            	|| criterionType.equalsIgnoreCase("ToolUpload - Folder")
            	|| criterionType.equalsIgnoreCase("ToolProcess - Folder")) {
                jsonConfigObject.put("FolderName", dmsxmlList.getVal("FolderName"));
                jsonConfigObject.put("FolderId", dmsxmlList.getVal("FolderIndex"));
                jsonConfigObject.put("ParentFolderIndex", dmsxmlList.getVal("ParentFolderIndex"));                
                
                
                // ImportTool is the string "true" or "false", not a JSON boolean. It is "true"
                // only for category importTool, in any case.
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

        // Folders with any other type are left out; if none match, the result is "[]".
        return jsonArray3.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        
        String optionalParam = this.request.getParameter("OptionalParameters");
        // requiredParameters gets each non-empty comma-separated token; null, an empty string or
        // "null" adds nothing.
        if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)) {
            StringTokenizer optional = new StringTokenizer(optionalParam, ",");
            while (optional.hasMoreElements()) {
                this.requiredParameters.add((String) (optional.nextElement()));
            }
        }
    }

}
