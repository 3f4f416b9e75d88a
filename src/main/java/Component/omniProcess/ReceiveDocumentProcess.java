/*
 * Turns a posted list of items into receive-transfer updates on the records-management session and
 * answers with JSON. initializeObject must run first, because it stores the request, session bean
 * and session that generateOutputParameterlist reads. generateOutputParameterlist parses the
 * request parameters into instance fields, builds one object-info entry per item on an
 * RMTransferRequest, and calls NGRM_SetItemProperties once for the whole batch.
 * checkDataFieldsValue and converToProperFormat are separate string helpers for
 * control-character-separated criteria and slash-separated dates.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.fileplan.RMFilePart;
import com.garlevel.rms.rmsapi.record.RMRecord;
import com.garlevel.rms.rmsapi.transferrequest.RMTransferRequest;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMFilePlan_Base;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;
import com.garlevel.rms.utilclasses.RMRecord_Base;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ReceiveDocumentProcess extends ComponentBase {
	/**
	 * These instance fields hold parsed request parameters. When a parameter is absent, its field
	 * keeps the value from an earlier call, or the default shown here on a fresh object.
	 */
	String strListOfItems = "";
	String WithRMU = "";
	int iCallMode = 1;
	String modeType = "";
	int iPhysicalLocation = -1;
	int iBoxID = -1;
	
	@Override
	public void generateInputXml() throws Exception {

		//This Method can be used to generate inputXML After Retrieving data.
	}
	
	/**
	 * Returns true only when every value field in the criteria is empty. Records are split on
	 * (char)24 and each record on (char)23, and fields are read in groups of six where the fifth
	 * is the value. A value of (char)21, or (char)21 followed by (char)22, counts as empty.
	 * Example: one record with fields a,b,c,d,x,e builds "x" and returns false. A field count that
	 * is not a multiple of six makes nextToken throw NoSuchElementException.
	 */
	public boolean checkDataFieldsValue(String ddCriteria){
		String finalIndexVal = "";
		StringTokenizer stFirst = new StringTokenizer(ddCriteria, (char)24+"");
		while (stFirst.hasMoreTokens()) {
			String token = stFirst.nextToken();
			StringTokenizer stSecond = new StringTokenizer(token,(char)23+""); 
			while(stSecond.hasMoreTokens()){					
				stSecond.nextToken();
				stSecond.nextToken();
				stSecond.nextToken();
				stSecond.nextToken();
				String indexVal = stSecond.nextToken();
				if(((char)21+"").equals(indexVal) || ((char)21+""+(char)22).equals(indexVal) ){
					indexVal=""; 
					finalIndexVal = finalIndexVal + indexVal;
				}else{
					finalIndexVal = finalIndexVal + indexVal;
				}
				// Consumes the sixth field so the next pass starts at the first field of the next
				// group.
				stSecond.nextToken();
			}
		}
		if("".equalsIgnoreCase(finalIndexVal)){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		// This is method which can be used to create Output List
		HttpSession httpsession = request.getSession();
		RMSSession rmsession = (RMSSession) httpsession
				.getAttribute("rmsSession");

		RMTransferRequest objRMTransferRequest = new RMTransferRequest(
				rmsession);
		RMFilePart objRMFilePart = new RMFilePart(rmsession);
		RMRecord objRMRecord = new RMRecord(rmsession);
	
		int status = 0;
		int iCurrentBorrower = sessionBean.getLoggedInUser().getUserIndex();
	
		if (request.getParameter("List") != null) {
			strListOfItems = request.getParameter("List");
		}
		if (request.getParameter("CallMode") != null) {
			// Unlike the other numeric parameters, a non-numeric CallMode is not caught, so its
			// NumberFormatException leaves the method.
			iCallMode = Integer.parseInt(request.getParameter("CallMode"));
		}
		if (request.getParameter("LocationID") != null) {
			try {
				iPhysicalLocation = Integer.parseInt(request
						.getParameter("LocationID"));
			} catch (NumberFormatException e) {

				EWNGLogger.debug("", e, sessionBean.getCabinetName());
			}
		}
		if (request.getParameter("BoxID") != null) {
			try {
				iBoxID = Integer.parseInt(request.getParameter("BoxID"));
			} catch (NumberFormatException e) {

				EWNGLogger.debug("", e, sessionBean.getCabinetName());
			}
		}
		if (request.getParameter("WithRMU") != null) {
			WithRMU = request.getParameter("WithRMU");
		}
		// Items are separated by '#', which is (char)35, and each item's fields by ';'. An item
		// with more than twelve fields throws ArrayIndexOutOfBoundsException. Example:
		// "5;9;R;x;3;7" gives ID 5, object ID 9, type R, reference 3 and transfer note 7; the
		// fourth field is not read.
		StringTokenizer strToken = new StringTokenizer(strListOfItems,
				(char)35+"");
		String forHash[] = new String[strToken.countTokens()];
		String forValue[][] = new String[strToken.countTokens()][12];

		int i = 0;
		while (strToken.hasMoreElements()) {
			forHash[i] = strToken.nextToken();
			StringTokenizer strTokenObject = new StringTokenizer(forHash[i],
					";");
			int k = 0;
			while (strTokenObject.hasMoreElements()) {
				forValue[i][k] = strTokenObject.nextToken();
				k++;
			}
			i++;
		}
		// Code to set ID,iobjectID,ObjectType,
		// RequestReferenceID,iTransferNote
		String strTransferStatus = "";

		// Mode 2 marks items "V" and mode 3 marks them "R"; any other mode leaves each item's
		// status empty.
		if (iCallMode == 2 || iCallMode == 3) {
			if (iCallMode == 2)
				strTransferStatus = "V";
			else
				strTransferStatus = "R";
		}

		for (i = 0; i < forHash.length; i++) {
			// All Basic Details Are Set here
			objRMTransferRequest.m_objInfo = new RMObjectInfo_Base();
			RMFilePlan_Base objTempFilePart = new RMFilePlan_Base();
			RMRecord_Base objTempRecord = new RMRecord_Base();
			try {
				objRMTransferRequest.m_objInfo.setm_ID(Integer
						.parseInt(forValue[i][0]));
			} catch (NumberFormatException e) {

				EWNGLogger.debug("", e, sessionBean.getCabinetName());
			}
			try {
				objRMTransferRequest.m_objInfo.setm_iobjectID(Integer
						.parseInt(forValue[i][1]));
			} catch (NumberFormatException e) {

				EWNGLogger.debug("", e, sessionBean.getCabinetName());
			}
			objRMTransferRequest.m_objInfo.setm_strobjectType(forValue[i][2]);
			try {
				objRMTransferRequest.m_objInfo.setm_iRequestReferenceID(Integer
						.parseInt(forValue[i][4]));
			} catch (NumberFormatException e) {

				EWNGLogger.debug("", e, sessionBean.getCabinetName());
			}
			try {
				objRMTransferRequest.m_objInfo.setm_iTransferNoteID(Integer
						.parseInt(forValue[i][5]));
			} catch (NumberFormatException e) {

				EWNGLogger.debug("", e, sessionBean.getCabinetName());
			}
			try {
				objRMTransferRequest.setm_iTransferNoteID(Integer
						.parseInt(forValue[i][5]));

			} catch (NumberFormatException e) {

				EWNGLogger.debug("", e, sessionBean.getCabinetName());
			}
			objRMTransferRequest.m_objInfo.setm_strTransferStatus(strTransferStatus); // Values
																						// Need To Set
																						// Properly
																						// Before
																						// proceeding...
			objRMTransferRequest.m_objInfo.setm_iUserIndex(iCurrentBorrower); // Should
																				// be
																				// current
																				// User
																				// Reference

			objRMTransferRequest.m_vectObjects
					.add(objRMTransferRequest.m_objInfo);

			// The item type is compared case-insensitively. An item with fewer than three fields
			// has a null type and throws NullPointerException here. A location is attached only
			// when LocationID parsed to a positive value.
			if (forValue[i][2].equalsIgnoreCase("P")) {
				objTempFilePart.setM_iFolderIndex(objRMTransferRequest.m_objInfo
						.getm_iobjectID());
				objTempFilePart.setM_iPhysicalLocation(iPhysicalLocation);
				objTempFilePart.setM_iBoxID(iBoxID);

				if (iPhysicalLocation > 0) {
					objRMFilePart.m_vectList.add(objTempFilePart);
				}

			}

			if (forValue[i][2].equalsIgnoreCase("R")) {
				objTempRecord.setm_iRecordID(objRMTransferRequest.m_objInfo
						.getm_iobjectID());
				objTempRecord.setM_iPhysicalLocation(iPhysicalLocation);
				objTempRecord.setM_iBoxID(iBoxID);

				if (iPhysicalLocation > 0) {
					objRMRecord.m_vectRecord.add(objTempRecord);
				}

			}
		}
		objRMTransferRequest.setM_strCallFrom("ID");

		// Because m_objInfo is the last item's object, only that entry's status is overwritten
		// with "V" here.
		if (iCallMode != 3)
			objRMTransferRequest.m_objInfo.setm_strTransferStatus("V");// Values Need
																	// To Set
																	// Properly
																	// Before
																	// proceeding...
		status = objRMTransferRequest.NGRM_SetItemProperties();

		JSONArray jsonArray = new JSONArray();
		
		// A zero status yields a one-element array that holds the success object as a JSON string
		// rather than a nested object. Any other status returns "[]".
		if(status == 0){
		    JSONObject jsonObject = new JSONObject();
		    jsonObject.put("Success", "Items Received Successfully");
		    jsonArray.put(jsonObject.toString());
		}
	
		return jsonArray.toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {

		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		final String optionalParam = this.request
				.getParameter("OptionalParameters");

		// OptionalParameters is split on commas into requiredParameters; null, the literal "null"
		// and an empty value are skipped.
		if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam)
				&& !"".equals(optionalParam)) {

			final StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}
	}
	/**
	 * Reverses the order of the slash-separated parts and joins them with '-', so "1/2/3" becomes
	 * "3-2-1". Null or empty input returns "". The final substring drops the trailing '-'.
	 */
	String converToProperFormat(String strDate){
		String returnDate = "";
		if(strDate != null && !"".equals(strDate)){
			String str[] = strDate.split("/");
			int length = str.length;
			for(int i = (length - 1);i >= 0 ; i--){
				returnDate = returnDate + str[i] + "-";
			}
			returnDate = returnDate.substring(0,returnDate.length() - 1);
		}
		return returnDate;
	}

	

}
