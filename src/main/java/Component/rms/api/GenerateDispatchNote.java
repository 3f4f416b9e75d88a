/*
 * Dispatches a set of transfer notes. It reads the "GenerateDispatchNote" object from the
 * "JSONRequest" attribute and splits its '#'-separated transfer note ids into an RMDispatch bound
 * to the session's "rmsSession". It adds one RMDataField_Util per datafields entry, with day-first
 * dates reordered, then sets the data class index and makes one NGRM_DispatchTransferNotes call.
 * The result always has Status and adds Error only for a non-zero status. initializeObject only
 * stores the request, session bean and session; it reads no OptionalParameters.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.rms.rmsapi.dispatch.RMDispatch;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GenerateDispatchNote extends ComponentBase {
	
	public GenerateDispatchNote() {
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request 		= request;
		this.sessionBean	= sessionBean;
		this.session		= session;
	}

	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String transferNoteIds			= null;
		JSONArray dataFields			= null;
		String dataClassIndex			= "";
		
		JSONObject inputJson 	= new JSONObject(request.getAttribute("JSONRequest").toString());
		JSONObject dispatchNoteList = inputJson.getJSONObject("GenerateDispatchNote");
		 
		// The keys are read only when present, but later steps need them. A missing transferNoteId
		// leaves null for the tokenizer, a missing datafields leaves null for the loop, and a
		// missing dataclassIndex leaves an empty string that Integer.parseInt rejects.
		if(dispatchNoteList.has("datafields")){
			dataFields				= dispatchNoteList.getJSONArray("datafields");
		}
		if(dispatchNoteList.has("transferNoteId")){
			transferNoteIds				= dispatchNoteList.getString("transferNoteId");
		}
		if(dispatchNoteList.has("dataclassIndex")){
			dataClassIndex				= dispatchNoteList.getString("dataclassIndex");
		}
		RMDispatch objRMDispatch = new RMDispatch((RMSSession) session.getAttribute("rmsSession"));
		JSONObject resultObject = new JSONObject();
		// Ids are split on '#' and empty tokens are dropped, so "12##15#" adds "12" and "15".
		StringTokenizer st = new StringTokenizer(transferNoteIds,"#");
		while(st.hasMoreTokens())
		{
			objRMDispatch.m_vectTransferNoteIDs.add(st.nextToken());
		}
		// These are declared outside the loop and cleared for each field, so a field object
		// that lacks a key gets an empty value for it.
		String fieldIndex = "";
		String fieldName = "";
		String fieldType = "";
		String fieldValue = "";
		RMDataField_Util dataField;
		
		for(int  i=0;i<dataFields.length();i++)
		{
			 dataField = new RMDataField_Util();
			fieldIndex = fieldName = fieldType = fieldValue = "";
			// Each if guards only the single assignment after it. A field without IndexId keeps an
			// empty index, which Integer.parseInt rejects.
			if(((JSONObject) dataFields.get(i)).has("IndexId"))
				fieldIndex = ((JSONObject) dataFields.get(i)).getString("IndexId");
				if(((JSONObject) dataFields.get(i)).has("IndexName"))
				fieldName = ((JSONObject) dataFields.get(i)).getString("IndexName");
				if(((JSONObject) dataFields.get(i)).has("IndexType"))
				fieldType = ((JSONObject) dataFields.get(i)).getString("IndexType");
				if(((JSONObject) dataFields.get(i)).has("IndexValue"))
				fieldValue = ((JSONObject) dataFields.get(i)).getString("IndexValue");
				
				dataField.setm_iDataFieldIndex(Integer.parseInt(fieldIndex));
				dataField.setm_strDataFieldName(fieldName);
				dataField.setm_strDataFieldType(fieldType);
				// Date fields arrive day first. For example, "05/03/2024" yields day "5" (parseInt
				// drops the leading zero), month "03" and year "2024". It is rebuilt as
				// "03/5/2024" and handed to EWUtility.convertDate with the MM/DD/YYYY pattern.
				if(fieldType.equalsIgnoreCase("D") && !fieldValue.equals(""))
				{
					
					StringTokenizer dateParts = new StringTokenizer(fieldValue,"/");
					String day="";
					String month="";
					String year="";
					day = Integer.parseInt(dateParts.nextToken())+"";
					month=dateParts.nextToken();
					year=dateParts.nextToken();
					fieldValue = month+"/"+day+"/"+year;
					fieldValue = EWUtility.convertDate(fieldValue,"MM/DD/YYYY");
					
				}
				dataField.setM_strDataFieldValue(fieldValue);
				objRMDispatch.m_objRMDataDefinitionProp.m_vectListFields.add(dataField);
		}
		objRMDispatch.m_objRMDataDefinitionProp.setm_iDataDefIndex(Integer.parseInt(dataClassIndex));
		int status = objRMDispatch.NGRM_DispatchTransferNotes();
		resultObject.put("Status", status);
		if(status != 0)
		resultObject.put("Error", objRMDispatch.m_objRMSException.getm_strErrDescription());
		return resultObject.toString();
	}
}
