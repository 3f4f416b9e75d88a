/*
 * Returns one page of folders as JSON for the folder index given in the request. generateInputXml
 * does nothing, so all the work happens in generateOutputParameterlist. That method reads the
 * paging and sort fields from the JSONRequest attribute and maps them to sort codes and a fetch
 * direction. It builds a folder list request, runs it through the session bean and turns each
 * Folder element into a JSON object. initializeObject must run first to set the request, session
 * bean and session.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetFolderList extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
    }

    @Override
    public String generateOutputParameterlist() throws Exception {

        // Per-cabinet date format, defaulting to DD/MM/YYYY; it is used to drop the time from the
        // creation and revised dates.
        String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
        String prevOrNext1 = "";
        
        String prevIndex="";
        String orderByString="";
        String orderBy="";
        String sortOrder="";
        String batchOrderOption="";
        String noOfRecsToFetch="";
        String lastSortField = "";
        String folderIndex="";
        
        DMSInputXml dmsInputXml = new DMSInputXml();
        JSONObject jsonObject=null;

        try {
            jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
            
            folderIndex = "";
            // Every request field is optional, and a missing key leaves its value as an empty
            // string.
            if(jsonObject.has("FolderIndex")){
            	folderIndex = jsonObject.getString("FolderIndex");
            }
            prevIndex = "";
            if(jsonObject.has("PreviousIndex")){
            	prevIndex = jsonObject.getString("PreviousIndex");
            }
            lastSortField = "";
            if(jsonObject.has("LastSortField")){
            	lastSortField = jsonObject.getString("LastSortField");
            }
            noOfRecsToFetch = "";
            if(jsonObject.has("NoOfRecordsToFetch")){
            	noOfRecsToFetch = jsonObject.getString("NoOfRecordsToFetch");
            }
            orderByString = "";
            if(jsonObject.has("OrderBy")){
            	orderByString = jsonObject.getString("OrderBy");
            }
            sortOrder="";
            if(jsonObject.has("SortOrder")){
            	sortOrder = jsonObject.getString("SortOrder");
            }
            batchOrderOption = "";
            if(jsonObject.has("BatchOption")){
            	batchOrderOption = jsonObject.getString("BatchOption");
            }
            
    		// ModifiedDateTime and RevisedDateTime both map to "5". Any other OrderBy value,
    		// including an empty one, leaves orderBy empty.
    		switch (orderByString) {
    		case "Name":
    			orderBy = "2";
    			break;
    		case "Owner":
    			orderBy = "3";
    			break;
    		case "ModifiedDateTime":
    			orderBy = "5";
    			break;
    		case "RevisedDateTime":
    			orderBy = "5";
    			break;
    		default:
    			break;
    		}
    		
    		if (EWUtility.isNullOrUndefinedConstant(sortOrder)) {
    			sortOrder = "A";
    		}
    		// Prev fetches opposite to the sort order and Next fetches along it. For example, sort
    		// A with Prev gives D, and sort D with Next gives D. An empty option uses sortOrder,
    		// and any other value passes through unchanged.
    		if (batchOrderOption != null && !batchOrderOption.equals("")) {
    			if (batchOrderOption.equals("Prev")) {
    				if (sortOrder.equals("D")) {
    					batchOrderOption = "A";
    				} else {
    					batchOrderOption = "D";
    				}
    			} else if (batchOrderOption.equals("Next")) {
    				if (sortOrder.equals("A")) {
    					batchOrderOption = "A";
    				} else {
    					batchOrderOption = "D";
    				}
    			}
    		} else {
    			batchOrderOption = sortOrder;
    		}

    		// The fetch direction is kept so the response can be read back in sort order.
    		prevOrNext1 = batchOrderOption;
    		
            // Stores the request in the inherited inputXml field, passing the fixed "N", "N", null
            // and "G" arguments as they stand.
            inputXml = dmsInputXml.getGetFolderListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(),folderIndex, prevIndex, lastSortField, noOfRecsToFetch, orderBy, "N", "N", batchOrderOption, null, "G");

        } catch (JSONException e) {
            EWNGLogger.debug("", e, sessionBean.getCabinetName());
            throw new IOException("Error parsing JSON request string");

        }
        // Runs outside the try, so errors here propagate as they are. A non-zero Status returns
        // JSON whose Status holds the Error value instead of folder data.
        String retXml = sessionBean.execute(inputXml);
        DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
        if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
        	return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
        }
        
        DMSXmlList folderList = outputXml.createList("Folders", "Folder");
        // isAscending stays true unless the fetch direction differs from the sort order. For
        // example, sort A with Prev fetches D, so the list is read from the end and comes out
        // ascending again.
        boolean isAscending = true;
        boolean bFold = true;

		// Fetching in the opposite direction of the sort order returns the list reversed
		if (prevOrNext1.equals("D") && sortOrder.equals("A")) {
			isAscending = false;
		}
		
		if (prevOrNext1.equals("A") && sortOrder.equals("D")) {
			isAscending = false;
		}

    	JSONArray jsonArray = new JSONArray();
        JSONObject cabinetObject = new JSONObject();
        cabinetObject.put("CabinetName", sessionBean.getCabinetName());
        cabinetObject.put("CabinetID", "0");
        JSONObject batching = new JSONObject();
        batching.put("NoOfRecordsFetched", outputXml.getVal("NoOfRecordsFetched"));
        batching.put("TotalNoOfRecords", outputXml.getVal("TotalNoOfRecords"));
        JSONObject finalObject = new JSONObject();
        finalObject.put("CabinetInfo", cabinetObject);
        // reInitialize, hasMoreElements and skip all receive the same flag, so the read position
        // and direction stay consistent across the loop.
        folderList.reInitialize(isAscending);
        
        while (folderList.hasMoreElements(isAscending)) {
	        JSONObject jsonObject1 = new JSONObject();
	        jsonObject1.put("FolderIndex", folderList.getVal("FolderIndex"));
	        String dataDefIndex = folderList.getVal("DataDefIndex");
	        String dataDefName = "";
	        // A DataDefIndex of "0" reports DataDefName as "None" instead of reading it from the
	        // response.
	        if (dataDefIndex.equalsIgnoreCase("0")) {
	            dataDefName = "None";
	        } else {
	        	dataDefName = folderList.getVal("DataDefName");
	        }
	        jsonObject1.put("DataDefIndex", dataDefIndex);
	        jsonObject1.put("DataDefName", dataDefName);
	        jsonObject1.put("FolderName", folderList.getVal("FolderName"));
	        jsonObject1.put("CreationDateTime", EWUtility.dateWithOutTime(folderList.getVal("CreationDateTime"), dateFormat));
	        jsonObject1.put("RevisedDateTime", EWUtility.dateWithOutTime(folderList.getVal("RevisedDateTime"), dateFormat));
	        jsonObject1.put("Owner", folderList.getVal("Owner"));
            jsonObject1.put("LoginUserRights", folderList.getVal("LoginUserRights"));
	        jsonArray.put(jsonObject1);
	        folderList.skip(isAscending);
        }
        // The result holds CabinetInfo with a fixed CabinetID of "0", the FolderInfo array and
        // BatchingInfo with the fetched and total counts copied as strings.
        finalObject.put("FolderInfo", jsonArray);
        finalObject.put("BatchingInfo", batching);
        return finalObject.toString();
    }

    /**
     * Same setup as the other components: it stores the request, session bean and session, and
     * splits a non-empty OptionalParameters value on commas into requiredParameters.
     */
    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");

        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            StringTokenizer str = new StringTokenizer(optionalParam, ",");
            while (str.hasMoreElements()) {
                requiredParameters.add((String) str.nextElement());
            }
        }
    }
}
