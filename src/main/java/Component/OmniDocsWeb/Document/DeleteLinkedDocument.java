/*
 * Removes global index links between a document and the values listed in the request. All the work
 * is in generateOutputParameterlist, which reads DocumentIndex and a Fields array from the top
 * level of the request JSON and sends delete calls for each field. It returns one combined Status,
 * and generateInputXml does nothing.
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

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeleteLinkedDocument extends ComponentBase {

	public void generateInputXml() throws Exception 
	{
		
	}

	public String generateOutputParameterlist() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String fieldsString = "";
		String outputXml = "";
		
		JSONObject response = new JSONObject();
		try
		{
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());

			// If DocumentIndex is absent, docIndex stays null and is still passed to both delete
			// calls.
			String docIndex = null;
			if(jsonObject.has("DocumentIndex"))
			{
				docIndex = jsonObject.getString("DocumentIndex");
			}
			// With no Fields key or an empty array, no call is made and the reply is "{}" with no
			// Status key.
			if(jsonObject.has("Fields"))
			{
				JSONArray fields = jsonObject.getJSONArray("Fields");
				// Every field triggers two server calls, doc→value and value→doc. A failed call's
				// Status is not replaced by a later success.
				for (int i = 0; i < fields.length(); i++)
				{
					// Each entry needs IndexID, IndexValue and IndexType strings, otherwise
					// getString throws JSONException, which the catch below handles.
					JSONObject fieldObj = fields.getJSONObject(i);
	
					inputXml = dmsInputXml.getDeleteGlobalIndexFromDocumentXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), 
							   docIndex, fieldObj.getString("IndexID"), 
							   fieldObj.getString("IndexValue"), fieldObj.getString("IndexType"));
					outputXml = sessionBean.execute(inputXml);
					DMSXmlResponse addGlobalIndexResponse = new DMSXmlResponse(outputXml);
					// Status "-50132" is treated the same as "0".
					if(addGlobalIndexResponse.getVal("Status").equalsIgnoreCase("0") || 
					   addGlobalIndexResponse.getVal("Status").equalsIgnoreCase("-50132"))
					{
						if(!response.has("Status"))
							response.put("Status", "Success");
					}
					else
					{
						// A failure writes the server's Error text, not its code, into Status, and
						// a later failure overwrites an earlier one's text.
						response.put("Status", addGlobalIndexResponse.getVal("Error"));
					}
					// Remove the link in the reverse direction as well
					inputXml = dmsInputXml.getDeleteGlobalIndexFromDocumentXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), 
							   fieldObj.getString("IndexValue"), fieldObj.getString("IndexID"), docIndex, fieldObj.getString("IndexType"));
					outputXml = sessionBean.execute(inputXml);
					addGlobalIndexResponse = new DMSXmlResponse(outputXml);
					if(addGlobalIndexResponse.getVal("Status").equalsIgnoreCase("0") || 
					   addGlobalIndexResponse.getVal("Status").equalsIgnoreCase("-50132"))
					{
						// Success is recorded only if no earlier call has set Status.
						if(!response.has("Status"))
							response.put("Status", "Success");
					}
					else
					{
						response.put("Status", addGlobalIndexResponse.getVal("Error"));
					}
				
				}
				
			}
		
			return response.toString();
		}
		catch (JSONException e)
		{
			// Calls already sent for earlier fields are not undone, and Status becomes the parse
			// message, replacing any earlier value. Only JSONException is caught; exceptions from
			// execute propagate.
			EWNGLogger.debug("", e, "");
			response.put("Status", "Error parsing JSON request string");
			return response.toString();
		}
	
	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// OptionalParameters is split on commas into requiredParameters; null, "null" or empty
		// adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null")
				&& !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}

	}


}
