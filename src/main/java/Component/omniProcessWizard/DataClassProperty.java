/*
 * Returns the field definitions of one data class as a JSON array of objects, one per field.
 * generateOutputParameterlist reads the class index from DCIndex.dataclassIndex in the request
 * JSON and builds a property request in the inherited inputXml field. It runs that request through
 * the session bean and copies each Field of the response into a JSON object. On failure it returns
 * a single object holding only Status, so the result is either an array or one object.
 */
package Component.omniProcessWizard;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DataClassProperty extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String retFieldXml;
		String dataClassIndex;
		try{
			// A parse error or a missing key is logged and turned into an IOException, so no
			// JSONException leaves this step.
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			dataClassIndex = jsonObject.getJSONObject("DCIndex").getString("dataclassIndex");
			
			inputXml = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(),dataClassIndex);
			retFieldXml ="";
		}catch(JSONException e){
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}
		
		// Failures of the call are not thrown; the exception message is returned as {"Status":
		// message}.
		try {
			retFieldXml = sessionBean.execute(inputXml);
		} catch (Exception e) {
			JSONObject statusJson = new JSONObject();
			statusJson.put("Status", e.getMessage());
			return statusJson.toString();
		}
		DMSXmlResponse xmlFieldListResponse = new DMSXmlResponse(retFieldXml);
        // A response whose Status is not 0 returns its Error text under the Status key.
        if(!xmlFieldListResponse.getVal("Status").equalsIgnoreCase("0")){
        	JSONObject error = new JSONObject();
        	error.put("Status", xmlFieldListResponse.getVal("Error"));
        	return error.toString();
        }
		String indexId, indexName, indexValue, indexType, indexFlag, indexAttribute, usefulInfo, indexLength, valExist,
		checkFlag, fieldSecured;
		DMSXmlList fieldList= xmlFieldListResponse.createList("Fields", "Field");
        JSONArray jsonArray=new JSONArray();
		fieldList.reInitialize(true);
		// Most tags are copied under the same key, but Pickable becomes ValueExist,
		// RightsCheckFlag becomes CheckFlag and FieldSecureFlag becomes ISFieldSecured.
		while(fieldList.hasMoreElements(true)){
			JSONObject jsonObject=new JSONObject();
			indexId = fieldList.getVal("IndexId");
			indexName = fieldList.getVal("IndexName");
			indexType = fieldList.getVal("IndexType");
			indexFlag = fieldList.getVal("IndexFlag");
			indexAttribute = fieldList.getVal("IndexAttribute");
			usefulInfo = fieldList.getVal("UsefulInfoFlag");
			indexLength = fieldList.getVal("IndexLength");
			valExist = fieldList.getVal("Pickable");
			checkFlag = fieldList.getVal("RightsCheckFlag");
			fieldSecured = fieldList.getVal("FieldSecureFlag");

			jsonObject.put("IndexId", indexId);
			jsonObject.put("IndexName", indexName);
			jsonObject.put("IndexType", indexType);
			jsonObject.put("IndexFlag", indexFlag);
			jsonObject.put("IndexAttribute", indexAttribute);
			jsonObject.put("UsefulInfoFlag", usefulInfo);
			jsonObject.put("IndexLength", indexLength);
			jsonObject.put("ValueExist", valExist);
			jsonObject.put("CheckFlag", checkFlag);
			jsonObject.put("ISFieldSecured", fieldSecured);
			
			// IndexValue is added only when non-empty, so a field without a value has no
			// IndexValue key at all.
			if(!fieldList.getVal("IndexValue").equalsIgnoreCase("")){
				indexValue = fieldList.getVal("IndexValue");
				jsonObject.put("IndexValue", indexValue);
			}
			jsonArray.put(jsonObject);
			fieldList.skip(true);
		}
			return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		// Same set-up as the other wizard components: keeps the request, bean and session, and
		// adds each comma-separated OptionalParameters token to requiredParameters.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !(optionalParam.equalsIgnoreCase("null") || optionalParam.equals(""))) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements())
				requiredParameters.add((String) tokenizer.nextElement());
		}
		
	}

}
