/*
 * Saves edited properties of a document: its name, comment, keywords and data definition field
 * values. generateInputXml reads these from request parameters and turns the encoded fieldList
 * string into XML for each field. It wraps that XML in a data definition block and builds a change
 * request for documentIndex under the session's main group. generateOutputParameterlist executes
 * the request and returns JSON holding either Success with a localized message or Status with the
 * server's error. initializeObject stores the request objects and collects optional parameter
 * names, and it must run before both methods.
 */
package Component.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class changeDocumentProperty extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception
    {
        DMSInputXml dmsInputXml = new DMSInputXml();

        String fieldList = "";
        String dataDefXml = "";
        String fieldListValue = request.getParameter("fieldList");
        String dataDefName = request.getParameter("dataDefName");
        String docId = request.getParameter("documentIndex");


        String docname=request.getParameter("docname_tosave");
        String keywords = request.getParameter("keywords_tosave");
        String txtComment = request.getParameter("txtComment_tosave");


        String indexName = "";
        String indexId = "";
        String indexType = "";
        String indexValue = "";
        // rows are separated by char 22, cells by char 21: name, id, type, value
        StringTokenizer rows = new StringTokenizer(fieldListValue, (char) 22 + "");
        StringBuilder buffer = new StringBuilder();
        while (rows.hasMoreElements()) {
            String row = rows.nextToken().trim();
            StringTokenizer cells = new StringTokenizer(row, (char) 21 + "");
            try {
                indexName = cells.nextToken().trim();
                indexId = cells.nextToken().trim();
                indexType = cells.nextToken().trim();
                indexValue = cells.nextToken().trim();
                // Values of type D are rewritten from day/month/year to year-month-day, and
                // parseInt removes leading zeros from the day only. For example, 07/03/YYYY
                // becomes YYYY-03-7.
                if (indexType.equalsIgnoreCase("D")) {
                    StringTokenizer dateParts = new StringTokenizer(indexValue, "/");
                    String day = Integer.parseInt(dateParts.nextToken()) + "";
                    String month = dateParts.nextToken();
                    String year = dateParts.nextToken();
                    indexValue = year + "-" + month + "-" + day;
                }
            } catch (NoSuchElementException e) {
                indexValue = "";
            }
            buffer.append(dmsInputXml.getChangeDocPropFieldXml(indexId, indexType, indexValue));
        }
        fieldList = fieldList + buffer.toString();

        dataDefXml = dmsInputXml.getChangeDocPropDataDefXml(dataDefName, fieldList);

        DMSInputXml dmsKeywordInputXml = new DMSInputXml();
        String keywordlist = dmsKeywordInputXml.getKeywordDataXml(keywords);


        // Only the cabinet, user, main group id, document index, name, comment, keyword list and
        // data definition XML are passed, and every other argument is null.
        inputXml = dmsInputXml.getChangeDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), String.valueOf(sessionBean.getMainGroupId()), docId,null,docname,null,null,null,null,null,null,null,null,null,null,null,null,null,null,txtComment,null,null,null,null,null,null,keywordlist,dataDefXml, null,null,null);

    }

    @Override
    public String generateOutputParameterlist() throws Exception
    {

        // The message is looked up before the call, so a missing Document_modified key throws
        // before the change is ever sent.
        ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
        String message = genRSB.getString("Document_modified");

        // Exceptions from execute or from parsing the reply are not caught here and reach the
        // caller.
        String retXml = sessionBean.execute(inputXml);

        DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
        // A status other than 0 returns the server's Error text under Status; a status of 0 falls
        // through to the success message.
        if (!outputXml.getVal("Status").equalsIgnoreCase("0"))
        {
            return new JSONObject().put("Status", outputXml.getVal("Error")).toString();

        }

        return new JSONObject().put("Success", message).toString();




    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean , HttpSession session) throws Exception
    {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;

        String optionalParam = this.request.getParameter("OptionalParameters");

        if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
        {
            StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");

            while(tokenizer.hasMoreElements())
            {
                requiredParameters.add((String) tokenizer.nextElement());
            }
        }

    }

}
