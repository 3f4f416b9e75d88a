/*
 * Returns one batch of at most ten subfolders of a folder as JSON. generateInputXml reads
 * folderIndex, previousIndex, lastSortField and sortOrder from the FolderIndex object in the JSON
 * held by the JSONRequest request attribute, then builds the list request into inputXml.
 * generateOutputParameterlist executes that request and maps each returned Folder element to a
 * JSON object, alongside cabinet and batching details. initializeObject must run first, to store
 * the request and session bean that both methods use.
 */
package Component.Folder;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FolderList extends ComponentBase
{
    
	@Override
    public void generateInputXml() throws Exception
    {

            DMSInputXml dmsInputXml = new DMSInputXml();
            
            try {
                    // The JSONRequest attribute must be set, and its FolderIndex object must carry
                    // all four string keys; a missing key or malformed text raises JSONException.
                    JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
                    //extract the 'Folder Index' from the folder selected for seeking list of folders 
                    String folderIndex = jsonObject.getJSONObject("FolderIndex").getString("folderIndex");
                    //extract the 'Previous Index'
                    String previousIndex = jsonObject.getJSONObject("FolderIndex").getString("previousIndex");
                    //extract the 'Last Sort Field'
                    String lastSortField = jsonObject.getJSONObject("FolderIndex").getString("lastSortField");
                    //extract the sort order
                    String sortOrder = jsonObject.getJSONObject("FolderIndex").getString("sortOrder");
					// Only the four request values vary between calls; the batch size of ten, the
					// order-by of "2" and the remaining flags are fixed.
					inputXml = dmsInputXml.getGetFolderListExtXml(sessionBean.getCabinetName(),
							sessionBean.getUserDbId(),
							sessionBean.getCurrentDateTime(),
							folderIndex,
							previousIndex,
							lastSortField,
							"10",// Batch size
							"2",//Order by
							"N",//Prev/Next
							"N",//Ref Index
							sortOrder, // Sort Order
                            null, // Folder Filter
                            "G");// Verify Rights
                            // Fetching only 10 records at a time, no folder filter
            }
            catch (JSONException e) {
                    // Any JSON error reaches the caller as an IOException with a fixed message, so
                    // the parse detail appears only in the printed stack trace.
                    e.printStackTrace();
                    throw new IOException("Error parsing JSON request string");
            }
    }

	@Override
    public String generateOutputParameterlist() throws Exception
	{
            String retXml = sessionBean.execute(inputXml);
            DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
            // On a non-"0" status the reply is only {"Status":<Error text>}, with no CabinetInfo,
            // FolderInfo or BatchingInfo keys, so callers must check for Status first.
            if(!outputXml.getVal("Status").equalsIgnoreCase("0"))
            {
                return new JSONObject().put("Status",outputXml.getVal("Error")).toString();
            }					
            DMSXmlList foldersList = outputXml.createList("Folders","Folder");
            JSONArray jsonArray = new JSONArray();
            //Create Cabinet Info Object
            JSONObject cabinetObject = new JSONObject();
            cabinetObject.put("CabinetName", sessionBean.getCabinetName());
            // CabinetID is always the literal "0"; only the name comes from the session bean.
            cabinetObject.put("CabinetID", "0");
            
            //Create Batching Info object
            JSONObject batching = new JSONObject();
            // Both counts are copied as the strings the server returned, without parsing.
            batching.put("NoOfRecordsFetched", outputXml.getVal("NoOfRecordsFetched"));
            batching.put("TotalNoOfRecords", outputXml.getVal("TotalNoOfRecords"));

            //Final Object, which will contain Cabinet Info, Folder Info and Batching Info
            JSONObject finalObject = new JSONObject();
            finalObject.put("CabinetInfo", cabinetObject);
            // The cursor is reset before the loop; each pass reads the current Folder element, and
            // skip at the end moves on to the next one.
            foldersList.reInitialize(true);
            while(foldersList.hasMoreElements(true))
            {
                JSONObject jsonObject = new JSONObject();
                //Folder Index
                jsonObject.put("FolderIndex", foldersList.getVal("FolderIndex"));
                //Data Definition Index
                String dataDefIndex = foldersList.getVal("DataDefIndex");
                String dataDefName = "";
                //If Data Definition index is 0, then no data class associated with the folder
                if(dataDefIndex.equalsIgnoreCase("0"))
                {
                    dataDefName = "None";
                }
                else
                {
                    dataDefName = foldersList.getVal("DataDefName");
                }
                jsonObject.put("DataDefIndex", dataDefIndex);
                //Data Definition Name
                jsonObject.put("DataDefName", dataDefName);
                //Folder Name
                jsonObject.put("FolderName", foldersList.getVal("FolderName"));
                //Creation Data Time
                jsonObject.put("CreationDateTime", foldersList.getVal("CreationDateTime"));
                //Revised Data Time
                jsonObject.put("RevisedDateTime", foldersList.getVal("RevisedDateTime"));
                //Owner
                jsonObject.put("Owner", foldersList.getVal("Owner"));
                jsonArray.put(jsonObject);
                foldersList.skip(true);
            }
            // With no Folder elements the loop adds nothing, and FolderInfo is sent as an empty
            // array.
            finalObject.put("FolderInfo", jsonArray);
            finalObject.put("BatchingInfo", batching);

            return finalObject.toString();
	}
	
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
    	this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
    	// Null, empty or "null" in any case adds nothing; "a,,b" adds "a" and "b", since
    	// StringTokenizer skips empty tokens.
    	if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
    	{
    		StringTokenizer str = new StringTokenizer(optionalParam,",");
    		while(str.hasMoreElements())
    		{
    			requiredParameters.add((String)str.nextElement());	
    		}	
    	}	
    }
}
