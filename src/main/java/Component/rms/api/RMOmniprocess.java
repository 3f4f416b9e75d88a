/*
 * Answers a records-transfer list query and returns it as a JSON array string.
 * generateOutputParameterlist reads the "RmsProcess" object from the JSON text held in the request
 * attribute "JSONRequest", turns its general criteria into filter values, and picks one of five
 * fetch methods by the "callFrom" value. Each fetch method copies those filters and the logged-in
 * user's index onto an RMTransferRequest or RMTransferNote bound to the session's "rmsSession",
 * runs one list call, and renders the rows. The array starts with a header object holding
 * "noOfRecordsFetched" and "totalNoOfRecords", followed by one object per row. initializeObject
 * must run first, because every step reads the request, session bean and HTTP session it stores.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.rms.rmsapi.transfernote.RMTransferNote;
import com.garlevel.rms.rmsapi.transferrequest.RMTransferRequest;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;
import com.garlevel.rms.utilclasses.RMTransferNote_Base;
import com.garlevel.rms.utilclasses.RMTransferRequest_Base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Declares no fields of its own; everything it reads comes from the request, session bean and
 * session that initializeObject places in the inherited fields.
 */
public class RMOmniprocess extends ComponentBase {

	/**
	 * Left empty, so calling it has no effect; this component takes its input from the JSON
	 * request attribute instead.
	 */
	@Override
	public void generateInputXml() throws Exception {

	}

	/* The below code will generate the Output of JSONObject */
	@Override
	public String generateOutputParameterlist() throws Exception {
		/* fieldsnames */
		String dateInputFormat = "MM/DD/YYYY";
		// The cabinet's "DateFormat" setting, or "DD/MM/YYYY" when unset, is the one format every
		// fetch method uses. It is used both to convert criterion dates with EWUtility.convertDate
		// and to print row dates with EWUtility.dateWithOutTime.
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		// callFrom selects the fetch method below; when it is left empty, no branch matches and
		// the method returns null.
		String callFrom = "";
		String strdatecriteria = "";
		String strPriority = "";
		String strItemList = "";
		int istatus = 0;
		// User, role and group filters start at "0" and fall back to "0" whenever a criterion
		// supplies an empty id, because the fetch methods pass them through Integer.parseInt. For
		// example, a "requestedBy" criterion with userId "" still yields 0 rather than a parse
		// failure.
		String strRequestedBy = "0";
		// An empty mode is set unchanged on the incoming-items note query, while
		// fetchForItemsWithMe skips setting it when it is empty.
		String strMode = "";
		// Request-status filter, used only by the Outgoingrequest query; it stays empty unless a
		// "requestedStatus" criterion is given.
		String strRequestStatus = "";
		String strRequestToUser = "0";
		String strRoleId = "0";
		String strGroupId = "0";
		// Transfer-status filter, used only by the Itemstransferred query; it stays empty unless a
		// "status" criterion is given.
		String strSelStatus = "";
		String strObjectType = "";
		String tempDate = "";
		// Page size, 10 unless "noOfRecToFetch" is given; each fetch method emits at most this
		// many rows, whatever count the list call reports.
		int noOfRecToFetch = 10;
		// Sort order "A" unless "sortOrder" is given; it is handed unchanged to whichever list
		// call runs.
		String strSortOrder = "A";
		// Zero unless "prevDocIndex" is given. It is passed to the list call together with
		// lastSortedField, which stays null when absent.
		int PrevDocIndex = 0;
		String strSentBy = "0";
		String strLastSortedField = null;
		// Only "P", in any case, selects the reverse-order branch in each fetch method; this
		// default "W" and every other value take the forward-order branch.
		String strCallMode = "W";
		String optionalParam = "";
		JSONArray jsonArray = null;
		// The transfer-note id and the request number below stay empty here and are passed on as
		// empty strings; fetchForItemsWithMe trims and sets both on the request object.
		String strTransferNoteID = "";
		String strRequestNumber = "";
		JSONArray generalCriteria = null;
		JSONArray dateCriteria = null;
		// The JSON text comes from the "JSONRequest" request attribute. A missing attribute fails
		// on toString, and malformed text throws from the JSONObject constructor; either error
		// leaves this method.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		// The "RmsProcess" object is required, since getJSONObject throws when it is absent; every
		// key read below is optional and keeps its default when missing.
		JSONObject rmsProcess = inputJson.getJSONObject("RmsProcess");
		if (inputJson.getJSONObject("RmsProcess").has("itemList")) {
			strItemList = inputJson.getJSONObject("RmsProcess").getString("itemList");
		}
		if (rmsProcess.has("callFrom"))
			callFrom = rmsProcess.getString("callFrom");
		// Paging values arrive as strings and go through Integer.parseInt, so a non-numeric value
		// throws NumberFormatException out of this method before any query runs.
		if (rmsProcess.has("noOfRecToFetch"))
			noOfRecToFetch = Integer.parseInt(rmsProcess.getString("noOfRecToFetch"));
		if (rmsProcess.has("sortOrder"))
			strSortOrder = rmsProcess.getString("sortOrder");
		if (rmsProcess.has("prevDocIndex"))
			PrevDocIndex = Integer.parseInt(rmsProcess.getString("prevDocIndex"));
		if (rmsProcess.has("lastSortedField"))
			strLastSortedField = rmsProcess.getString("lastSortedField");
		if (rmsProcess.has("callMode"))
			strCallMode = rmsProcess.getString("callMode");
		// objectType is handed to every fetch method as the item-type filter and stays empty when
		// absent.
		if (rmsProcess.has("objectType"))
			strObjectType = rmsProcess.getString("objectType");
		// Each general criterion is matched by its trimmed fieldName, ignoring case. Names not
		// listed below are ignored, and a repeated name overwrites the value taken from the
		// earlier entry.
		if (rmsProcess.has("generalCriterions")) {
			generalCriteria = rmsProcess.getJSONArray("generalCriterions");
			for (int i = 0; i < generalCriteria.length(); i++) {
				// Every entry must carry fieldName, because getString throws when it is missing;
				// the entries that match read "fieldValue" in the same way.
				String fieldName = ((JSONObject) generalCriteria.get(i)).getString("fieldName");
				if (fieldName.trim().equalsIgnoreCase("priority")) {
					// The priority value feeds both the incoming-request and the outgoing-request
					// queries.
					strPriority = ((JSONObject) generalCriteria.get(i)).getString("fieldValue");
				} else if (fieldName.trim().equalsIgnoreCase("requestedBy")) {
					// A missing userId leaves the current value in place, and an empty one is
					// turned back into "0" so that the later parseInt succeeds.
					if (((JSONObject) generalCriteria.get(i)).has("userId"))
						strRequestedBy = ((JSONObject) generalCriteria.get(i)).getString("userId");
					if (strRequestedBy.equals(""))
						strRequestedBy = "0";

				} else if (fieldName.trim().equalsIgnoreCase("mode")) {
					// The mode value feeds the incoming-items and items-with-me queries.
					strMode = ((JSONObject) generalCriteria.get(i)).getString("fieldValue");
				} else if (fieldName.trim().equalsIgnoreCase("sentBy")) {
					// Same handling as requestedBy: a missing userId keeps "0", and an empty one
					// is reset to "0".
					if (((JSONObject) generalCriteria.get(i)).has("userId"))
						strSentBy = ((JSONObject) generalCriteria.get(i)).getString("userId");
					if (strSentBy.equals(""))
						strSentBy = "0";
				} else if (fieldName.trim().equalsIgnoreCase("requestedTo")
						|| fieldName.trim().equalsIgnoreCase("recipient")) {
					// requestedTo and recipient share one branch, and userOrGroupRole defaults to
					// "U". "U" fills the user id, "O" fills the group and role ids, and any other
					// value changes nothing. For example, userOrGroupRole "O" with groupId "5" and
					// roleId "" gives group "5" and role "0".
					String userGroupRole = "U";
					if (((JSONObject) generalCriteria.get(i)).has("userOrGroupRole")) {
						userGroupRole = ((JSONObject) generalCriteria.get(i)).getString("userOrGroupRole");
					}
					if (userGroupRole.equalsIgnoreCase("U")) {
						if (((JSONObject) generalCriteria.get(i)).has("userId"))
							strRequestToUser = ((JSONObject) generalCriteria.get(i)).getString("userId");
						if (strRequestToUser.equals(""))
							strRequestToUser = "0";
					} else if (userGroupRole.equalsIgnoreCase("O")) {
						if (((JSONObject) generalCriteria.get(i)).has("groupId"))
							strGroupId = ((JSONObject) generalCriteria.get(i)).getString("groupId");
						if (strGroupId.equals(""))
							strGroupId = "0";
						if (((JSONObject) generalCriteria.get(i)).has("roleId"))
							strRoleId = ((JSONObject) generalCriteria.get(i)).getString("roleId");
						if (strRoleId.equals(""))
							strRoleId = "0";
					}
				} else if (fieldName.trim().equalsIgnoreCase("status")) {
					// The status value is the transfer-status filter and reaches only the
					// Itemstransferred query.
					strSelStatus = ((JSONObject) generalCriteria.get(i)).getString("fieldValue");
				} else if (fieldName.trim().equalsIgnoreCase("requestedStatus")) {
					// The requestedStatus value is the request-status filter and reaches only the
					// Outgoingrequest query.
					strRequestStatus = ((JSONObject) generalCriteria.get(i)).getString("fieldValue");
				}
				
			}
		}
		// Date criteria are not interpreted here. The array goes to the chosen fetch method, which
		// maps each entry onto its own date fields. It stays null when absent, and every fetch
		// loop checks for null before reading it.
		if (rmsProcess.has("dateCriterions")) {
			dateCriteria = rmsProcess.getJSONArray("dateCriterions");
		}

		// Both API objects are built on the same RMSSession taken from the HTTP session attribute
		// "rmsSession". Each fetch method sets filters on one of them and then reads that object's
		// result vector.
		RMSSession rmsession = (RMSSession) session.getAttribute("rmsSession");
		RMTransferRequest objRMTransferRequest = new RMTransferRequest(rmsession);
		RMTransferNote objRMTransferNote = new RMTransferNote(rmsession);
		// Stays null, and is returned as null, when callFrom matches none of the five names below.
		String jsonArr = null;
		/**
		 * getItems for Incoming request
		 */
		if ("IncomingRequest".equalsIgnoreCase(callFrom)) {
			// Incoming request: pending requests addressed to the logged-in user, narrowed by
			// requester, priority, item type and three date ranges.
			jsonArr = fetchItemsForIncomingrequest(objRMTransferRequest, strObjectType, strRequestedBy, strPriority,
					dateCriteria, dateInputFormat, noOfRecToFetch, strSortOrder, PrevDocIndex, strLastSortedField,
					strCallMode, dateFormat);
		}
		/**
		 * getItems for Incoming Items
		 */
		if ("Incomingitems".equalsIgnoreCase(callFrom)) {
			// Incoming items: pending transfer notes whose recipient is the logged-in user,
			// narrowed by sender, mode, item type and a SentOn range.
			jsonArr = fetchItemsForIncomingItems(objRMTransferNote, strObjectType, dateCriteria, strSentBy, strMode,
					dateInputFormat, noOfRecToFetch, strSortOrder, PrevDocIndex, strLastSortedField, strCallMode,
					dateFormat);
		}
		/**
		 * fetchForItemsTransffered
		 */
		if ("Itemstransferred".equalsIgnoreCase(callFrom)) {
			// Items transferred: notes sent by the logged-in user, narrowed by recipient user,
			// group and role, transfer status, item type and a SentOn range.
			jsonArr = fetchForItemsTransffered(objRMTransferNote, strObjectType, dateCriteria, dateInputFormat,
					noOfRecToFetch, strSortOrder, PrevDocIndex, strLastSortedField, strCallMode, strRequestNumber,
					strGroupId, strRoleId, strRequestToUser, strSelStatus, dateFormat);
		}
		/**
		 * fetchForOutGoingItems
		 */
		if ("Outgoingrequest".equalsIgnoreCase(callFrom)) {
			// Outgoing request: requests made by the logged-in user, narrowed by addressee,
			// request status, priority, item type and three date ranges.
			jsonArr = fetchForOutGoingItems(objRMTransferRequest, strObjectType, dateCriteria, dateInputFormat,
					noOfRecToFetch, strSortOrder, PrevDocIndex, strLastSortedField, strCallMode, strGroupId, strRoleId,
					strRequestToUser, strRequestStatus, strPriority, dateFormat);
		}
		/**
		 * fetchForItemsWithMe
		 */
		if ("Itemswithme".equalsIgnoreCase(callFrom)) {
			// Items with me: items held by the logged-in user, narrowed by sender, mode, item type
			// and the DateReceived and ReturnDate ranges.
			jsonArr = fetchForItemsWithMe(objRMTransferRequest, strObjectType, dateCriteria, strSentBy, strMode,
					dateInputFormat, noOfRecToFetch, strSortOrder, PrevDocIndex, strLastSortedField, strCallMode,
					strRequestNumber, strTransferNoteID, dateFormat);
		}
		return jsonArr;
	}

