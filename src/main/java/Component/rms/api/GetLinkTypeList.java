/*
 * Lists link types from the RMLinkType API as JSON. The query is fixed: ascending order ('A'), a
 * fetch count of 100, and an empty last-sorted field. Each entry of m_vectList becomes a map of
 * link id and type under "searchResult", along with the fetched count. An RMSException is logged
 * and rethrown as a plain Exception, and a nonzero result returns the error code and description.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.exception.RMSException;
import com.garlevel.rms.rmsapi.rules.RMLinkType;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.xmlapi.utilclasses.RMLinkType_Util;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetLinkTypeList extends ComponentBase {

	public GetLinkTypeList() {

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

		String strSortOrder = "A";
		int iFetchCount = 100;
		String strLastSortField = "";
		int result = -1;

		int index = 0;
		JSONObject resultObj=new JSONObject();
		RMLinkType linkType = new RMLinkType((RMSSession)this.session.getAttribute("rmsSession"));

		// Only the first character of strSortOrder is passed, so "A" becomes 'A'.
		linkType.setM_chSortOrder(strSortOrder.charAt(0));
		linkType.setM_iFetchCount(iFetchCount);
		linkType.setM_strLastSortedField(strLastSortField);
		try
		{
			result = linkType.NGRM_GetListOfLinks();
		}
		catch(RMSException e)
		{
			EWNGLogger.debug("", e, "");
			throw new Exception(e.getMessage());
		}

		if(result == 0)
		{
			ArrayList<HashMap<String, Object>> linkTypesList = new ArrayList<HashMap<String,Object>>();

			// Entries keep the order of m_vectList, and an empty vector gives an empty
			// "searchResult" list.
			while(index < linkType.m_vectList.size())
			{
				RMLinkType_Util linkTypeUtil = (RMLinkType_Util)linkType.m_vectList.elementAt(index);
				HashMap<String, Object> linkMap = new HashMap<String,Object>();

				linkMap.put("linkId", linkTypeUtil.getM_iLinkID());
				linkMap.put("linkType",linkTypeUtil.getM_strLinkType());
				linkTypesList.add(linkMap);
				index++;
			}
			// Both count keys are filled from getm_iNoOfItemsFetched.
			resultObj.put("noOfItemsFetched", linkType.getm_iNoOfItemsFetched());
			resultObj.put("totalNumberOfItems", linkType.getm_iNoOfItemsFetched());
			resultObj.put("searchResult", linkTypesList);
			return resultObj.toString();
		}
		else
		{
			resultObj.put("code",String.valueOf(linkType.m_objRMSException.getm_iMainCode()));
			// Subject and description are joined with no separator.
			resultObj.put("description",linkType.m_objRMSException.getm_strErrSubject()+linkType.m_objRMSException.getm_strErrDescription());
		}

		return resultObj.toString();
	}

}
