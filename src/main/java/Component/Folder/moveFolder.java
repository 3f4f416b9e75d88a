/*
 * Moves a folder to a new parent in response to a request and returns a JSON result. After
 * initializeObject stores the request, session bean and session, generateInputXml reads fromId,
 * toId, parentId and folderPath, records the destination in the HTTP session and builds the move
 * request into inputXml. generateOutputParameterlist then runs it and maps the result or error
 * code to JSON.
 */
package Component.Folder;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

/**
 * This Class moves a folder 
 * Input parameters : fromId, toId, parentId, folderPath
 */
public class moveFolder extends ComponentBase{
    @Override
    public void generateInputXml() throws Exception  {
        DMSInputXml dmsInputXml = new DMSInputXml();
        String fromID   = request.getParameter("fromId");
        String toId     = request.getParameter("toId");
        toId = CustomEncoder.TO_SANITIZE_STRING(toId);
        String parentId = request.getParameter("parentId");
        String folderPath = request.getParameter("folderPath");
        folderPath = CustomEncoder.TO_SANITIZE_STRING(folderPath);
        // destinationFolderPath is stored on every call, even when folderPath is absent, replacing
        // any earlier value; destinationFolderId is set only when the raw folderPath parameter is
        // non-empty, so an earlier id can remain.
        session.setAttribute("destinationFolderPath", folderPath);
        if(request.getParameter("folderPath") != null && !request.getParameter("folderPath").equals(""))
        {
        session.setAttribute("destinationFolderId", toId);
        }
        inputXml = dmsInputXml.getMoveFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", fromID, toId,parentId,"y", "255","N");
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        String retXml = "";
         // The message is looked up before the move runs, so a missing Folder_filed key throws
         // MissingResourceException and the move request is never sent.
         ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
         String message=genRSB.getString("Folder_filed");
        try {
            retXml = sessionBean.execute(inputXml);
        } catch (EWException ex) {
            // Error code -50124 becomes a JSON reply carrying that code so the client can tell it
            // apart; every other EWException propagates to the caller.
            if (ex.getErrorCode() == -50124) {
                JSONObject json = new JSONObject();
                json.put("ErrorCode", "-50124");
                json.put("Status", "Error:");
                return json.toString();
            } else {
                throw ex;
            }
        }
        DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
        // A non-zero status puts "Error:" before the server's Error text, the same Status prefix
        // used in the -50124 case.
        if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
            return (new JSONObject().put("Status", "Error:" + outputXml.getVal("Error"))).toString();
        }
        return (new JSONObject().put("Success", message)).toString();       
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        
        String optionalParam = this.request.getParameter("OptionalParameters");
        if ((optionalParam != null) && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) 
        {
            StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
            while (tokenizer.hasMoreElements()) 
            {
                    // Each comma-separated token of OptionalParameters is added to the inherited
                    // requiredParameters; empty tokens are skipped by StringTokenizer.
                    requiredParameters.add((String) tokenizer.nextElement());
            } 
    }
    }  
}
