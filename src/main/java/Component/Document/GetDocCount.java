/*
 * Returns the number of documents in a folder. initializeObject takes the folder index from the
 * OptionalParameters parameter, escapes it, and builds a count-only, non-recursive list request
 * into this class's own inputxml field. generateOutputParameterlist executes that request and
 * returns the raw NoOfDocuments value. generateInputXml is empty, so initializeObject must run
 * before the output call.
 */
package Component.Document;

import Component.ComponentBase;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetDocCount extends ComponentBase {
    String inputxml="";
    @Override
    public void generateInputXml() throws Exception {

    }

    @Override
    public String generateOutputParameterlist() throws Exception {

        // Exceptions from execute or from parsing the reply are not caught here and reach the
        // caller, and the result is a bare string rather than JSON.
        String outxml = sessionBean.execute(inputxml);
        DMSXmlResponse outputXmlres= new DMSXmlResponse(outxml);
        return outputXmlres.getVal("NoOfDocuments");
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String folderindex= escapeXml(this.request.getParameter("OptionalParameters"));
        // The folder index is the only part of this request that comes from the request
        // parameters, and it is the only part that is escaped.
        inputxml=  "<NGOGetDocumentListExt_Input><Option>NGOGetDocumentListExt</Option><CabinetName>"+sessionBean.getCabinetName()+"</CabinetName><UserDBId>"+sessionBean.getUserDbId()+"</UserDBId><FolderIndex>"+folderindex+"</FolderIndex><RecursiveFlag>N</RecursiveFlag><DocCountOnly>Y</DocCountOnly></NGOGetDocumentListExt_Input>";

    }

    // keeps request text from adding markup to the input XML
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added for < and > are not escaped again.
        // For example, "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
