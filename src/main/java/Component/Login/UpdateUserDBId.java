/*
 * Builds a fresh logged-in session from a JSON body that carries UserDBId, CabinetName, JtsIP,
 * JtsPort and DBType, then answers with a JSON array describing the user and the cabinet. Any old
 * session is dropped, keeping only its ThemeColor. A new EWSessionBean is initialized, and a token
 * name/value pair, the bean and loginStatus are stored in the new session before the bean's
 * properties are serialized. On any failure the new session is invalidated and a 500 is sent if
 * the response is not yet committed.
 */
package Component.Login;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UpdateUserDBId extends HttpServlet {

	/**
	 * GET is accepted but does nothing, so it returns an empty body.
	 */
	protected void doGet(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException,IOException{
		
	}
	
	protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException
    {
		String line = null;
		DMSXmlResponse xrep = null;
		String inputJsonString = null;
		StringBuffer inputJsonStringBuffer = null;
		// A non-empty "JSONRequest" request attribute takes precedence, and the body is read only
		// when that attribute is missing or empty.
		inputJsonString = (String) request.getAttribute("JSONRequest");		
		if (inputJsonString == null || "".equals(inputJsonString)) {
			inputJsonStringBuffer = new StringBuffer();
			try {
				BufferedReader reader = request.getReader();
				while ((line = reader.readLine()) != null)
					inputJsonStringBuffer.append(line);
				inputJsonString = inputJsonStringBuffer.toString();
			} catch (Exception e) {
				// A read failure leaves inputJsonString null, so parsing below throws and the
				// request ends in the error path.
				e.printStackTrace();
			}
		}
		
		EWSessionBean sessionBean = new EWSessionBean();
		Object themeColor = null;
		// The old session is invalidated so none of its attributes, such as an earlier
		// sessionBean, carry into the new login; only ThemeColor is copied across.
		HttpSession oldSession = request.getSession(false);
		if (oldSession != null) {
			themeColor = oldSession.getAttribute("ThemeColor");
			oldSession.invalidate();
		}
		HttpSession session = request.getSession(true);
		if (themeColor != null)
			session.setAttribute("ThemeColor", themeColor);
		try{
			// getString throws if any of the five keys is missing, which leads to a 500.
			JSONObject jsonObject = new JSONObject(inputJsonString);
			String userDBid = jsonObject.getString("UserDBId");
			String cabinetName = jsonObject.getString("CabinetName");
			String jtsIP = jsonObject.getString("JtsIP");
			String jtsPort = jsonObject.getString("JtsPort");
			String dbType = jsonObject.getString("DBType");
			// Encoding and locale are fixed to "UTF-8" and "en-US" whatever the client sends.
			sessionBean.initializeSessionBean_Ex(cabinetName, userDBid, jtsIP, jtsPort, dbType, "UTF-8", "en-US");
		
			String omnidocsUID = sessionBean.MakeUniqueNumber();
			sessionBean.setomnidocsUID(omnidocsUID);
			HttpServletRequest req=request;
			req.getSession();
			
			// PWDToken stores the attribute name, so reading PWDToken and then that name yields
			// the value; for example, uid "-12345" gives name "EWS-12345" and value "12345".
			String strTokenName="EWS"+omnidocsUID;
			String strTokenValue = omnidocsUID;
			int ti = strTokenValue.indexOf('-');
			// When the uid contains '-', the first character is removed, which drops a leading
			// sign as in the example above.
			if (ti != -1)
	            strTokenValue = strTokenValue.substring(1);
			session.setAttribute("PWDToken",strTokenName);
			session.setAttribute(strTokenName,strTokenValue);
			
			
			
			
			// The bean is stored before the response is built, so the session is usable even while
			// the reply is still being written.
			session.setAttribute("sessionBean", sessionBean);
			
			session.setAttribute("loginStatus", "true");
			jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			// The array's first element is an empty object, and the data object added later is the
			// second, so the reply looks like [{}, {...}].
			jsonArray.put(jsonObject);
			jsonObject = new JSONObject();
			jsonObject.put("LoginUserRights", sessionBean.getLoginUserPrivileges());
			jsonObject.put("UserDbId", sessionBean.getUserDbId());
			jsonObject.put("JtsIpAddress",sessionBean.getJtsIpAddress());
			jsonObject.put("JtsPort", sessionBean.getJtsPort());
			jsonObject.put("DataBaseType", sessionBean.getDataBaseType());
			jsonObject.put("CabinetName", sessionBean.getImgSrvrCabName());
			jsonObject.put("IsLoggedIn", "true");
			jsonObject.put("Encoding", "UTF-8");
			jsonObject.put("omnidocsUID",sessionBean.getomnidocsUID());
			jsonObject.put("protocol",sessionBean.getProtocol());
			jsonObject.put("PreferredSiteId",sessionBean.getPrefSiteId());
			sessionBean.setResellerPath("estyle");
						
			// "100010000" is passed as the third argument, and whatever is returned is both stored
			// on the bean and echoed to the client.
			String ProvisioningStr = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"ProvisioningString","100010000");
			sessionBean.setProvisioningString(ProvisioningStr);
			jsonObject.put("ProvisioningString", ProvisioningStr);				

			jsonObject.put("ResellerPath","estyle");					
				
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
			jsonObject.put("DoclistSortField",sessionBean.getDocListSortField());
			jsonObject.put("docListSortOrder",sessionBean.getDocListSortOrder());
			jsonObject.put("CabinetId",sessionBean.getCabinetId());
			jsonObject.put("userName",sessionBean.getLoggedInUser().getUserName());
			jsonObject.put("MailId",sessionBean.getLoggedInUser().getEmail());
			jsonObject.put("UserInbox",sessionBean.getLoggedInUser().getInboxFolderId());
			jsonObject.put("PersonalName",sessionBean.getLoggedInUser().getFirstName());
			jsonObject.put("FamilyName",sessionBean.getLoggedInUser().getLastName());
			jsonObject.put("userAccount",sessionBean.getLoggedInUser().getUserAccount());
			jsonObject.put("UserSentItem",sessionBean.getLoggedInUser().getSentItemFolderId());
			jsonObject.put("UserTrash",sessionBean.getLoggedInUser().getTrashFolderId());
			jsonObject.put("userAccount",sessionBean.getLoggedInUser().getUserAccount());
			jsonObject.put("FirstName",sessionBean.getLoggedInUser().getFirstName());
			jsonObject.put("LastName",sessionBean.getLoggedInUser().getLastName());
			jsonObject.put("siteId",sessionBean.getPrefSiteId());
			jsonObject.put("biProvisionValue",sessionBean.getProvision());
			// Reads the value copied from the old session; org.json drops a key put with null, so
			// ThemeColor is left out when there was none.
			jsonObject.put("ThemeColor",session.getAttribute("ThemeColor"));

			jsonArray.put(jsonObject);
			response.getWriter().write(jsonArray.toString());	
		} catch (Exception e) {
			e.printStackTrace();
			// Invalidating prevents a half-built session that may already say loginStatus "true"
			// from staying active.
			session.invalidate();
			// sendError cannot be used once the response is committed, so the check avoids an
			// IllegalStateException after a partial write.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		
		
		
    }
}
