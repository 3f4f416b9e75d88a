/*
 * Creates a transfer request for a set of objects from a JSON body and returns the generated
 * request as JSON. generateOutputParameterlist reads the comment, dates, priority, recipient user,
 * role, group and an Objects array. It copies them into an RMTransferRequest on the session's
 * rmsSession and calls NGRM_GenerateTransferRequest. On status 0, it returns the request's
 * identifiers, dates formatted with the cabinet's DateFormat setting, recipients, and each object
 * with its SubCode. Otherwise it returns ErrorCode and the RMS error description. initializeObject
 * must run first.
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
import com.garlevel.rms.rmsapi.transferrequest.RMTransferRequest;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RMRecordTransferRequest extends ComponentBase {
	@SuppressWarnings("rawtypes")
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

	@SuppressWarnings("unchecked")
	@Override
	public String generateOutputParameterlist() throws Exception {
		// DateFormat is looked up for the session's cabinet, falls back to DD/MM/YYYY, and is used
		// only to format dates in the success response.
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		RMTransferRequest objRMTransferRequest = null;
		String comment = "";
		String requiredDate = "";
		String returnDate = "";
		String requestToUser = "";
		String requestToGroup = "";
		String requestToRole = "";
		String requestedByUser = "";
		String requestedDate = "";
		String priority = "";
		JSONArray objects = null;
		objRMTransferRequest = new RMTransferRequest((RMSSession) session.getAttribute("rmsSession"));
		try {
			// Every key read below is required: getString or getJSONArray throws JSONException
			// when one is missing, and the catch turns that into an IOException.
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			comment = jsonObject.getString("Comment");
			requiredDate = jsonObject.getString("RequiredDate");
			returnDate = jsonObject.getString("ReturnDate");
			requestToUser = jsonObject.getString("RequestToUser");
			requestToGroup = jsonObject.getString("RequestToGroup");
			requestToRole = jsonObject.getString("RequestToRole");
			requestedByUser = jsonObject.getString("RequestedByUser");
			requestedDate = jsonObject.getString("RequestedDate");
			priority = jsonObject.getString("Priority");
			objects = jsonObject.getJSONArray("Objects");

			objRMTransferRequest.setm_strRequiredDate(requiredDate);
			objRMTransferRequest.setm_strReturnDate(returnDate);
			objRMTransferRequest.setm_strPriority(priority);
			objRMTransferRequest.setm_strComment(comment);
			// User, role and group arrive as strings and must parse as integers. A
			// NumberFormatException here is not a JSONException, so it bypasses the catch and
			// leaves the method as is.
			objRMTransferRequest.setm_iRequestToUser(Integer.parseInt(requestToUser));
			objRMTransferRequest.setM_iRequestedToRole(Integer.parseInt(requestToRole));
			objRMTransferRequest.setM_iRequestedToGroup(Integer.parseInt(requestToGroup));

			// Each Objects entry needs ObjectID as a numeric string, ObjectType and ObjectName.
			// Entries are added to m_vectObjects in array order.
			for (int i = 0; i < objects.length(); i++) {
				JSONObject object = objects.getJSONObject(i);
				RMObjectInfo_Base rmObject = new RMObjectInfo_Base();
				rmObject.setm_iobjectID(Integer.parseInt(object.getString("ObjectID")));
				rmObject.setm_strobjectType(object.getString("ObjectType"));
				rmObject.setm_strobjName(object.getString("ObjectName"));
				objRMTransferRequest.m_vectObjects.add(rmObject);
			}

		} catch (JSONException e) {
			EWNGLogger.debug("", e, "");
			throw new IOException("Error parsing JSON request string");
		}
		int status = 0;
		JSONObject resultObj = new JSONObject();
		status = objRMTransferRequest.NGRM_GenerateTransferRequest();
		if (status != 0) {
			resultObj.put("ErrorCode", status);
			resultObj.put("ErrorDescription", objRMTransferRequest.m_objRMSException.getm_strErrDescription());
		} else {
			resultObj.put("RequestReferenceID", objRMTransferRequest.getm_iRequestReferenceID());
			resultObj.put("TransferRequestNumber", objRMTransferRequest.getm_strTransferRequestNumber());
			resultObj.put("Comment", objRMTransferRequest.getm_strComment());
			resultObj.put("RequiredDate",
					EWUtility.dateWithOutTime(objRMTransferRequest.getm_strRequiredDate(), dateFormat));
			resultObj.put("ReturnDate",
					EWUtility.dateWithOutTime(objRMTransferRequest.getm_strReturnDate(), dateFormat));
			// If any getter in this block throws NumberFormatException, the fields after it are
			// left out and the response still continues with the dates and objects.
			try {
				resultObj.put("RequestToUser", objRMTransferRequest.getm_iRequestToUser());
				resultObj.put("RequestedToUserName", objRMTransferRequest.getM_strRequestedToUserName());
				resultObj.put("RequestToRole", objRMTransferRequest.getM_iRequestedToRole());
				resultObj.put("RequestToGroup", objRMTransferRequest.getM_iRequestedToGroup());
				resultObj.put("RequestedByUser", objRMTransferRequest.getm_iRequestedByUser());
			} catch (NumberFormatException e) {

			}
			resultObj.put("RequestedDate",
					EWUtility.dateWithOutTime(objRMTransferRequest.getm_strRequestedDate(), dateFormat));
			resultObj.put("Priority", objRMTransferRequest.getm_strPriority());
			JSONArray objectArray = new JSONArray();
			// m_vectObjects is read after the generate call, so each entry reports the sub status
			// that object holds at that point, alongside the fields that were sent in.
			Vector vec = objRMTransferRequest.m_vectObjects;
			for (int i = 0; i < vec.size(); i++) {
				RMObjectInfo_Base obj = (RMObjectInfo_Base) vec.elementAt(i);
				JSONObject objectItem = new JSONObject();
				objectItem.put("ObjectID", obj.getm_iobjectID());
				objectItem.put("ObjectType", obj.getm_strobjectType());
				objectItem.put("ObjectName", obj.getm_strobjName());
				objectItem.put("SubCode", obj.getm_iSubStatus());
				objectArray.put(objectItem);
			}
			resultObj.put("Objects", objectArray);
		}
		return resultObj.toString();

	}

}
