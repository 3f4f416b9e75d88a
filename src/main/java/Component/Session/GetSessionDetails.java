/*
 * Returns a snapshot of the logged-in session for the client. The result is a JSON array whose
 * first element is an empty object and whose second holds user, cabinet, server, batch-size and
 * preference values from sessionBean and the HttpSession. As a side effect it writes the reseller
 * path and provisioning string into sessionBean. The UserDbId is encoded or left plain depending
 * on flags held in the session.
 */
package Component.Session;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.omni.jts.security.Base256EncodeDecodeUtil;

import java.io.File;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetSessionDetails extends ComponentBase {
	public GetSessionDetails() {
	}

	public void generateInputXml() {
	}

	public String generateOutputParameterlist() throws Exception {

		JSONObject jsonObject;
		JSONArray jsonArray = new JSONArray();
		// The empty object is placed first, so callers find the session data at index 1.
		jsonObject = new JSONObject();
		jsonArray.put(jsonObject);
		jsonObject = new JSONObject();
		jsonObject.put("LoginUserRights", sessionBean.getLoginUserPrivileges());
		String userDbID = sessionBean.getUserDbId();
		// The login flag is checked before the web API flag, so when both are "Y" the Base256
		// token is used. Either attribute must be a String, or the cast throws ClassCastException.
		if(session.getAttribute("EncrypetedUserDbIdLogin")!=null && "Y".equalsIgnoreCase((String)session.getAttribute("EncrypetedUserDbIdLogin")))
			jsonObject.put("UserDbId", Base256EncodeDecodeUtil.generateSecureToken(userDbID));
		else if(session.getAttribute("EncrypetedUserDbIdWebApi")!=null && "Y".equalsIgnoreCase((String)session.getAttribute("EncrypetedUserDbIdWebApi")))
			jsonObject.put("UserDbId", DataEncryption.encrypt(userDbID));
		else
			jsonObject.put("UserDbId", userDbID);
		jsonObject.put("JtsIpAddress", sessionBean.getJtsIpAddress());
		jsonObject.put("JtsPort", sessionBean.getJtsPort());
		jsonObject.put("DataBaseType", sessionBean.getDataBaseType());
		jsonObject.put("CabinetName", sessionBean.getImgSrvrCabName());
		jsonObject.put("IsLoggedIn", "true");
		jsonObject.put("Encoding", "UTF-8");
		jsonObject.put("omnidocsUID", sessionBean.getomnidocsUID());
		jsonObject.put("protocol", sessionBean.getProtocol());
		jsonObject.put("PreferredSiteId", sessionBean.getPrefSiteId());
		// org.json's put removes the key when the value is null, so a session attribute that is
		// absent is left out of the output, as with ThemeColor and Privileges below.
		jsonObject.put("PreferredRepositoryConfig", session.getAttribute("PreferredRepositoryConfig"));

		// Writes into the shared sessionBean, so later readers of the reseller path and
		// provisioning string see these values. "100010000" is passed as the default when the ini
		// file has no ProvisioningString.
		sessionBean.setResellerPath("estyle");
		String ProvisioningStr = "";
		ProvisioningStr = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ProvisioningString", "100010000");
		sessionBean.setProvisioningString(ProvisioningStr);
		jsonObject.put("ProvisioningString", ProvisioningStr);
		jsonObject.put("ResellerPath", "estyle");
		jsonObject.put("ImageServerIP", sessionBean.getImgSrvrIP());
		jsonObject.put("ImageServerPort", sessionBean.getImgSrvrPort());
		jsonObject.put("ImageServerCabinetName", sessionBean.getImgSrvrCabName());
		jsonObject.put("IsAdmin", sessionBean.getIsAdmin());
		jsonObject.put("UserIndex", sessionBean.getLoggedInUser().getUserIndex());
		jsonObject.put("FolderBatchSize", sessionBean.getFolderBatchSize());
		jsonObject.put("DocBatchSize", sessionBean.getDocBatchSize());
		jsonObject.put("MainGroupId", sessionBean.getLoggedInUser().getMainGroupId());
		jsonObject.put("SearchBatchSize", sessionBean.getSearchBatchSize());
		jsonObject.put("PickListBatchSize", sessionBean.getPickListBatchSize());
		jsonObject.put("FtsBatchSize", sessionBean.getFtsBatchSize());
		jsonObject.put("UserBatchSize", sessionBean.getUserBatchSize());
		jsonObject.put("PreferredGroup", sessionBean.getPreferedGroup());
		jsonObject.put("PreferredGroupName", sessionBean.getPreferedGroupName());
		jsonObject.put("PreferredFilter", sessionBean.getPreferredFilter());
		jsonObject.put("NativeAppDocTypes", sessionBean.getNativeAppDocTypes());
		jsonObject.put("UserSiteId", sessionBean.getLoggedInUser().getSiteId());
		jsonObject.put("DoclistSortField", sessionBean.getDocListSortField());
		jsonObject.put("docListSortOrder", sessionBean.getDocListSortOrder());
		jsonObject.put("CabinetId", sessionBean.getCabinetId());
		jsonObject.put("userName", sessionBean.getLoggedInUser().getUserName());
		jsonObject.put("MailId", sessionBean.getLoggedInUser().getEmail());
		jsonObject.put("UserInbox", sessionBean.getLoggedInUser().getInboxFolderId());
		jsonObject.put("PersonalName", sessionBean.getLoggedInUser().getFirstName());
		jsonObject.put("FamilyName", sessionBean.getLoggedInUser().getLastName());
		jsonObject.put("userAccount", sessionBean.getLoggedInUser().getUserAccount());
		jsonObject.put("UserSentItem", sessionBean.getLoggedInUser().getSentItemFolderId());
		jsonObject.put("UserTrash", sessionBean.getLoggedInUser().getTrashFolderId());
		jsonObject.put("userAccount", sessionBean.getLoggedInUser().getUserAccount());
		jsonObject.put("FirstName", sessionBean.getLoggedInUser().getFirstName());
		jsonObject.put("LastName", sessionBean.getLoggedInUser().getLastName());
		jsonObject.put("siteId", sessionBean.getPrefSiteId());
		jsonObject.put("biProvisionValue",sessionBean.getProvision());
		jsonObject.put("ThemeColor", session.getAttribute("ThemeColor"));
		jsonObject.put("Privileges", session.getAttribute("Privileges"));
		
		//Checking if SSO config folder is present.
		File ssoConfigFolder = new File(EWContext.getSSOConfigurationPath());
		// This is true only when the configured path exists and is a directory; a plain file there
		// gives false.
		jsonObject.put("isSSOConfigured", (ssoConfigFolder.exists() && ssoConfigFolder.isDirectory()));

		jsonArray.put(jsonObject);
		return jsonArray.toString();
	}

	/**
	 * Stores the request context; comma-separated OptionalParameters are added to
	 * requiredParameters unless the value is null, "null" in any case, or empty.
	 */
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		String optionalParam = null;
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		optionalParam = this.request.getParameter("OptionalParameters");
		if (null != optionalParam && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}

}
