/*
 * Deletes one data class and reports the result as JSON under Status. generateOutputParameterlist
 * builds the delete request from DataClassIndex and executes it through the session bean. On
 * Status "0" it records an audit entry and returns a localized message; otherwise it returns the
 * server's Error text. initializeObject must run first.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class DeleteDataClass extends ComponentBase {
  @Override
  public void generateInputXml() throws Exception {}

  @Override
  public String generateOutputParameterlist() throws Exception {
    DMSInputXml dmsInputXml = new DMSInputXml();
    String strDataDefId = this.request.getParameter("DataClassIndex");
    strDataDefId = CustomEncoder.TO_SANITIZE_STRING(strDataDefId);
    this.inputXml = dmsInputXml.getDeleteDataDefinitionXml(this.sessionBean.getCabinetName(), this.sessionBean.getUserDbId(), strDataDefId, "1");
    DMSXmlResponse dmsXmlResponse = null;
    String strDataDefName = this.request.getParameter("DataClassName");
    String retXml = "";
    JSONObject statusMessage = new JSONObject();
    ResourceBundle adminGenRSB = EWUtility.getResourceBundle(this.session, "odadmingen");
    try {
      retXml = this.sessionBean.execute(this.inputXml);
      dmsXmlResponse = new DMSXmlResponse(retXml);
    } catch (Exception e) {
      statusMessage.put("Status", e.getMessage());
      return statusMessage.toString();
    } 
    if (dmsXmlResponse.getVal("Status").equals("0")) {
      String message = adminGenRSB.getString("DataClass_Deleted_Successfully");
      // strDataDefName + "" turns a missing DataClassName into the text "null" in the audit entry.
      this.sessionBean.generateAuditTrail("111", "C", strDataDefId, "D", "-1", "", strDataDefName + "");
      // A successful result starts with "Success," followed by the localized message, while a
      // failure carries only the server's Error value.
      statusMessage.put("Status", "Success," + message);
    } else {
      statusMessage.put("Status", dmsXmlResponse.getVal("Error"));
    } 
    return statusMessage.toString();
  }
  
  /**
   * Stores the request, session bean and session, then adds each comma-separated
   * OptionalParameters entry to requiredParameters.
   */
  @Override
  public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
    this.request = request;
    this.sessionBean = sessionBean;
    this.session = session;
    String optionalParam = this.request.getParameter("OptionalParameters");
    if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
      StringTokenizer optionalTokens = new StringTokenizer(optionalParam, ",");
      while (optionalTokens.hasMoreElements())
        this.requiredParameters.add((String)optionalTokens.nextElement()); 
    } 
  }
}