	/* returns the Status of the Given String 'strStatus' */
	private String decodeTransferredStatus(String strStatus) {
		// Codes are compared case-sensitively. A null code reads as "Requested", and any unlisted
		// code, including lower-case "y", gives the empty string.
		String returnStatus = "";
		if (strStatus == null) {
			returnStatus = "Requested";
		} else if ("Y".equals(strStatus)) {
			returnStatus = "Generate Transfer Note";
		} else if ("R".equals(strStatus)) {
			returnStatus = "Rejected";
		} else if ("P".equals(strStatus)) {
			returnStatus = "Pending";
		} else if ("V".equals(strStatus)) {
			returnStatus = "Received";
		}
		return returnStatus;
	}

	/**
	 * Only "M" and "H" are recognised, case-sensitively. Every other value, including null, "L"
	 * and lower-case "h", becomes "Low".
	 */
	private String decodePriority(String strPriority) {
		String returnPriority = "";
		if ("M".equals(strPriority)) {
			returnPriority = "Medium";
		} else if ("H".equals(strPriority)) {
			returnPriority = "High";
		} else {
			returnPriority = "Low";
		}
		return returnPriority;
	}

	/**
	 * strMode must not be null, because equals is called on it. An unknown code yields the empty
	 * string. Callers run this inside their try block, so a null mode stops the row loop and the
	 * error is passed on to the caller.
	 */
	private String decodeMode(String strMode) {
		// Codes are compared case-sensitively, so a lower-case "j" also ends with the empty
		// string.
		String returnMode = "";
		if (strMode.equals("J")) {
			returnMode = "Rejected";
		} else if (strMode.equals("W")) {
			returnMode = "Forwarded";
		} else if (strMode.equals("Q")) {
			returnMode = "Requested";
		} else if (strMode.equals("M")) {
			returnMode = "Moved";
		} else if (strMode.equals("R")) {
			returnMode = "Returned";
		}
		return returnMode;
	}

	/*
	 * Incoming Request
	 */
	private String fetchItemsForIncomingrequest(RMTransferRequest objRMTransferRequest, String strObjectType,
			String strRequestedBy, String strPriority, JSONArray dateCriteria, String dateInputFormat,
			int noOfRecToFetch, String strSortOrder, int PrevDocIndex, String strLastSortedField, String strCallMode,
			String dateFormat) throws EWException {
		// Lists pending transfer requests addressed to the logged-in user, filtered by item type,
		// requester, priority and the RequestedOn, DateRequired and ReturnDate ranges. The result
		// is always a JSON array string, never null. Any failure is passed on to the caller as an
		// unchecked exception.
		int count = 0;
		// count becomes the last row index to emit, iCount the raw number of rows the list call
		// reports, and recordsFetched the figure written to the header.
		int iCount = 0;
		int recordsFetched = 0;
		JSONObject jsonObject1 = new JSONObject();
		// The array holds the header object first and then one object per row, so a query with no
		// rows still returns a one-element array.
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		try {
			// Request status "P" and the logged-in user's index as addressee restrict the query to
			// pending requests sent to this user. The group and role filters just below are
			// zeroed.
			objRMTransferRequest.setm_strRequestStatus("P");
			objRMTransferRequest.setm_iRequestToUser(sessionBean.getLoggedInUser().getUserIndex());
			objRMTransferRequest.setM_strObjectType(strObjectType);
			// strRequestedBy is "0" unless a "requestedBy" criterion gave a user id. A non-numeric
			// id throws here, and the method then passes the error on.
			objRMTransferRequest.setm_iRequestedByUser(Integer.parseInt(strRequestedBy));
			objRMTransferRequest.setM_iRequestedToGroup(0);
			objRMTransferRequest.setM_iRequestedToRole(0);
			objRMTransferRequest.setm_strPriority(strPriority);
			// The call-from code "IR" is set along with the other filters; all of them sit on the
			// request object, so they must be set before the list call reads them.
			objRMTransferRequest.setM_strCallFrom("IR");
			String criteriaName = "";
			String finalDateFrom = "";
			String finalDateTo = "";
			// The null check in the loop condition lets a request without dateCriterions skip the
			// loop entirely.
			for (int i = 0; dateCriteria != null && i < dateCriteria.length(); i++) {
				// Both bounds are reset for each entry, so a date from an earlier criterion never
				// carries over into a later one.
				finalDateFrom = "";
				finalDateTo = "";
				// dateCriteriaName and dateEqualBetween are required on each entry. getString
				// throws when either is missing, and the catch passes the error on.
				criteriaName = ((JSONObject) dateCriteria.get(i)).getString("dateCriteriaName");
				String equalsOrBetween = ((JSONObject) dateCriteria.get(i)).getString("dateEqualBetween");
				// An "equals" criterion sets both bounds to the same converted date, so the range
				// covers that single day; an empty equalValue leaves both bounds unset.
				if (equalsOrBetween.equalsIgnoreCase("equals")) {
					String tempDate = ((JSONObject) dateCriteria.get(i)).getString("equalValue");
					if (!"".equals(tempDate)) {
						finalDateFrom = EWUtility.convertDate(tempDate, dateFormat);
						finalDateTo = EWUtility.convertDate(tempDate, dateFormat);
					}
				} else if (equalsOrBetween.equalsIgnoreCase("between")) {
					// A "between" criterion converts each end separately. An empty end stays
					// unset, which leaves that side of the range open.
					String tempDate = ((JSONObject) dateCriteria.get(i)).getString("fromValue");
					if (!"".equals(tempDate)) {
						finalDateFrom = EWUtility.convertDate(tempDate, dateFormat);
					}
					tempDate = ((JSONObject) dateCriteria.get(i)).getString("toValue");
					if (!"".equals(tempDate)) {
						finalDateTo = EWUtility.convertDate(tempDate, dateFormat);
					}
				}
				// A bound is handed on only when it was replaced by a converted value. Names other
				// than RequestedOn, DateRequired and ReturnDate are ignored, and an unrecognised
				// dateEqualBetween leaves both bounds unset.
				if ("RequestedOn".equalsIgnoreCase(criteriaName)) {
					if (finalDateFrom != "")
						objRMTransferRequest.setm_strRequestedDateFrom(finalDateFrom);
					if (finalDateTo != "")
						objRMTransferRequest.setm_strRequestedDateTo(finalDateTo);
				} else if ("DateRequired".equalsIgnoreCase(criteriaName)) {
					if (finalDateFrom != "")
						objRMTransferRequest.setm_strRequiredDateFrom(finalDateFrom);
					if (finalDateTo != "")
						objRMTransferRequest.setm_strRequiredDateTo(finalDateTo);
				} else if ("ReturnDate".equalsIgnoreCase(criteriaName)) {
					if (finalDateFrom != "")
						objRMTransferRequest.setm_strReturnDateFrom(finalDateFrom);
					if (finalDateTo != "")
						objRMTransferRequest.setm_strReturnDateTo(finalDateTo);
				}
			}

			// Runs the query with the page size, sort order, previous index and last sorted field.
			// Afterwards the same object reports the row count and holds the rows in m_VectTR.
			objRMTransferRequest.NGRM_GetListOfTransferRequestItems(noOfRecToFetch, strSortOrder, 1, PrevDocIndex,
					strLastSortedField);

			// Paging arithmetic with noOfRecToFetch 10: a reported 11 rows gives count 10, clipped
			// to 9, and recordsFetched 10, so ten rows are emitted and the eleventh is not. With 7
			// rows, count is 6 and recordsFetched 7. With 0 rows, count is -1 and no rows are
			// emitted.
			count = objRMTransferRequest.getm_iNoOfItemsFetched() - 1;
			iCount = objRMTransferRequest.getm_iNoOfItemsFetched();
			if (count > noOfRecToFetch - 1)
				count = noOfRecToFetch - 1;
			if (iCount > noOfRecToFetch) {
				recordsFetched = iCount - 1;
			} else {
				recordsFetched = iCount;
			}

			// In "P" mode the header reports noOfRecToFetch + 1 as the total, 11 for a page of 10,
			// and rows are emitted from the last index down to 0. Otherwise the total is the raw
			// count, and rows run from index 0 upward.
			if (strCallMode.equalsIgnoreCase("P")) {
				jsonObject1.put("noOfRecordsFetched", recordsFetched);
				jsonObject1.put("totalNoOfRecords", noOfRecToFetch + 1);
				jsonArray.put(jsonObject1);
				// count itself is the loop index and is counted down to -1 here. When it starts at
				// -1 the body never runs and only the header is returned.
				for (; count >= 0; count--) {
					jsonObject = new JSONObject();

					// Each row is an RMTransferRequest_Base. Identifiers, names and the app name
					// come from its m_objInfo, and request fields such as number, priority and
					// dates come from the row itself.
					int ID = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_ID();
					String strID = "Desc_" + ID;
					String strObjectName = null;
					jsonObject.put("ID", ID);

					int iObjectId = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
								.elementAt(count)).m_objInfo.getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);

					strObjectName = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
								.elementAt(count)).m_objInfo.getm_strobjName();
						jsonObject.put("Name", strObjectName);
                    
						
                     String requestNo = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
								.elementAt(count)).getm_strTransferRequestNumber();
                    jsonObject.put("ReqNo", requestNo);
                    
