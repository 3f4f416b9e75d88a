/*
 * Builds a slash-separated location path and a comma-separated list of ancestor folder ids for a
 * folder, and returns them as JSON under the keys Location and folderIds.
 * generateOutputParameterlist reads ParentFolderIndex and OwnerIndex from the request's JSON
 * attribute and prepares an ancestor-list request. That request is executed only when the folder
 * is neither the user's inbox nor the trash; those two get fixed names and empty folderIds.
 * initializeObject must store the request, session bean and session before it runs, and
 * generateInputXml does nothing.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Purpose: Returns the location path and folder ids of the ancestors of a
 * folder.
 */
public class GetAncesstorList extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
    }

    @Override
    public String generateOutputParameterlist() throws Exception {

        String parentIndex = "";
        String docOwnerIndex = "";
        DMSInputXml dmsInputXml = new DMSInputXml();
        try {
            JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
            parentIndex = jsonObject.getString("ParentFolderIndex");
            docOwnerIndex = jsonObject.getString("OwnerIndex");

            // The request is built here for every folder, but it is sent only in the branch below
            // that excludes the inbox and the trash.
            inputXml = dmsInputXml.getGetAncestorListXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), parentIndex, "N");

        } catch (JSONException e) {
            EWNGLogger.debug("", e, sessionBean.getCabinetName());
            // Missing keys or malformed JSON are reported as an IOException with a fixed message.
            throw new IOException("Error parsing JSON request string");
        }

        String folderPath = "";
        String folderIds = "";
        String ft = "";

        JSONObject resultObject = new JSONObject();

        // Name shown for the zeroth (inbox) folder
        String strInboxName = "";
        strInboxName = "Inbox";

        if (!parentIndex.equals(sessionBean.getLoggedInUser().getInboxFolderId())) {
            if (docOwnerIndex.equals("2")) {
            }

            if (parentIndex.equals(sessionBean.getLoggedInUser().getTrashFolderId())) {
                /**
                 * If the documents selected are in Trash then the location is
                 * Trash
                 */
                folderPath = "Trash";
            } else {
                folderPath = "";
                new DMSInputXml();
                String retAncestorListXml = sessionBean.execute(inputXml);
                DMSXmlResponse xmlAncestorResponse = new DMSXmlResponse(retAncestorListXml);
                DMSXmlList ancestorfolderList = xmlAncestorResponse.createList("Folders", "Folder");
                // A separator is added before every folder except the start folder; if the
                // response lists start folder Root(1), then A(2), then B(3), the path becomes
                // "Root/A/B" and the ids become "1,2,3".
                while (ancestorfolderList.hasMoreElements()) {
                    final String temp1FolderIndex = ancestorfolderList.getVal("FolderIndex");
                    final String tempParentFolderIndex = ancestorfolderList.getVal("ParentFolderIndex");


                    if (!temp1FolderIndex.equals("0") && tempParentFolderIndex.equals("0")) {
                    }
                    if (!ancestorfolderList.getVal("FolderIndex").equals(Integer.toString(sessionBean.getStartFolderId()))) {
                        folderPath = folderPath + "/";
                        folderIds = folderIds + ",";
                    }
                    ft = ancestorfolderList.getVal("FolderType");
                    folderPath = folderPath + ancestorfolderList.getVal("FolderName");
                    folderIds = folderIds + ancestorfolderList.getVal("FolderIndex");

                    ancestorfolderList.skip();
                }
                if (folderPath.indexOf("/") != -1) {
                    // Everything up to and including the first '/' is dropped, so "Root/A/B"
                    // becomes "A/B", while folderIds keeps every id.
                    folderPath = folderPath.substring(folderPath.indexOf("/") + 1);
                }
            }
        } else {
            folderPath = strInboxName;
        }
        resultObject.put("Location", folderPath);
        resultObject.put("folderIds", folderIds);
        return resultObject.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }
}
