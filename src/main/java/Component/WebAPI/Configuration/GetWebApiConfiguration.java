/*
 * Looks up a stored Web API configuration by cabinet, application name and configuration type and
 * returns it as JSON. doPost reads the request JSON from the JSONRequest attribute or the body and
 * builds the lookup XML with DMSInputXml. It sends that XML through DMSCallBroker to a fixed local
 * address and port rather than through a session. The reply is wrapped as {"Response":{...}} and
 * holds either the folder details with the parsed configuration or only a Status carrying the
 * error text.
 */
package Component.WebAPI.Configuration;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetWebApiConfiguration extends HttpServlet implements Serializable {

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    String line = null;

    DMSXmlResponse xrep = null;
    
    String inputJsonString = null;
    StringBuffer inputJsonStringBuffer = null;
    // The attribute wins when it is set and non-empty; otherwise the body lines are joined without
    // separators.
    inputJsonString = (String) request.getAttribute("JSONRequest");
    if (inputJsonString == null || "".equals(inputJsonString)) {
      inputJsonStringBuffer = new StringBuffer();
      try {
    	
        BufferedReader reader = request.getReader();
        while ((line = reader.readLine()) != null)
          inputJsonStringBuffer.append(line);
        inputJsonString = inputJsonStringBuffer.toString();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    JSONArray jsonArray = new JSONArray();
    try {
      JSONObject inputJson = new JSONObject(inputJsonString);
      // All three keys are required; a missing one makes getString throw and the response is a
      // 500.
      String cabinetName = inputJson.getString("CabinetName");
      String applicationName = inputJson.getString("ApplicationName");
      String configurationType = inputJson.getString("ConfigurationType");
      DMSInputXml inputXml = new DMSInputXml();
      String inXml = inputXml.getWebAPIConfigurationXml(cabinetName,applicationName,configurationType);
      xrep = new DMSXmlResponse(DMSCallBroker.execute(inXml, "127.0.0.1", 3333, "UTF-8", 0, true));
      JSONObject jsonObject = new JSONObject();
      // On failure Status holds the server's Error text, not a code, and no other keys are set.
      if(!xrep.getVal("Status").equalsIgnoreCase("0")) {
    	  jsonObject.put("Status", xrep.getVal("Error"));
      }else {
    	  jsonObject.put("FolderIndex", xrep.getVal("FolderIndex"));
    	  jsonObject.put("ApplicationName", xrep.getVal("ApplicationName"));
    	  jsonObject.put("ConfigurationType", xrep.getVal("ConfigurationType"));
    	  jsonObject.put("Comment", xrep.getVal("Comment"));
    	  // Configuration is stored as JSON text and parsed here, so malformed stored text also
    	  // ends in a 500 instead of a partial reply.
    	  jsonObject.put("Configuration", new JSONObject(xrep.getVal("Configuration")));
      }
      
      response.setCharacterEncoding("UTF-8");
      response.getWriter().write(new JSONObject().put("Response",jsonObject).toString());
    } catch (Exception e1) {
      e1.printStackTrace();
      if (!response.isCommitted()) {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
    }
  }
}
