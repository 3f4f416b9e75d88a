/*
 * Looks up scanner settings (DPI, image type, paper source, compression) for one data class in the
 * ScannerConfig user table and returns them as JSON. generateOutputParameterlist reads dataDefName
 * from the "JSONRequest" attribute, defaulting to "Default". It builds a select on that class
 * name, executes it through the session bean, and fills the scanDefFields array from the returned
 * rows. When no row comes back, cabinet ini values with fixed defaults supply the single entry
 * instead. escapeXmlText prepares the class name for the XML query. initializeObject stores the
 * request, session bean and session, and adds each comma-separated OptionalParameters token to
 * requiredParameters.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class getScannerProperty extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
        String strDataClassName = "";
        if (inputJson.has("dataDefName")) {
            strDataClassName = inputJson.getString("dataDefName");
        } else {
            strDataClassName = "Default";
        }
        // strCondition is fixed at "Y", so the DataClassName condition is always added to the
        // query.
        String strCondition = "Y";
        //UserDefinedTables|TableName - Scannerconfig
        //Selection Field - DataClassName,ImageType,Compression,PaperSource,DPI
        String columnNames = "DataClassName,ImageType,Compression,PaperSource,DPI";
        String userDBId = this.sessionBean.getUserDbId();
        DMSInputXml ipxml = new DMSInputXml();
        String WhereCondition = null;
        if (strCondition.equalsIgnoreCase("Y")) {
            // Quotes are doubled first and XML-escaped second, so the value survives both the XML
            // request and the SQL literal. For example, O'Brien & Co becomes O''Brien &amp; Co.
            WhereCondition = "<WhereCriteria><Expression1>DataClassName</Expression1>";
            // Quotes are doubled so the value stays inside the SQL string literal
            WhereCondition = WhereCondition + "<Operator>=</Operator><Expression2>'" + escapeXmlText(strDataClassName.replace("'", "''")) + "'</Expression2></WhereCriteria>";
        }
        String qry = ipxml.getUserSql("S", "ScannerConfig", columnNames, null, WhereCondition, this.sessionBean.getCabinetName(), userDBId);
        String output = "";
        try {
            // If execute throws, the trace is printed and the exception is passed on to the
            // caller.
            output = this.sessionBean.execute(qry);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // The response's Status and Error are copied into the result whatever they are. A failing
        // status does not return early, and it leads to the ini fallback when the response has no
        // rows.
        DMSXmlResponse xmlres = new DMSXmlResponse(output);
        DMSXmlList scanConfigList = xmlres.createList("Rows", "Row");

        String dbStatus = "";
        dbStatus = xmlres.getVal("Status");
        String strname = "";
        String strcompression = "";
        String strimagetype = "";
        String strpapersource = "";
        String strdpi = "";
        // i counts rows; only row 0 fills the output object and QueryString.
        int i = 0;
        String QueryString = "";
        JSONArray scanDefFields = new JSONArray();
        JSONObject resultObject = new JSONObject();
        scanConfigList.reInitialize(true);
        while (scanConfigList.hasMoreElements(true)) {
            JSONObject jsonObject = new JSONObject();
            // Later rows only extend the comma-joined strings, which never reach the result, and
            // each adds an empty object. For example, two matching rows give scanDefFields [{dpi,
            // imagetype, papersource, compression}, {}].
            if (i == 0) {
                strname = scanConfigList.getVal("DataClassName");
                strcompression = scanConfigList.getVal("Compression");
                strimagetype = scanConfigList.getVal("ImageType");
                strpapersource = scanConfigList.getVal("PaperSource");
                strdpi = scanConfigList.getVal("DPI");
                QueryString = "dpi=" + strdpi + "&imagetype=" + strimagetype + "&papersource=" + strpapersource + "&compression=" + strcompression;
                jsonObject.put("dpi", scanConfigList.getVal("DPI"));
                jsonObject.put("imagetype", scanConfigList.getVal("ImageType"));
                jsonObject.put("papersource", scanConfigList.getVal("PaperSource"));
                jsonObject.put("compression", scanConfigList.getVal("Compression"));
            } else {
                strname = strname + "," + scanConfigList.getVal("DataClassName");
                strcompression = strcompression + "," + scanConfigList.getVal("Compression");
                strimagetype = strimagetype + "," + scanConfigList.getVal("ImageType");
                strpapersource = strpapersource + "," + scanConfigList.getVal("PaperSource");
                strdpi = strdpi + "," + scanConfigList.getVal("DPI");
            }
            i++;
            scanDefFields.put(jsonObject);
            // This entry is replaced on every iteration and again after the loop, so only the
            // final put decides the result.
            resultObject.put("scanDefFields", scanDefFields);
            scanConfigList.skip(true);
        }
        // QueryString is non-empty whenever a row was read, since it then starts with "dpi=". It
        // is empty only when no rows came back, and then one entry is built from ini values,
        // defaulting to dpi 100, imagetype 4, papersource 1 and compression 4.
        if (QueryString.equalsIgnoreCase("")) {
            JSONObject jsonObject = new JSONObject();
            String dpi = EWSuperSessionBean.getIniValue(this.sessionBean.getCabinetName(), "dpi", "100");
            String imagetype = EWSuperSessionBean.getIniValue(this.sessionBean.getCabinetName(), "imagetype", "4");
            String papersource = EWSuperSessionBean.getIniValue(this.sessionBean.getCabinetName(), "papersource", "1");
            String compression = EWSuperSessionBean.getIniValue(this.sessionBean.getCabinetName(), "compression", "4");
            jsonObject.put("dpi", dpi);
            jsonObject.put("imagetype", imagetype);
            jsonObject.put("papersource", papersource);
            jsonObject.put("compression", compression);
            scanDefFields.put(jsonObject);
        }
        resultObject.put("Status", xmlres.getVal("Status"));
        resultObject.put("Error", xmlres.getVal("Error"));
        resultObject.put("scanDefFields", scanDefFields);
        return resultObject.toString();
    }

    /**
     * Replaces &, < and > with their entities and copies every other character, including quotes,
     * unchanged. For example, A<B becomes A&lt;B.
     */
    private static String escapeXmlText(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean,
            HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        // A missing parameter, the literal "null" in any case, and an empty string are all
        // skipped. Otherwise the value is split on commas, and StringTokenizer drops empty tokens,
        // so "a,,b" adds "a" and "b".
        String optionalParam = this.request.getParameter("OptionalParameters");
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null")
                && !optionalParam.equals("")) {
            StringTokenizer str = new StringTokenizer(optionalParam, ",");
            while (str.hasMoreElements()) {
                this.requiredParameters.add((String) str.nextElement());
            }
        }

    }
}
