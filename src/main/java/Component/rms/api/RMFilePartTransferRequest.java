/*
 * Generates a transfer request through NGRM_GenerateTransferRequest on the session's rmsSession
 * and reports the created request as JSON. The request details come from a #-separated string;
 * none are read from the incoming JSON request. A nonzero status is thrown as the request's RMS
 * exception. On status 0, the method returns either an error description, when the exception's
 * main code is nonzero, or the request's number, dates, users, role, group and priority.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.transferrequest.RMTransferRequest;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RMFilePartTransferRequest extends ComponentBase {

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

		objRMTransferRequest = new RMTransferRequest((RMSSession) session.getAttribute("rmsSession"));

		int status = 0;
		int iRecordID = 4;
		String strDestInfo = "";
		// Tokens are read in a fixed order: number, required date, return date, two skipped
		// fields, priority, comment. Each pass through the loop needs all seven, or nextToken
		// throws NoSuchElementException.
		StringTokenizer strToken = new StringTokenizer(strDestInfo, "#");

		while (strToken.hasMoreElements()) {
			objRMTransferRequest.setm_strTransferRequestNumber(strToken.nextToken());
			objRMTransferRequest.setm_strRequiredDate(strToken.nextToken());
			objRMTransferRequest.setm_strReturnDate(strToken.nextToken());
			strToken.nextToken();// Removing RequestToBy from input
			strToken.nextToken();// Removing RequestToGroupBy from input
			objRMTransferRequest.setm_strPriority(strToken.nextToken());
			String strComment = strToken.nextToken();
			// A single space stands for an empty comment, because StringTokenizer never returns an
			// empty token between two # separators.
			if (strComment.equals(" ")) {
				strComment = "";
			}
			objRMTransferRequest.setm_strComment(strComment);
			// Role and group are reset to 0 on every pass, whatever the input holds.
			objRMTransferRequest.setM_iRequestedToRole(0);
			objRMTransferRequest.setM_iRequestedToGroup(0);
		}

		status = objRMTransferRequest.NGRM_GenerateTransferRequest();
		// A nonzero status leaves the method as the RMS exception itself, not as a JSON error
		// object.
		if (status != 0) {
			throw objRMTransferRequest.m_objRMSException;
		} else {
			JSONObject resultObj = new JSONObject();
			RMDataField_Util objUtil = new RMDataField_Util();
			if (objRMTransferRequest.m_objRMSException.getm_iMainCode() != 0) {

				resultObj.put("ErrorCode", "0");
				resultObj.put("ErrorDescription", objRMTransferRequest.m_objRMSException.getm_strErrDescription());

				return resultObj.toString();

			} else {
				resultObj.put("RequestReferenceID",objRMTransferRequest.getm_iRequestReferenceID());
				resultObj.put("TransferRequestNumber", objRMTransferRequest.getm_strTransferRequestNumber());
				resultObj.put("Comment", objRMTransferRequest.getm_strComment());
				resultObj.put("RequiredDate", objRMTransferRequest.getm_strRequiredDate());
				resultObj.put("ReturnDate", objRMTransferRequest.getm_strReturnDate());
				// If any getter in this block throws NumberFormatException, the fields after it
				// are left out and the response is still returned.
				try {
					resultObj.put("RequestToUser", objRMTransferRequest.getm_iRequestToUser());
					resultObj.put("RequestToRole", objRMTransferRequest.getM_iRequestedToRole());
					resultObj.put("RequestToGroup", objRMTransferRequest.getM_iRequestedToGroup());
					resultObj.put("RequestedByUser", objRMTransferRequest.getm_iRequestedByUser());
					resultObj.put("RequestToUserName", objRMTransferRequest.getM_strRequestedToUserName());
				} catch (NumberFormatException e) {

				}
				resultObj.put("RequestedDate", objRMTransferRequest.getm_strRequestedDate());

				resultObj.put("Priority", objRMTransferRequest.getm_strPriority());

				return resultObj.toString();
			}

		}
	}

}
