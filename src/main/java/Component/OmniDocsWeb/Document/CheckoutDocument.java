/*
 * Checks out a document for the current user and reports the outcome as JSON. All the work happens
 * in generateOutputParameterlist: it reads the request attribute, sends the checkout call, and on
 * success fetches document properties and writes an audit entry. generateInputXml does nothing.
 * initializeObject must run first to store the request objects and the optional parameter names.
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

public class CheckoutDocument extends ComponentBase 
{

	@Override
	public void generateInputXml() throws Exception 
	{

	}


	@Override
	public String generateOutputParameterlist() throws Exception 
	{

		String DocIndex = "";

		String line=null;
		String ISIndex="";
		// Requires a CheckoutDocument object in the JSONRequest attribute; DocId and ISIndex are
		// optional and default to "".
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		DMSInputXml dmsInputXml=new DMSInputXml();

		if(inputJson.getJSONObject("CheckoutDocument").has("DocId")){
			DocIndex = inputJson.getJSONObject("CheckoutDocument").getString("DocId");
		}
		if(inputJson.getJSONObject("CheckoutDocument").has("ISIndex")){
			ISIndex = inputJson.getJSONObject("CheckoutDocument").getString("ISIndex");
		}

		String checkInOutFlag="Y";
		String documentList=dmsInputXml.getCheckinCheckoutIndexList(DocIndex, ISIndex,null,null,null,null,null);
		// Flag "Y" requests the checkout for the single document named in the index list.
		inputXml=dmsInputXml.getCheckinCheckoutExtXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sessionBean.getCurrentDateTime(),"1000",checkInOutFlag,"N",documentList);
		String xmlresponse = sessionBean.execute(inputXml);
		DMSXmlResponse res=new DMSXmlResponse(xmlresponse);
		DMSXmlResponse xmlResponse1=new DMSXmlResponse();
		// The property fetch and audit 314 happen only on status "0". Otherwise the output is read
		// from the checkout response.
		if(res.getVal("Status").equalsIgnoreCase("0")){
			
			inputXml = dmsInputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, DocIndex,"N",null);
            xmlresponse = sessionBean.execute(inputXml);	
            
        	xmlResponse1.setXmlString(xmlresponse); 
			String	docName=xmlResponse1.getVal("DocumentName");					
			sessionBean.generateAuditTrail("314","D",DocIndex,"D","-1","",docName);

		}

		JSONObject resultObj = new JSONObject();
		// On success this status comes from the property fetch; otherwise from the checkout call.
		DMSXmlResponse outResponse = res.getVal("Status").equalsIgnoreCase("0") ? xmlResponse1 : res;
		resultObj.put("Status", outResponse.getVal("Status"));
		resultObj.put("CheckoutStatus", outResponse.getVal("CheckOutstatus"));

		return resultObj.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest httpServletRequest,EWSessionBean ewSessionBean, HttpSession httpSession) throws Exception 
	{
		this.request = httpServletRequest;
		this.sessionBean = ewSessionBean;
		this.session = httpSession;
		// A comma-separated list such as "a,b" adds "a" and "b"; null, "null" or an empty string
		// adds nothing.
		String optionalParameters = request.getParameter("OptionalParameters");
		if(optionalParameters!=null && !optionalParameters.equalsIgnoreCase("null") && !optionalParameters.equals("")){
			StringTokenizer tokenizer = new StringTokenizer(optionalParameters, ",");
			while(tokenizer.hasMoreElements()){
				requiredParameters.add((String)tokenizer.nextElement());
			}
		}
	}
}