					 // The stored priority code is turned into a word by decodePriority, while the
					 // List string below keeps the raw code.
					 String Priority = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getm_strPriority();
	                    Priority = decodePriority(Priority);
	                    jsonObject.put("priority", Priority);
	                    
	                     String RequestedOnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getm_strRequestedDate();
	                     // Each date is cut to its date part and printed in the cabinet's
	                     // DateFormat by EWUtility.dateWithOutTime.
	                     jsonObject.put("reqondate", EWUtility.dateWithOutTime(RequestedOnDate, dateFormat));
	                    
	                    String RequestedBy=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedByUserName();
	                    jsonObject.put("reqBy", RequestedBy);
	                    
	                    String RequiredDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getm_strRequiredDate();
	                    jsonObject.put("requiredDate", EWUtility.dateWithOutTime(RequiredDate, dateFormat));
	                    
	                    String ReturnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getm_strReturnDate();
	                    jsonObject.put("returnDate", EWUtility.dateWithOutTime(ReturnDate, dateFormat));
	                    
	                     String Location=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_strLocation();
	                    jsonObject.put("location", Location);
	                    
	                    String Box=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_strBox();
	                    jsonObject.put("box", Box);
	                    
	                    String issueDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_strIssueDate();
	                    
	                    jsonObject.put("issueDate", EWUtility.dateWithOutTime(issueDate, dateFormat));
	                    
					  // List packs eight semicolon-separated fields in this order: object id,
					  // object type, object name, request number, requester id, app name, raw
					  // priority code and request reference id. It has no trailing separator,
					  // unlike the twelve-field note lists, which end with a semicolon.
					  String List = iObjectId + ";" +
						        ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strobjectType() + ";"+
						        ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strobjName() + ";"+
	                            ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getm_strTransferRequestNumber() + ";"+
	                            ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getm_iRequestedByUser() + ";"+
	                            ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strAppName() + ";"+ 
	                            ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getm_strPriority() + ";"+
	                            ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_iRequestReferenceID();
	                    jsonObject.put("List", List);
	                    
	                    // Recipient and RecipientName carry the requester's id and name, the same
	                    // values that appear in List and reqBy.
	                    int Recipient=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getm_iRequestedByUser();
	                    jsonObject.put("Recipient", Recipient);
	                    
	                    String RecipientName=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedByUserName();
	                    jsonObject.put("RecipientName", RecipientName);
	                    
	                    // DocumentExtension is the object's app name, which is also the sixth List
	                    // field.
	                    String DocumentExtension=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strAppName();
	                    
	                    jsonObject.put("DocumentExtension", DocumentExtension);
	                    
