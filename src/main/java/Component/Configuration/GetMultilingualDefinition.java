/*
 * Fetches multilingual definition records from the document server and returns them as a JSON
 * array. generateInputXml must run before generateOutputParameterlist: it reads the filter and
 * paging values from the JSONRequest attribute and stores the built request in the shared inputXml
 * field. generateOutputParameterlist then executes that request through the session bean. The
 * array holds a Status object first, then one object per returned BilingualDataField.
 */
package Component.Configuration;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetMultilingualDefinition extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		// Every key is read with getString, so a missing key throws JSONException before any
		// request is built.
		JSONObject  jsonObject   = new JSONObject(request.getAttribute("JSONRequest").toString()); 
		
		String OrderBy		=  	jsonObject.getString("OrderBy");
		String ObjectIndex	=  	jsonObject.getString("ObjectIndex");
		String Type			=  	jsonObject.getString("Type");
		String PreviousValue	=  	jsonObject.getString("PreviousValue");
		String Locale		=  	jsonObject.getString("Locale");
		String NoOfRecordsToFetch	=  	jsonObject.getString("NoOfRecordsToFetch");

		DMSInputXml dmsInputXml = new DMSInputXml ();		

		inputXml =  dmsInputXml.getMultilingualDefinitionData(sessionBean.getCabinetName(), sessionBean.getUserDbId(),OrderBy,ObjectIndex,Type,PreviousValue, Locale,NoOfRecordsToFetch);
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String resp = "";
		
		resp = sessionBean.execute(inputXml);
		DMSXmlResponse xresp = new DMSXmlResponse(resp);
		JSONObject  jsonObject=null;
		JSONArray jsonArray = new JSONArray();
		// The status object is always the first element, even when no BilingualDataField entries
		// follow.
		String retstatus = xresp.getVal("Status");
		jsonObject = new JSONObject();
		jsonObject.put("Status", retstatus);
		jsonArray.put(jsonObject);
		DMSXmlList itrList = xresp.createList("BilingualData","BilingualDataField");

		itrList.reInitialize(true);
		// Copies four values per entry, in server order.
		while(itrList.hasMoreElements(true))
		{	
			jsonObject = new JSONObject();
			jsonObject.put("ObjectIndex", itrList.getVal("ObjectIndex"));
			jsonObject.put("Type", itrList.getVal("Type"));
			jsonObject.put("Value", itrList.getVal("Value"));
			jsonObject.put("Locale", itrList.getVal("Locale"));
			jsonArray.put(jsonObject);
			itrList.skip(true);
		}

		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,	EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request=request;
		this.sessionBean=sessionBean;
		this.session = session;
	}

	
	
}
