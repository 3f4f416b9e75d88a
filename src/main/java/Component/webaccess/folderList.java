/*
 * Builds a folder-listing request from HTTP parameters, runs it through the session bean and turns
 * the XML reply into a JSON array string. initializeObject must run first, because it stores the
 * request and session objects that the other two methods read through inherited fields.
 * generateInputXml then stores inputXml, and generateOutputParameterlist executes it. The
 * resulting array holds a counts object first, followed by one object per folder.
 */
package Component.webaccess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class folderList extends ComponentBase
{
	public void generateInputXml() throws Exception
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		String FoldIndex = request.getParameter("parentFolderId");
		String orderBy = request.getParameter("OrderBy");
		String sortOrder = request.getParameter("SortOrder");
		// Batch defaults to 1 when the parameter is absent; a non-numeric value makes parseInt
		// throw NumberFormatException.
		int currBatch = 1;
		if(request.getParameter("CurrentBatch")!=null)
			currBatch = Integer.parseInt(request.getParameter("CurrentBatch"));

		String numberOfRecToFetch = request.getParameter("noOfRecToFetch");
		// A missing or undefined page size falls back to the session's search batch size, so the
		// request always carries a size.
		if(EWUtility.isNullOrUndefinedConstant(numberOfRecToFetch))
			numberOfRecToFetch = sessionBean.getSearchBatchSize();
		if(currBatch>1)
		{
			int recordCount = Integer.parseInt(numberOfRecToFetch)*currBatch;
		}

		String prevObjectIndex=request.getParameter("prevObjectIndex");
		String LastSortField = request.getParameter("LastSortField");
		inputXml = dmsInputXml.getGetFolderListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(),FoldIndex,prevObjectIndex, LastSortField,numberOfRecToFetch,orderBy,"N","N",sortOrder,"", "G");
	}
	public String generateOutputParameterlist() throws Exception
	{
		String folderListXml="";
		try
		{
		folderListXml = sessionBean.execute(inputXml);
		}
		catch(EWException e)
		{
			// Only error -50017 is rewrapped as -90004 with the original as cause; every other
			// failure is rethrown unchanged.
			if(e.getErrorCode()==-50017)
				throw new EWException("Default folder not Created",-90004,e);
			else
				throw e;
		}
		DMSXmlResponse folderListResponse = new DMSXmlResponse(folderListXml);
		DMSXmlList dmsxmlList = folderListResponse.createList("Folders","Folder");
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject1 = new JSONObject();
		// The counts object always sits at index 0, so for three folders the array has four
		// elements and callers must skip the first.
		jsonObject1.put("TotalNoOfRecords",folderListResponse.getVal("TotalNoOfRecords"));
		
		jsonObject1.put("noOfRecordsFetched",folderListResponse.getVal("noOfRecordsFetched"));
		
		jsonArray.put(jsonObject1);
		// Rewinds the list before the loop so iteration starts at the first folder entry.
		dmsxmlList.reInitialize(true);
		while(dmsxmlList.hasMoreElements(true))
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("FolderIndex",dmsxmlList.getVal("FolderIndex"));
			jsonObject.put("FolderName",dmsxmlList.getVal("FolderName"));
			
			jsonObject.put("RevisedDateTime",dmsxmlList.getVal("RevisedDateTime"));
			
			jsonObject.put("Owner",dmsxmlList.getVal("Owner"));
			
			jsonObject.put("DataDefName",dmsxmlList.getVal("DataDefName"));
			
			jsonObject.put("LoginUserRights",dmsxmlList.getVal("LoginUserRights"));
			jsonObject.put("FolderPath",dmsxmlList.getVal("FolderPath"));
			jsonObject.put("ParentFolderIndex",dmsxmlList.getVal("ParentFolderIndex"));
			// Field count is always reported as 0, not read from the response.
			jsonObject.put("NoOfFields",0);
			jsonObject.put("ImageVolumeIndex",dmsxmlList.getVal("ImageVolumeIndex"));
			jsonObject.put("ISSecureFlag",dmsxmlList.getVal("ISSecureFlag"));
			jsonObject.put("FolderLock",dmsxmlList.getVal("FolderLock"));
			jsonArray.put(jsonObject);
			// Advances the list so each pass reads the next folder.
			dmsxmlList.skip(true);
		}
		
		return jsonArray.toString();
	}
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean,HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session=session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// A null value, the literal "null" in any case, or an empty value leaves
		// requiredParameters untouched.
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			// StringTokenizer drops empty tokens, so "a,,b" adds only "a" and "b".
			StringTokenizer tokenizer = new StringTokenizer(optionalParam,",");
			while (tokenizer.hasMoreElements())
			{
				requiredParameters.add((String)tokenizer.nextElement());
			}
		}
	}
}