	                    String ItemType=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strobjectType();
	                    jsonObject.put("ItemType", ItemType);
	                    // Each row object is appended after the header, so row i of the page sits
	                    // at array index i + 1 in forward mode.
	                    jsonArray.put(jsonObject);
					

				}

			} else {
				// Forward mode: the header total is the raw count the list call reported, which
				// can exceed the rows emitted by one, as with 11 reported and 10 emitted.
				jsonObject1.put("noOfRecordsFetched", recordsFetched);
				jsonObject1.put("totalNoOfRecords", iCount);
				jsonArray.put(jsonObject1);
				// Visits indices 0 to count inclusive, so a count of -1 emits nothing.
				for (int j = 0; j <= count; j++) {
					jsonObject = new JSONObject();
					// The per-row mapping is the same as in the reverse branch; adding, renaming
					// or removing a key must be done in both branches to keep the two modes alike.
					int ID = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_ID();
					String strID = "Desc_" + ID;
					String strObjectName = null;
					jsonObject.put("ID", ID);

					int iObjectId = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
							.elementAt(j)).m_objInfo.getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);

					strObjectName = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
							.elementAt(j)).m_objInfo.getm_strobjName();
					jsonObject.put("Name", strObjectName);

                    String requestNo = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
							.elementAt(j)).getm_strTransferRequestNumber();
                    jsonObject.put("ReqNo", requestNo);
                    
                    // Priority again goes through decodePriority, so an unknown or null code shows
                    // as Low.
                    String Priority = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getm_strPriority();
                    Priority = decodePriority(Priority);
                    jsonObject.put("priority", Priority);
                    
                     String RequestedOnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getm_strRequestedDate();
                     jsonObject.put("reqondate", EWUtility.dateWithOutTime(RequestedOnDate, dateFormat));
                    
                    String RequestedBy=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_strRequestedByUserName();
                    jsonObject.put("reqBy", RequestedBy);
                    
                    String RequiredDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getm_strRequiredDate();
                    jsonObject.put("requiredDate", EWUtility.dateWithOutTime(RequiredDate, dateFormat));
                    
                    String ReturnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getm_strReturnDate();
                    
                    jsonObject.put("returnDate", EWUtility.dateWithOutTime(ReturnDate, dateFormat));
                    
                     String Location=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_strLocation();
                    jsonObject.put("location", Location);
                    
                    String Box=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_strBox();
                    jsonObject.put("box", Box);
                    
                    String issueDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_strIssueDate();
                    jsonObject.put("issueDate", EWUtility.dateWithOutTime(issueDate, dateFormat));

                    // Same eight-field List layout as in the reverse branch, ending with the
                    // request reference id.
                    String List = iObjectId + ";" +
                            ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strobjectType() + ";"+
                            ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strobjName() + ";"+
                            ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getm_strTransferRequestNumber() + ";"+
                            ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getm_iRequestedByUser() + ";"+
                            ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strAppName() + ";"+
                            ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getm_strPriority()+ ";"+
                            ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_iRequestReferenceID();
                            
                    jsonObject.put("List", List);
                    
                     int Recipient=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getm_iRequestedByUser();
                    jsonObject.put("Recipient", Recipient);
                    
                     String RecipientName=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_strRequestedByUserName();
                    jsonObject.put("RecipientName", RecipientName);
                    
                     String DocumentExtension=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strAppName();
                    
                    jsonObject.put("DocumentExtension", DocumentExtension);
                    
                    String ItemType=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strobjectType();
                    jsonObject.put("ItemType", ItemType);
                    jsonArray.put(jsonObject);
                    
				}

			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// An exception is passed on, so no partial array is returned.
		return jsonArray.toString();
	}

	/*
	 * Incoming Items
	 */

	private String fetchItemsForIncomingItems(RMTransferNote objRMTransferNote, String strObjectType,
			JSONArray dateCriteria, String strSentBy, String strMode, String dateInputFormat, int noOfRecToFetch,
			String strSortOrder, int PrevDocIndex, String strLastSortedField, String strCallMode, String dateFormat) {
		// Lists pending transfer notes whose recipient is the logged-in user, filtered by sender,
		// mode, item type and a SentOn range. A failure is passed on to the caller as an
		// unchecked exception.
		int count = 0;
		// Same bookkeeping as in the request methods: iCount holds the reported count, count the
		// last index to emit, and recordsFetched the header figure.
		int iCount = 0;
		int recordsFetched = 0;
		JSONObject jsonObject1 = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		try {
			// Note id, recipient group, recipient role and reason are set to zero, and the
			// logged-in user becomes the recipient user. The call-from code "ID" and transfer
			// status "P" are set alongside.
			objRMTransferNote.setm_iTransferNoteID(0);
			objRMTransferNote.setm_iRecipientGroupID(0);
			objRMTransferNote.setM_iRecipientRoleId(0);
			objRMTransferNote.setM_iReason(0);
			objRMTransferNote.setm_iRecipientUserID(sessionBean.getLoggedInUser().getUserIndex());
			objRMTransferNote.setM_strCallFrom("ID");
			objRMTransferNote.setM_strTransferStatus("P");
			// strSentBy is "0" unless a sentBy criterion gave an id; a non-numeric id throws
			// NumberFormatException, which the catch passes on.
			objRMTransferNote.setm_iSentByUser(Integer.parseInt(strSentBy));
			// The mode is set even when it is empty, unlike fetchForItemsWithMe, which skips an
			// empty mode.
			objRMTransferNote.setM_strTransferNoteFrom(strMode);
			objRMTransferNote.setM_strObjectType(strObjectType);
			String criteriaName = "";
			String finalDateFrom = "";
			String finalDateTo = "";
			// Same date parsing as the request methods, but only a SentOn criterion is applied
			// here; every other name is ignored.
			for (int i = 0; dateCriteria != null && i < dateCriteria.length(); i++) {
				finalDateFrom = "";
				finalDateTo = "";
				criteriaName = ((JSONObject) dateCriteria.get(i)).getString("dateCriteriaName");
				String equalsOrBetween = ((JSONObject) dateCriteria.get(i)).getString("dateEqualBetween");
				if (equalsOrBetween.equalsIgnoreCase("equals")) {
					String tempDate = ((JSONObject) dateCriteria.get(i)).getString("equalValue");
					if (!"".equals(tempDate)) {
						finalDateFrom = EWUtility.convertDate(tempDate, dateFormat);
						finalDateTo = EWUtility.convertDate(tempDate, dateFormat);
					}
				} else if (equalsOrBetween.equalsIgnoreCase("between")) {
					String tempDate = ((JSONObject) dateCriteria.get(i)).getString("fromValue");
					if (!"".equals(tempDate)) {
						finalDateFrom = EWUtility.convertDate(tempDate, dateFormat);
					}
					tempDate = ((JSONObject) dateCriteria.get(i)).getString("toValue");
					if (!"".equals(tempDate)) {
						finalDateTo = EWUtility.convertDate(tempDate, dateFormat);
					}
				}
				if ("SentOn".equalsIgnoreCase(criteriaName)) {
					if (finalDateFrom != "")
						objRMTransferNote.setm_strSentOnDateFrom(finalDateFrom);
					if (finalDateTo != "")
						objRMTransferNote.setm_strSentOnDateTo(finalDateTo);
				}
			}

			// Runs the note query with the same paging arguments; the rows then sit in m_VectTN as
			// RMTransferNote_Base entries.
			objRMTransferNote.NGRM_GetListOfTransferNoteItems(noOfRecToFetch, strSortOrder, 1, PrevDocIndex,
					strLastSortedField);
			// Same paging arithmetic as the request methods: for a page of 10, a reported 11 gives
			// ten emitted rows and 10 in the header, while 4 reported gives four rows and 4.
			count = objRMTransferNote.getm_iNoOfItemsFetched() - 1;
			iCount = objRMTransferNote.getm_iNoOfItemsFetched();
			if (count > noOfRecToFetch - 1)
				count = noOfRecToFetch - 1;
			if (iCount > noOfRecToFetch) {
				recordsFetched = iCount - 1;
			} else {
				recordsFetched = iCount;
			}

			// Mode "P" reports noOfRecToFetch + 1 and emits rows from last to first; any other
			// mode reports the raw count and emits them from first to last.
			if (strCallMode.equalsIgnoreCase("P")) {
				jsonObject1.put("noOfRecordsFetched", recordsFetched);
				jsonObject1.put("totalNoOfRecords", noOfRecToFetch + 1);
				jsonArray.put(jsonObject1);
				for (; count >= 0; count--) {
					jsonObject = new JSONObject();

					iCount = objRMTransferNote.getm_iNoOfItemsFetched();
					// Identifiers, names, status, mode and reject comments come from the note's
					// m_objInfo; request number, transfer number, sender and dates come from the
					// note itself.
					int ID = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_ID();
					String strID = "Desc_" + ID;
					String strObjectName = null;
					jsonObject.put("ID", ID);

					int iObjectId = ((RMTransferNote_Base) objRMTransferNote.m_VectTN
							.elementAt(count)).m_objInfo.getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);

					strObjectName = ((RMTransferNote_Base) objRMTransferNote.m_VectTN
							.elementAt(count)).m_objInfo.getm_strobjName();
					jsonObject.put("Name", strObjectName);

                   // String.valueOf writes the text "null" when the getter returns null. This
                   // keeps the key present, whereas JSONObject.put with a null value would remove
                   // it.
                   String requestNo = String.valueOf(((RMTransferNote_Base) objRMTransferNote.m_VectTN
								.elementAt(count)).getM_strTransferRequestNumber());

                   jsonObject.put("ReqNo", requestNo);
                    
                   String TransferNumber=String.valueOf(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getM_strTransferNumber());
                    
                   jsonObject.put("TransferNumber", TransferNumber);
                    
                   String SentBy=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getM_strSentByUserName();
                    jsonObject.put("SentBy", SentBy);
                    
                    String SentTo=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getM_strRecipientUserName();
                    jsonObject.put("SentTo", SentTo);
                    
                    // The stored transfer-status code becomes a word through
                    // decodeTransferredStatus; a null code reads as "Requested".
                    String strStatus = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strTransferStatus();
                    strStatus = decodeTransferredStatus(strStatus);
                    jsonObject.put("Status", strStatus);
                    
                    String SentOn=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getm_strSentOnDate();
                    
                    jsonObject.put("SentOn", EWUtility.dateWithOutTime(SentOn, dateFormat));
                    
                   // The transfer-note-from code is the input to decodeMode, and the raw code is
                   // also kept as the last List field.
                   String Mode = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getM_strTransferNoteFrom();
                   Mode = decodeMode(Mode);
                   jsonObject.put("Mode", Mode);
                    
                    // Reason carries the note's reject comments exactly as stored.
                    String Reason = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strRejectComments();
                    jsonObject.put("Reason", Reason);
                    
                    // List packs twelve fields, each followed by a semicolon including the last.
                    // In order: id, object id, object type, object name, request reference id,
                    // transfer note id, sender id, raw sent-on date, dispatch id, transfer number,
                    // app name and raw mode code.
                    String List = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_ID() + ";" +
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_iobjectID() +";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strobjectType() +";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strobjName()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getm_iRequestReferenceID()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_iTransferNoteID()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getm_iSentByUser() +";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getm_strSentOnDate()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getm_iDispatchID()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getM_strTransferNumber()+ ";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strAppName()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getM_strTransferNoteFrom()+";";
                            
                    jsonObject.put("List", List);
                    
                     // Writing "SentBy" again replaces the name stored above with the numeric
                     // sender id, so the row ends up with the id under SentBy and the name under
                     // SentByName.
                     int SentByUser=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getm_iSentByUser();
                    jsonObject.put("SentBy", SentByUser);
                    
                     String SentByName=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getM_strSentByUserName();
                    jsonObject.put("SentByName", SentByName);
                    
                     // DocumentExtension is the app name, which is also the eleventh List field.
                     String DocumentExtension=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strAppName();
                    
                    jsonObject.put("DocumentExtension", DocumentExtension);
                    
                    String ItemType=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strobjectType();
                    jsonObject.put("ItemType", ItemType);
                    jsonArray.put(jsonObject);
					

				}

			} else {
				// Forward mode: the header total is the raw reported count, and rows follow in
				// vector order.
				jsonObject1.put("noOfRecordsFetched", recordsFetched);
				jsonObject1.put("totalNoOfRecords", iCount);
				jsonArray.put(jsonObject1);
				// Same row mapping as the reverse branch; the two branches must be kept in step
				// whenever keys change.
				for (int j = 0; j <= count; j++) {
					jsonObject = new JSONObject();
					iCount = objRMTransferNote.getm_iNoOfItemsFetched();
					int ID = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_ID();
					String strID = "Desc_" + ID;
					String strObjectName = null;
					jsonObject.put("ID", ID);

					int iObjectId = ((RMTransferNote_Base) objRMTransferNote.m_VectTN
							.elementAt(j)).m_objInfo.getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);

					strObjectName = ((RMTransferNote_Base) objRMTransferNote.m_VectTN
							.elementAt(j)).m_objInfo.getm_strobjName();
					jsonObject.put("Name", strObjectName);

                    String requestNo = String.valueOf(((RMTransferNote_Base) objRMTransferNote.m_VectTN
								.elementAt(j)).getM_strTransferRequestNumber());

                   jsonObject.put("ReqNo", requestNo);
                    
                   String TransferNumber=String.valueOf(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getM_strTransferNumber());
                    
                   jsonObject.put("TransferNumber", TransferNumber);
                    
                   String SentBy=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getM_strSentByUserName();
                    jsonObject.put("SentBy", SentBy);
                    
                    String SentTo=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getM_strRecipientUserName();
                    jsonObject.put("SentTo", SentTo);
                    
                    // Status is decoded through decodeTransferredStatus, as in the reverse branch.
                    String strStatus = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strTransferStatus();
                    strStatus = decodeTransferredStatus(strStatus);
                    jsonObject.put("Status", strStatus);
                    
                    String SentOn=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getm_strSentOnDate();
                    jsonObject.put("SentOn", EWUtility.dateWithOutTime(SentOn, dateFormat));
                    
                   String Mode = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getM_strTransferNoteFrom();
                   Mode = decodeMode(Mode);
                   jsonObject.put("Mode", Mode);
                    
                    String Reason = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strRejectComments();
                    jsonObject.put("Reason", Reason);
                    
                    // Same twelve-field List layout, with a trailing semicolon, as in the reverse
                    // branch.
                    String List = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_ID() + ";" +
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_iobjectID() +";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strobjectType() +";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strobjName()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getm_iRequestReferenceID()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_iTransferNoteID()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getm_iSentByUser() +";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getm_strSentOnDate()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getm_iDispatchID()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getM_strTransferNumber()+ ";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strAppName()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getM_strTransferNoteFrom()+";";
                            
                    jsonObject.put("List", List);
                    
                     int SentByUser=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getm_iSentByUser();
                    jsonObject.put("SentBy", SentByUser);
                    
                     String SentByName=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getM_strSentByUserName();
                    jsonObject.put("SentByName", SentByName);
                    
                     String DocumentExtension=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strAppName();
                    
                    jsonObject.put("DocumentExtension", DocumentExtension);
                    
                    String ItemType=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strobjectType();
                    jsonObject.put("ItemType", ItemType);
                    jsonArray.put(jsonObject);
                    
					

				}
			}
		} catch (Exception e) {
			// Failures that end here include a non-numeric sentBy id, a date entry without
			// dateCriteriaName, and a row whose mode is null.
			throw new RuntimeException(e);
		}
		return jsonArray.toString();
	}

	/*
	 * Items with me
	 */

	private String fetchForItemsWithMe(RMTransferRequest objRMTransferRequest, String strObjectType,
			JSONArray dateCriteria, String strSentBy, String strMode, String dateInputFormat, int noOfRecToFetch,
			String strSortOrder, int PrevDocIndex, String strLastSortedField, String strCallMode,String strRequestNumber,String strTransferNoteID,String dateFormat) {
		// Lists items held by the logged-in user through NGRM_GetListOfItemsHeldWithUser, narrowed
		// by request number, transfer number, sender, mode, item type and the DateReceived and
		// ReturnDate ranges. Its rows come from m_vectObjects, not from the request vector.
		int count = 0;
		int iCount = 0;
		int recordsFetched = 0;
		JSONObject jsonObject1 = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		try {
			// The request and transfer numbers are trimmed before being set. The caller passes
			// both as empty strings, and a null would throw here.
			objRMTransferRequest.setm_strTransferRequestNumber(strRequestNumber.trim());
			objRMTransferRequest.setM_strTransferNumber(strTransferNoteID.trim());
			// The holding user is set on the request's m_objInfo rather than through a
			// request-level setter, as in the other methods.
			objRMTransferRequest.m_objInfo.setm_iUserIndex(sessionBean.getLoggedInUser().getUserIndex());
			// A non-numeric sender id throws NumberFormatException here, and the catch passes it
			// on.
			objRMTransferRequest.setM_iSentBy(Integer.parseInt(strSentBy));
			// An empty mode is not set, so the request object keeps whatever mode it already
			// holds; a null mode would throw on equals.
			if (!strMode.equals(""))
				objRMTransferRequest.setM_strTransferNoteFrom(strMode);
			objRMTransferRequest.setM_strObjectType(strObjectType);
			String criteriaName = "";
			String finalDateFrom = "";
			String finalDateTo = "";
			for (int i = 0; dateCriteria != null && i < dateCriteria.length(); i++) {
				finalDateFrom = "";
				finalDateTo = "";
				criteriaName = ((JSONObject) dateCriteria.get(i)).getString("dateCriteriaName");
				String equalsOrBetween = ((JSONObject) dateCriteria.get(i)).getString("dateEqualBetween");
				// "Equals" and "Between" are matched ignoring case, so they accept the same
				// spellings as the lower-case checks in the other methods.
				if (equalsOrBetween.equalsIgnoreCase("Equals")) {
					String tempDate = ((JSONObject) dateCriteria.get(i)).getString("equalValue");
					if (!"".equals(tempDate)) {
						finalDateFrom = EWUtility.convertDate(tempDate, dateFormat);
						finalDateTo = EWUtility.convertDate(tempDate, dateFormat);
					}
				} else if (equalsOrBetween.equalsIgnoreCase("Between")) {
					String tempDate = ((JSONObject) dateCriteria.get(i)).getString("fromValue");
					if (!"".equals(tempDate)) {
						finalDateFrom = EWUtility.convertDate(tempDate, dateFormat);
					}
					tempDate = ((JSONObject) dateCriteria.get(i)).getString("toValue");
					if (!"".equals(tempDate)) {
						finalDateTo = EWUtility.convertDate(tempDate, dateFormat);
					}
				}
				// Only DateReceived and ReturnDate criteria are applied here; any other name is
				// ignored.
				if ("DateReceived".equalsIgnoreCase(criteriaName)) {
					if (finalDateFrom != "")
						objRMTransferRequest.setm_strReceivedDateFrom(finalDateFrom);
					if (finalDateTo != "")
						objRMTransferRequest.setm_strReceivedDateTo(finalDateTo);
				} else if ("ReturnDate".equalsIgnoreCase(criteriaName)) {
					if (finalDateFrom != "")
						objRMTransferRequest.setm_strReturnDateFrom(finalDateFrom);
					if (finalDateTo != "")
						objRMTransferRequest.setm_strReturnDateTo(finalDateTo);
				}
			}
			// The held-items query takes the same paging arguments, with 2 where the other list
			// calls pass 1.
			objRMTransferRequest.NGRM_GetListOfItemsHeldWithUser(noOfRecToFetch, strSortOrder, 2, PrevDocIndex,
					strLastSortedField);
			// Same paging arithmetic: a page of 10 with 11 reported gives ten rows and 10 in the
			// header.
			count = objRMTransferRequest.getm_iNoOfItemsFetched() - 1;
			iCount = objRMTransferRequest.getm_iNoOfItemsFetched();
			if (count > noOfRecToFetch - 1)
				count = noOfRecToFetch - 1;
			if (iCount > noOfRecToFetch) {
				recordsFetched = iCount - 1;
			} else {
				recordsFetched = iCount;
			}

			// "P" mode reverses the row order and reports noOfRecToFetch + 1 as the total.
			if (strCallMode.equalsIgnoreCase("P")) {
				jsonObject1.put("noOfRecordsFetched", recordsFetched);
				jsonObject1.put("totalNoOfRecords", noOfRecToFetch + 1);
				jsonArray.put(jsonObject1);
				for (; count >= 0; count--) {
					jsonObject = new JSONObject();
					// Each row is an RMObjectInfo_Base read directly from m_vectObjects, so its
					// fields are read straight from the row, without the m_objInfo step the other
					// lists use.
					int ID = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects
							.elementAt(count)).getm_ID();
					String strID = "Desc_" + ID;
					String strObjectName = null;
					jsonObject.put("ID", ID);

					int iObjectId = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects
							.elementAt(count)).getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);

					strObjectName = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects
							.elementAt(count)).getm_strobjName();
					jsonObject.put("Name", strObjectName);

                    String requestNo = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects
								.elementAt(count)).getM_strTransferRequestNumber();

                    jsonObject.put("ReqNo", requestNo);
                    
                   // String.valueOf writes "null" for a null transfer number, so that key is
                   // always present; ReqNo above is put as returned, so org.json drops it when the
                   // value is null.
                   String TransferNumber=String.valueOf(((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(count)).getM_strTransferNumber());
                    
                   jsonObject.put("TransferNumber", TransferNumber);
                    
                    // DateReceived and GrantedTill are printed without time in the cabinet's
                    // DateFormat; GrantedTill is taken from the item's return date.
                    String DateReceived=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strReceivedDate();
                    jsonObject.put("DateReceived", EWUtility.dateWithOutTime(DateReceived, dateFormat));
                    
                    String GrantedTill=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strReturnDate();
                    jsonObject.put("GrantedTill", EWUtility.dateWithOutTime(GrantedTill, dateFormat));
                    
                    String SentBy = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(count)).getM_strSentByUser();
                    jsonObject.put("SentBy", SentBy);
                    
                    String SentTo = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(count)).getM_strSentByUser();
                    jsonObject.put("SentTo", SentTo);
                    
                    String SentOn=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strReturnDate();
                    jsonObject.put("SentOn", EWUtility.dateWithOutTime(SentOn, dateFormat));
                    
                    // Status is the raw transfer-status code, not passed through
                    // decodeTransferredStatus as in the note lists.
                    String Status = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strTransferStatus();
                    jsonObject.put("Status", Status);
                    
                    // Mode is always the fixed word "Requested" in this list, whatever the item
                    // holds.
                    String Mode = "Requested";
                    jsonObject.put("Mode", Mode);
                    
                    // Putting "SentBy" again replaces the sender name written above with the
                    // numeric sender id; the name remains under SentByName.
                    int SentByUser = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(count)).getM_iSentByUser();
                    jsonObject.put("SentBy", SentByUser);
                    
                    String SentByName = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(count)).getM_strSentByUser();
                    jsonObject.put("SentByName", SentByName);
                    
                    String DocumentExtension = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strAppName();
                    jsonObject.put("DocumentExtension", DocumentExtension);

                    String ItemType=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strobjectType();
                    jsonObject.put("ItemType", ItemType);
                    
                    // List here holds only four fields, without a trailing separator: object id,
                    // item type, object name and request reference id. This branch reuses the
                    // locals read above.
                    String List = iObjectId + ";" +
                            ItemType + ";" +
                            strObjectName + ";" +
                            ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(count)).getm_iRequestReferenceID();
                    jsonObject.put("List", List);
                    jsonArray.put(jsonObject);
					

				}
			} else {
				// Forward mode: the header total is the raw reported count.
				jsonObject1.put("noOfRecordsFetched", recordsFetched);
				jsonObject1.put("totalNoOfRecords", iCount);
				jsonArray.put(jsonObject1);
				// Same row mapping as the reverse branch. The List below reads its fields from the
				// row again instead of reusing locals, which gives identical values.
				for (int j = 0; j <= count; j++) {
					jsonObject = new JSONObject();
					int ID = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects
							.elementAt(j)).getm_ID();
					String strID = "Desc_" + ID;
					String strObjectName = null;
					jsonObject.put("ID", ID);
					
					int iObjectId = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects
							.elementAt(j)).getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);

					strObjectName = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects
							.elementAt(j)).getm_strobjName();
					jsonObject.put("Name", strObjectName);

                    String requestNo = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects
								.elementAt(j)).getM_strTransferRequestNumber();

                   jsonObject.put("ReqNo", requestNo);
                    
                   String TransferNumber=String.valueOf(((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getM_strTransferNumber());
                    
                   jsonObject.put("TransferNumber", TransferNumber);
                    
                     String DateReceived=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getm_strReceivedDate();
                     jsonObject.put("DateReceived", EWUtility.dateWithOutTime(DateReceived, dateFormat));
                    
                     String GrantedTill=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getm_strReturnDate();
                     jsonObject.put("GrantedTill", EWUtility.dateWithOutTime(GrantedTill, dateFormat));

                    String SentBy = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getM_strSentByUser();
                    jsonObject.put("SentBy", SentBy);
                    
                    String SentTo = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getM_strSentByUser();
                    jsonObject.put("SentTo", SentTo);
                    
                     String SentOn=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getm_strReturnDate();
                     jsonObject.put("SentOn", EWUtility.dateWithOutTime(SentOn, dateFormat));
                    
                    // Status again is the raw code, not decoded.
                    String Status = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getm_strTransferStatus();
                    jsonObject.put("Status", Status);
                    
                    String Mode = "Requested";
                    jsonObject.put("Mode", Mode);
                    
                    int SentByUser = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getM_iSentByUser();
                    jsonObject.put("SentBy", SentByUser);
                    
                    String SentByName = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getM_strSentByUser();
                    jsonObject.put("SentByName", SentByName);
                    
                    String DocumentExtension = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getm_strAppName();
                    jsonObject.put("DocumentExtension", DocumentExtension);

                    String ItemType=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getm_strobjectType();
                    jsonObject.put("ItemType", ItemType);
                    
                    // Four-field List, as in the reverse branch.
                    String List = iObjectId + ";" +
                            ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getm_strobjectType() + ";" +
                            ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getm_strobjName() + ";" +
                            ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(j)).getm_iRequestReferenceID();
                    jsonObject.put("List", List);
                    jsonArray.put(jsonObject);
					

				}
			}

		} catch (Exception e) {
			// A bad sender id or a missing date key ends here wrapped in a RuntimeException.
			// generateOutputParameterlist then propagates it instead of returning a list.
			throw new RuntimeException(e);
		}
		
		return jsonArray.toString();
	}

	/*
	 * fetchForItemsTransffered
	 */

	private String fetchForItemsTransffered(RMTransferNote objRMTransferNote, String strObjectType,
			JSONArray dateCriteria, String dateInputFormat, int noOfRecToFetch, String strSortOrder, int PrevDocIndex,
			String strLastSortedField, String strCallMode,String strRequestNumber,String strGroupId,String strRoleId,String strRequestToUser,String strSelStatus,String dateFormat) {
		// Lists transfer notes sent by the logged-in user, narrowed by recipient user, group and
		// role, transfer status, item type and a SentOn range. Rows are rendered key for key like
		// those of fetchItemsForIncomingItems.
		int count = 0;
		int iCount = 0;
		int recordsFetched = 0;
		JSONObject jsonObject1 = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		try {
			objRMTransferNote.setm_iTransferNoteID(0);
			// These ids arrive as "0" unless a "requestedTo" or "recipient" criterion set them. A
			// non-numeric id throws here, and the method then passes the error on.
			objRMTransferNote.setm_iRecipientGroupID(Integer.parseInt(strGroupId));
			objRMTransferNote.setM_iRecipientRoleId(Integer.parseInt(strRoleId));
			objRMTransferNote.setM_iReason(0);
			objRMTransferNote.setm_iRecipientUserID(Integer.parseInt(strRequestToUser));
			// The call-from code "DT" is set, and the request reference and dispatch ids are
			// zeroed alongside the note id and reason.
			objRMTransferNote.setM_strCallFrom("DT");
			objRMTransferNote.setm_iRequestReferenceID(0);
			objRMTransferNote.setm_iDispatchID(0);
			// The logged-in user is the sender here, the reverse of fetchItemsForIncomingItems,
			// where the user is the recipient.
			objRMTransferNote.setm_iSentByUser(sessionBean.getLoggedInUser().getUserIndex());
			// strSelStatus is empty unless a status criterion was given, and it is set as is.
			objRMTransferNote.setM_strTransferStatus(strSelStatus);
			objRMTransferNote.setM_strObjectType(strObjectType);

			String criteriaName = "";
			String finalDateFrom = "";
			String finalDateTo = "";
			// Only SentOn criteria are applied; "equals" and "between" are parsed as in the other
			// methods.
			for (int i = 0; dateCriteria != null && i < dateCriteria.length(); i++) {
				finalDateFrom = "";
				finalDateTo = "";
				criteriaName = ((JSONObject) dateCriteria.get(i)).getString("dateCriteriaName");
				String equalsOrBetween = ((JSONObject) dateCriteria.get(i)).getString("dateEqualBetween");
				if (equalsOrBetween.equalsIgnoreCase("equals")) {
					String tempDate = ((JSONObject) dateCriteria.get(i)).getString("equalValue");
					if (!"".equals(tempDate)) {
						finalDateFrom = EWUtility.convertDate(tempDate, dateFormat);
						finalDateTo = EWUtility.convertDate(tempDate, dateFormat);
					}
				} else if (equalsOrBetween.equalsIgnoreCase("between")) {
					String tempDate = ((JSONObject) dateCriteria.get(i)).getString("fromValue");
					if (!"".equals(tempDate)) {
						finalDateFrom = EWUtility.convertDate(tempDate, dateFormat);
					}
					tempDate = ((JSONObject) dateCriteria.get(i)).getString("toValue");
					if (!"".equals(tempDate)) {
						finalDateTo = EWUtility.convertDate(tempDate, dateFormat);
					}
				}
				
				if ("SentOn".equalsIgnoreCase(criteriaName)) {
					if (finalDateFrom != "")
						objRMTransferNote.setm_strSentOnDateFrom(finalDateFrom);
					if (finalDateTo != "")
						objRMTransferNote.setm_strSentOnDateTo(finalDateTo);
				} 
			}
			// The same note query as for incoming items; the sender and recipient filters set
			// above determine which notes m_VectTN holds afterwards.
			objRMTransferNote.NGRM_GetListOfTransferNoteItems(noOfRecToFetch, strSortOrder, 1, PrevDocIndex,
					strLastSortedField);
			// Shared paging arithmetic: 3 reported rows on a page of 10 give count 2 and
			// recordsFetched 3, so three rows are emitted.
			count = objRMTransferNote.getm_iNoOfItemsFetched() - 1;
			iCount = objRMTransferNote.getm_iNoOfItemsFetched();
			if (count > noOfRecToFetch - 1)
				count = noOfRecToFetch - 1;
			if (iCount > noOfRecToFetch) {
				recordsFetched = iCount - 1;
			} else {
				recordsFetched = iCount;
			}

			// "P" mode emits rows in reverse order and reports noOfRecToFetch + 1 as the total.
			if (strCallMode.equalsIgnoreCase("P")) {
				jsonObject1.put("noOfRecordsFetched", recordsFetched);
				jsonObject1.put("totalNoOfRecords", noOfRecToFetch + 1);
				jsonArray.put(jsonObject1);
				for (; count >= 0; count--) {
					jsonObject = new JSONObject();

					iCount = objRMTransferNote.getm_iNoOfItemsFetched();
					// The row mapping matches fetchItemsForIncomingItems key for key, including
					// the twelve-field List.
					int ID = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_ID();
					String strID = "Desc_" + ID;
					String strObjectName = null;
					jsonObject.put("ID", ID);

					int iObjectId = ((RMTransferNote_Base) objRMTransferNote.m_VectTN
							.elementAt(count)).m_objInfo.getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);

					strObjectName = ((RMTransferNote_Base) objRMTransferNote.m_VectTN
							.elementAt(count)).m_objInfo.getm_strobjName();
					jsonObject.put("Name", strObjectName);

                    String requestNo = String.valueOf(((RMTransferNote_Base) objRMTransferNote.m_VectTN
								.elementAt(count)).getM_strTransferRequestNumber());

                   jsonObject.put("ReqNo", requestNo);
                    
                   String TransferNumber=String.valueOf(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getM_strTransferNumber());
                    
                   jsonObject.put("TransferNumber", TransferNumber);
                    
                   String SentBy=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getM_strSentByUserName();
                    jsonObject.put("SentBy", SentBy);
                    
                    String SentTo=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getM_strRecipientUserName();
                    jsonObject.put("SentTo", SentTo);
                    
                    // decodeTransferredStatus turns Y, R, P and V into words, null into Requested,
                    // and any other code into the empty string.
                    String strStatus = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strTransferStatus();
                    strStatus = decodeTransferredStatus(strStatus);
                    jsonObject.put("Status", strStatus);
                    
                     String SentOn=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getm_strSentOnDate();
                     jsonObject.put("SentOn", EWUtility.dateWithOutTime(SentOn, dateFormat));
                    
                   String Mode = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getM_strTransferNoteFrom();
                   Mode = decodeMode(Mode);
                   jsonObject.put("Mode", Mode);
                    
                    String Reason = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strRejectComments();
                    jsonObject.put("Reason", Reason);
                    
                    // Twelve-field List with a trailing semicolon, the same layout as the
                    // incoming-items list.
                    String List = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_ID() + ";" +
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_iobjectID() +";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strobjectType() +";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strobjName()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getm_iRequestReferenceID()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_iTransferNoteID()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getm_iSentByUser() +";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getm_strSentOnDate()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getm_iDispatchID()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getM_strTransferNumber()+ ";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strAppName()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getM_strTransferNoteFrom()+";";
                            
                    jsonObject.put("List", List);
                    
                     // This put replaces the sender name under "SentBy" with the numeric id, and
                     // SentByName below keeps the name.
                     int SentByUser=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getm_iSentByUser();
                    jsonObject.put("SentBy", SentByUser);
                    
                     String SentByName=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).getM_strSentByUserName();
                    jsonObject.put("SentByName", SentByName);
                    
                     String DocumentExtension=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strAppName();
                    
                    jsonObject.put("DocumentExtension", DocumentExtension);
                    
                    String ItemType=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strobjectType();
                    jsonObject.put("ItemType", ItemType);
                    jsonArray.put(jsonObject);
					

				}
			} else {
				// Forward mode: the raw reported count becomes the header total.
				jsonObject1.put("noOfRecordsFetched", recordsFetched);
				jsonObject1.put("totalNoOfRecords", iCount);
				jsonArray.put(jsonObject1);
				// Same row mapping as the reverse branch, walked from index 0 to count.
				for (int j = 0; j <= count; j++) {
					jsonObject = new JSONObject();
					iCount = objRMTransferNote.getm_iNoOfItemsFetched();
					int ID = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_ID();
					String strID = "Desc_" + ID;
					String strObjectName = null;
					jsonObject.put("ID", ID);

					int iObjectId = ((RMTransferNote_Base) objRMTransferNote.m_VectTN
							.elementAt(j)).m_objInfo.getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);

					strObjectName = ((RMTransferNote_Base) objRMTransferNote.m_VectTN
							.elementAt(j)).m_objInfo.getm_strobjName();
					jsonObject.put("Name", strObjectName);

                   String requestNo = String.valueOf(((RMTransferNote_Base) objRMTransferNote.m_VectTN
								.elementAt(j)).getM_strTransferRequestNumber());

                   jsonObject.put("ReqNo", requestNo);
                    
                   String TransferNumber=String.valueOf(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getM_strTransferNumber());
                    
                   jsonObject.put("TransferNumber", TransferNumber);
                    
                   String SentBy=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getM_strSentByUserName();
                    jsonObject.put("SentBy", SentBy);
                    
                    String SentTo=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getM_strRecipientUserName();
                    jsonObject.put("SentTo", SentTo);
                    
                    String strStatus = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strTransferStatus();
                    strStatus = decodeTransferredStatus(strStatus);
                    jsonObject.put("Status", strStatus);
                    
                    String SentOn=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getm_strSentOnDate();
                    jsonObject.put("SentOn", EWUtility.dateWithOutTime(SentOn, dateFormat));
                    
                   String Mode = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getM_strTransferNoteFrom();
                   Mode = decodeMode(Mode);
                   jsonObject.put("Mode", Mode);
                    
                    String Reason = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strRejectComments();
                    jsonObject.put("Reason", Reason);
                    
                    String List = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_ID() + ";" +
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_iobjectID() +";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strobjectType() +";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strobjName()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getm_iRequestReferenceID()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_iTransferNoteID()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getm_iSentByUser() +";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getm_strSentOnDate()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getm_iDispatchID()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getM_strTransferNumber()+ ";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strAppName()+";"+
                            ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getM_strTransferNoteFrom()+";";
                            
                    jsonObject.put("List", List);
                    
                     int SentByUser=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getm_iSentByUser();
                    jsonObject.put("SentBy", SentByUser);
                    
                     String SentByName=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).getM_strSentByUserName();
                    jsonObject.put("SentByName", SentByName);
                    
                     String DocumentExtension=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strAppName();
                    
                    jsonObject.put("DocumentExtension", DocumentExtension);
                    
                    String ItemType=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(j)).m_objInfo.getm_strobjectType();
                    jsonObject.put("ItemType", ItemType);
                    jsonArray.put(jsonObject);
                    
					

				}
			}

		} catch (Exception e) {
			// Failures such as a non-numeric recipient id or a null mode end here wrapped in a
			// RuntimeException.
			throw new RuntimeException(e);
		}
		return jsonArray.toString();
	}

	/*
	 * fetchForOutGoingItems
	 */

	private String fetchForOutGoingItems(RMTransferRequest objRMTransferRequest, String strObjectType,
			JSONArray dateCriteria, String dateInputFormat, int noOfRecToFetch, String strSortOrder, int PrevDocIndex,
			String strLastSortedField, String strCallMode,String strGroupId,String strRoleId,String strRequestToUser,String strRequestStatus,String strPriority,String dateFormat) {
		// Lists transfer requests made by the logged-in user, narrowed by addressee user, group
		// and role, request status, priority, item type and the RequestedOn, DateRequired and
		// ReturnDate ranges. Each row also carries an addressee name and a combined status.
		int count = 0;
		int iCount = 0;
		int recordsFetched = 0;
		JSONObject jsonObject1 = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;
        // This EWUtility instance is used only for handleNullString in the addressee-name
        // fallback.
        EWUtility objUtility = new EWUtility();
		try {

			// Here the logged-in user is the requester, the reverse of
			// fetchItemsForIncomingrequest, where the user is the addressee and the status is
			// fixed to "P".
			objRMTransferRequest.setm_strRequestStatus(strRequestStatus);
			// Addressee user, group and role ids come from the "0" defaults or criterion values; a
			// non-numeric id throws, and the catch passes the error on.
			objRMTransferRequest.setm_iRequestToUser(Integer.parseInt(strRequestToUser));
			objRMTransferRequest.setM_strObjectType(strObjectType);
			objRMTransferRequest.setm_iRequestedByUser(sessionBean.getLoggedInUser().getUserIndex());
			objRMTransferRequest.setM_iRequestedToGroup(Integer.parseInt(strGroupId));
			objRMTransferRequest.setM_iRequestedToRole(Integer.parseInt(strRoleId));
			objRMTransferRequest.setm_strPriority(strPriority);
			objRMTransferRequest.setm_iTransferNoteID(0);

			String criteriaName = "";
			String finalDateFrom = "";
			String finalDateTo = "";
			// Same three date ranges, and the same parsing, as in the incoming-request query.
			for (int i = 0; dateCriteria != null && i < dateCriteria.length(); i++) {
				finalDateFrom = "";
				finalDateTo = "";
				criteriaName = ((JSONObject) dateCriteria.get(i)).getString("dateCriteriaName");
				String equalsOrBetween = ((JSONObject) dateCriteria.get(i)).getString("dateEqualBetween");
				if (equalsOrBetween.equalsIgnoreCase("equals")) {
					String tempDate = ((JSONObject) dateCriteria.get(i)).getString("equalValue");
					if (!"".equals(tempDate)) {
						finalDateFrom = EWUtility.convertDate(tempDate, dateFormat);
						finalDateTo = EWUtility.convertDate(tempDate, dateFormat);
					}
				} else if (equalsOrBetween.equalsIgnoreCase("between")) {
					String tempDate = ((JSONObject) dateCriteria.get(i)).getString("fromValue");
					if (!"".equals(tempDate)) {
						finalDateFrom = EWUtility.convertDate(tempDate, dateFormat);
					}
					tempDate = ((JSONObject) dateCriteria.get(i)).getString("toValue");
					if (!"".equals(tempDate)) {
						finalDateTo = EWUtility.convertDate(tempDate, dateFormat);
					}
				}
				
				if ("RequestedOn".equalsIgnoreCase(criteriaName)) {
					if (finalDateFrom != "")
						objRMTransferRequest.setm_strRequestedDateFrom(finalDateFrom);
					if (finalDateTo != "")
						objRMTransferRequest.setm_strRequestedDateTo(finalDateTo);
				} else if ("DateRequired".equalsIgnoreCase(criteriaName)) {
					if (finalDateFrom != "")
						objRMTransferRequest.setm_strRequiredDateFrom(finalDateFrom);
					if (finalDateTo != "")
						objRMTransferRequest.setm_strRequiredDateTo(finalDateTo);
				} else if ("ReturnDate".equalsIgnoreCase(criteriaName)) {
					if (finalDateFrom != "")
						objRMTransferRequest.setm_strReturnDateFrom(finalDateFrom);
					if (finalDateTo != "")
						objRMTransferRequest.setm_strReturnDateTo(finalDateTo);
				}
			}

			// Same request query as the incoming list; the requester and addressee filters set
			// above determine which rows m_VectTR holds.
			objRMTransferRequest.NGRM_GetListOfTransferRequestItems(noOfRecToFetch, strSortOrder, 1, PrevDocIndex,
					strLastSortedField);
			// Shared paging arithmetic: a page of 10 with 11 reported gives ten rows and 10 in the
			// header.
			count = objRMTransferRequest.getm_iNoOfItemsFetched() - 1;
			iCount = objRMTransferRequest.getm_iNoOfItemsFetched();
			if (count > noOfRecToFetch - 1)
				count = noOfRecToFetch - 1;
			if (iCount > noOfRecToFetch) {
				recordsFetched = iCount - 1;
			} else {
				recordsFetched = iCount;
			}

			// "P" mode emits rows in reverse order and reports noOfRecToFetch + 1 as the total.
			if (strCallMode.equalsIgnoreCase("P")) {
				jsonObject1.put("noOfRecordsFetched", recordsFetched);
				jsonObject1.put("totalNoOfRecords", noOfRecToFetch + 1);
				jsonArray.put(jsonObject1);
				for (; count >= 0; count--) {
					jsonObject = new JSONObject();
					String strRequestTo = "";
					// Priority is decoded case-insensitively, and unknown codes pass through
					// unchanged, unlike decodePriority, which turns them into "Low". A null
					// priority throws here and the error is passed on to the caller.
					String strDocPriority = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
							.elementAt(count)).getm_strPriority();
					if (strDocPriority.equalsIgnoreCase("H")) {
						strDocPriority = "High";
					} else if (strDocPriority.equalsIgnoreCase("L")) {
						strDocPriority = "Low";
					} else if (strDocPriority.equalsIgnoreCase("M")) {
						strDocPriority = "Medium";
					}
					// Identifiers and names come from the row's m_objInfo, as in the
					// incoming-request list.
					int ID = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_ID();
					String strID = "Desc_" + ID;
					String strObjectName = null;
					jsonObject.put("ID", ID);

					int iObjectId = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
							.elementAt(count)).m_objInfo.getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);

					strObjectName = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
							.elementAt(count)).m_objInfo.getm_strobjName();
					jsonObject.put("Name", strObjectName);

                    String requestNo = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
								.elementAt(count)).getm_strTransferRequestNumber();

                    jsonObject.put("ReqNo", requestNo);
                    
                   
                    // Holds the priority decoded at the top of this iteration; an unknown code
                    // appears as stored.
                    jsonObject.put("priority", strDocPriority);
                                        
                     String RequestedOnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getm_strRequestedDate();
                     jsonObject.put("reqondate", EWUtility.dateWithOutTime(RequestedOnDate, dateFormat));
                    
                     // Falls back from user name to role.group, then group alone
                     if (objUtility.handleNullString(((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToUserName()).equals("")) {
                         if (objUtility.handleNullString(((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToRoleName()).equals("")) {
                             strRequestTo = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToGroupName();
                         } else {
                             strRequestTo = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToRoleName() + "." + ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToGroupName();
                         }
                     }else {
                         strRequestTo = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToUserName();
                     }
                     jsonObject.put("RequestToName", strRequestTo);
                     
                      String RequiredDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getm_strRequiredDate();
                      jsonObject.put("requiredDate", EWUtility.dateWithOutTime(RequiredDate, dateFormat));
                     
                      String ReturnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getm_strReturnDate();
                     jsonObject.put("returnDate", EWUtility.dateWithOutTime(ReturnDate, dateFormat));
                     
                     // Request statuses G, P and R become words, ignoring case; any other code is
                     // kept as stored, and a null code throws.
                     String strStatus = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strRequestStatus();
                     if (strStatus.equalsIgnoreCase("G")) {
                         strStatus = "Granted";
                     } else if (strStatus.equalsIgnoreCase("P")) {
                         strStatus = "Pending";
                     } else if (strStatus.equalsIgnoreCase("R")) {
                         strStatus = "Rejected";
                     }
                     // A transfer status of "P" overrides the request status. For example, request
                     // status "G" with transfer status "P" yields "Dispatched". A null transfer
                     // status throws here.
                     String strTStatus = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strTransferStatus();
                     if (strTStatus.equalsIgnoreCase("P")) {
                         strStatus = "Dispatched";
                     }
                     jsonObject.put("Status", strStatus);
                     
                     // Addressee user, role and group ids are emitted alongside the display name
                     // built above.
                     int RequestToID = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getm_iRequestToUser();
                     jsonObject.put("RequestToID", RequestToID);
                     
                     int RequestToRole = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_iRequestedToRole();
                     jsonObject.put("RequestToRole", RequestToRole);
                     
                     int RequestToGroup = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).getM_iRequestedToGroup();
                     jsonObject.put("RequestToGroup", RequestToGroup);
                     
                     // RequestID is the request reference id taken from m_objInfo.
                     int RequestID = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_iRequestReferenceID();
                     jsonObject.put("RequestID", RequestID);
                     
                     // ItemName and ItemID repeat the Name and ObjID values under other keys.
                     String ItemName=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strobjName();
                     jsonObject.put("ItemName", ItemName);
                     
                     int ItemID = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_iobjectID();
                     jsonObject.put("ItemID", ItemID);
                     
                     String ItemType=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strobjectType();
                     jsonObject.put("ItemType", ItemType);
                     
                     // RStatus, TStatus and RequestStatus carry the raw codes behind the combined
                     // Status word.
                     String RStatus = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strRequestStatus();
                     jsonObject.put("RStatus", RStatus);
                     
                     String TStatus = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strTransferStatus();
                     jsonObject.put("TStatus", TStatus);
                     
                      String DocumentExtension=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strAppName();
                     jsonObject.put("DocumentExtension", DocumentExtension);
                     
                     // CurrentRequestee is read from m_objInfo and emitted as stored.
                     int CurrentRequestee=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getM_iCurrentRequestee();
                     jsonObject.put("CurrentRequestee", CurrentRequestee);
                     
                      String RequestStatus=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strRequestStatus();
                     jsonObject.put("RequestStatus", RequestStatus);
                     jsonArray.put(jsonObject);
					

				}

			} else {
				// Forward mode: the raw reported count becomes the header total.
				jsonObject1.put("noOfRecordsFetched", recordsFetched);
				jsonObject1.put("totalNoOfRecords", iCount);
				jsonArray.put(jsonObject1);
				// Visits rows 0 to count in vector order; a count of -1 leaves only the header.
				for (int j = 0; j <= count; j++) {
					jsonObject = new JSONObject();
					String strRequestTo = "";
					// Same case-insensitive priority mapping as the reverse branch, with unknown
					// codes passing through unchanged.
					String strDocPriority = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
							.elementAt(j)).getm_strPriority();
					if (strDocPriority.equalsIgnoreCase("H")) {
						strDocPriority = "High";
					} else if (strDocPriority.equalsIgnoreCase("L")) {
						strDocPriority = "Low";
					} else if (strDocPriority.equalsIgnoreCase("M")) {
						strDocPriority = "Medium";
					}
					int ID = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_ID();
					String strID = "Desc_" + ID;
					String strObjectName = null;

					jsonObject.put("ID", ID);

					int iObjectId = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
							.elementAt(j)).m_objInfo.getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);

					strObjectName = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
							.elementAt(j)).m_objInfo.getm_strobjName();
					jsonObject.put("Name", strObjectName);

                    String requestNo = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR
								.elementAt(j)).getm_strTransferRequestNumber();

                    jsonObject.put("ReqNo", requestNo);
                    
                   
                    jsonObject.put("priority", strDocPriority);
                   
                     String RequestedOnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getm_strRequestedDate();
                     jsonObject.put("reqondate", EWUtility.dateWithOutTime(RequestedOnDate, dateFormat));
                    
                     // Falls back from user name to role.group, then group alone
                     if (objUtility.handleNullString(((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_strRequestedToUserName()).equals("")) {
                         if (objUtility.handleNullString(((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_strRequestedToRoleName()).equals("")) {
                             strRequestTo = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_strRequestedToGroupName();
                         } else {
                             strRequestTo = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_strRequestedToRoleName() + "." + ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_strRequestedToGroupName();
                         }
                     }else {
                         strRequestTo = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_strRequestedToUserName();
                     }
                     jsonObject.put("RequestToName", strRequestTo);
                     
                      String RequiredDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getm_strRequiredDate();
                      jsonObject.put("requiredDate", EWUtility.dateWithOutTime(RequiredDate, dateFormat));
                     
                      String ReturnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getm_strReturnDate();
                     jsonObject.put("returnDate", EWUtility.dateWithOutTime(ReturnDate, dateFormat));
                     
                     // Same status combination as the reverse branch: G, P and R become words, and
                     // a transfer status of "P" replaces the word with "Dispatched".
                     String strStatus = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strRequestStatus();
	                     if (strStatus.equalsIgnoreCase("G")) {
	                         strStatus = "Granted";
	                     } else if (strStatus.equalsIgnoreCase("P")) {
	                         strStatus = "Pending";
	                     } else if (strStatus.equalsIgnoreCase("R")) {
	                         strStatus = "Rejected";
	                     }
	                     String strTStatus = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strTransferStatus();
	                     if (strTStatus.equalsIgnoreCase("P")) {
	                         strStatus = "Dispatched";
	                     }
	                     jsonObject.put("Status", strStatus);

                     int RequestToID = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getm_iRequestToUser();
                     jsonObject.put("RequestToID", RequestToID);
                     
                     int RequestToRole = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_iRequestedToRole();
                     jsonObject.put("RequestToRole", RequestToRole);
                     
                     int RequestToGroup = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).getM_iRequestedToGroup();
                     jsonObject.put("RequestToGroup", RequestToGroup);
                     
                     int RequestID = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_iRequestReferenceID();
                     jsonObject.put("RequestID", RequestID);
                     
                     String ItemName=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strobjName();
                     jsonObject.put("ItemName", ItemName);
                     
                     int ItemID = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_iobjectID();
                     jsonObject.put("ItemID", ItemID);

                     String ItemType=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strobjectType();
                     jsonObject.put("ItemType", ItemType);
                     
                     String RStatus = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strRequestStatus();
                     jsonObject.put("RStatus", RStatus);
                     
                     String TStatus = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strTransferStatus();
                     jsonObject.put("TStatus", TStatus);
                     
                     String DocumentExtension=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strAppName();
                     jsonObject.put("DocumentExtension", DocumentExtension);

                     int CurrentRequestee=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getM_iCurrentRequestee();
                     jsonObject.put("CurrentRequestee", CurrentRequestee);
                     
                     String RequestStatus=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(j)).m_objInfo.getm_strRequestStatus();
                     jsonObject.put("RequestStatus", RequestStatus);
                     jsonArray.put(jsonObject);
					

				}

			}

		} catch (Exception e) {
			// A non-numeric addressee id or a null priority or status ends here wrapped in a
			// RuntimeException.
			throw new RuntimeException(e);
		}
		return jsonArray.toString();
	}

	/**
	 * Stores the servlet request, session bean and HTTP session, as given and without null checks,
	 * in the fields that generateOutputParameterlist and the fetch methods read, so it must run
	 * before them.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {

		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

}
