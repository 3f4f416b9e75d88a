/*
 * Fetches the disposition statuses for stage 0 from the retention-rule API and returns them as
 * JSON. An RMRetentionRule is built on the "rmsSession" from the HTTP session, given the stage,
 * then queried. Each entry of m_VectorDisStatus becomes a map of id and name under "searchResult".
 * A nonzero result returns the main code and the joined error subject and description instead.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.exception.RMSException;
import com.garlevel.rms.rmsapi.rules.RMRetentionRule;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMRetentionRule_Base;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetDispositionStatusList extends ComponentBase {

	public GetDispositionStatusList() {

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
		
		// The stage is fixed at 0, and nothing is read from the request.
		int dispositionStage = 0;
		int result = -1;
		int index = 0;
		JSONObject resultObj=new JSONObject();
		RMRetentionRule retentionRule = new RMRetentionRule((RMSSession)this.session.getAttribute("rmsSession"));
		
		try
		{
			retentionRule.setM_iDispositionStage(dispositionStage);
			result = retentionRule.NGRM_GetDispositonStatusList();
		}
		catch(RMSException e)
		{
			// An RMSException from the call is logged, then rethrown as a plain Exception that
			// carries only its message.
			EWNGLogger.debug("", e, "");
			throw new Exception(e.getMessage());
		}
		
		if(result == 0)
		{
			ArrayList<HashMap<String, Object>> dispositionStatusList = new ArrayList<HashMap<String,Object>>();

			// Entries are read by position, so the output order matches the vector's order; an
			// empty vector yields an empty "searchResult" list.
			while(index < retentionRule.m_VectorDisStatus.size())
			{
				RMRetentionRule_Base retentionRuleBase = (RMRetentionRule_Base)retentionRule.m_VectorDisStatus.elementAt(index);
				HashMap<String, Object> dispositionStatus = new HashMap<String,Object>();

				dispositionStatus.put("dispositionStatusId", retentionRuleBase.getM_iDispositionStatusId());
				dispositionStatus.put("dispositionStatus",retentionRuleBase.getM_strDipositonStatus());
				dispositionStatusList.add(dispositionStatus);
				index++;
			}
			resultObj.put("searchResult", dispositionStatusList);
			return resultObj.toString();
		}
		else
		{
			resultObj.put("code",String.valueOf(retentionRule.m_objRMSException.getm_iMainCode()));
			// Subject and description are concatenated with no separator between them.
			resultObj.put("description",retentionRule.m_objRMSException.getm_strErrSubject()+retentionRule.m_objRMSException.getm_strErrDescription());
			
		}	
		return resultObj.toString();
	}

}
