/*
 * Reads a numeric ClassIndex from the request's JSON body, loads that class through an RMClass
 * bound to the session's rmsSession attribute, and returns its properties as a JSON string.
 * initializeObject must run before generateOutputParameterlist, which reads the request, session
 * bean and session that it stores. A failed lookup yields only ErrorCode and ErrorDescription, and
 * a successful one yields seven property keys and no ErrorCode.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.rms.rmsapi.fileplan.RMClass;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ViewClassProperties extends ComponentBase {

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
                RMClass objRMClass = null;
		String iClassId = "";
                EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		// The cast throws ClassCastException if rmsSession holds another type, and it does so
		// before the request body is parsed.
		objRMClass = new RMClass((RMSSession)session.getAttribute("rmsSession"));
                try{
                // If the JSONRequest attribute is absent, toString throws NullPointerException,
                // which the JSONException handler does not catch.
                JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
                iClassId = jsonObject.getString("ClassIndex");
                }
                catch(JSONException e)
                {
                    EWNGLogger.debug("",e,"");
                    // Malformed JSON or a missing ClassIndex key ends here, and the cause is only
                    // logged at debug level.
                    throw new IOException("Error parsing JSON request string");
                    
                }
		JSONObject resultObj=new JSONObject();
		int status = 0;
                // parseInt turns "42" into 42, but a value such as "42a" throws
                // NumberFormatException, which is not caught.
                status = objRMClass.NGRM_GetClassProperties(Integer.parseInt(iClassId));
		if(status != 0)
		{
			resultObj.put("ErrorCode", status);
			resultObj.put("ErrorDescription", objRMClass.m_objRMSException.getm_strErrDescription());
                        return resultObj.toString();
		}
		new RMDataField_Util();
		// The status was zero but the main code is set. ErrorCode then carries that main code.
		if(objRMClass.m_objRMSException.getm_iMainCode() != 0){
                   resultObj.put("ErrorCode", objRMClass.m_objRMSException.getm_iMainCode());
                   resultObj.put("ErrorDescription", objRMClass.m_objRMSException.getm_strErrDescription());
                   return resultObj.toString();
                }

		
                // org.json's put removes a key whose value is null, so a null getter result leaves
                // that key out of the reply.
                resultObj.put("ClassName", objRMClass.getM_strFolderName());
                resultObj.put("DispAuthorityName", objRMClass.getM_strDispAuthority());
                resultObj.put("Description", objRMClass.getM_strComment());
                resultObj.put("FileCategory", objRMClass.getM_strFileCategory());
                resultObj.put("Owner", objRMClass.getM_strOwnerName());
                resultObj.put("PhysicalLocationName", objRMClass.getM_strPhysicalLocation());
                resultObj.put("BoxName", objRMClass.getM_strBox());
                return resultObj.toString();
        }
        }
