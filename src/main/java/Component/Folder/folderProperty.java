/*
 * Fetches the properties of one folder, named by the folderIndex request parameter, and turns the
 * reply into a JSON array string. initializeObject must run first, since it stores the request,
 * session bean and session that the other two methods read. generateInputXml then builds the
 * request XML into the inherited inputXml, and generateOutputParameterlist sends it and converts
 * the response.
 */
package Component.Folder;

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

public class folderProperty extends ComponentBase{
    @Override
    public void generateInputXml()throws Exception  {
        DMSInputXml dmsInputXml = new DMSInputXml();
        // The cabinet name and user database id come from the session bean, so this call needs
        // initializeObject to have stored it first.
        inputXml = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, request.getParameter("folderIndex"), "Y");
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        String retXml = sessionBean.execute(inputXml);
        
        DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
        // Any status other than "0" returns one JSON object whose Status holds the server's Error
        // text, not an array, so callers must check which of the two shapes they got.
        if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
            return (new JSONObject().put("Status", outputXml.getVal("Error"))).toString();
        }
        DMSXmlList fieldsList = outputXml.createList("Fields", "Field");
        JSONArray jsonArray = new JSONArray();
    	// The array order is fixed: DataDefIndex first, AccessType second, folder details third,
    	// then one entry per field.
    	jsonArray.put(new JSONObject().put("DataDefIndex", outputXml.getVal("DataDefIndex")));
		jsonArray.put(new JSONObject().put("AccessType", outputXml.getVal("AccessType")));
		// DataDefName is added only when DataDefIndex is not "0"; Owner, FolderName and
		// ImageVolumeIndex are added in both branches. For example, DataDefIndex "0" with two
		// fields yields five array entries.
		if(!outputXml.getVal("DataDefIndex").equalsIgnoreCase("0")){
			JSONObject jsonObject1 = new JSONObject();
		jsonObject1.put("DataDefName", outputXml.getVal("DataDefName"));
		jsonObject1.put("Owner",outputXml.getVal("Owner"));
		jsonObject1.put("FolderName",outputXml.getVal("FolderName"));
		jsonObject1.put("ImageVolumeIndex",outputXml.getVal("ImageVolumeIndex"));
        jsonArray.put(jsonObject1);
		}else{
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("Owner",outputXml.getVal("Owner"));
			jsonObject1.put("FolderName",outputXml.getVal("FolderName"));
			jsonObject1.put("ImageVolumeIndex",outputXml.getVal("ImageVolumeIndex"));
			jsonArray.put(jsonObject1);
		}
		//FOLDER DETAILS COMPLETE
		fieldsList.reInitialize();
        // Each pass copies the current Field's values into a new object, and the loop relies on
        // skip() at the end of the body to advance to the next Field.
        while (fieldsList.hasMoreElements()){   
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("IndexId", fieldsList.getVal("IndexId"));
			jsonObject.put("IndexName", fieldsList.getVal("IndexName"));
			jsonObject.put("IndexType", fieldsList.getVal("IndexType"));
			jsonObject.put("IndexLength", fieldsList.getVal("IndexLength"));
			jsonObject.put("IndexValue", fieldsList.getVal("IndexValue"));
			jsonObject.put("IndexAttribute", fieldsList.getVal("IndexAttribute"));
			jsonObject.put("IndexFlag", fieldsList.getVal("IndexFlag"));
            // The JSON key ValueExist carries the response's pickable value, so the output name
            // differs from the XML name.
            jsonObject.put("ValueExist", fieldsList.getVal("pickable"));
            jsonArray.put(jsonObject);
			fieldsList.skip();
        }
        return  jsonArray.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        
        // OptionalParameters is a comma-separated list; null, the text "null" in any case, or an
        // empty string adds nothing. StringTokenizer drops empty tokens, so "a,,b" adds just a and
        // b to requiredParameters.
        String optionalParam = this.request.getParameter("OptionalParameters");
        if ((optionalParam != null) && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) 
        {
            StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
            while (tokenizer.hasMoreElements()) 
            {
                    requiredParameters.add((String) tokenizer.nextElement());
            } 
    }
    }
}
