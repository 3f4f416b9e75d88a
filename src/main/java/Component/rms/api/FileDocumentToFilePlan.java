/*
 * Turns a JSON request into one batch filing call. It reads the destination folder, data
 * definition, originating organisation, publication date, physical-copy text, a document list and
 * a field list from the "JSONRequest" request attribute. It then builds one child RMRecord per
 * document, each carrying the same definition, metadata and field values. The children are added
 * to a parent RMRecord created from the session's "rmsSession" attribute, and a single
 * NGRM_FileDocumentToFilePlan call files them all. initializeObject must run first, because it
 * stores the request and session that this method reads.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.record.RMRecord;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.dms.RMDataDefFields_Base;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FileDocumentToFilePlan extends ComponentBase
{
	public FileDocumentToFilePlan() {}
	
	@Override
	public void generateInputXml() throws Exception 
	{	
	}

	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		String strDestinationFolderId 	= "0";
		String strDataDefIndex			= "";
		String strDataDefName			= "";
		String strPhysicalCopy			= "";
		String strOrginatingOrganisation= "";
		String strPublicationDate		= "";
		JSONArray documents				= new JSONArray();
		JSONArray fieldsArr				= new JSONArray();
		
		RMRecord objRMRecord 			= null;
		DMSInputXml objDmsInput			= new DMSInputXml();
		
		try
		{
			//getting data from the request attribute named JSONRequest
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			// org.json getString throws JSONException when a key is absent, so every key here is
			// required; the catch turns that into an IOException, and nothing is filed.
			strDestinationFolderId 	= jsonObject.getString("DestinationFolderId");
			strDataDefIndex 		= jsonObject.getString("DataDefIndex");
			strDataDefName 			= jsonObject.getString("DataDefName");
			strPhysicalCopy			= jsonObject.getString("PhysicalCopy");
			strOrginatingOrganisation= jsonObject.getString("OriginatingOrganisation");
			strPublicationDate 		= jsonObject.getString("PublicationDate");
			documents 				= jsonObject.getJSONArray("documents"); 
			fieldsArr 				= jsonObject.getJSONArray("fieldList");
		}
		catch(JSONException e)
		{
			EWNGLogger.debug("", e,"");
			throw new IOException("Error parsing JSON request string");
		}

		objRMRecord = new RMRecord((RMSSession)session.getAttribute("rmsSession"));
		// Only the parent record gets the session and the destination folder. A non-numeric folder
		// id throws NumberFormatException, which is not caught here.
		objRMRecord.setM_iDestFolderIndex(Integer.parseInt(strDestinationFolderId));
		
		for(int i =0;i < documents.length(); i++)
		{
			JSONObject obj = documents.getJSONObject(i);
			RMRecord objRMRecord1 = new RMRecord();
			objRMRecord1.setM_strObjectIndex(obj.getString("DocumentIndex"));
			objRMRecord1.setm_iDataDefinitionIndex(Integer.parseInt(strDataDefIndex));
			objRMRecord1.setM_strDataDefName(strDataDefName);
			objRMRecord1.setM_strOriginatingOrg(strOrginatingOrganisation);
			// The publication date is expected as month/day/year and is reordered with dashes:
			// "03/15/2021" splits into 03, 15 and 2021 and becomes "2021-03-15". A value with
			// fewer than three parts throws ArrayIndexOutOfBoundsException.
			String pdate[] = strPublicationDate.split("/");
			objRMRecord1.setM_strPublicationDate(pdate[2]+"-"+pdate[0]+"-"+pdate[1]);
    		// Every document gets its own new RMDataField_Util objects built from the same field
    		// list, so no field object is shared between records.
    		for (int j = 0 ; j < fieldsArr.length(); j++)
    		{
    			JSONObject fieldObj = fieldsArr.getJSONObject(j);
    			RMDataDefFields_Base objRMDataField = new RMDataField_Util();
    			objRMDataField.setm_iDataFieldIndex(Integer.parseInt(fieldObj.getString("IndexId")));
    			objRMDataField.setm_strDataFieldType(fieldObj.getString("IndexType"));
    			// Only type D (any case) with a non-empty value is reordered the same way as the
    			// publication date; an empty date and every other type are stored as sent.
    			if(fieldObj.getString("IndexType").equalsIgnoreCase("D"))
    			{
    				if(!fieldObj.getString("IndexValue").equalsIgnoreCase(""))
    				{
    					String dateParts[] = fieldObj.getString("IndexValue").split("/");
            			objRMDataField.setM_strDataFieldValue(dateParts[2]+"-"+dateParts[0]+"-"+dateParts[1]);
    				}
        			else
        				objRMDataField.setM_strDataFieldValue(fieldObj.getString("IndexValue"));
        			
    			}
    			else
    				objRMDataField.setM_strDataFieldValue(fieldObj.getString("IndexValue"));
    			objRMDataField.setm_strDataFieldName(fieldObj.getString("IndexName"));
    			objRMDataField.setM_iDataFieldLength(Integer.parseInt(fieldObj.getString("IndexLength")));
    			objRMDataField.setm_iFieldAttribute(Integer.parseInt(fieldObj.getString("IndexAttribute")));
    			objRMRecord1.m_objRMDataDefinition.m_vectListFields.add(objRMDataField);
    		}
    		// The comparison is exact and case-sensitive, so any other text, including an empty
    		// string, marks the physical copy as existing.
    		if(!strPhysicalCopy.equals("Does not exist"))
    			objRMRecord1.setm_chPhysicalCopyExists('Y');
    		else
    			objRMRecord1.setm_chPhysicalCopyExists('N');
    		objRMRecord.m_vectRecord.add(objRMRecord1);
		}
		
		int status = objRMRecord.NGRM_FileDocumentToFilePlan();
		JSONObject resultObj = new JSONObject();
		resultObj.put("Status", status);
		// Status is always returned. Error details are added only when the exception's main code
		// is non-zero, and ErrorCode repeats the status value.
		if(objRMRecord.m_objRMSException.getm_iMainCode() != 0)
		{
			resultObj.put("ErrorCode", status);
			resultObj.put("ErrorDescription", objRMRecord.m_objRMSException.getm_strErrDescription());
			resultObj.put("ErrorSubject", objRMRecord.m_objRMSException.getm_strErrSubject());
		}
		
		return resultObj.toString();
	}
	
	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request 		= request;
		this.sessionBean	= sessionBean;
		this.session		= session;
		String optionalParam =this.request.getParameter("OptionalParameters");
		// Nothing is added when the parameter is absent, empty or the literal "null" in any case.
		// Otherwise the comma-separated names are appended, and StringTokenizer drops empty
		// tokens, so "a,,b" adds only a and b.
		if(!(optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals(""))){
			StringTokenizer token =new StringTokenizer(optionalParam,",");
			while(token.hasMoreElements()){
				requiredParameters.add( (String)token.nextElement());
			}
		}
	}
}
