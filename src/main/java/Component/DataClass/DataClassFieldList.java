/*
 * Fetches the properties of one data class and returns its fields as a JSON array.
 * generateInputXml builds the request from the dataClassId parameter into the inherited inputXml,
 * and generateOutputParameterlist executes it. The call order is therefore initializeObject, then
 * generateInputXml, then generateOutputParameterlist.
 */
package Component.DataClass;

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

import util.CustomEncoder;

public class DataClassFieldList extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();

		inputXml = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),CustomEncoder.TO_SANITIZE_STRING(request.getParameter("dataClassId")));
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retFieldXml = "";
		JSONObject jsonObject;
		JSONObject statusMessage = new JSONObject();
		DMSXmlResponse xmlFieldListResponse; 

		// An execution or parsing failure returns {"Status": message} instead of an array.
		try
		{
			// calling the service
			retFieldXml = sessionBean.execute(inputXml);		
			xmlFieldListResponse = new DMSXmlResponse(retFieldXml);

		}
		catch (Exception e)
		{
			statusMessage.put("Status", e.getMessage());
			return statusMessage.toString();
		}

		// Each Field under Fields becomes one object. Some server names are renamed, such as
		// Pickable to ValueExist and RightsCheckFlag to CheckFlag.
		DMSXmlList dmsxmlList = xmlFieldListResponse.createList("Fields", "Field");

		JSONArray jsonArray = new JSONArray();

		dmsxmlList.reInitialize(true);

		while (dmsxmlList.hasMoreElements(true))
		{
			jsonObject = new JSONObject();
			jsonObject.put("FieldName", dmsxmlList.getVal("IndexName"));
			jsonObject.put("FieldIndex", dmsxmlList.getVal("IndexId"));
			jsonObject.put("FieldType", dmsxmlList.getVal("IndexType"));
			jsonObject.put("FieldLength", dmsxmlList.getVal("IndexLength"));
			jsonObject.put("ValueExist", dmsxmlList.getVal("Pickable"));
			jsonObject.put("FieldFlag", dmsxmlList.getVal("IndexFlag"));
			jsonObject.put("CheckFlag", dmsxmlList.getVal("RightsCheckFlag"));
			jsonObject.put("FieldSecureFlag", dmsxmlList.getVal("FieldSecureFlag"));

			jsonArray.put(jsonObject);

			dmsxmlList.skip(true);

		}

		return jsonArray.toString();
	}

	/**
	 * Stores the request, session bean and session, and queues each comma-separated
	 * OptionalParameters entry; null, empty or "null" queues nothing.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		String optionalParam = this.request.getParameter("OptionalParameters");
		if(!(optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals("")))
		{
			StringTokenizer optionalTokens = new StringTokenizer(optionalParam,",");
			while(optionalTokens.hasMoreElements())
				this.requiredParameters.add((String)optionalTokens.nextElement());
		}


	}
}
