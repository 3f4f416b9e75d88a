/*
 * Changes an annotation's access type and owner on a given document page. generateInputXml reads
 * the request JSON and builds the shared inputXml field. generateOutputParameterlist then sends
 * that request and maps the reply status to a small JSON result, so the two must be called in that
 * order.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * <code>ModifyAnnotation</code>-This class modifies an annotation of a document.
 */
public class ModifyAnnotation  extends ComponentBase{

	public ModifyAnnotation() 
	{
		super();
	}
	/** This method generates the input xml for modifying an annotation
	*/
	@Override
	public void generateInputXml() throws Exception 
	{
		// All five keys are required, since getString throws JSONException when one is missing;
		// note that the owner key is the lowercase "ownerindex".
		JSONObject inputJson =  new JSONObject(request.getAttribute("JSONRequest").toString());
		String documentId =  inputJson.getString("documentId");
		String pageNo =  inputJson.getString("pageNo");
		String annotationIndex =  inputJson.getString("annotationIndex");
		String accessType =  inputJson.getString("accessType");
		String ownerIndex =  inputJson.getString("ownerindex");
		DMSInputXml dmsInputXml = new DMSInputXml();
		// The empty strings and the null fill the optional slots of getModifyAnnotationXml.
		inputXml = dmsInputXml.getModifyAnnotationXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),  documentId, "", ownerIndex, accessType, annotationIndex, pageNo, "", "", "", "", null, "");
	}	
	/** This method modifies the annotation and returns the status as JSON
	* @return the status JSON string
	*/
	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		String outputxml = "";
		outputxml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(outputxml);
		// Status 50015 gets its own shape: the code plus a bare "Error:" with no server error
		// text.
		if (outputXml.getVal("Status").equalsIgnoreCase("50015"))
		{
			JSONObject json = new JSONObject();
			json.put("ErrorCode", outputXml.getVal("Status"));
			json.put("Status", "Error:");
			return json.toString();
		} 
        else if (!outputXml.getVal("Status").equalsIgnoreCase("0"))
        {
        	// Other non-zero codes append the server's Error value to "Error:"; only "0" yields
        	// the plain success object.
        	JSONObject json = new JSONObject();
			json.put("ErrorCode", outputXml.getVal("Status"));
			json.put("Status", "Error:"+outputXml.getVal("Error"));
			return json.toString();
		}
        else 
        {
        	return new JSONObject().put("Status", "0").toString();
		}
	}
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception 
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Comma-separated OptionalParameters go into requiredParameters; null, "null" in any case,
		// and empty input add nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")){
			StringTokenizer tokenizer = new StringTokenizer(optionalParam,",");
			while(tokenizer.hasMoreElements()){
				this.requiredParameters.add((String)tokenizer.nextElement());
			}
		}

	}
}
