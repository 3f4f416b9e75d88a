/*
 * Looks up the data definition named "Dispatch" and returns its fields as JSON. The RMDataDef is
 * created on the "rmsSession" from the HTTP session and given the name. NGRM_GetDataDefID and
 * NGRM_GetDataDefProperty then run in that order. A nonzero status from either call throws the
 * RMSException held by RMDataDef, so the caller gets an exception rather than a JSON reply. On
 * success each entry of m_vectList becomes one field object under "DataClassFields".
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.dmsapi.RMDataDef;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.dms.RMDataDefFields_Base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetDispatchFields extends ComponentBase {

	public GetDispatchFields() {
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

	}

	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONObject resultObject = new JSONObject();
        RMDataDef objRMDataDef = new RMDataDef((RMSSession) session.getAttribute("rmsSession"));

        JSONArray fieldsArray = null;
        JSONObject jsonObject;

        objRMDataDef.setm_strDataDefName("Dispatch");
        // The id lookup has to succeed first; NGRM_GetDataDefProperty is only reached after status
        // 0.
        int status = objRMDataDef.NGRM_GetDataDefID();

        if (status != 0) {
            resultObject.put("Status", status);
            resultObject.put("Error", objRMDataDef.m_objRMSException.getm_strErrDescription());
            throw objRMDataDef.m_objRMSException;

        } else {
            status = objRMDataDef.NGRM_GetDataDefProperty();

            resultObject.put("Status", status);
            if (status != 0) {
                resultObject.put("Error", objRMDataDef.m_objRMSException.getm_strErrDescription());
                throw objRMDataDef.m_objRMSException;

            } else if (status == 0) {

                fieldsArray = new JSONArray();

                // Fields are emitted in m_vectList order, and an empty list gives an empty
                // "DataClassFields" array.
                for (int i = 0; i < objRMDataDef.m_vectList.size(); i++) {

                    jsonObject = new JSONObject();
                    RMDataDefFields_Base objRMDataDefFields_Base = new RMDataDefFields_Base();

                    objRMDataDefFields_Base = (RMDataDefFields_Base) objRMDataDef.m_vectList.get(i);
                    // Index, attribute and length are sent as strings, so an index of 3 becomes
                    // "3". ValueExist keeps the pickable value's own type.
                    jsonObject.put("IndexId", String.valueOf(objRMDataDefFields_Base.getm_iDataFieldIndex()));
                    jsonObject.put("IndexName", objRMDataDefFields_Base.getm_strDataFieldName());
                    jsonObject.put("IndexType", objRMDataDefFields_Base.getm_strDataFieldType());
                    jsonObject.put("IndexAttribute", String.valueOf(objRMDataDefFields_Base.getm_iFieldAttribute()));
                    jsonObject.put("IndexLength", String.valueOf(objRMDataDefFields_Base.getM_iDataFieldLength()));
                    jsonObject.put("ValueExist", objRMDataDefFields_Base.getM_iPickable());
                    
                    fieldsArray.put(jsonObject);
                }

                // DataClassName and DataClassIndex are read back from objRMDataDef after the
                // property call.
                resultObject.put("DataClassName", objRMDataDef.getm_strDataDefName());
                resultObject.put("DataClassIndex", objRMDataDef.getm_iDataDefIndex());
                resultObject.put("DataClassFields", fieldsArray);
            }
        }
		return resultObject.toString();
	}

}
