/*
 * Serves the listings and one delete action of a records-transfer screen as JSON strings.
 * initializeObject copies request parameters into instance fields, and generateOutputParameterlist
 * then picks one handler by the callFrom field. Each list handler sets filters on an
 * RMTransferRequest or RMTransferNote, turns the shared date-criteria string into from/to bounds,
 * calls one list method, and writes the resulting vector as a JSON array that starts with a count
 * object. Handlers share the parameter fields and the jsonArray field, so initializeObject must
 * run on the same instance before generateOutputParameterlist. Any exception inside a handler is
 * logged, and whatever the array already holds is returned.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.rms.rmsapi.transfernote.RMTransferNote;
import com.garlevel.rms.rmsapi.transferrequest.RMTransferRequest;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;
import com.garlevel.rms.utilclasses.RMTransferNote_Base;
import com.garlevel.rms.utilclasses.RMTransferRequest_Base;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Component that relies on the request, sessionBean, session and requiredParameters members
 * inherited from ComponentBase. Its state is per instance and is overwritten by each
 * initializeObject call, so one instance serves one request at a time.
 */
public class RMOmniprocess extends ComponentBase
{
	/**
	 * callFrom selects the handler in generateOutputParameterlist. strdatecriteria carries the
	 * '|'-separated date filters that every list handler parses. strPriority is a filter code, and
	 * strItemList is the item list read only by the delete handler. All of them default to the
	 * empty string, so a missing parameter reaches the handlers as "" and never as null.
	 */
	String callFrom="",strdatecriteria="",strPriority="",strItemList="";
	/**
	 * Return code of the last delete call. DeleteOutGoingItems treats any non-zero value as
	 * failure.
	 */
	int istatus=0;
	/**
	 * strRequestedBy, strRequestToUser, strRoleId, strGroupId and strSentBy are passed to
	 * Integer.parseInt by the handlers. With their "" default, parseInt throws
	 * NumberFormatException before the count object is added, so a handler whose numeric parameter
	 * is missing returns just "[]".
	 */
	String strRequestedBy="",strMode="",strRequestStatus="",strRequestToUser="",strRoleId="",strGroupId="",strSelStatus="";
	/**
	 * strSearchOn is passed unchanged as the object-type filter. tempDate holds the dateTo
	 * parameter as day/month/year split by '/', and only the Prev kind of date criterion reads it.
	 */
	String strSearchOn="",tempDate="";
	/**
	 * Page size. The list calls receive it, and each handler also uses it to cap how many rows it
	 * writes, even when the service reports a larger count.
	 */
	int noOfRecToFetch = 10;
	/**
	 * Sort order, previous document index and last sorted field are forwarded unchanged to every
	 * list call. Together they let the caller page through results.
	 */
	String strSortOrder = "A";
	int PrevDocIndex = 0;
	String strSentBy="";
	String strLastSortedField = null;
	/**
	 * A value of "P" makes every list handler write rows from the last fetched element back to the
	 * first. Any other value, including this default, writes them in vector order.
	 */
	String strCallMode = "W";
	/**
	 * Raw OptionalParameters text. initializeObject splits it on commas into requiredParameters.
	 */
	String optionalParam = "";
	/**
	 * Output buffer shared by all handlers. Each handler replaces it with a new array on entry and
	 * returns it as a string, even after an exception, so the text may hold only part of a
	 * listing.
	 */
	JSONArray jsonArray=null;
	/**
	 * initializeObject never assigns these two fields, so they keep "" here. fetchForItemsWithMe
	 * trims them and passes them as the request-number and transfer-number filters.
	 */
	String strTransferNoteID="",strRequestNumber="";
	/**
	 * Has an empty body. All input for this component comes from request parameters read in
	 * initializeObject.
	 */
	@Override
	public void generateInputXml() throws Exception {
		
	}

	/**
	 * Dispatches on callFrom to exactly one handler and returns that handler's JSON text. The
	 * tested values are all different, so at most one branch runs. An empty or unrecognised
	 * callFrom leaves jsonArr null, and null is returned.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {

		// getSession() returns the current HTTP session, or creates one if there is none. The RMS
		// session is then taken from its rmsSession attribute.
		HttpSession httpsession = request.getSession();
		RMSSession rmsession= (RMSSession) httpsession.getAttribute("rmsSession");
		
		// Both SDK objects are built on every call from the rmsSession attribute of the HTTP
		// session, whichever listing runs.
		RMTransferRequest objRMTransferRequest=new RMTransferRequest(rmsession);
		RMTransferNote objRMTransferNote =new RMTransferNote(rmsession);
		String jsonArr = null;
		// "IR" is also the call-from code that fetchItemsForIncomingrequest passes to the SDK
		// object.
		if("IR".equals(callFrom))
		{
			jsonArr = fetchItemsForIncomingrequest(objRMTransferRequest); //Module : incoming request
		}
		// The incoming-items and items-transferred listings both work on the transfer-note object.
		// The other listings and the delete work on the transfer-request object.
		if("Incomingitems".equals(callFrom))
		{
			jsonArr = fetchItemsForIncomingItems(objRMTransferNote);// Module: incoming items.
		}
		if("Itemstransferred".equals(callFrom))
		{
			jsonArr = fetchForItemsTransffered(objRMTransferNote);  // Module :items transferred
		}
		if("Outgoingrequest".equals(callFrom))
		{
			jsonArr = fetchForOutGoingItems(objRMTransferRequest); // Module :Outgoing request
		}
		// This branch deletes instead of listing. Its input is the ItemList parameter, and its
		// output is a single success object or an empty array.
		if("OutDocReqDeleteAction".equals(callFrom))
		{
			jsonArr=DeleteOutGoingItems(objRMTransferRequest); //Module : DeleteOutgoingItems
		}
		if("Itemswithme".equals(callFrom))
		{
			jsonArr = fetchForItemsWithMe(objRMTransferRequest);//Module : Items with me
		}
		return jsonArr;

		
		
	}

	/**
	 * Stores the servlet objects and copies each known request parameter into its field. A
	 * parameter is copied only when present, so absent ones keep the field defaults. Any earlier
	 * value from a previous call on the same instance also stays in place.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
	
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		if(this.request.getParameter("OptionalParameters")!=null){
			optionalParam = this.request.getParameter("OptionalParameters");	
	    }
		
		// callFrom must be set here, or generateOutputParameterlist returns null.
		if(this.request.getParameter("callFrom")!=null){
			callFrom = this.request.getParameter("callFrom");	
	    }
		// The date-criteria string is kept raw here and is parsed separately by each list handler.
		if(this.request.getParameter("datecriteria")!=null){
			strdatecriteria = this.request.getParameter("datecriteria");	
	    }
		
		if(this.request.getParameter("priority")!=null){
			strPriority = this.request.getParameter("priority");	
	    }
		if(request.getParameter("ItemList")!=null) {
			strItemList = request.getParameter("ItemList");
		}
		if(this.request.getParameter("requestedBy")!=null){
			strRequestedBy = this.request.getParameter("requestedBy");	
	    }
		if(this.request.getParameter("mode")!=null){
			strMode = this.request.getParameter("mode");	
	    }
		if(this.request.getParameter("sentBy")!=null){
			strSentBy = this.request.getParameter("sentBy");	
	    }
		if(this.request.getParameter("RequestStatus")!=null){
			strRequestStatus = this.request.getParameter("RequestStatus");	
	    }
		if(this.request.getParameter("RequestToUser")!=null){
			strRequestToUser = this.request.getParameter("RequestToUser");	
	    }
		
		if(this.request.getParameter("RoleId")!=null){
			strRoleId = this.request.getParameter("RoleId");	
	    }
		if(this.request.getParameter("GroupId")!=null){
			strGroupId = this.request.getParameter("GroupId");	
	    }
		if(this.request.getParameter("selStatus")!=null){
			strSelStatus = this.request.getParameter("selStatus");	
	    }
		
		if(this.request.getParameter("searchOn")!=null){
			strSearchOn = this.request.getParameter("searchOn");	
	    }
		
		// dateTo is the end date used by Prev criteria. It must look like day/month/year, or the
		// Prev parsing in the handlers throws.
		if(this.request.getParameter("dateTo")!=null)
		{
			tempDate = this.request.getParameter("dateTo");
		}
		
		// A non-numeric value throws NumberFormatException out of initializeObject itself, before
		// any handler runs. The same holds for PrevDocIndex below.
		if(this.request.getParameter("noOfRecToFetch")!=null)
		{
			noOfRecToFetch=Integer.parseInt(this.request.getParameter("noOfRecToFetch"));
		}
		if(this.request.getParameter("SortOrder")!=null)
		{
			strSortOrder=this.request.getParameter("SortOrder");
		}
		if(this.request.getParameter("PrevDocIndex")!=null)
		{
			PrevDocIndex=Integer.parseInt(this.request.getParameter("PrevDocIndex"));
		}
		
		if(this.request.getParameter("LastSortField")!=null)
		{
			strLastSortedField=this.request.getParameter("LastSortField");
		}
		
		// Only the exact letter P, in any case, reverses row order in the handlers.
		if(this.request.getParameter("CallMode")!=null)
		{
			strCallMode=this.request.getParameter("CallMode");
		}
		// The text "null" in any case is treated like an absent value. Otherwise each
		// comma-separated token is appended to requiredParameters, so "a,b" adds two entries.
		// Because StringTokenizer skips empty tokens, "a,,b" also adds only two.
		if(optionalParam!=null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam))
		{
			StringTokenizer str=new StringTokenizer(optionalParam,",");
			while (str.hasMoreElements())
				requiredParameters.add((String) str.nextElement());
		}
				
	}

	
	/**
	 * Converts a date given as day/month/year into year-month-day.
	 * strDate holds the date in form of String.
	 */
	String converToProperFormat(String strDate) {

		// Null or empty input returns "" without tokenizing. The list handlers then treat "" as no
		// bound.
		String returnDate = "";
		if (strDate != null && !("".equals(strDate))) {
			StringTokenizer stFirst = new StringTokenizer(strDate, "/");
			// Parsing the day as an int drops a leading zero, while the month and year keep their
			// text. So day 07 and month 09 give year-09-7. Fewer than three '/' tokens throws
			// NoSuchElementException, and a non-numeric day throws NumberFormatException.
			String day = Integer.parseInt(stFirst.nextToken()) + "";
			String month = stFirst.nextToken();
			String year = stFirst.nextToken();
			returnDate = year + "-" + month + "-" + day;
		}
		return returnDate;
	}
	
	
	/* Function is used get the Item's dispatched Status
	 */
	private String decodeTransferredStatus(String strStatus)
	{
		// A null status maps to "Requested". The codes Y, R, P and V map to labels, and any other
		// code leaves the result empty.
		String returnStatus = "";
		if(strStatus == null)
			returnStatus="Requested";
		else if("Y".equals(strStatus))
			returnStatus="Generate Transfer Note";
		else if("R".equals(strStatus))
			returnStatus="Rejected";
		else if("P".equals(strStatus))
			returnStatus="Pending";
		else if("V".equals(strStatus))
			returnStatus="Received";
		
		return returnStatus;
	}
	
