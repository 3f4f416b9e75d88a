/*
 * Reads a numeric FileIndex from the request's JSON body, loads that file through an RMFile bound
 * to the session's rmsSession attribute, and returns its properties as a JSON string.
 * generateOutputParameterlist depends on the request, session bean and session that
 * initializeObject stores, so initializeObject must be called first. A nonzero status, or a
 * nonzero main code on the RMFile's exception object, returns only ErrorCode and ErrorDescription.
 * Otherwise the reply carries eleven property keys and no ErrorCode.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.rms.rmsapi.fileplan.RMFile;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ViewFileProperties extends ComponentBase {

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
                RMFile objRMFile = null;
		String iFileId = "";
                EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		// A rmsSession attribute of another type makes this cast throw ClassCastException before
		// any parsing happens.
		objRMFile = new RMFile((RMSSession)session.getAttribute("rmsSession"));
                try{
                // A missing JSONRequest attribute throws NullPointerException on toString, which
                // the JSONException handler below does not catch.
                JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
                iFileId = jsonObject.getString("FileIndex");
                }
                catch(JSONException e)
                {
                    EWNGLogger.debug("",e,"");
                    // Bad JSON or an absent FileIndex key is reported only through this generic
                    // message, and the parse error itself goes to the debug log.
                    throw new IOException("Error parsing JSON request string");
                    
                }
		JSONObject resultObj=new JSONObject();
		int status = 0;
                // "7" parses to 7, while an empty or non-numeric string throws
                // NumberFormatException, which escapes uncaught.
                status = objRMFile.NGRM_GetFileProperties(Integer.parseInt(iFileId));
		// A status of, say, 5 returns {"ErrorCode":5,"ErrorDescription":...}, with the text taken
		// from the RMFile's exception object.
		if(status != 0)
		{
			resultObj.put("ErrorCode", status);
			resultObj.put("ErrorDescription", objRMFile.m_objRMSException.getm_strErrDescription());
                        return resultObj.toString();
		}
		new RMDataField_Util();
		// The status was zero but the main code is set: ErrorCode is that main code.
		if(objRMFile.m_objRMSException.getm_iMainCode() != 0){
                   resultObj.put("ErrorCode", objRMFile.m_objRMSException.getm_iMainCode());
                   resultObj.put("ErrorDescription", objRMFile.m_objRMSException.getm_strErrDescription());
                   return resultObj.toString();
                }

		
                // Callers detect success by the absence of ErrorCode. A getter returning null
                // drops its key, because org.json's put removes a key on a null value.
                resultObj.put("FileName", objRMFile.getM_strFolderName());
                resultObj.put("FileNumber", objRMFile.getM_strFileNumber());
                resultObj.put("FileIdentifier", objRMFile.getM_strFileIdentifier());
                resultObj.put("DispAuthorityName", objRMFile.getM_strDispAuthority());
                resultObj.put("VitalRecord", objRMFile.getM_chVitalRecord());
                resultObj.put("FileCategory", objRMFile.getM_strFileCategory());
                resultObj.put("Owner", objRMFile.getM_strOwnerName());
                resultObj.put("PhysicalLocationName", objRMFile.getM_strPhysicalLocation());
                resultObj.put("BoxName", objRMFile.getM_strBox());
                resultObj.put("AggregationLevel", objRMFile.getM_strAggregationLevel());
                resultObj.put("Comment", objRMFile.getM_strComment());
                return resultObj.toString();
        }
}
