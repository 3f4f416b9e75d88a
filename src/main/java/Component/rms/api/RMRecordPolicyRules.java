/*
 * Fetches the storage, retention and cutoff/rollover rule lists named in the request's PolicyRule
 * array and returns them as JSON. The first pass calls the matching list API for each name, with
 * up to 100 rules sorted ascending, and stops at the first nonzero status. The second pass reads
 * each fetched object's m_vectList into StorageRuleList, RetentionRuleList or CutOffRollRuleList.
 * Unknown names are skipped in both passes. On failure, the response holds the status and the
 * description from the rule object whose call failed.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.rules.RMCutRollRule;
import com.garlevel.rms.rmsapi.rules.RMRetentionRule;
import com.garlevel.rms.rmsapi.rules.RMStorageRule;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMCutRollRule_Base;
import com.garlevel.rms.utilclasses.RMRetentionRule_Base;
import com.garlevel.rms.utilclasses.RMStorageRule_Base;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RMRecordPolicyRules extends ComponentBase {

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

		// These paging and sort arguments are shared by all three list calls, so every list is
		// capped at 100 and sorted the same way.
		int iFetchCount = 100;
		int iOrderBy = 2;
		char chRuleDetailsFlag = 'N';
		int iPreviousIndex = 0;
		String strLastSortField = "";
		String strSortOrder = "A";

		RMStorageRule rmStorageRule = null;
		RMRetentionRule rmRetentionRule = null;
		RMCutRollRule rmCutRollRule = null;
		int status = 0;
		// Holds the name handled last in the first loop. On failure this is the name whose call
		// failed, because the loop ends as soon as status is nonzero.
		String strFetchedRule = "";

		JSONArray recordPolicyRulesList;
		try {
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			// PolicyRule must be present and must be an array of strings; otherwise the
			// JSONException becomes an IOException.
			recordPolicyRulesList = jsonObject.getJSONArray("PolicyRule");

			// Names are fetched in array order. A repeated name fetches again and replaces the
			// earlier object, so the output holds only the last fetch under that list key.
			for (int index = 0; index < recordPolicyRulesList.length() && status == 0; index++) {
				strFetchedRule = recordPolicyRulesList.getString(index);

				switch (recordPolicyRulesList.getString(index)) {

				case "StorageRule":

					rmStorageRule = new RMStorageRule((RMSSession) session.getAttribute("rmsSession"));
					status = rmStorageRule.NGRM_GetStorageRuleList(iFetchCount, strSortOrder, iOrderBy,
							chRuleDetailsFlag);
					break;

				case "RetentionRule":

					rmRetentionRule = new RMRetentionRule((RMSSession) session.getAttribute("rmsSession"));
					rmRetentionRule.setm_chApprovedFlag('Y');
					status = rmRetentionRule.NGRM_GetRetentionRuleList(iFetchCount, strSortOrder, iOrderBy,
							chRuleDetailsFlag);
					break;

				case "CutoffRolloverRule":

					rmCutRollRule = new RMCutRollRule((RMSSession) session.getAttribute("rmsSession"));
					status = rmCutRollRule.NGRM_GetCRRuleList(iFetchCount, strSortOrder, iOrderBy, chRuleDetailsFlag);
					break;

				default:
					break;
				}
			}
		} catch (JSONException e) {
			EWNGLogger.debug("", e, "");
			throw new IOException("Error parsing JSON request string");
		}

		JSONObject resultJsonObj = new JSONObject();

		// Status is 0 here only if every listed rule type was fetched successfully, so each rule
		// object read below was created in the first pass.
		if (status == 0) {
			for (int index = 0; index < recordPolicyRulesList.length(); index++) {

				JSONArray rulesList = new JSONArray();

				switch (recordPolicyRulesList.getString(index)) {

				case "StorageRule":
					for (int iCount = 0; iCount < rmStorageRule.m_vectList.size(); iCount++) {
						JSONObject tempJsonObject = new JSONObject();
						RMStorageRule_Base storageRuleBaseObj = (RMStorageRule_Base) rmStorageRule.m_vectList
								.elementAt(iCount);
						// The fetched count is copied into every entry rather than stored once for
						// the list.
						tempJsonObject.put("NoOfItemsFetched", rmStorageRule.getm_iNoOfItemsFetched());
						tempJsonObject.put("RuleID", storageRuleBaseObj.getm_iStorageRuleID());
						tempJsonObject.put("RuleName", storageRuleBaseObj.getm_strStorageRuleName());
						tempJsonObject.put("RuleAggregationLevel", storageRuleBaseObj.getM_AggregationLevel());
						rulesList.put(tempJsonObject);

					}
					resultJsonObj.put("StorageRuleList", rulesList);
					break;

				case "RetentionRule":

					for (int iCount = 0; iCount < rmRetentionRule.m_vectList.size(); iCount++) {
						JSONObject tempJsonObject = new JSONObject();
						RMRetentionRule_Base retentionRuleBaseObj = (RMRetentionRule_Base) rmRetentionRule.m_vectList
								.elementAt(iCount);
						tempJsonObject.put("NoOfItemsFetched", rmRetentionRule.getm_iNoOfItemsFetched());
						tempJsonObject.put("RuleID", retentionRuleBaseObj.getm_iRetentionRuleID());
						tempJsonObject.put("RuleName", retentionRuleBaseObj.getm_strRetentionRuleName());
						tempJsonObject.put("RuleAggregationLevel", retentionRuleBaseObj.getM_strAggregationLevel());
						rulesList.put(tempJsonObject);

					}
					resultJsonObj.put("RetentionRuleList", rulesList);
					break;
				case "CutoffRolloverRule":

					for (int iCount = 0; iCount < rmCutRollRule.m_vectList.size(); iCount++) {
						JSONObject tempJsonObject = new JSONObject();
						RMCutRollRule_Base cutRollRuleBaseObj = (RMCutRollRule_Base) rmCutRollRule.m_vectList
								.elementAt(iCount);
						tempJsonObject.put("NoOfItemsFetched", rmCutRollRule.getm_iNoOfItemsFetched());
						tempJsonObject.put("RuleID", cutRollRuleBaseObj.getm_iCutOffRollOverID());
						tempJsonObject.put("RuleName", cutRollRuleBaseObj.getm_strCutOffRollRuleName());
						tempJsonObject.put("RuleAggregationLevel", cutRollRuleBaseObj.getM_chAggregationLevel());
						rulesList.put(tempJsonObject);

					}
					resultJsonObj.put("CutOffRollRuleList", rulesList);
					break;
				default:
					break;
				}

			}

			return resultJsonObj.toString();
		} else {
			resultJsonObj.put("ErrorCode", status);
			// The failing name picks which exception to read. Status can only become nonzero
			// inside one of the three cases, so the final branch is reached only for
			// CutoffRolloverRule.
			resultJsonObj.put("ErrorDescription", "StorageRule".equals(strFetchedRule)
					? rmStorageRule.m_objRMSException.getm_strErrDescription()
					: "RetentionRule".equals(strFetchedRule)
							? rmRetentionRule.m_objRMSException.getm_strErrDescription()
							: rmCutRollRule.m_objRMSException.getm_strErrDescription());
			return resultJsonObj.toString();
		}

	}

}
