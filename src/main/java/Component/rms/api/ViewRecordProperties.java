/*
 * Returns one JSON string describing a stored record and the file or file part that holds it. The
 * record index comes from a JSON request attribute, the lookups use a records-management session
 * kept in the HTTP session, and the results are copied key by key into nested JSON objects.
 * initializeObject must run before generateOutputParameterlist, because that method reads the
 * request, session bean and HTTP session stored by the first call. Either lookup failing ends the
 * method early with an ErrorCode/ErrorDescription object in place of the properties.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.rms.rmsapi.fileplan.RMFile;
import com.garlevel.rms.rmsapi.fileplan.RMFilePart;
import com.garlevel.rms.rmsapi.record.RMRecord;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.dms.RMDataDefFields_Base;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ViewRecordProperties extends ComponentBase
{
		
	public ViewRecordProperties()
	{
	}
	
	/**
	 * Stores the three objects in base-class fields and checks none of them, so a null only shows
	 * up later when generateOutputParameterlist dereferences it.
	 */
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
	    this.sessionBean = sessionBean;
	    this.session=session;
		
	}
	/**
	 * Left empty: this component sends no input XML, and all its work happens in
	 * generateOutputParameterlist.
	 */
	public void generateInputXml() throws Exception
	{
	}

	/**
	 * On success the result has two keys, RecordProperties and FileProperties; on a failed lookup
	 * it has only ErrorCode (the nonzero status) and ErrorDescription, taken from the object whose
	 * call failed.
	 */
	public String generateOutputParameterlist() throws Exception
	{
		// Read from the cabinet's settings, falling back to "DD/MM/YYYY" when the key is unset;
		// every date written below is formatted with this value.
		String dateFormat = EWSuperSessionBean.getIniValue(this.sessionBean.getCabinetName(),"DateFormat","DD/MM/YYYY");
		
		RMRecord objRMRecord  = null;
		RMFilePart objRMFilePart = null;
		RMFile objRMFile = null;
		String recordId = "";
		
		
		// All three API objects are built on the same RMS session object, read from the HTTP
		// session attribute "rmsSession", so the record and parent lookups run in one session.
		objRMRecord = new RMRecord((RMSSession)session.getAttribute("rmsSession"));
		objRMFilePart = new RMFilePart((RMSSession) session.getAttribute("rmsSession"));
		objRMFile = new RMFile((RMSSession) session.getAttribute("rmsSession"));
		
		
		try
		{
			// Expects the request attribute "JSONRequest" to hold JSON such as
			// {"RecordIndex":"42"}; a parse error is logged and rethrown as an IOException with a
			// fixed message.
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			recordId = jsonObject.getString("RecordIndex");
		}
		catch (JSONException e)
		{
			EWNGLogger.debug("", e, "");
			throw new IOException("Error parsing JSON request string");
		}
		
		int status = 0;
		
		JSONObject resultObj = new JSONObject();
		
		
		objRMRecord.setM_chDataAlsoFlag('Y');
		// Integer.parseInt throws NumberFormatException for an index like "abc", and nothing here
		// catches it, so it leaves the method; a status of 0 means the lookup succeeded.
		status = objRMRecord.NGRM_GetRecordProperties( Integer.parseInt(recordId));
        
		if(status != 0)
        {
			resultObj.put( "ErrorCode", status);
			resultObj.put( "ErrorDescription", objRMRecord.m_objRMSException.getm_strErrDescription());
			return resultObj.toString();
        }
		
		// Parent type "P" (any case) loads a file part and "F" loads a file, both by the record's
		// parent folder index; any other type skips both calls, leaves status at 0, and ends with
		// an empty FileProperties object.
		int parentFolderIndex = objRMRecord.getm_iparentFolderIndex();
		String parentObjectType = objRMRecord.getM_strParentObjectType();
		if(parentObjectType.equalsIgnoreCase("P"))
		{
			
			status = objRMFilePart.NGRM_GetFilePartProperties(parentFolderIndex);

		}
		else if(parentObjectType.equalsIgnoreCase("F"))
		{
			status = objRMFile.NGRM_GetFileProperties(parentFolderIndex);
		}
		
		// The record lookup has already returned 0 by this point, so a nonzero status can only
		// come from the parent lookup, and the description is read from whichever object ran it.
		if(status != 0)
        {
			resultObj.put( "ErrorCode", status);
			if(parentObjectType.equalsIgnoreCase("P"))
				resultObj.put( "ErrorDescription", objRMFilePart.m_objRMSException.getm_strErrDescription());
			else
				resultObj.put( "ErrorDescription", objRMFile.m_objRMSException.getm_strErrDescription());
			return resultObj.toString();
        }
		
		

        new RMDataField_Util();

        // These first four keys are added outside the try block below, so they stay in the output
        // even when that block stops early.
        JSONObject recordObj = new JSONObject();
        
        recordObj.put( "LoginUserRights", objRMRecord.getm_strLoginUserRights());
        recordObj.put( "ParentFolderIndex", objRMRecord.getm_iparentFolderIndex());
        recordObj.put( "DocOrderNo", objRMRecord.getm_iDocumentOrder());
        recordObj.put( "Name", objRMRecord.getm_strDocumentName());
              
        // Only NumberFormatException is caught here; it is logged, the keys added before it stay
        // in recordObj, and the later ones are skipped without any error code being returned.
        try
        {
            recordObj.put( "RecordID", objRMRecord.getm_iRecordID());
            recordObj.put( "Owner", objRMRecord.getM_strOwnerName());
            recordObj.put( "OwnerIndex", objRMRecord.getm_iOwnerID());
            recordObj.put( "OwnerType", objRMRecord.getM_strOwnerType());
            recordObj.put( "Author", objRMRecord.getm_strAuthor());
            recordObj.put( "RecordType", objRMRecord.getM_strRecordType());
            recordObj.put( "DocumentSize", objRMRecord.getm_iDocumentSize());
            // Prefixing the char with an empty string stores it in the JSON as a one-character
            // string, not as a Character.
            recordObj.put( "PermanentRecord", ""+objRMRecord.getm_chPermRecIndicator());
            recordObj.put( "PhysicalCopy", ""+objRMRecord.getm_chPhysicalCopyExists());
            recordObj.put( "BarCode", objRMRecord.getm_strBarCode());
            recordObj.put( "Suspended", ""+objRMRecord.getm_chSuspended());
            recordObj.put( "VitalRecord", ""+objRMRecord.getm_chVitalRecord());
            // The created date keeps its time (without milliseconds) while the received date keeps
            // only the date; both use the cabinet date format.
            recordObj.put( "CreatedDate", EWUtility.dateAndTimeWithOutMilliSec(objRMRecord.getm_strCreatedDateTime(),dateFormat));
            recordObj.put( "RecievedDate", EWUtility.dateWithOutTime(objRMRecord.getM_strReceivedDate(),dateFormat));
            recordObj.put( "Comment", objRMRecord.getm_strComment());
            recordObj.put( "ObsoleteRecord", ""+objRMRecord.getM_chObsoleteRecord());
            recordObj.put( "FormatInformation", objRMRecord.getm_strCreatedByApplication());
            recordObj.put( "MediaType", objRMRecord.getM_MediaType());
            recordObj.put( "VersionFlag", objRMRecord.getM_strVersionFlag());
            recordObj.put( "PhysicalLocationName", objRMRecord.getm_strPhysicalLocation());
            recordObj.put( "BarCode", objRMRecord.getm_strBarCode());
            recordObj.put( "BarCode", objRMRecord.getm_strBarCode());
            recordObj.put( "BarCode", objRMRecord.getm_strBarCode());
            recordObj.put( "PhysicalLocationName", objRMRecord.getm_strPhysicalLocation());
            recordObj.put( "BoxName", objRMRecord.getM_strBoxName());
            recordObj.put( "BarCode", objRMRecord.getm_strBarCode());
            recordObj.put( "ReturnDate", EWUtility.dateWithOutTime(objRMRecord.getm_strReturnDate(),dateFormat));
            
            recordObj.put( "PublicationDate", EWUtility.dateWithOutTime(objRMRecord.getM_strPublicationDate(),dateFormat));
            recordObj.put( "OriginatingOrganisation", objRMRecord.getM_strOriginatingOrg());
            recordObj.put( "RecordType", objRMRecord.getM_strRecordType());
            
            recordObj.put( "BoxName", objRMRecord.getM_strBoxName());
            recordObj.put( "BoxOwnerGroupID", objRMRecord.getM_iBoxOwnerGroupID());
            recordObj.put( "BoxOwnerGroupName", objRMRecord.getM_strBoxOwnerGroupName());
            recordObj.put( "BoxOwnerRoleID", objRMRecord.getM_iBoxOwnerRoleID());
            recordObj.put( "BoxOwnerRoleName", objRMRecord.getM_strBoxOwnerRoleName());
            
            recordObj.put( "CurrentRequestee", objRMRecord.getM_iCurrentRequestee());
            recordObj.put( "CurrentBorrower", objRMRecord.getm_iCurrentBorrower());
            recordObj.put( "CurrentBorrowerName", objRMRecord.getm_strCurrentBorrower());
            
                // Clients need this value to know which key set to expect in FileProperties, but
                // it appears only if the try block got this far.
                recordObj.put( "ParentObjectType", parentObjectType);

            // An index above 0 means the record has a data definition, and only then is the
            // DataDefFields array added; at 0 or below the key is missing entirely.
            recordObj.put( "DataDefIndex", objRMRecord.m_objRMDataDefinition.getm_iDataDefIndex());

                if(objRMRecord.m_objRMDataDefinition.getm_iDataDefIndex() >0)
                {

                	
                    JSONArray fieldArray = new JSONArray();
                	
                    // Each element is cast to RMDataField_Util, so an element of any other type
                    // throws ClassCastException, which the surrounding catch does not handle.
                    for (Object obj2 : objRMRecord.m_objRMDataDefinition.m_vectListFields)   
                    {
                    	
                    	RMDataField_Util dataField = (RMDataField_Util) obj2;
                        JSONObject obj1 = new JSONObject();       
                        
                        obj1.put( "IndexId", dataField.getm_iDataFieldIndex());
                        obj1.put( "IndexName", dataField.getm_strDataFieldName());
                        

                        String indexType = dataField.getm_strDataFieldType();
                        String indexValue = dataField.getM_strDataFieldValue();

                        // Fields of type "D" (any case) are reformatted with the cabinet date
                        // format; every other type is copied as stored.
                        if(indexType.equalsIgnoreCase("D"))
                        {
                        	obj1.put( "IndexValue", EWUtility.dateWithOutTime(indexValue,dateFormat));
                        }
                        else
                        {
                        	obj1.put( "IndexValue", indexValue);
                        }
                        
                        obj1.put( "IndexType", indexType);
                        obj1.put( "IndexLength", dataField.getM_iDataFieldLength());
                        obj1.put( "IndexAttribute", dataField.getm_iFieldAttribute()); 
                        obj1.put( "IndexFlag", dataField.getM_strDataFieldFlag());
                        obj1.put( "ValueExist", dataField.getM_iPickable());

                        fieldArray.put(obj1);

                    }  
                    recordObj.put( "DataDefFields", fieldArray);
                    
                    
                }
                
                
                
                // Global Fields
            JSONArray globalIndexArray = new JSONArray();     
            // Global index fields are written in the same per-field shape as the data-definition
            // fields, so a client can read both arrays the same way; GlobalIndex is always added,
            // possibly empty, unless the try block ended early.
            for (Object obj2 : objRMRecord.m_vectGlobalIndexCriteria)   
            {
            	
            	RMDataDefFields_Base dataField = (RMDataDefFields_Base) obj2;
                JSONObject obj1 = new JSONObject();       
                
                obj1.put( "IndexId", dataField.getm_iDataFieldIndex());
                obj1.put( "IndexName", dataField.getm_strDataFieldName());
                

                String indexType = dataField.getm_strDataFieldType();
                String indexValue = dataField.getM_strDataFieldValue();

                if(indexType.equalsIgnoreCase("D"))
                {
                	obj1.put( "IndexValue", EWUtility.dateWithOutTime(indexValue,dateFormat));
                }
                else
                {
                	obj1.put( "IndexValue", indexValue);
                }
                
                obj1.put( "IndexType", indexType);
                obj1.put( "IndexLength", dataField.getM_iDataFieldLength());
                obj1.put( "IndexAttribute", dataField.getm_iFieldAttribute()); 
                obj1.put( "IndexFlag", dataField.getM_strDataFieldFlag());
                obj1.put( "ValueExist", dataField.getM_iPickable());

                globalIndexArray.put(obj1);
            }
            recordObj.put( "GlobalIndex", globalIndexArray);
                


          

        }catch (java.lang.NumberFormatException ex){
            //catch block to handle the string values
            EWNGLogger.debug("", ex, "");
        } 
        
        // Attached even when the try block stopped early, in which case it holds only the keys
        // added before the exception.
        resultObj.put( "RecordProperties", recordObj);
       
       
        
        
        //putting file related data
        
        JSONObject fileObj = new JSONObject();
        // The key set depends on the parent type: a file part gives FilePartName, FilePartNumber,
        // status and borrower data, while a file gives FileName, identifier, disposal authority
        // and aggregation level.
        if(parentObjectType.equalsIgnoreCase("P"))
        {
	        fileObj.put( "FilePartName", objRMFilePart.getM_strFolderName());
	        fileObj.put( "FilePartNumber", objRMFilePart.getM_strFilePartNumber());
	        fileObj.put( "FileCategory", objRMFilePart.getM_strFileCategory());
	        fileObj.put("FileNumber", objRMFilePart.getM_strFileNumber());
	        fileObj.put( "PhysicalLocationName", objRMFilePart.getM_strPhysicalLocation());
	        fileObj.put( "BoxName", objRMFilePart.getM_strBoxName());
	        
	        fileObj.put( "FilePartStatus", objRMFilePart.getM_strStatus());
	        
	        fileObj.put( "FilePartCurrentBorrowerName", objRMFilePart.getM_strCurrentBorrower());
	        
	        fileObj.put( "BoxOwnerId", objRMFilePart.getM_iBoxOwnerID());        
	        fileObj.put( "BoxOwnerName", objRMFilePart.getM_strBoxOwnerName());
	        fileObj.put( "BoxOwnerGroupID", objRMFilePart.getM_iBoxOwnerGroupID());        
	        fileObj.put( "BoxOwnerGroupName", objRMFilePart.getM_strBoxOwnerGroupName());
	        fileObj.put( "BoxOwnerRoleID", objRMFilePart.getM_iBoxOwnerRoleID());        
	        fileObj.put( "BoxOwnerRoleName", objRMFilePart.getM_strBoxOwnerRoleName());
	         
	        
	        fileObj.put( "BorrowPeriod", objRMFilePart.getM_iBorrowPeriod());
	        // The borrow-period unit is a char turned into a one-character string, paired with the
	        // numeric BorrowPeriod above.
	        fileObj.put( "BorrowPeriodUnit", ""+objRMFilePart.getM_chBorrowPeriodUnit());
        }
        else if(parentObjectType.equalsIgnoreCase("F"))
        {
        	fileObj.put( "FileName", objRMFile.getM_strFolderName());
        	fileObj.put( "FileNumber", objRMFile.getM_strFileNumber());
        	fileObj.put( "FileIdentifier",objRMFile.getM_strFileIdentifier());
        	fileObj.put( "DispAuthorityName", objRMFile.getM_strDispAuthority());
        	fileObj.put( "VitalRecord", objRMFile.getM_chVitalRecord());
        	fileObj.put( "FileCategory", objRMFile.getM_strFileCategory());
        	fileObj.put( "Owner", objRMFile.getM_strOwnerName());
        	fileObj.put( "PhysicalLocationName", objRMFile.getM_strPhysicalLocation());
        	fileObj.put( "BoxName", objRMFile.getM_strBox());
        	fileObj.put( "AggregationLevel", objRMFile.getM_strAggregationLevel());
        	
        	fileObj.put( "BorrowPeriod", objRMFile.getM_iBorrowPeriod());
        	fileObj.put( "BorrowPeriodUnit", ""+objRMFile.getM_chBorrowPeriodUnit());
 	         
	        fileObj.put( "BoxOwnerId", objRMFile.getM_iBoxOwnerID());        
	        fileObj.put( "BoxOwnerName", objRMFile.getM_strBoxOwnerName());
	        fileObj.put( "BoxOwnerGroupID", objRMFile.getM_iBoxOwnerGroupID());        
	        fileObj.put( "BoxOwnerGroupName", objRMFile.getM_strBoxOwnerGroupName());
	        fileObj.put( "BoxOwnerRoleID", objRMFile.getM_iBoxOwnerRoleID());        
	        fileObj.put( "BoxOwnerRoleName", objRMFile.getM_strBoxOwnerRoleName());
	        
        }
        
        // Always added; for a parent type other than "P" or "F" it is an empty object.
        resultObj.put( "FileProperties", fileObj);
        
        
		
	
		
		// Reached only when both lookups returned status 0.
		return resultObj.toString();
	}

	
}