	private String decodePriority(String strPriority)
	{
		String returnPriority = "";
		// Any value other than M or H, including L, an unknown code or null, yields "Low". Because
		// equals is called on the literal, null is safe here.
		if("M".equals(strPriority))
			returnPriority="Medium";
		else if("H".equals(strPriority))	
			returnPriority="High";
		else
			returnPriority="Low";
		return returnPriority;
	}

	private String decodeMode(String strMode)
	{
		String returnMode = "";
		// equals is called on the argument, so a null mode throws NullPointerException. The
		// calling handler then stops writing rows. A code outside J, W, Q, M and R returns "".
		if(strMode.equals("J"))
			returnMode="Rejected";
		else if(strMode.equals("W"))
			returnMode="Forwarded";
		else if(strMode.equals("Q"))
			returnMode="Requested";
		else if(strMode.equals("M"))
			returnMode="Moved";
		else if(strMode.equals("R"))
			returnMode="Returned";
	
		return returnMode;
	}
	/**
	 * Module :Items with me
	 * @param objRMTransferRequest
	 * this function will take parameters from request and fetch the All Belongings of an User
	 * @redFactor: it will return the Json object
	 */

	private String fetchForItemsWithMe(RMTransferRequest objRMTransferRequest) 
	{
		// count becomes the index of the last row to write, and iCount is the raw number reported
		// by the service for the count object.
		int count=0,iCount=0;
		JSONObject jsonObject1=new JSONObject();
		jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		try{
			// Both values are "" unless set elsewhere on this instance, and trim keeps them empty.
			objRMTransferRequest.setm_strTransferRequestNumber(strRequestNumber.trim());
			objRMTransferRequest.setM_strTransferNumber(strTransferNoteID.trim());
			// Sets the logged-in user's index as the user filter, so the list is limited to that
			// user.
			objRMTransferRequest.m_objInfo.setm_iUserIndex(sessionBean.getLoggedInUser().getUserIndex());
			// A missing sentBy parameter makes parseInt throw here, before the count object is
			// added, so the result is "[]".
			objRMTransferRequest.setM_iSentBy(Integer.parseInt(strSentBy));

			// The transfer-note-from filter is set only when a mode was supplied.
			// fetchItemsForIncomingItems, by contrast, always sets it.
			if(!strMode.equals(""))
				objRMTransferRequest.setM_strTransferNoteFrom(strMode);
			objRMTransferRequest.setM_strObjectType(strSearchOn);
			
			// For Date Search
			String criterianName="",criteria ="" ,criteriaType ="";
			// The from/to values are declared outside the criteria loop, so they hold whatever the
			// most recent Prev or Between entry produced.
			String Arr1[]=null;
			String Arr2[]=null;
			String finalDateFrom="";
			String finalDateTo="";
			// The criteria string holds entries separated by '|', each written as name$value$type.
			// An entry with fewer than three '$' parts throws ArrayIndexOutOfBoundsException, and
			// the whole listing ends in the catch.
			if(!("".equalsIgnoreCase(strdatecriteria))){
			String dateArr[] = strdatecriteria.split("\\|");
			for(int i=0;i<dateArr.length;i++){
			Arr1 = dateArr[i].split("\\$");
			criterianName = Arr1[0];
			criteria = Arr1[1];
			criteriaType = Arr1[2];
			// Prev means a window ending at dateTo and starting N units earlier. value is N#unit,
			// where unit is day(s), week(s) or month(s). The unit checks are separate ifs, but
			// only one unit string can match.
			if("Prev".equalsIgnoreCase(criteriaType)){
				finalDateTo=tempDate;
				int ind = tempDate.indexOf('/');
				// Day, month and year are cut from tempDate at its first two '/' characters. If
				// tempDate has no '/', indexOf returns -1 and substring throws.
				int tempDay = Integer.parseInt(tempDate.substring(0, ind));
				int ind1 = tempDate.indexOf('/', ind + 1);
				int tempMonth = Integer.parseInt(tempDate.substring(ind + 1,ind1));
				int tempYear = Integer.parseInt(tempDate.substring(ind1 + 1,	tempDate.length()));
				GregorianCalendar gt = null;
				// GregorianCalendar months count from zero, so month 06 is passed as 5.
				gt = new GregorianCalendar(tempYear, tempMonth - 1,tempDay);
				String before = criteria.substring(0, criteria.indexOf("#"));
				String after = criteria.substring(criteria.indexOf("#") + 1);
				int no = Integer.parseInt(before);
				if ("day(s)".equalsIgnoreCase(after)) {
					// Calendar.add rolls over month and year boundaries. A dateTo of 15/06 with
					// 2#week(s) subtracts 14 days and lands on 1 June, so the lower bound ends in
					// -6-1.
					gt.add(Calendar.DAY_OF_MONTH, -no);
				}if ("week(s)".equalsIgnoreCase(after)) {
					gt.add(Calendar.DAY_OF_MONTH, -no * 7);
				}if ("month(s)".equalsIgnoreCase(after)) {
					gt.add(Calendar.MONTH, -no);
				}
				// The month is shifted back to one-based. No field is zero-padded, so the start
				// bound can differ in width from the end bound built below.
				finalDateFrom = gt.get(Calendar.YEAR) + "-"
						+ (gt.get(Calendar.MONTH) + 1) + "-"+ gt.get(Calendar.DAY_OF_MONTH);
				if (!"".equals(finalDateTo)) {
					// The end bound is rebuilt year-month-day in the same way as
					// converToProperFormat, with only the day losing its leading zero.
					StringTokenizer stFirst = new StringTokenizer(finalDateTo,"/");
					String day = Integer.parseInt(stFirst.nextToken()) + "";
					String month = stFirst.nextToken();
					String year = stFirst.nextToken();
					finalDateTo = year + "-" + month + "-" + day;
				}
			}else if("Between".equalsIgnoreCase(criteriaType)){
				Arr2 = criteria.split("#");
				finalDateFrom = Arr2[0];
				finalDateTo = Arr2[1];
				if(!("\u0015".equals(finalDateTo)))
				{
					finalDateTo = converToProperFormat(finalDateTo);
				}
				else
				{
					finalDateTo ="";
				}

				if(!("\u0015".equals(finalDateFrom)))
				{
					finalDateFrom  = converToProperFormat(finalDateFrom);

				}
				else
				{
					finalDateFrom ="";
				}
			}
				// Only DateReceived and ReturnDate are used in this listing. An entry with any
				// other name is parsed but sets no filter.
				if ("DateReceived".equalsIgnoreCase(criterianName)) {
					// != compares references, so a bound is skipped only when it holds the ""
					// literal assigned above. Converted dates are new strings and always pass.
					if(finalDateFrom != "")
						objRMTransferRequest.setm_strReceivedDateFrom(finalDateFrom);
					if(finalDateTo != "")
						objRMTransferRequest.setm_strReceivedDateTo(finalDateTo);
				}else if ("ReturnDate".equalsIgnoreCase(criterianName)) {
					if(finalDateFrom != "")
						objRMTransferRequest.setm_strReturnDateFrom(finalDateFrom);
					if(finalDateTo != "")
						objRMTransferRequest.setm_strReturnDateTo(finalDateTo);
				}
			}
			}
			
			// Fetches items held by the user, starting after PrevDocIndex. Its third argument is
			// 2, while the other listings pass 1 to their list calls.
			objRMTransferRequest.NGRM_GetListOfItemsHeldWithUser(noOfRecToFetch,strSortOrder,2,PrevDocIndex,strLastSortedField);
			// Example: 0 fetched gives count -1, so neither loop runs and only the count object is
			// returned. With 12 fetched and a page of 10, count is capped at 9, ten rows are
			// written, and noOfRecordsFetched still says 12.
			count = objRMTransferRequest.getm_iNoOfItemsFetched()-1;
			iCount = objRMTransferRequest.getm_iNoOfItemsFetched();
			if(count>noOfRecToFetch-1)
				count=noOfRecToFetch-1;
 			// The count object is always element 0, and data rows follow it.
 			jsonObject1.put("noOfRecordsFetched",iCount);
			jsonArray.put(jsonObject1);
			// In P mode rows are written from index count down to 0. The fields written are the
			// same as in the forward loop below.
			if(strCallMode.equalsIgnoreCase("P"))
			{
				for(int i=count;i>=0;i--)
				{						
					jsonObject=new JSONObject();
					// Elements of m_vectObjects are cast to RMObjectInfo_Base. A different element
					// type throws ClassCastException, and the listing ends in the catch with the
					// rows added so far.
					int ID = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_ID();
					String strObjectName=null;
					jsonObject.put("ID", ID);
					
					int iObjectId = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);
					
					strObjectName=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strobjName();
					jsonObject.put("Name", strObjectName);
					
					String requestNo=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getM_strTransferRequestNumber();
					jsonObject.put("ReqNo", requestNo);
					
					String TransferNumber=String.valueOf(((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_iTransferNoteID());
					jsonObject.put("TransferNumber", TransferNumber);
					
					String DateReceived=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strReceivedDate();
					jsonObject.put("DateReceived", DateReceived);
					
					String GrantedTill=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strReturnDate();
					jsonObject.put("GrantedTill", GrantedTill);
					
					String SentBy=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getM_strSentByUser();
					jsonObject.put("SentBy", SentBy);
					
					String SentTo=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getM_strSentByUser();
					jsonObject.put("SentTo", SentTo);
					
					String SentOn=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strReturnDate();
					jsonObject.put("SentOn", SentOn);
					
					String Status=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strTransferStatus();
					jsonObject.put("Status", Status);
					
					// Mode is the constant "Requested" for every row here. The note-based listings
					// decode it from the note instead.
					String Mode="Requested";
					jsonObject.put("Mode", Mode);
					
					int SentByIndex=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getM_iSentByUser();
					// The same key is used again, so SentBy ends up holding the numeric user index
					// instead of the name put earlier. The name is carried separately as
					// SentByName.
					jsonObject.put("SentBy", SentByIndex);
					
					String SentByName=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getM_strSentByUser();
					jsonObject.put("SentByName", SentByName);
					
					String DocumentExtension=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strAppName();
					jsonObject.put("DocumentExtension", DocumentExtension);
					
					String ItemType=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strobjectType();
					jsonObject.put("ItemType", ItemType);
					
					// List packs objectId;type;name;requestReferenceId into one string for the
					// client, with no trailing separator.
					String List = iObjectId + ";" + ItemType + ";" + strObjectName+ ";" + ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_iRequestReferenceID();
					jsonObject.put("List",List);
					
					jsonArray.put(jsonObject);
				}
			}
			else
			{
				// The forward order writes elements 0 through count in vector order.
				for(int i=0;i<=count;i++)
				{						
					jsonObject=new JSONObject();
					int ID = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_ID();
					String strObjectName=null;
					jsonObject.put("ID", ID);
					int iObjectId = ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);
					strObjectName=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strobjName();
					jsonObject.put("Name", strObjectName);
					
					String requestNo=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getM_strTransferRequestNumber();
					jsonObject.put("ReqNo", requestNo);
					
					String TransferNumber=String.valueOf(((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_iTransferNoteID());
					jsonObject.put("TransferNumber", TransferNumber);
					
					String DateReceived=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strReceivedDate();
					jsonObject.put("DateReceived", DateReceived);
					
					String GrantedTill=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strReturnDate();
					jsonObject.put("GrantedTill", GrantedTill);
					
					String SentBy=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getM_strSentByUser();
					jsonObject.put("SentBy", SentBy);
					
					String SentTo=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getM_strSentByUser();
					jsonObject.put("SentTo", SentTo);
					
					String SentOn=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strReturnDate();
					jsonObject.put("SentOn", SentOn);
					
					String Status=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strTransferStatus();
					jsonObject.put("Status", Status);
					
					String Mode="Requested";
					jsonObject.put("Mode", Mode);
					
					int SentByIndex=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getM_iSentByUser();
					// Replaces the SentBy string put above with the integer index.
					jsonObject.put("SentBy", SentByIndex);
					
					String SentByName=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getM_strSentByUser();
					jsonObject.put("SentByName", SentByName);
					
					String DocumentExtension=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strAppName();
					jsonObject.put("DocumentExtension", DocumentExtension);
					String ItemType=((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_strobjectType();
					jsonObject.put("ItemType", ItemType);
					
					// Built the same way as in the reverse loop, so both orders give identical
					// List strings for an element.
					String List = iObjectId + ";" + ItemType + ";" + strObjectName+ ";" + ((RMObjectInfo_Base)objRMTransferRequest.m_vectObjects.elementAt(i)).getm_iRequestReferenceID();
					jsonObject.put("List",List);
					
					jsonArray.put(jsonObject);
				}
			}
		}catch(Exception e){
			try {
				EWNGLogger.debug("", e, sessionBean.getCabinetName());
			} catch (EWException e1) {
				e1.printStackTrace();
			}
		}
		return jsonArray.toString();
	
	}

	/**
	 * Module :Outgoing Request
	 * @param objRMTransferRequest
	 * this function will fetch the out going request of a user
	 * @redFactor: it will return the JSON object
	 */
	private String fetchForOutGoingItems(RMTransferRequest objRMTransferRequest) 
	{
		// Same count and capping scheme as fetchForItemsWithMe. Rows here come from m_VectTR as
		// RMTransferRequest_Base elements.
		int count=0,iCount=0;
		JSONObject jsonObject1=new JSONObject();
		jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		// The utility is used only for handleNullString in the RequestToName choice below.
		EWUtility objUtility=new EWUtility();
		try{
			// The logged-in user is set as the requester, and the recipient user, group and role
			// come from request parameters. Any of those three that is missing or non-numeric
			// makes parseInt throw and yields "[]".
			objRMTransferRequest.setm_strRequestStatus(strRequestStatus);
			objRMTransferRequest.setm_iRequestToUser(Integer.parseInt(strRequestToUser));
			objRMTransferRequest.setM_strObjectType(strSearchOn);
			objRMTransferRequest.setm_iRequestedByUser(sessionBean.getLoggedInUser().getUserIndex());
			objRMTransferRequest.setM_iRequestedToGroup(Integer.parseInt(strGroupId));
			objRMTransferRequest.setM_iRequestedToRole(Integer.parseInt(strRoleId));
			objRMTransferRequest.setm_strPriority(strPriority);
			// A transfer note ID of 0 is passed as part of the filter set for this listing.
			objRMTransferRequest.setm_iTransferNoteID(0);
		
		
		// For Date Search
		String criterianName="",criteria ="" ,criteriaType ="";
		String Arr1[]=null;
		String Arr2[]=null;
		String finalDateFrom="";
		String finalDateTo="";
		if(!("".equalsIgnoreCase(strdatecriteria)))
		{
		// Parsed exactly as in the other handlers: '|' between entries, '$' between name, value
		// and type.
		String dateArr[] = strdatecriteria.split("\\|");
		for(int i=0;i<dateArr.length;i++){
		Arr1 = dateArr[i].split("\\$");
		criterianName = Arr1[0];
		criteria = Arr1[1];
		criteriaType = Arr1[2];
		// Prev builds the window [dateTo minus N units, dateTo]. A value without '#' makes indexOf
		// return -1, and substring throws.
		if("Prev".equalsIgnoreCase(criteriaType)){
			finalDateTo=tempDate;
			int ind = tempDate.indexOf('/');
			int tempDay = Integer.parseInt(tempDate.substring(0, ind));
			int ind1 = tempDate.indexOf('/', ind + 1);
			int tempMonth = Integer.parseInt(tempDate.substring(ind + 1,ind1));
			int tempYear = Integer.parseInt(tempDate.substring(ind1 + 1,	tempDate.length()));
			GregorianCalendar gt = null;
			gt = new GregorianCalendar(tempYear, tempMonth - 1,tempDay);
			String before = criteria.substring(0, criteria.indexOf("#"));
			String after = criteria.substring(criteria.indexOf("#") + 1);
			
			
			int no = Integer.parseInt(before);
			if ("day(s)".equalsIgnoreCase(after)) {
				gt.add(Calendar.DAY_OF_MONTH, -no);
			}if ("week(s)".equalsIgnoreCase(after)) {
				// Weeks are applied as days, so 3#week(s) moves back 21 days.
				gt.add(Calendar.DAY_OF_MONTH, -no * 7);
			}if ("month(s)".equalsIgnoreCase(after)) {
				gt.add(Calendar.MONTH, -no);
			}
			finalDateFrom = gt.get(Calendar.YEAR) + "-"
					+ (gt.get(Calendar.MONTH) + 1) + "-"+ gt.get(Calendar.DAY_OF_MONTH);
			if (!"".equals(finalDateTo)) {
				StringTokenizer stFirst = new StringTokenizer(finalDateTo,"/");
				String day = Integer.parseInt(stFirst.nextToken()) + "";
				String month = stFirst.nextToken();
				String year = stFirst.nextToken();
				finalDateTo = year + "-" + month + "-" + day;
			}
		}else if("Between".equalsIgnoreCase(criteriaType)){
			// A Between value without '#' gives a one-element array, and reading Arr2[1] throws,
			// which ends the listing.
			Arr2 = criteria.split("#");
			finalDateFrom = Arr2[0];
			finalDateTo = Arr2[1];
			
			if(!("\u0015".equals(finalDateTo)))
			{
				finalDateTo = converToProperFormat(finalDateTo);
			}

			if(!("\u0015".equals(finalDateFrom)))
			{
				finalDateFrom  = converToProperFormat(finalDateFrom);

			}
			
			// These checks run after conversion, so they only catch a bound that was still the raw
			// marker. The result is the same as the if/else form in the other handlers.
			if("\u0015".equals(finalDateFrom))
			{
				finalDateFrom ="";
			}
			if("\u0015".equals(finalDateTo))
			{
				finalDateTo ="";
			}
		}
			// This listing accepts three criterion names: RequestedOn, DateRequired and
			// ReturnDate. Each maps to its own from/to setter pair.
			if ("RequestedOn".equalsIgnoreCase(criterianName)) {
				if(finalDateFrom != "")
					objRMTransferRequest.setm_strRequestedDateFrom(finalDateFrom);
				if(finalDateTo != "")
					objRMTransferRequest.setm_strRequestedDateTo(finalDateTo);
			}else if ("DateRequired".equalsIgnoreCase(criterianName)) {
				if(finalDateFrom != "")
					objRMTransferRequest.setm_strRequiredDateFrom(finalDateFrom);
				if(finalDateTo != "")
					objRMTransferRequest.setm_strRequiredDateTo(finalDateTo);
				}
				else if ("ReturnDate".equalsIgnoreCase(criterianName)) {
					if(finalDateFrom != "")
						objRMTransferRequest.setm_strReturnDateFrom(finalDateFrom);
					if(finalDateTo != "")
						objRMTransferRequest.setm_strReturnDateTo(finalDateTo);
					}
		}
		}
		
		// Lists transfer requests matching the filters set above, one page at a time.
		objRMTransferRequest.NGRM_GetListOfTransferRequestItems(noOfRecToFetch,strSortOrder,1,PrevDocIndex,strLastSortedField);
		count = objRMTransferRequest.getm_iNoOfItemsFetched()-1;
		iCount = objRMTransferRequest.getm_iNoOfItemsFetched();
		if(count>noOfRecToFetch-1)
			count=noOfRecToFetch-1;
			// The count object is added before any row, so a failure while building rows still
			// leaves it at index 0.
			jsonObject1.put("noOfRecordsFetched",iCount);
		jsonArray.put(jsonObject1);
		if(strCallMode.equalsIgnoreCase("P"))
		{
			for(int i=count;i>=0;i--)
		{
				jsonObject=new JSONObject();
			String strRequestTo="";
			// Priority is mapped inline: H, L and M in any case become labels, and any other code
			// is passed through unchanged. A null priority throws NullPointerException from
			// equalsIgnoreCase.
			String strDocPriority=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strPriority();
			if(strDocPriority.equalsIgnoreCase("H")){
				strDocPriority = "High";
			}else if(strDocPriority.equalsIgnoreCase("L")){
				strDocPriority = "Low";
			}else if(strDocPriority.equalsIgnoreCase("M")){
				strDocPriority = "Medium";
			}
			int ID = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_ID();
			String strObjectName=null;
			jsonObject.put("ID", ID);
			int iObjectId = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_iobjectID();
			jsonObject.put("ObjID", iObjectId);
			
			strObjectName=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjName();
			jsonObject.put("Name", strObjectName);
			
			String requestNo=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strTransferRequestNumber();
			jsonObject.put("ReqNo", requestNo);
			
			jsonObject.put("priority", strDocPriority);
			
			String RequestedOnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strRequestedDate();
			jsonObject.put("reqondate", RequestedOnDate);
			
			// RequestToName is the user name when one is present. Otherwise it is role.group when
			// a role name is present, and otherwise the group name alone.
			if(objUtility.handleNullString(((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedToUserName()).equals(""))
				if(objUtility.handleNullString(((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedToRoleName()).equals(""))
					strRequestTo = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedToGroupName();
				else
					strRequestTo = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedToRoleName()+"."+((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedToGroupName();
			else
				strRequestTo = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedToUserName();
			jsonObject.put("RequestToName", strRequestTo);
			
			String RequiredDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strRequiredDate();
			jsonObject.put("requiredDate", RequiredDate);
			
			String ReturnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strReturnDate();
			jsonObject.put("returnDate", ReturnDate);

			

			
			// Request status G, P and R become labels. A transfer status of P then overrides the
			// label with "Dispatched", whatever the request status was. A null status from either
			// getter throws.
			String strStatus=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strRequestStatus();
			if(strStatus.equalsIgnoreCase("G")){
				strStatus = "Granted";
			}else if(strStatus.equalsIgnoreCase("P")){
				strStatus = "Pending";
			}else if(strStatus.equalsIgnoreCase("R")){
				strStatus = "Rejected";
			}
			String strTStatus=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strTransferStatus();
			if(strTStatus.equalsIgnoreCase("P")){
				strStatus = "Dispatched";
			}
			jsonObject.put("Status", strStatus);
			
			// The raw recipient IDs are sent next to the display name, so the client can act on
			// the request.
			int RequestToID=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_iRequestToUser();
			jsonObject.put("RequestToID", RequestToID);
			
			int RequestToRole=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_iRequestedToRole();
			jsonObject.put("RequestToRole", RequestToRole);
			
			int RequestToGroup=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_iRequestedToGroup();
			jsonObject.put("RequestToGroup", RequestToGroup);

			int RequestID=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_iRequestReferenceID();
			jsonObject.put("RequestID", RequestID);
			
			String ItemName=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjName();
			jsonObject.put("ItemName", ItemName);
			
			int ItemID=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_iobjectID();
			jsonObject.put("ItemID", ItemID);
			
			String ItemType=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjectType();
			jsonObject.put("ItemType", ItemType);
			
			// The raw status codes go out again as RStatus, TStatus and RequestStatus, next to the
			// decoded Status label.
			String RStatus=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strRequestStatus();
			jsonObject.put("RStatus", RStatus);
			
			String TStatus=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strTransferStatus();
			jsonObject.put("TStatus", TStatus);
			
			String DocumentExtension=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strAppName();
			jsonObject.put("DocumentExtension", DocumentExtension);
			
			int CurrentRequestee=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getM_iCurrentRequestee();
			jsonObject.put("CurrentRequestee", CurrentRequestee);
			
			String RequestStatus=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strRequestStatus();
			jsonObject.put("RequestStatus", RequestStatus);
			
			jsonArray.put(jsonObject);
		}
		}
		else
		{
			// The forward loop writes the same keys as the reverse loop above.
			for(int i=0;i<=count;i++)
			{
				jsonObject=new JSONObject();
				String strRequestTo="";
				String strDocPriority=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strPriority();
				if(strDocPriority.equalsIgnoreCase("H")){
					strDocPriority = "High";
				}else if(strDocPriority.equalsIgnoreCase("L")){
					strDocPriority = "Low";
				}else if(strDocPriority.equalsIgnoreCase("M")){
					strDocPriority = "Medium";
				}
					int ID = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_ID();
					String strObjectName=null;
					jsonObject.put("ID", ID);
					int iObjectId = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);
					
					strObjectName=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjName();
					jsonObject.put("Name", strObjectName);
					String requestNo=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strTransferRequestNumber();
					jsonObject.put("ReqNo", requestNo);
					jsonObject.put("priority", strDocPriority);
					String RequestedOnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strRequestedDate();
					jsonObject.put("reqondate", RequestedOnDate);
					if(objUtility.handleNullString(((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedToUserName()).equals(""))
						if(objUtility.handleNullString(((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedToRoleName()).equals(""))
							strRequestTo = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedToGroupName();
						else
							strRequestTo = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedToRoleName()+"."+((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedToGroupName();
					else
						strRequestTo = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedToUserName();
					jsonObject.put("RequestToName", strRequestTo);
					String RequiredDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strRequiredDate();
					jsonObject.put("requiredDate", RequiredDate);
					String ReturnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strReturnDate();
					jsonObject.put("returnDate", ReturnDate);
					// The request status is decoded first, and the transfer-status test below may
					// replace the label.
					String strStatus=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strRequestStatus();
					if(strStatus.equalsIgnoreCase("G")){
						strStatus = "Granted";
					}else if(strStatus.equalsIgnoreCase("P")){
						strStatus = "Pending";
					}else if(strStatus.equalsIgnoreCase("R")){
						strStatus = "Rejected";
					}
					String strTStatus=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strTransferStatus();
					if(strTStatus.equalsIgnoreCase("P")){
						strStatus = "Dispatched";
					}
					jsonObject.put("Status", strStatus);
					int RequestToID=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_iRequestToUser();
					jsonObject.put("RequestToID", RequestToID);
					int RequestToRole=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_iRequestedToRole();
					jsonObject.put("RequestToRole", RequestToRole);
					int RequestToGroup=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_iRequestedToGroup();
					jsonObject.put("RequestToGroup", RequestToGroup);
					int RequestID=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_iRequestReferenceID();
					jsonObject.put("RequestID", RequestID);
					String ItemName=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjName();
					jsonObject.put("ItemName", ItemName);
					int ItemID=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_iobjectID();
					jsonObject.put("ItemID", ItemID);
					String ItemType=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjectType();
					jsonObject.put("ItemType", ItemType);
					String RStatus=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strRequestStatus();
					jsonObject.put("RStatus", RStatus);
					String TStatus=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strTransferStatus();
					jsonObject.put("TStatus", TStatus);
					String DocumentExtension=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strAppName();
					jsonObject.put("DocumentExtension", DocumentExtension);
					int CurrentRequestee=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getM_iCurrentRequestee();
					jsonObject.put("CurrentRequestee", CurrentRequestee);
					String RequestStatus=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strRequestStatus();
					jsonObject.put("RequestStatus", RequestStatus);
					jsonArray.put(jsonObject);
				}
	}
	}catch(Exception e){
		try {
				EWNGLogger.debug("", e, sessionBean.getCabinetName());
			} catch (EWException e1) {
				e1.printStackTrace();
			}
	}
	return jsonArray.toString();
}

	
	
	/**
	 * Module :Delete Out going Item
	 * @param objRMTransferRequest
	 * this function will take the list of Items and delete it from outgoing Items
	 * @redFactor: It will return the JSon object
	 */

	private String DeleteOutGoingItems(RMTransferRequest objRMTransferRequest) 
	{
		// Builds the item vector from ItemList, calls the SDK delete, and reports success as one
		// JSON object.
		JSONObject jsonObject1=new JSONObject();
		jsonArray = new JSONArray();
		// The vector is cleared first, so only the items parsed in this call are sent to the
		// delete.
		objRMTransferRequest.m_VectTR.clear();
		String strItem="";
		RMObjectInfo_Base objInfo=null;
		try{
			// each item is "requestReferenceId#objectId#objectType", items separated by ';'
			StringTokenizer stItems = new StringTokenizer(strItemList,";");
			while(stItems.hasMoreElements()){
				 strItem= stItems.nextToken();
				 objInfo = new RMObjectInfo_Base();
				 StringTokenizer stObject = new StringTokenizer(strItem,"#");
				 // Each item needs three '#'-separated parts. A missing part throws
				 // NoSuchElementException and a non-numeric ID throws NumberFormatException. Items
				 // parsed before the bad one stay in the vector, but the delete is never called.
				 objInfo.setm_iRequestReferenceID(Integer.parseInt(stObject.nextToken()));
				 objInfo.setm_iobjectID(Integer.parseInt(stObject.nextToken()));
				 objInfo.setm_strobjectType(stObject.nextToken());
				 objRMTransferRequest.m_VectTR.add(objInfo);
			}
			// An empty ItemList adds nothing to the vector, and the delete is still called.
			istatus=objRMTransferRequest.NGRM_DeleteItemFromTransferRequest();
			// A non-zero status throws the SDK's stored exception, so control goes to the catch
			// and the success object is never added. The result is then "[]".
			if(istatus!=0)
			throw objRMTransferRequest.m_objRMSException;
			
			// The only output of a successful delete is this single message object.
			jsonObject1.put("Success", "Items Deleted Successfully");
			jsonArray.put(jsonObject1);
		}catch(Exception e){
			try {
				EWNGLogger.debug("", e, sessionBean.getCabinetName());
			} catch (EWException e1) {
				e1.printStackTrace();
			}
		}
		return jsonArray.toString();
	}
	

	
/**
 * Module : Items Transferred
 * @param objRMTransferNote
 * @redFactor: This function will take parameters from request and fetch items transferred by a particular user in format JSON
 */	
	private String fetchForItemsTransffered(RMTransferNote objRMTransferNote) 
	{
		// Lists transfer notes sent by the logged-in user, filtered by recipient and status from
		// the request.
		int count=0,iCount=0;
		JSONObject jsonObject1=new JSONObject();
		jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		try{
			objRMTransferNote.setm_iTransferNoteID(0);
			// Recipient group, role and user are parsed from parameters. A missing value throws
			// and the result is "[]".
			objRMTransferNote.setm_iRecipientGroupID(Integer.parseInt(strGroupId));
			objRMTransferNote.setM_iRecipientRoleId(Integer.parseInt(strRoleId));
			objRMTransferNote.setM_iReason(0);
			objRMTransferNote.setm_iRecipientUserID(Integer.parseInt(strRequestToUser));
			// The call-from code "DT" is sent to the note object, and the incoming-items listing
			// sends "ID". Which list the service builds for each code is decided on the service
			// side.
			objRMTransferNote.setM_strCallFrom("DT");
			objRMTransferNote.setm_iRequestReferenceID(0);
			objRMTransferNote.setm_iDispatchID(0);
			objRMTransferNote.setm_iSentByUser(sessionBean.getLoggedInUser().getUserIndex());
			// The status filter comes from the selStatus parameter, while the incoming-items
			// listing fixes it to "P".
			objRMTransferNote.setM_strTransferStatus(strSelStatus);
			objRMTransferNote.setM_strObjectType(strSearchOn);
			// For Date Search
			String criterianName="",criteria ="" ,criteriaType ="";
			String Arr1[]=null;
			String Arr2[]=null;
			String finalDateFrom="";
			String finalDateTo="";
			if(!("".equalsIgnoreCase(strdatecriteria)))
			{
			String dateArr[] = strdatecriteria.split("\\|");
			// The date loop is the same as in the other handlers, but its results are applied only
			// under the SentOn name.
			for(int i=0;i<dateArr.length;i++){
			Arr1 = dateArr[i].split("\\$");
			criterianName = Arr1[0];
			criteria = Arr1[1];
			criteriaType = Arr1[2];
			if("Prev".equalsIgnoreCase(criteriaType)){
				finalDateTo=tempDate;
				int ind = tempDate.indexOf('/');
				int tempDay = Integer.parseInt(tempDate.substring(0, ind));
				int ind1 = tempDate.indexOf('/', ind + 1);
				int tempMonth = Integer.parseInt(tempDate.substring(ind + 1,ind1));
				int tempYear = Integer.parseInt(tempDate.substring(ind1 + 1,	tempDate.length()));
				GregorianCalendar gt = null;
				gt = new GregorianCalendar(tempYear, tempMonth - 1,tempDay);
				String before = criteria.substring(0, criteria.indexOf("#"));
				String after = criteria.substring(criteria.indexOf("#") + 1);
				
				
				int no = Integer.parseInt(before);
				if ("day(s)".equalsIgnoreCase(after)) {
					gt.add(Calendar.DAY_OF_MONTH, -no);
				}if ("week(s)".equalsIgnoreCase(after)) {
					gt.add(Calendar.DAY_OF_MONTH, -no * 7);
				}if ("month(s)".equalsIgnoreCase(after)) {
					gt.add(Calendar.MONTH, -no);
				}
				finalDateFrom = gt.get(Calendar.YEAR) + "-"
						+ (gt.get(Calendar.MONTH) + 1) + "-"+ gt.get(Calendar.DAY_OF_MONTH);
				if (!"".equals(finalDateTo)) {
					StringTokenizer stFirst = new StringTokenizer(finalDateTo,"/");
					String day = Integer.parseInt(stFirst.nextToken()) + "";
					String month = stFirst.nextToken();
					String year = stFirst.nextToken();
					finalDateTo = year + "-" + month + "-" + day;
				}
			}else if("Between".equalsIgnoreCase(criteriaType)){
				Arr2 = criteria.split("#");
				finalDateFrom = Arr2[0];
				finalDateTo = Arr2[1];
				
				
				if(!("\u0015".equals(finalDateTo)))
				{
					finalDateTo = converToProperFormat(finalDateTo);
				}
				else
				{
					finalDateTo ="";
				}

				if(!("\u0015".equals(finalDateFrom)))
				{
					finalDateFrom  = converToProperFormat(finalDateFrom);

				}
				else
				{
					finalDateFrom ="";
				}
				
			}
				// Only SentOn sets a filter here. Any other criterion name is parsed and then
				// ignored.
				if ("SentOn".equalsIgnoreCase(criterianName)) {
					if(finalDateFrom != "")
						objRMTransferNote.setm_strSentOnDateFrom(finalDateFrom);
					if(finalDateTo != "")
						objRMTransferNote.setm_strSentOnDateTo(finalDateTo);
				}
				}
			}
			
			// Fetches one page of transfer notes. getm_iNoOfItemsFetched is read after this call.
			objRMTransferNote.NGRM_GetListOfTransferNoteItems(noOfRecToFetch,strSortOrder,1,PrevDocIndex,strLastSortedField);
			count = objRMTransferNote.getm_iNoOfItemsFetched()-1;
			iCount = objRMTransferNote.getm_iNoOfItemsFetched();
			if(count>noOfRecToFetch-1)
				count=noOfRecToFetch-1;
				// Header first, then one object per note in the capped range.
				jsonObject1.put("noOfRecordsFetched",iCount);
			jsonArray.put(jsonObject1);
			if(strCallMode.equalsIgnoreCase("P"))
			{
				for(int i=count;i>=0;i--)
				{
					jsonObject=new JSONObject();
			// Re-reading the count here does not change the noOfRecordsFetched value already put
			// in the header.
			iCount = objRMTransferNote.getm_iNoOfItemsFetched();
				int ID = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_ID();
				String strObjectName=null;
				jsonObject.put("ID", ID);
				int iObjectId = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_iobjectID();
				jsonObject.put("ObjID", iObjectId);
				
				strObjectName=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjName();
				jsonObject.put("Name", strObjectName);
				
				// String.valueOf turns a null request number into the text "null", not a JSON
				// null.
				String requestNo = String.valueOf(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strTransferRequestNumber());
				jsonObject.put("ReqNo", requestNo);
				
				String TransferNumber = String.valueOf(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strTransferNumber());
				jsonObject.put("TransferNumber", TransferNumber);
				
				String SentBy = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strSentByUserName();
				jsonObject.put("SentBy", SentBy);
				String SentTo = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strRecipientUserName();
				jsonObject.put("SentTo", SentTo);
				String strStatus = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strTransferStatus();
				// The raw transfer status is replaced by its label. A null status becomes
				// "Requested".
				strStatus = decodeTransferredStatus(strStatus);
				
				jsonObject.put("Status", strStatus);
				String SentOn = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_strSentOnDate();
				jsonObject.put("SentOn", SentOn);
				// decodeMode throws on a null transfer-note-from value, and that stops the whole
				// listing.
				String Mode = decodeMode(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getM_strTransferNoteFrom());
				jsonObject.put("Mode", Mode);
				String Reason = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strRejectComments();
				jsonObject.put("Reason", Reason);
				
				// List joins twelve fields, each followed by ';': ID, objectId, type, name,
				// request reference, transfer note ID, sender index, sent-on date, dispatch ID,
				// transfer number, app name and transfer-note-from.
				String List= ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_ID()+";"+((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_iobjectID()+";"+
				((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjectType()+";"+
				((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjName()+";"+
				((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iRequestReferenceID()+";"+
				((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_iTransferNoteID()+";"+
				((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iSentByUser()+";"+
				((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_strSentOnDate()+";"+
				((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iDispatchID()+";"+
				((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strTransferNumber()+";"+
				((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strAppName()+";"+
				((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getM_strTransferNoteFrom()+";";
				jsonObject.put("List", List);
				
				int SentByIndex= ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iSentByUser();
				// Overwrites the sender name stored under SentBy with the sender index. The name
				// goes out as SentByName.
				jsonObject.put("SentBy", SentByIndex);
				
				String SentByName = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strSentByUserName();
				jsonObject.put("SentByName", SentByName);
				
				String DocumentExtension=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strAppName();
				jsonObject.put("DocumentExtension", DocumentExtension);
				
				String ItemType=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjectType();
				jsonObject.put("ItemType", ItemType);
				
				jsonArray.put(jsonObject);
				}
			}
			else
			{
				// The forward loop builds the same objects as the reverse loop, in vector order.
				for(int i=0;i<=count;i++)
				{
					jsonObject=new JSONObject();
					iCount = objRMTransferNote.getm_iNoOfItemsFetched();
					int ID = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_ID();
					String strObjectName=null;
					jsonObject.put("ID", ID);
					int iObjectId = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);
					
					strObjectName=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjName();
					jsonObject.put("Name", strObjectName);
					
					String requestNo = String.valueOf(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strTransferRequestNumber());
					jsonObject.put("ReqNo", requestNo);
					
					String TransferNumber = String.valueOf(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strTransferNumber());
					jsonObject.put("TransferNumber", TransferNumber);
					
					String SentBy = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strSentByUserName();
					jsonObject.put("SentBy", SentBy);
					String SentTo = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strRecipientUserName();
					jsonObject.put("SentTo", SentTo);
					String strStatus = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strTransferStatus();
					// The same status decoding as in P mode, so the labels do not depend on row
					// order.
					strStatus = decodeTransferredStatus(strStatus);
					
					jsonObject.put("Status", strStatus);
					String SentOn = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_strSentOnDate();
					jsonObject.put("SentOn", SentOn);
					String Mode = decodeMode(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getM_strTransferNoteFrom());
					jsonObject.put("Mode", Mode);
					String Reason = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strRejectComments();
					jsonObject.put("Reason", Reason);
					
					// The List layout must match the reverse-loop version, since the client splits
					// both the same way.
					String List= ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_ID()+";"+((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_iobjectID()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjectType()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjName()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iRequestReferenceID()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_iTransferNoteID()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iSentByUser()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_strSentOnDate()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iDispatchID()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strTransferNumber()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strAppName()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getM_strTransferNoteFrom()+";";
					jsonObject.put("List", List);
					
					int SentByIndex= ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iSentByUser();
					jsonObject.put("SentBy", SentByIndex);
					
					String SentByName = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strSentByUserName();
					jsonObject.put("SentByName", SentByName);
					
					String DocumentExtension=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strAppName();
					jsonObject.put("DocumentExtension", DocumentExtension);
					
					String ItemType=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjectType();
					jsonObject.put("ItemType", ItemType);
					
					jsonArray.put(jsonObject);
					}
			}
	}catch(Exception e){
		try {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
		} catch (EWException e1) {
			e1.printStackTrace();
		}
	}
	return jsonArray.toString();
}

	/**Module : Incoming Items
	 * @param objRMTransferNote
	 * @redfactor: it will fetch all the incoming items from a particular user in format of JSON
	 */

	private String fetchItemsForIncomingItems(RMTransferNote objRMTransferNote) 
	{
		// Lists notes addressed to the logged-in user that have transfer status P. The sender and
		// mode come from the request.
		int count=0,iCount=0;
		JSONObject jsonObject1=new JSONObject();
		jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		try{
	   		objRMTransferNote.setm_iTransferNoteID(0);
	   		objRMTransferNote.setm_iRecipientGroupID(0);
	   		objRMTransferNote.setM_iRecipientRoleId(0);
	   		objRMTransferNote.setM_iReason(0);
	   		// The recipient is fixed to the logged-in user, and the group, role and reason filters
	   		// are zeroed.
	   		objRMTransferNote.setm_iRecipientUserID(sessionBean.getLoggedInUser().getUserIndex());
	   		objRMTransferNote.setM_strCallFrom("ID");
	   		objRMTransferNote.setM_strTransferStatus("P");
	   		// sentBy must be numeric. Without it parseInt throws and "[]" is returned.
	   		objRMTransferNote.setm_iSentByUser(Integer.parseInt(strSentBy));
	   		// The mode is passed even when empty, unlike in fetchForItemsWithMe, which skips an
	   		// empty mode.
	   		objRMTransferNote.setM_strTransferNoteFrom(strMode);
	   		objRMTransferNote.setM_strObjectType(strSearchOn);
	   		// For Date Search
			String criterianName="",criteria ="" ,criteriaType ="";
			String Arr1[]=null;
			String Arr2[]=null;
			String finalDateFrom="";
			String finalDateTo="";
			if(!("".equalsIgnoreCase(strdatecriteria)))
			{
			String dateArr[] = strdatecriteria.split("\\|");
			for(int i=0;i<dateArr.length;i++){
			Arr1 = dateArr[i].split("\\$");
			criterianName = Arr1[0];
			criteria = Arr1[1];
			criteriaType = Arr1[2];
			// The Prev window is computed as in the other handlers, ending at dateTo.
			if("Prev".equalsIgnoreCase(criteriaType)){
				finalDateTo=tempDate;
				int ind = tempDate.indexOf('/');
				int tempDay = Integer.parseInt(tempDate.substring(0, ind));
				int ind1 = tempDate.indexOf('/', ind + 1);
				int tempMonth = Integer.parseInt(tempDate.substring(ind + 1,ind1));
				int tempYear = Integer.parseInt(tempDate.substring(ind1 + 1,	tempDate.length()));
				GregorianCalendar gt = null;
				gt = new GregorianCalendar(tempYear, tempMonth - 1,tempDay);
				String before = criteria.substring(0, criteria.indexOf("#"));
				String after = criteria.substring(criteria.indexOf("#") + 1);
				
				
				int no = Integer.parseInt(before);
				if ("day(s)".equalsIgnoreCase(after)) {
					gt.add(Calendar.DAY_OF_MONTH, -no);
				}if ("week(s)".equalsIgnoreCase(after)) {
					gt.add(Calendar.DAY_OF_MONTH, -no * 7);
				}if ("month(s)".equalsIgnoreCase(after)) {
					gt.add(Calendar.MONTH, -no);
				}
				finalDateFrom = gt.get(Calendar.YEAR) + "-"
						+ (gt.get(Calendar.MONTH) + 1) + "-"+ gt.get(Calendar.DAY_OF_MONTH);
				if (!"".equals(finalDateTo)) {
					StringTokenizer stFirst = new StringTokenizer(finalDateTo,"/");
					String day = Integer.parseInt(stFirst.nextToken()) + "";
					String month = stFirst.nextToken();
					String year = stFirst.nextToken();
					finalDateTo = year + "-" + month + "-" + day;
				}
			}else if("Between".equalsIgnoreCase(criteriaType)){
				Arr2 = criteria.split("#");
				finalDateFrom = Arr2[0];
				finalDateTo = Arr2[1];
				
				if(!("\u0015".equals(finalDateTo)))
				{
					finalDateTo = converToProperFormat(finalDateTo);
				}
				else
				{
					finalDateTo ="";
				}

				if(!("\u0015".equals(finalDateFrom)))
				{
				finalDateFrom  = converToProperFormat(finalDateFrom);

				}
				else
				{
					finalDateFrom ="";
				}
			}
				// Only the SentOn name narrows this listing.
				if ("SentOn".equalsIgnoreCase(criterianName)) {
					if(finalDateFrom != "")
						objRMTransferNote.setm_strSentOnDateFrom(finalDateFrom);
					if(finalDateTo != "")
						objRMTransferNote.setm_strSentOnDateTo(finalDateTo);
				}
			}
			}

	   		// Same list call and arguments as the items-transferred listing. The two are told
	   		// apart by the filters and the call-from code set above.
	   		objRMTransferNote.NGRM_GetListOfTransferNoteItems(noOfRecToFetch,strSortOrder,1,PrevDocIndex,strLastSortedField);
	   		count=objRMTransferNote.getm_iNoOfItemsFetched()-1;
			iCount=objRMTransferNote.getm_iNoOfItemsFetched();
			if(count>noOfRecToFetch-1)
				count=noOfRecToFetch-1;
			// Count object first. With nothing fetched it is the only element.
			jsonObject1.put("noOfRecordsFetched",iCount);
			jsonArray.put(jsonObject1);

			if(strCallMode.equalsIgnoreCase("P"))
			{
				// Reverse writing runs from the capped last index down to 0.
				for(int i=count;i>=0;i--)
				{
					jsonObject=new JSONObject();
			iCount = objRMTransferNote.getm_iNoOfItemsFetched();
			int ID = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_ID();
			String strObjectName=null;
			jsonObject.put("ID", ID);
			int iObjectId = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_iobjectID();
			jsonObject.put("ObjID", iObjectId);
			
			strObjectName=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjName();
			jsonObject.put("Name", strObjectName);
			
			String requestNo = String.valueOf(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strTransferRequestNumber());
				jsonObject.put("ReqNo", requestNo);
			
			String TransferNumber = String.valueOf(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strTransferNumber());
			jsonObject.put("TransferNumber", TransferNumber);
			
			String SentBy = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strSentByUserName();
			jsonObject.put("SentBy", SentBy);
			String SentTo = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strRecipientUserName();
			jsonObject.put("SentTo", SentTo);
			String strStatus = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strTransferStatus();
			// Status labels come from decodeTransferredStatus, so an unknown code is sent as an
			// empty string.
			strStatus = decodeTransferredStatus(strStatus);
			
			jsonObject.put("Status", strStatus);
			String SentOn = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_strSentOnDate();
			jsonObject.put("SentOn", SentOn);
			String Mode = decodeMode(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getM_strTransferNoteFrom());
			jsonObject.put("Mode", Mode);
			String Reason = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strRejectComments();
			jsonObject.put("Reason", Reason);
			
			// The same twelve-field, ';'-terminated List layout as the items-transferred listing.
			String List= ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_ID()+";"+((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_iobjectID()+";"+
			((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjectType()+";"+
			((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjName()+";"+
			((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iRequestReferenceID()+";"+
			((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_iTransferNoteID()+";"+
			((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iSentByUser()+";"+
			((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_strSentOnDate()+";"+
			((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iDispatchID()+";"+
			((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strTransferNumber()+";"+
			((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strAppName()+";"+
			((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getM_strTransferNoteFrom()+";";
			jsonObject.put("List", List);
			
			int SentByIndex= ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iSentByUser();
			// The sender index replaces the name under SentBy, and the name stays available as
			// SentByName.
			jsonObject.put("SentBy", SentByIndex);
			
			String SentByName = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strSentByUserName();
			jsonObject.put("SentByName", SentByName);
			
			String DocumentExtension=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strAppName();
			jsonObject.put("DocumentExtension", DocumentExtension);
			
			String ItemType=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjectType();
			jsonObject.put("ItemType", ItemType);
			jsonArray.put(jsonObject);
					
			}
			}
			else
			{
				// The forward writing order is used for any CallMode other than P.
				for(int i=0;i<=count;i++)
				{
					jsonObject=new JSONObject();
					iCount = objRMTransferNote.getm_iNoOfItemsFetched();
					int ID = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_ID();
					String strObjectName=null;
					jsonObject.put("ID", ID);
					int iObjectId = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_iobjectID();
					jsonObject.put("ObjID", iObjectId);
					strObjectName=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjName();
					jsonObject.put("Name", strObjectName);
					String requestNo = String.valueOf(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strTransferRequestNumber());
						jsonObject.put("ReqNo", requestNo);
					String TransferNumber = String.valueOf(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strTransferNumber());
					jsonObject.put("TransferNumber", TransferNumber);
					String SentBy = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strSentByUserName();
					jsonObject.put("SentBy", SentBy);
					String SentTo = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strRecipientUserName();
					jsonObject.put("SentTo", SentTo);
					String strStatus = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strTransferStatus();
					strStatus = decodeTransferredStatus(strStatus);
					jsonObject.put("Status", strStatus);
					String SentOn = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_strSentOnDate();
					jsonObject.put("SentOn", SentOn);
					String Mode = decodeMode(((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getM_strTransferNoteFrom());
					jsonObject.put("Mode", Mode);
					String Reason = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strRejectComments();
					jsonObject.put("Reason", Reason);
					
					// Keep this layout in step with the reverse loop and the items-transferred
					// listing.
					String List= ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_ID()+";"+((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_iobjectID()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjectType()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjName()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iRequestReferenceID()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_iTransferNoteID()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iSentByUser()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_strSentOnDate()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iDispatchID()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strTransferNumber()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strAppName()+";"+
					((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getM_strTransferNoteFrom()+";";
					jsonObject.put("List", List);
					
					int SentByIndex= ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getm_iSentByUser();
					jsonObject.put("SentBy", SentByIndex);
					
					String SentByName = ((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).getM_strSentByUserName();
					jsonObject.put("SentByName", SentByName);
					
					String DocumentExtension=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strAppName();
					jsonObject.put("DocumentExtension", DocumentExtension);
					
					String ItemType=((RMTransferNote_Base)objRMTransferNote.m_VectTN.elementAt(i)).m_objInfo.getm_strobjectType();
					jsonObject.put("ItemType", ItemType);
					jsonArray.put(jsonObject);
					}
			}
			
	}catch(Exception e)
	{
		try {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
		} catch (EWException e1) {
			e1.printStackTrace();
		}
	}
	return jsonArray.toString();
}

	
	
	/** 
	 * Module : Incoming request 
	 * @param objRMTransferRequest
	 * this function will fetch all the incoming requests for an user
	 * @redFactor it will return all the incoming request in format of JSON
	 */
	private String  fetchItemsForIncomingrequest(RMTransferRequest objRMTransferRequest)
	{
		// Lists pending transfer requests addressed to the logged-in user, optionally filtered by
		// requester, priority, object type and dates.
		int count=0,iCount=0;
		JSONObject jsonObject1=new JSONObject();
		jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		
		try{
			// Request status P and the logged-in user as target are fixed. Group and role are
			// zeroed, and "IR" is sent as the call-from code.
			objRMTransferRequest.setm_strRequestStatus("P");
			objRMTransferRequest.setm_iRequestToUser(sessionBean.getLoggedInUser().getUserIndex());
			objRMTransferRequest.setM_strObjectType(strSearchOn);
			// requestedBy must be numeric. If it is missing, parseInt throws and the result is
			// "[]".
			objRMTransferRequest.setm_iRequestedByUser(Integer.parseInt(strRequestedBy));
			objRMTransferRequest.setM_iRequestedToGroup(0);
			objRMTransferRequest.setM_iRequestedToRole(0);
			objRMTransferRequest.setm_strPriority(strPriority);
			objRMTransferRequest.setM_strCallFrom("IR");

			// For Date Search
			String criterianName="",criteria ="" ,criteriaType ="";
			String Arr1[]=null;
			String Arr2[]=null;
			String finalDateFrom="";
			String finalDateTo="";

			if(!("".equalsIgnoreCase(strdatecriteria)))
			{
			// The date entries are parsed with the same rules as the outgoing listing, including
			// its three criterion names.
			String dateArr[] = strdatecriteria.split("\\|");
			for(int i=0;i<dateArr.length;i++){
			Arr1 = dateArr[i].split("\\$");
			criterianName = Arr1[0];
			criteria = Arr1[1];
			criteriaType = Arr1[2];
			// The window is dateTo minus N days, weeks or months, up to dateTo.
			if("Prev".equalsIgnoreCase(criteriaType)){
					finalDateTo=tempDate;
					int ind = tempDate.indexOf('/');
					int tempDay = Integer.parseInt(tempDate.substring(0, ind));
					int ind1 = tempDate.indexOf('/', ind + 1);
					int tempMonth = Integer.parseInt(tempDate.substring(ind + 1,ind1));
					int tempYear = Integer.parseInt(tempDate.substring(ind1 + 1,	tempDate.length()));
					GregorianCalendar gt = null;
					gt = new GregorianCalendar(tempYear, tempMonth - 1,tempDay);
					String before = criteria.substring(0, criteria.indexOf("#"));
					String after = criteria.substring(criteria.indexOf("#") + 1);
					
					
					int no = Integer.parseInt(before);
					if ("day(s)".equalsIgnoreCase(after)) {
						gt.add(Calendar.DAY_OF_MONTH, -no);
					}if ("week(s)".equalsIgnoreCase(after)) {
						gt.add(Calendar.DAY_OF_MONTH, -no * 7);
					}if ("month(s)".equalsIgnoreCase(after)) {
						gt.add(Calendar.MONTH, -no);
					}
					finalDateFrom = gt.get(Calendar.YEAR) + "-"
							+ (gt.get(Calendar.MONTH) + 1) + "-"+ gt.get(Calendar.DAY_OF_MONTH);
					if (!"".equals(finalDateTo)) {
						StringTokenizer stFirst = new StringTokenizer(finalDateTo,"/");
						String day = Integer.parseInt(stFirst.nextToken()) + "";
						String month = stFirst.nextToken();
						String year = stFirst.nextToken();
						finalDateTo = year + "-" + month + "-" + day;
					}
				}else if("Between".equalsIgnoreCase(criteriaType)){
						Arr2 = criteria.split("#");
						finalDateFrom = Arr2[0];
						finalDateTo = Arr2[1];
						
						if(!("\u0015".equals(finalDateTo)))
						{
							finalDateTo = converToProperFormat(finalDateTo);
						}

						if(!("\u0015".equals(finalDateFrom)))
						{
						finalDateFrom  = converToProperFormat(finalDateFrom);

						}
						// Only a bound that was still the raw marker is blanked. Converted bounds
						// are left alone.
						if("\u0015".equals(finalDateFrom))
						{
							finalDateFrom ="";
						}
						if("\u0015".equals(finalDateTo))
						{
							finalDateTo ="";
						}
				}
				// RequestedOn, DateRequired and ReturnDate each set their own from/to pair, and
				// other names are ignored.
				if ("RequestedOn".equalsIgnoreCase(criterianName)) {
					if(finalDateFrom != "")
						objRMTransferRequest.setm_strRequestedDateFrom(finalDateFrom);
					if(finalDateTo != "")
						objRMTransferRequest.setm_strRequestedDateTo(finalDateTo);
				}else if ("DateRequired".equalsIgnoreCase(criterianName)) {
					if(finalDateFrom != "")
						objRMTransferRequest.setm_strRequiredDateFrom(finalDateFrom);
					if(finalDateTo != "")
						objRMTransferRequest.setm_strRequiredDateTo(finalDateTo);
					}
					else if ("ReturnDate".equalsIgnoreCase(criterianName)) {
						if(finalDateFrom != "")
							objRMTransferRequest.setm_strReturnDateFrom(finalDateFrom);
						if(finalDateTo != "")
							objRMTransferRequest.setm_strReturnDateTo(finalDateTo);
						}
			}
			}
						
			// Fetches one page of requests, and the count is read right after.
			objRMTransferRequest.NGRM_GetListOfTransferRequestItems(noOfRecToFetch,strSortOrder,1,PrevDocIndex,strLastSortedField);
			count=objRMTransferRequest.getm_iNoOfItemsFetched()-1;
			iCount=objRMTransferRequest.getm_iNoOfItemsFetched();
			// The row count is capped at the page size, while the header keeps the full fetched
			// count.
			if(count>noOfRecToFetch-1)
				count=noOfRecToFetch-1;
			jsonObject1.put("noOfRecordsFetched",iCount);
			jsonArray.put(jsonObject1);
			if(strCallMode.equalsIgnoreCase("P"))
			{
				for(int i=count;i>=0;i--)
				{
					jsonObject=new JSONObject();
					int ID = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_ID();
						String strObjectName=null;
						jsonObject.put("ID", ID);
					int iObjectId = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_iobjectID();
						jsonObject.put("ObjID", iObjectId);
					strObjectName=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjName();
						jsonObject.put("Name", strObjectName);
					String requestNo=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strTransferRequestNumber();
						jsonObject.put("ReqNo", requestNo);
					// Priority is decoded by decodePriority, so unknown or missing codes show as
					// "Low", unlike the outgoing listing's inline mapping.
					String Priority=decodePriority(((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strPriority());
						jsonObject.put("priority", Priority);
					String RequestedOnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strRequestedDate();
						jsonObject.put("reqondate", RequestedOnDate);
					String RequestedBy=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedByUserName();
						jsonObject.put("reqBy", RequestedBy);
					String RequiredDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strRequiredDate();
						jsonObject.put("requiredDate", RequiredDate);
					String ReturnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strReturnDate();
						jsonObject.put("returnDate", ReturnDate);
					String Location=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strLocation();
						jsonObject.put("location", Location);
					String Box=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strBox();
						jsonObject.put("box", Box);
					String issueDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strIssueDate();
						jsonObject.put("issueDate", issueDate);
					// List joins eight fields with ';' and no trailing separator: objectId, type,
					// name, request number, requester index, app name, raw priority code and
					// request reference ID. The raw code is sent here even though the priority key
					// holds the label.
					String List=iObjectId+";"+((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjectType()+";"+
					((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjName()+";"+
					((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strTransferRequestNumber()+";"+
					((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_iRequestedByUser()+";"+
					((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strAppName()+";"+
					((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strPriority()+";"+
					((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_iRequestReferenceID();
					jsonObject.put("List", List);
					
					// Recipient and RecipientName hold the requester's index and name.
					int Recipient=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_iRequestedByUser();
					jsonObject.put("Recipient", Recipient);
					
					String RecipientName=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedByUserName();
					jsonObject.put("RecipientName", RecipientName);
					
					String DocumentExtension=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strAppName();
					jsonObject.put("DocumentExtension", DocumentExtension);
					
					String ItemType=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjectType();
					jsonObject.put("ItemType", ItemType);
					jsonArray.put(jsonObject);
				}
			}
			else
			{
				// The forward loop writes the same keys as the reverse loop.
				for(int i=0;i<=count;i++)
				{
					jsonObject=new JSONObject();
					int ID = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_ID();
						String strObjectName=null;
						jsonObject.put("ID", ID);
					int iObjectId = ((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_iobjectID();
						jsonObject.put("ObjID", iObjectId);
					strObjectName=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjName();
						jsonObject.put("Name", strObjectName);
					String requestNo=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strTransferRequestNumber();
						jsonObject.put("ReqNo", requestNo);
					String Priority=decodePriority(((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strPriority());
						jsonObject.put("priority", Priority);
					String RequestedOnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strRequestedDate();
						jsonObject.put("reqondate", RequestedOnDate);
					String RequestedBy=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedByUserName();
						jsonObject.put("reqBy", RequestedBy);
					String RequiredDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strRequiredDate();
						jsonObject.put("requiredDate", RequiredDate);
					String ReturnDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strReturnDate();
						jsonObject.put("returnDate", ReturnDate);
					String Location=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strLocation();
						jsonObject.put("location", Location);
					String Box=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strBox();
						jsonObject.put("box", Box);
					String issueDate=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strIssueDate();
						jsonObject.put("issueDate", issueDate);
					// Must keep the same eight-field order as the reverse loop for the client to
					// read both alike.
					String List=iObjectId+";"+((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjectType()+";"+
					((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjName()+";"+
					((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strTransferRequestNumber()+";"+
					((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_iRequestedByUser()+";"+
					((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strAppName()+";"+
					((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_strPriority()+";"+
					((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_iRequestReferenceID();
					jsonObject.put("List", List);
					
					int Recipient=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getm_iRequestedByUser();
					jsonObject.put("Recipient", Recipient);
					
					String RecipientName=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).getM_strRequestedByUserName();
					jsonObject.put("RecipientName", RecipientName);
					
					String DocumentExtension=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strAppName();
					jsonObject.put("DocumentExtension", DocumentExtension);
					
					String ItemType=((RMTransferRequest_Base)objRMTransferRequest.m_VectTR.elementAt(i)).m_objInfo.getm_strobjectType();
					jsonObject.put("ItemType", ItemType);
					jsonArray.put(jsonObject);
				}
			}
		}catch(Exception e)
		{
			// This catch is declared for Exception, so any failure while logging is also caught
			// and printed. The method still returns the array.
			try {
				EWNGLogger.debug("", e, sessionBean.getCabinetName());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
		}
		return jsonArray.toString();		
	}
		
}
