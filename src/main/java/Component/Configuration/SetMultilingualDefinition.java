/*
 * Stores or deletes a locale-specific value for a repository object and echoes the outcome as a
 * JSON array. The calls must come in order: initializeObject stores the request and session bean,
 * generateInputXml builds inputXml from the JSONRequest attribute, and generateOutputParameterlist
 * executes that XML and reads the response.
 */
package Component.Configuration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetMultilingualDefinition extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception {

		JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
		
		// ObjectIndex, Type, Value and Locale must all be present as strings, or getString throws
		// JSONException before any XML is built.
		String ObjectIndex = jsonObject.getString("ObjectIndex");
		String Type = jsonObject.getString("Type");
		String Value = jsonObject.getString("Value");
		String Locale = jsonObject.getString("Locale");
		DMSInputXml dmsInputXml= new DMSInputXml();
		// The mere presence of OperationType, whatever its value, selects the delete call and
		// passes that value through; otherwise a set request is built.
		if(jsonObject.has("OperationType"))
			inputXml = dmsInputXml.deleteMultilingualDefinitionData(sessionBean.getCabinetName(), sessionBean.getUserDbId(), jsonObject.getString("OperationType"), ObjectIndex, Type, Value, Locale);
		else
			inputXml = dmsInputXml.setMultilingualDefinitionData(sessionBean.getCabinetName(), sessionBean.getUserDbId(), ObjectIndex, Type, Value, Locale);
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retXml="";
		
		try{
			retXml = sessionBean.execute(inputXml);
			DMSXmlResponse xmlResponse= new DMSXmlResponse(retXml);
			
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Status", xmlResponse.getVal("Status")); 
			jsonArray.put(jsonObject);
			/* a delete operation returns only the status */
			if("D".equalsIgnoreCase(xmlResponse.getVal("OperationType"))){
				return jsonArray.toString();
			}
			/* otherwise the stored definition is added after the status */
			jsonObject = new JSONObject();
			jsonObject.put("ObjectIndex", xmlResponse.getVal("ObjectIndex")); 
			jsonObject.put("Type", xmlResponse.getVal("Type")); 
			jsonObject.put("Value", xmlResponse.getVal("Value"));
			jsonObject.put("Locale", xmlResponse.getVal("Locale")); 
			jsonArray.put(jsonObject);
			
			// A set request returns two elements, for example
			// [{"Status":"0"},{"ObjectIndex":...,"Type":...,"Value":...,"Locale":...}].
			return jsonArray.toString();
		}
		catch(Exception e){
			throw e;
		}
	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;

	}

}
