/*
 * Links a document to other documents through global index fields, using the JSON body held in the
 * request attribute JSONRequest. For each entry in Fields it first makes a mirrored
 * add-global-index call on that field's IndexValue, and stops at the first reply whose Status is
 * not "0". It then sends one combined call that sets every field on docIndex. The result is a JSON
 * object whose Status is "Success" or the server's Error text.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LinkDocument extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception 
	{
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String fieldsString = "",outputXml="" ;
		DMSXmlResponse addGlobalIndexResponse;
		JSONObject response = new JSONObject();
		JSONObject jsonObject;
		String docIndex;
		try
		{
			// Unparsable JSON, or a field entry that lacks IndexID, IndexType or IndexValue,
			// raises JSONException, which the catch below turns into an IOException.
			jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			docIndex = null;
			if(jsonObject.has("DocumentIndex")) 
			{
				docIndex = jsonObject.getString("DocumentIndex");
			}
			if(jsonObject.has("Fields")) 
			{
				JSONArray fields = jsonObject.getJSONArray("Fields");
				for(int i = 0 ; i<fields.length() ; i++)
				{
					JSONObject fieldObj = fields.getJSONObject(i);
					// fieldsString gathers one change-property fragment per field, in array order,
					// for the final combined call on docIndex.
					fieldsString = fieldsString + dmsInputXml.getChangeDocPropFieldXml(fieldObj.getString("IndexID"), fieldObj.getString("IndexType"), fieldObj.getString("IndexValue"));
					// Here the field's IndexValue is the target and docIndex is the value written,
					// the reverse of the final call.
					inputXml = dmsInputXml.getAddGlobalIndexToDocumentXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), fieldObj.getString("IndexValue"), dmsInputXml.getChangeDocPropFieldXml(fieldObj.getString("IndexID"), fieldObj.getString("IndexType"), docIndex));
					outputXml = sessionBean.execute(inputXml);
					addGlobalIndexResponse = new DMSXmlResponse(outputXml);
					// Any status other than "0" ends the method at once: later fields get no call
					// and the combined call is never sent.
					if(!addGlobalIndexResponse.getVal("Status").equalsIgnoreCase("0"))
					{
						response.put("Status", addGlobalIndexResponse.getVal("Error"));
						return response.toString();
					}
				}
			}

		} catch (JSONException e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}
		
		// With no Fields key, fieldsString stays empty and this call carries no field fragments;
		// docIndex stays null if DocumentIndex was absent.
		inputXml = dmsInputXml.getAddGlobalIndexToDocumentXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), docIndex, fieldsString);
		try
		{
			outputXml = sessionBean.execute(inputXml);
			addGlobalIndexResponse = new DMSXmlResponse(outputXml);
			if(!addGlobalIndexResponse.getVal("Status").equalsIgnoreCase("0"))
			{
				response.put("Status", addGlobalIndexResponse.getVal("Error"));
			}
			else
			{
				response.put("Status", "Success");
			}
		}
		catch(Exception e)
		{
			// Only exceptions from this last call become Status text; exceptions from the
			// per-field calls, other than JSONException, propagate.
			response.put("Status", e.getMessage());
		}
		return response.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// OptionalParameters is split on commas into requiredParameters; null, the text "null" in
		// any case, or an empty string adds nothing. StringTokenizer drops empty tokens, so "a,,b"
		// adds a and b.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null")
				&& !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
		
	}

}
