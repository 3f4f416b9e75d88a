/*
 * Removes items from transfer requests. It parses a delimited item list from the JSON request body
 * and passes it to NGRM_DeleteItemFromTransferRequest. ItemList entries are separated by #, and
 * each one holds a request reference ID, an object ID and an object type, separated by ;. The
 * result JSON carries Success on status 0; otherwise it carries ErrorCode and the RMS exception's
 * description. initializeObject must run first to supply the request and session.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.transferrequest.RMTransferRequest;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RMDeleteOutGoingItems extends ComponentBase {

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
		RMTransferRequest objRMTransferRequest = null;
		String strItemList = "";
		try {
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			// A missing ItemList leaves an empty string, so no items are added, but the delete
			// call still runs.
			if (jsonObject.has("ItemList")) {
				strItemList = jsonObject.getString("ItemList");
			}
		} catch (JSONException e) {
			EWNGLogger.debug("", e, "");
			throw new IOException("Error parsing JSON request string");
		}

		RMTransferRequest clearRequest = new RMTransferRequest((RMSSession) session.getAttribute("rmsSession"));
		objRMTransferRequest = new RMTransferRequest((RMSSession) session.getAttribute("rmsSession"));
		clearRequest.m_VectTR.clear();

		String strItem = "";
		RMObjectInfo_Base objInfo = null;

		try {
			// Example: "12;345;D#13;346;F" yields two entries, (12, 345, D) and (13, 346, F),
			// added in that order.
			StringTokenizer stItems = new StringTokenizer(strItemList, "#");

			while (stItems.hasMoreElements()) {
				strItem = stItems.nextToken();
				objInfo = new RMObjectInfo_Base();
				StringTokenizer stObject = new StringTokenizer(strItem, ";");
				// Fewer than three fields, or an ID that is not numeric, throws here, and the
				// catch turns that into an IOException. Fields after the third are ignored.
				objInfo.setm_iRequestReferenceID(Integer.parseInt(stObject.nextToken()));
				objInfo.setm_iobjectID(Integer.parseInt(stObject.nextToken()));
				objInfo.setm_strobjectType(stObject.nextToken());
				objRMTransferRequest.m_VectTR.add(objInfo);
			}
		} catch (Exception objExp) {
			EWNGLogger.debug("", objExp, "");
			throw new IOException("Error parsing ItemList string");
		}
		int status = 0;
		JSONObject resultObj = new JSONObject();
		// The delete works on the entries collected in m_VectTR of objRMTransferRequest.
		status = objRMTransferRequest.NGRM_DeleteItemFromTransferRequest();
		if (status == 0) {

			resultObj.put("Success", "Items Deleted Successfully");

		} else {
			resultObj.put("ErrorCode", status);
			resultObj.put("ErrorDescription", objRMTransferRequest.m_objRMSException.getm_strErrDescription());
		}
		return resultObj.toString();

	}

}
