/*
 * Searches record-management locations by exact name and returns one page of results as JSON.
 * generateOutputParameterlist reads the request body stored in the JSONRequest request attribute
 * and turns getLocation.currentBatch into a 1-based start offset, with a fixed page size of 10. It
 * then builds a one-criterion search XML and runs the search on an RMLocation bound to the
 * session's rmsSession. On success it returns BatchingInfo plus a locationlist of path, name and
 * id; on a nonzero status it returns OperationError and ErrorCode. initializeObject must run
 * first, because it stores the request, session bean and session that the other method reads.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.location.RMLocation;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMLocation_Base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LocList extends ComponentBase {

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
		// These defaults give the first page of 10 records when the request names no batch.
		String startFrom = "1";
		String noOfRecordsTofetch = "10";
		String currentBatch = "1";
		int batch = 1;

		String strPickValue = "";
		String strPickPath = "";
		int iPickIndex = 0;
		String locationName = "";

		try {
			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

			RMLocation objRMLocation = new RMLocation((RMSSession) session.getAttribute("rmsSession"));
			objRMLocation.setM_strStartFrom("1");

			// getLocation must be present, or getJSONObject throws; an empty currentBatch counts
			// as batch 1.
			if (inputJson.getJSONObject("getLocation").has("currentBatch")) {
				currentBatch = inputJson.getJSONObject("getLocation").getString("currentBatch");
				if (currentBatch.equals("")) {
					currentBatch = "1";
				}
			}

			// A non-numeric batch throws NumberFormatException here, and the catch below rethrows
			// it. For example, batch 3 gives startFrom 10 * 2 + 1 = 21, while batches of 1 or less
			// keep the start at 1.
			batch = Integer.parseInt(currentBatch);
			if (batch > 1) {
				startFrom = String.valueOf((Integer.parseInt(noOfRecordsTofetch) * (batch - 1)) + 1);
			}

			if (inputJson.getJSONObject("getLocation").has("LocationName")) {
				locationName = inputJson.getJSONObject("getLocation").getString("LocationName");
			}

			//// Preparing OutPut JSON Object ////
			JSONObject responseObject = new JSONObject();

			// Escape the value so it cannot alter the search XML structure
			String escapedLocationName = locationName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			// The ampersand is replaced first, so the entities that stand in for < and > are not
			// escaped a second time. The criterion is an exact match (operator =) on NAME, and a
			// missing LocationName is sent as an empty value.
			String searchXml = "<Criteria><Criterion><CriterionName>NAME</CriterionName><CriterionOperator>=</CriterionOperator><CriterionValue>"
					+ escapedLocationName + "</CriterionValue><CriterionJoin>AND</CriterionJoin></Criterion></Criteria>";

			objRMLocation.setm_strCabinetName(sessionBean.getCabinetName());
			objRMLocation.setM_strSearchXml(searchXml);
			objRMLocation.setM_strOrderBy("2");
			objRMLocation.setM_strSortOrder("A");
			objRMLocation.setM_strNoOfItemsToFetch(noOfRecordsTofetch);

			objRMLocation.setM_strStartFrom(startFrom);

			// Zero from NGRM_SearchLocation means success; any other value produces the error
			// object, carrying the status from getm_iStatus.
			if ((objRMLocation.NGRM_SearchLocation()) == 0) {

				JSONObject batching = new JSONObject();
				batching.put("NoOfRecordsFetched", objRMLocation.getm_iNoOfItemsFetched());
				batching.put("TotalNoOfRecords", objRMLocation.getTotalNumberOfLocations());
				// Echoes the batch string as it was received, or "1" if it was missing or empty.
				batching.put("currentBatch", currentBatch);
				responseObject.put("BatchingInfo", batching);

				JSONArray locationList = new JSONArray();

				// m_vectList holds the RMLocation_Base entries filled by the search, and each one
				// becomes one object in locationlist.
				for (int iCount = 0; iCount < objRMLocation.m_vectList.size(); iCount++) {
					JSONObject tempJsonObject = new JSONObject();
					strPickPath = ((RMLocation_Base) objRMLocation.m_vectList.elementAt(iCount)).getM_strLocationPath();
					strPickValue = ((RMLocation_Base) objRMLocation.m_vectList.elementAt(iCount)).getm_strLocationName();
					iPickIndex = ((RMLocation_Base) objRMLocation.m_vectList.elementAt(iCount)).getm_iLocationID();

					tempJsonObject.put("LocationPath", strPickPath);
					tempJsonObject.put("LocationName", strPickValue);
					tempJsonObject.put("LocationId", iPickIndex);
					locationList.put(tempJsonObject);
				}
				responseObject.put("locationlist", locationList);
				return responseObject.toString();
			} else {
				JSONObject outputobject = new JSONObject();
				outputobject.put("OperationError", "Some error has occurred at server side");
				outputobject.put("ErrorCode", objRMLocation.getm_iStatus());
				return outputobject.toString();
			}

		} catch (Exception E) {
			// Rewrapping keeps only the message, so callers see a plain Exception without the
			// original type or stack trace.
			throw new Exception(E.getMessage());
		}
	}
}
