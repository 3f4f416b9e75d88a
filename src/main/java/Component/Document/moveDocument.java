/*
 * Moves documents into a destination folder. generateInputXml sanitizes the destination id and
 * folder path, saves them as session attributes, builds the index list from documentIndex and
 * parentIndex, and stores the move XML in inputXml. generateOutputParameterlist executes it and
 * maps the outcome to JSON. Error 50015 produces an ErrorCode response whether it arrives as an
 * EWException or as the reply Status.
 */
package Component.Document;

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

public class moveDocument extends ComponentBase {

     /* 
    Request parameters:
    documentIndex, parentIndex, toId, folderPath
    
    --OUTPUT--
Success:
    { "Success": (message) }
Error:
    { "ErrorCode": (ErrorCode), "Status": "Error:" }
    or
    { "Status": "Error:" + (Error) }
    */
    public void generateInputXml() throws Exception {
        DMSInputXml dmsInputXml = new DMSInputXml();
        String toId = request.getParameter( "toId" );
        String folderPath = request.getParameter( "folderPath" );
        toId=CustomEncoder.TO_SANITIZE_STRING(toId);
        folderPath=CustomEncoder.TO_SANITIZE_STRING(folderPath);
        // destinationFolderPath is always overwritten, even with a null or empty value.
        // destinationFolderId is set only for a non-empty path, so otherwise the id from an
        // earlier request stays in the session.
        session.setAttribute( "destinationFolderPath", folderPath );

        if ( folderPath != null && !folderPath.equals( "" ) ) {
            session.setAttribute( "destinationFolderId", toId );
        }
         String parentIndex = request.getParameter("parentIndex");
        String documentIndex = request.getParameter("documentIndex");
        String documentList = "";
           documentList =dmsInputXml.getMoveDocumentIndexList(documentIndex, parentIndex);
        
        inputXml = dmsInputXml.getMoveDocumentExt(sessionBean.getCabinetName(),
        sessionBean.getUserDbId(), documentList, toId, "", "","Y","Y");
        
    }

    public String generateOutputParameterlist() throws Exception {
        // The success message is read before the move runs, so a missing bundle key throws before
        // anything is executed.
        ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
        String message = genRSB.getString("Document_filed");
        String response = "";
        try {
            response = sessionBean.execute(inputXml);
        } catch (EWException ex) {
            // Only error code 50015 is turned into JSON here, with a numeric ErrorCode; every
            // other EWException propagates to the caller.
            if (ex.getErrorCode() == 50015) {
                JSONObject json = new JSONObject();
                json.put("ErrorCode", ex.getErrorCode());
                json.put("Status", "Error:");
                return json.toString();
            }
            throw ex;
        }
        DMSXmlResponse outputXml = new DMSXmlResponse(response);
        // The same 50015 response, but here ErrorCode carries the status string.
        if (outputXml.getVal("Status").equalsIgnoreCase("50015")) {
            JSONObject json = new JSONObject();
            json.put("ErrorCode", outputXml.getVal("Status"));
            json.put("Status", "Error:");
            return json.toString();
        }
        if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
            // Any other non-zero status returns its error text after the "Error:" prefix.
            return new JSONObject().put("Status", "Error:" + outputXml.getVal("Error")).toString();
        }
        return new JSONObject().put("Success", message).toString();
    }

    public void initializeObject(HttpServletRequest request,
            EWSessionBean sessionBean, HttpSession session) throws Exception {
        // Stores the request objects and splits OptionalParameters on commas into
        // requiredParameters, unless the value is null, "null" or empty.
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
        if (optionalParam != null && (!optionalParam.equalsIgnoreCase("null")) && (!optionalParam.equals(""))) {
            StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
            while (tokenizer.hasMoreElements()) {
                requiredParameters.add((String) tokenizer.nextElement());
            }
        }
    }
}
