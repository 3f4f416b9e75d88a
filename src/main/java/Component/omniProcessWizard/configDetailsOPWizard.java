/*
 * Reads the ConfigXML field of one folder and returns its value parsed as JSON.
 * generateOutputParameterlist parses the JSONRequest attribute and passes it, with the session
 * bean, to processFolderList. processFolderList can also be called directly with any JSON that
 * holds FolderIndex.
 */
package Component.omniProcessWizard;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class configDetailsOPWizard extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
    	JSONObject baseObject = new JSONObject(this.request.getAttribute("JSONRequest").toString());
		return processFolderList(baseObject, this.sessionBean);
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }
    
    /**
     * Also sets this.sessionBean from its argument, so direct callers need not run
     * initializeObject for it. FolderIndex is required, or getString throws JSONException.
     */
    public String processFolderList(JSONObject inputJson, EWSessionBean sessionBean) throws JSONException, EWException, IOException
	{
    	String configXml = "";
    	this.sessionBean = sessionBean;
		String FolderIndex = inputJson.getString("FolderIndex");
		DMSInputXml dmsInputXml = new DMSInputXml();
		
		this.inputXml = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), FolderIndex, "Y");
		String returnXml = "";
		returnXml = this.sessionBean.execute(this.inputXml);
		
		DMSXmlResponse xmlResponse = new DMSXmlResponse(returnXml);
		DMSXmlList dmsXmlList = xmlResponse.createList("Fields","Field");
		
		// The ConfigXML match is case-insensitive and the last match wins. If none is found,
		// configXml stays "" and new JSONObject("") throws JSONException.
		dmsXmlList.reInitialize(true);
		while(dmsXmlList.hasMoreElements(true))
		{
			if ("ConfigXML".equalsIgnoreCase(dmsXmlList.getVal("IndexName")))
			{
				configXml = dmsXmlList.getVal("IndexValue");
			}
			dmsXmlList.skip(true);
		}
		
		// Parsing and re-serializing returns normalized JSON text. A value saved by
		// ModifyOPConfigurationWizard is the original request JSON.
		JSONObject configJson = new JSONObject(configXml);
		
		return configJson.toString();				
	}
}
