/*
 * Returns one page of boxes as JSON. generateOutputParameterlist reads the page number, location
 * and box name from the getBox object of the request, and configures an RMFilePlan bound to the
 * rmsSession session attribute. It then runs NGRM_SearchBoxExt and turns the fetched entries into
 * name and ID pairs alongside batching counts. initializeObject must run first to store the
 * request, session bean and session.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.RMUtility;
import com.garlevel.rms.rmsapi.fileplan.RMFilePlan;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMFilePlan_Base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Returns the list of boxes.
 */
public class BoxList extends ComponentBase {

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }

    @Override
    public void generateInputXml() throws Exception {

    }

    @Override
    public String generateOutputParameterlist() throws Exception {

        String startFrom = "1";
        // The page size is fixed at 10 records per batch and drives both startFrom and the fetch
        // count.
        String noOfRecordsTofetch = "10";
        String currentBatch = "1";
        int batch=1;
        String strPickValue = "";
        String strPickIndex = "0";
        String locationId ="0";
        String boxName = "";

        RMUtility objRMUtility = new RMUtility();
        try {
            JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
            RMFilePlan objRMFilePlan = new RMFilePlan((RMSSession) session.getAttribute("rmsSession"));
            objRMFilePlan.setM_strStartFrom("1"); //  start from
            // A missing getBox object throws JSONException here. A missing or empty currentBatch
            // means the first page.
            if (inputJson.getJSONObject("getBox").has("currentBatch")) {
                currentBatch = inputJson.getJSONObject("getBox").getString("currentBatch");
                if (currentBatch.equals("")) {
                    currentBatch = "1";
                }
            }

            batch = Integer.parseInt(currentBatch);
            // The start position is 10 × (batch − 1) + 1, so batch 3 starts at record 21. A batch
            // of 1 or less keeps 1, and a non-numeric batch throws NumberFormatException, which is
            // caught below.
            if (batch > 1) {
                startFrom = String.valueOf(Integer.parseInt(noOfRecordsTofetch)*(batch-1) + 1);

            }

            // Without LocationId the search looks in folder 0.
            if (inputJson.getJSONObject("getBox").has("LocationId")) {
                 locationId = inputJson.getJSONObject("getBox").getString("LocationId");
            }

            if (inputJson.getJSONObject("getBox").has("BoxName")) {
                boxName = inputJson.getJSONObject("getBox").getString("BoxName");
            }

            // The look-in list is cleared first, so only this one folder, with its subfolders, is
            // searched.
            objRMFilePlan.m_vectLookInFolders.clear();
            objRMFilePlan.m_vectLookInFolders.add(locationId); //  Look in folder
            objRMFilePlan.setM_strIncludeSubFolder("Y");
            objRMFilePlan.setM_strStartFrom(startFrom);
            // Filters on NAME equal to the escaped box name.
            objRMFilePlan.setM_strRecordPolicyXml("<Criteria><Criterion><CriterionName>NAME</CriterionName><CriterionOperator>=</CriterionOperator><CriterionValue>" + escapeXml(boxName) + "</CriterionValue><CriterionJoin>AND</CriterionJoin></Criterion></Criteria>"); //  where criterion
            objRMFilePlan.setM_strOrderBy("2"); // order by
            objRMFilePlan.setM_strSortOrder("A"); // sort order
            objRMFilePlan.setM_strMaximumHitCountFlag("Y"); // Maximum hit count flag
            objRMFilePlan.setM_strNoOfRecordsToFetch(noOfRecordsTofetch);

            // A return of 0 from NGRM_SearchBoxExt is treated as success. Any other value yields a
            // JSON object with OperationError and getM_iStatus as ErrorCode, not an exception.
            if (objRMFilePlan.NGRM_SearchBoxExt() == 0) {
                JSONObject responseObject = new JSONObject();
                JSONObject batching = new JSONObject();
                batching.put("NoOfRecordsFetched", objRMFilePlan.getNoOfBoxesFetched());
                batching.put("TotalNoOfRecords", objRMFilePlan.getTotalNumberOfBoxes());
                // currentBatch echoes the request string, or "1" if it was missing or empty.
                batching.put("currentBatch", currentBatch);
                responseObject.put("BatchingInfo",batching);
                JSONArray boxlist = new JSONArray();
                // Reads getNoOfBoxesFetched entries from m_vectList. handleNullString is applied
                // to each name and ID before they go into the JSON.
                for (int iCount = 0; iCount < objRMFilePlan.getNoOfBoxesFetched(); iCount++) {
                    JSONObject tempJsonObject = new JSONObject();
                    strPickValue = objRMUtility.handleNullString(((RMFilePlan_Base) objRMFilePlan.m_vectList.elementAt(iCount)).getBoxName());
                    strPickIndex = objRMUtility.handleNullString(((RMFilePlan_Base) objRMFilePlan.m_vectList.elementAt(iCount)).getBoxID());
                    tempJsonObject = new JSONObject();
                    tempJsonObject.put("BoxName", strPickValue);
                    tempJsonObject.put("BoxId", strPickIndex);
                    boxlist.put(tempJsonObject);
                }
                responseObject.put("boxlist",boxlist);
                return responseObject.toString();
            } else {
                return new JSONObject()
                        .put("OperationError", "Some error has occurred at server side.")
                        .put("ErrorCode", objRMFilePlan.getM_iStatus()).toString();
            }
        } catch (Exception e) {
            // Any failure, including the JSON and number errors above, is rethrown as a plain
            // Exception that carries only the original message.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Turns &, < and > into entities so the box name can sit inside CriterionValue, so "A&B"
     * becomes "A&amp;B". A null name would throw NullPointerException at value.length().
     */
    private static String escapeXml(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
