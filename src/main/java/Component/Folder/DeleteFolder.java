/*
 * Handles a folder delete request by sending a move-folder call for folderId, with toId and
 * parentId taken from the request, and turning the reply into JSON. initializeObject must run
 * first, because it stores the request and session bean that generateInputXml reads.
 * generateInputXml fills inputXml, and generateOutputParameterlist then executes it.
 */
package Component.Folder;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeleteFolder extends ComponentBase 
{    
	@Override
    public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String folderId	= request.getParameter("folderId");
		String toId = request.getParameter("toId");
		String parentId = request.getParameter("parentId");
		inputXml = dmsInputXml.getMoveFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),null,folderId, toId, parentId, "y", null, null);			
	}
	
	@Override
    public String generateOutputParameterlist() throws Exception {
        String retXml = "";
		try
		{
		    retXml = sessionBean.execute(inputXml);
		}
		catch(EWException ex)
		{
			// Only error code -50124 becomes a JSON reply,
			// {"ErrorCode":"-50124","Status":"Error:"}; every other EWException propagates.
			if(ex.getErrorCode() == -50124)
			{
				JSONObject json = new JSONObject();
				json.put("ErrorCode", "-50124");
				json.put("Status", "Error:");
				return json.toString();
			}
			else
				throw ex;
		}
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		// Any status other than "0" yields {"Status":"Error:<Error text>"}.
		if(!outputXml.getVal("Status").equalsIgnoreCase("0"))
		{
			return new JSONObject().put("Status","Error:" + outputXml.getVal("Error")).toString();	
		}
		return new JSONObject().put("Success", "Folder Deleted successfully").toString();
	}
	
	@Override
	public void initializeObject(HttpServletRequest request ,EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
    	// Null, empty or "null" in any case adds nothing; "a,,b" adds "a" and "b", since
    	// StringTokenizer skips empty tokens.
    	if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
    	{
    		StringTokenizer str = new StringTokenizer(optionalParam,",");
    		while(str.hasMoreElements())
    		{
    			requiredParameters.add((String)str.nextElement());	
    		}	
    	}
	}
}
