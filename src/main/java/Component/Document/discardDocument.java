/*
 * Moves one document from a source folder into a subfolder of a destination folder that has the
 * source folder's name, and creates that subfolder first when it does not exist. initializeObject
 * must run first, because it stores the request, session bean and session that the other two
 * methods read. generateInputXml makes its lookup and folder-creation calls to the server at once
 * and leaves only the final move request in inputXml. generateOutputParameterlist sends that
 * request and returns a JSON string with either a success message or an error status.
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

public class discardDocument extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
        String ipXml;
        //Input XML Parameter declaration
        DMSInputXml dmsInputXml = new DMSInputXml();
        //Input XML
        String docId = request.getParameter("docId");
        docId = CustomEncoder.TO_SANITIZE_STRING(docId);
        String fromFolderID = request.getParameter("fromId");
        fromFolderID = CustomEncoder.TO_SANITIZE_STRING(fromFolderID);
        String parentFoldId = request.getParameter("parentFolderIndex");
        parentFoldId = CustomEncoder.TO_SANITIZE_STRING(parentFoldId);
        String destFoldId = request.getParameter("toId");
        destFoldId = CustomEncoder.TO_SANITIZE_STRING(destFoldId);
        // Both move calls below, the one to an existing subfolder and the one to a newly created
        // subfolder, are given this fragment, which holds the document index and its parent folder
        // index from the request.
        String documentList = "<Document><DocumentIndex>" + docId + "</DocumentIndex><ParentFolderIndex>" + parentFoldId + "</ParentFolderIndex></Document>";

        // STEP 1: Getfolderproperty to get parent folder name
        String parentFolderNameXml = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(),
                sessionBean.getUserDbId(),
                "",
                fromFolderID,
                "N");
        // The source folder's name is read first because the destination subfolder is looked up,
        // and created if needed, under that same name.
        String retXmlParentFolderName = sessionBean.execute(parentFolderNameXml);
        DMSXmlResponse outputXmlParentFolderName = new DMSXmlResponse(retXmlParentFolderName);
        String parentFolderName = outputXmlParentFolderName.getVal("FolderName");

        //GetFolderIdForName
        String ipXmlIdForName = dmsInputXml.getGetFolderIdForNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
                destFoldId,
                parentFolderName);
        // This stays as its empty initial value when the lookup throws, because the assignment
        // inside the try never completes.
        String retXmlIdForName = "";

        // Error code -50017 is the only EWException handled; any other one is rethrown to the
        // caller.
        try {
            retXmlIdForName = sessionBean.execute(ipXmlIdForName);
        } catch (EWException e) {
            if( e.getErrorCode() == -50017 ){
                //  STEP 3:  IF Folder not found in the destination folder, so first Add the folder in dest folder, then Move Document

                //  6.1 STEP --> Getfolderproperty
                String ipXmlFolderProp = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(),
                        sessionBean.getUserDbId(),
                        "",
                        fromFolderID,
                        "Y");
                // A second property call, with flag "Y" rather than "N", gives the DataDefName,
                // Fields and ImageVolumeIndex values that the new folder is created with.
                String retXmlFolderProp = sessionBean.execute(ipXmlFolderProp);
                DMSXmlResponse outputXmlFolderProp = new DMSXmlResponse(retXmlFolderProp);

                String DataDefName = "<dataDefName>";
                DataDefName = DataDefName + outputXmlFolderProp.getVal("DataDefName");
                DataDefName = DataDefName + "</dataDefName>";
                //  6.2 STEP --> Fetch IndexField Values

                String fieldsXml = "";
                // fieldsXml becomes <dataDefName>name</dataDefName><Fields>…</Fields>, where the
                // source folder's raw Fields content is placed between the tags unchanged.
                fieldsXml = DataDefName;
                fieldsXml = fieldsXml + "<Fields>";
                fieldsXml = fieldsXml + outputXmlFolderProp.getVal("Fields");
                fieldsXml = fieldsXml + "</Fields>";

                // The new folder takes the source folder's name and is created under destFoldId.
                // Its arguments include the image volume index from the property call and the
                // logged-in user's index.
                ipXml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
                        destFoldId,
                        parentFolderName,
                        "",
                        "I",
                        outputXmlFolderProp.getVal("ImageVolumeIndex"),
                        "G",
                        "",
                        "",
                        "Y",
                        "",
                        String.valueOf(sessionBean.getLoggedInUser().userIndex),
                        "",
                        "",
                        "",
                        "Y",
                        "Y",
                        "",
                        "255",
                        "",
                        "",
                        "Y",
                        "",
                        fieldsXml);

                String retXmlAddFolder = sessionBean.execute(ipXml);
                DMSXmlResponse outputXmlAddFolder = new DMSXmlResponse(retXmlAddFolder);
                // The move targets the FolderIndex read from the add-folder response.
                inputXml = dmsInputXml.getMoveDocumentExt(sessionBean.getCabinetName(),
                        sessionBean.getUserDbId(),
                        documentList,
                        outputXmlAddFolder.getVal("FolderIndex"),
                        "",
                        "",
                        "Y",
                        "Y");
            } else {
                // Other codes propagate. So does any EWException raised by the property or add
                // calls inside this catch block, because those calls have no handler of their own.
                throw e;
            }
        }

        // inputXml is assigned here only when the lookup response has Status "0", ignoring case.
        // The move then targets that response's FolderIndex, which is the subfolder that already
        // exists.
        DMSXmlResponse outputXmlIdForName = new DMSXmlResponse(retXmlIdForName);
        if (outputXmlIdForName.getVal("Status").equalsIgnoreCase("0")) {
            inputXml = dmsInputXml.getMoveDocumentExt(sessionBean.getCabinetName(),
                    sessionBean.getUserDbId(),
                    documentList,
                    outputXmlIdForName.getVal("FolderIndex"),
                    "",
                    "",
                    "Y",
                    "Y");
        }

    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        // The success text is loaded before the move runs. If the "odwebgen" bundle lacks
        // "Document_discarded", getString throws MissingResourceException and nothing is sent.
        ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
        String message = genRSB.getString("Document_discarded");

        //Output XML Parameter
        String retXml = "";

        // Error 50015 gives the same JSON whether it comes as a thrown EWException or as the
        // Status of a returned response: an ErrorCode key plus Status "Error:". The thrown check
        // compares positive 50015, whereas generateInputXml tests -50017.
        try {
            retXml = sessionBean.execute(inputXml);
        } catch (EWException ex) {
            if (ex.getErrorCode() == 50015) {
                JSONObject json = new JSONObject();
                json.put("ErrorCode", ex.getErrorCode());
                json.put("Status", "Error:");
                return json.toString();
            } else {
                throw ex;
            }

        }
        DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
        if (outputXml.getVal("Status").equalsIgnoreCase("50015")) {
            {
                JSONObject json = new JSONObject();
                json.put("ErrorCode", outputXml.getVal("Status"));
                json.put("Status", "Error:");
                return json.toString();
            }

        }
        else if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
            // Any other non-zero status gives only a Status key holding "Error:" followed by the
            // response's Error text, with no ErrorCode.
            return (new JSONObject().put("Status", "Error:" + outputXml.getVal("Error"))).toString();
        }
        return (new JSONObject().put("Success",message)).toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
        // OptionalParameters is ignored when it is absent, empty, or the literal "null" in any
        // case. Otherwise each comma-separated token goes into requiredParameters. StringTokenizer
        // drops empty tokens, so "a,,b" adds only a and b.
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            StringTokenizer optionalParams = new StringTokenizer(optionalParam, ",");
            while (optionalParams.hasMoreElements()) {
                requiredParameters.add((String) optionalParams.nextElement());
            }
        }
    }
}
