/*
 * Returns the full definition of one data class as JSON: its fields, followed by its name, comment
 * and type. generateOutputParameterlist builds the property request from DataClassIndex, executes
 * it at once and checks for Status "0" before reading fields; generateInputXml does nothing.
 * initializeObject must run first to supply the request and session bean.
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

public class DataClassProperty extends ComponentBase {
  @Override
  public void generateInputXml() throws Exception {}
  
  public String generateOutputParameterlist() throws Exception {
    DMSInputXml dmsInputXml = new DMSInputXml();
    String dataClassIndex = this.request.getParameter("DataClassIndex");
    dataClassIndex = CustomEncoder.TO_SANITIZE_STRING(dataClassIndex);
    this.inputXml = dmsInputXml.getGetDataDefPropertyXml(this.sessionBean.getCabinetName(), this.sessionBean.getUserDbId(), dataClassIndex);
    String retFieldXml = "";
    // An execution failure returns {"Status": exception message}.
    try {
      retFieldXml = this.sessionBean.execute(this.inputXml);
    } catch (Exception e) {
      JSONObject failure = new JSONObject();
      failure.put("Status", e.getMessage());
      return failure.toString();
    } 
    DMSXmlResponse xmlFieldListResponse = new DMSXmlResponse(retFieldXml);
    // A non-zero Status returns the server's Error text under Status instead of the array.
    if (!xmlFieldListResponse.getVal("Status").equalsIgnoreCase("0")) {
      JSONObject error = new JSONObject();
      error.put("Status", xmlFieldListResponse.getVal("Error"));
      return error.toString();
    } 
    DMSXmlList fieldList = xmlFieldListResponse.createList("Fields", "Field");
    JSONObject jsonObject = null;
    JSONArray jsonArray = new JSONArray();
    fieldList.reInitialize(true);
    while (fieldList.hasMoreElements(true)) {
      // Per-field objects keep the server's names, except that Pickable becomes ValueExist and
      // RightsCheckFlag becomes CheckFlag. IndexAttribute and UsefulInfoFlag are included here,
      // unlike in DataClassFieldList.
      jsonObject = new JSONObject();
      jsonObject.put("IndexId", fieldList.getVal("IndexId"));
      jsonObject.put("IndexName", fieldList.getVal("IndexName"));
      jsonObject.put("IndexType", fieldList.getVal("IndexType"));
      jsonObject.put("IndexFlag", fieldList.getVal("IndexFlag"));
      jsonObject.put("IndexAttribute", fieldList.getVal("IndexAttribute"));
      jsonObject.put("UsefulInfoFlag", fieldList.getVal("UsefulInfoFlag"));
      jsonObject.put("IndexLength", fieldList.getVal("IndexLength"));
      jsonObject.put("ValueExist", fieldList.getVal("Pickable"));
      jsonObject.put("CheckFlag", fieldList.getVal("RightsCheckFlag"));
      jsonObject.put("FieldSecureFlag", fieldList.getVal("FieldSecureFlag"));
      jsonArray.put(jsonObject);
      fieldList.skip(true);
    } 
    // The class-level values follow the fields as three single-key objects and are always the last
    // three elements. For example, a class with two fields yields five elements.
    jsonArray.put((new JSONObject()).put("DataClassName", xmlFieldListResponse.getVal("DataDefName")));
    jsonArray.put((new JSONObject()).put("Comment", xmlFieldListResponse.getVal("Comment")));
    jsonArray.put((new JSONObject()).put("Type", xmlFieldListResponse.getVal("Type")));
    return jsonArray.toString();
  }
  
  /**
   * Stores the request, session bean and session, and queues each comma-separated
   * OptionalParameters entry; null, empty or "null" queues nothing.
   */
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
