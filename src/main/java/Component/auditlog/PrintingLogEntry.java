/*
 * Component that writes one audit trail entry for a document action. Callers must run
 * initializeObject first to set the request, session bean and session. Next comes
 * generateInputXml, which reads the server connection and the document parameters.
 * generateOutputParameterlist then sends the entry and reports "true" or "false".
 */
package Component.auditlog;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PrintingLogEntry extends ComponentBase {

	String CabinetName = "";
	String jtsIpAdd = "";
	/**
	 * Default port only; generateInputXml replaces it with the session bean's value.
	 */
	int jtsPort = 3333;
	String documentName;
	String documentId;
	String documentExt;
	/**
	 * Fixed action code passed to getGenerateAuditTrailXml for every entry this class writes.
	 */
	String actionId = "302";
	
	String prntCabinetName;
	@Override
	public void generateInputXml() throws Exception {
		CabinetName = sessionBean.getImgSrvrCabName();
		jtsPort = sessionBean.getImgSrvrPort();
		jtsIpAdd = sessionBean.getImgSrvrIP();
		
		documentName = request.getParameter("DocumentName");
		documentId = request.getParameter("DocId");
		documentExt = request.getParameter("DocExt");
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONObject jsonobject = new JSONObject();
		try
		{
			DMSInputXml dmsinputxml = new DMSInputXml();
			String s = dmsinputxml.getGenerateAuditTrailXml(CabinetName , sessionBean.getUserDbId(), actionId, "D", documentId, "D", "-1", "", documentName);
			DMSCallBroker.execute(s, jtsIpAdd, jtsPort, "", 0, true);	
			return "true";
		}
		catch(Exception exception)
		{
			jsonobject.put("Status", exception.getMessage());
		}
		// Any failure while building or sending the entry becomes the string false; the exception
		// message is not returned to the caller.
		return "false";
	}
	
	@Override
	public void initializeObject(HttpServletRequest httpservletrequest, EWSessionBean ewsessionbean,
	HttpSession httpsession) throws Exception {
		request = httpservletrequest;
		sessionBean = ewsessionbean;
		session = httpsession;
	}

}
