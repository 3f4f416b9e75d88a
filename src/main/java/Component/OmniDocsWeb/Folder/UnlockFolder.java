/*
 * Releases the current user's lock on a folder and saves its properties in the same request.
 * initializeObject keeps the request, session bean and session. generateInputXml fills the fields
 * from the JSON request, and generateOutputParameterlist relies on both having run. The output
 * step checks the lock holder through getFolProp. Only when the holder is the logged-in user does
 * it send a lock call with type N followed by a change-folder-property call, and it returns a JSON
 * reply built from that call's status.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UnlockFolder extends ComponentBase {

	/**
	 * Empty when the request has no FolderIndex; the empty value then goes into the lookup and
	 * into both calls.
	 */
	String folderIndex = "";
	String OwnerIndex = "";
	String OwnerType = "";
	String OwnerInheritance = null;
	String ImageVolumeIndex = null;
	/**
	 * LockByUser and LockFolder come straight from the request and keep their defaults (empty and
	 * null) when the keys are absent.
	 */
	String LockByUser = "";
	String LockFolder = null;
	JSONObject folderDetailsObj = null;
	String accessType = null;
	JSONObject datadefIndex = null;
	String fieldListXML = "";
	String dataDefXml = "";

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
		if(jsonObject.has("FolderIndex"))
			folderIndex = jsonObject.getString("FolderIndex");

		JSONArray fieldList = new JSONArray();
		StringBuffer buf = new StringBuffer();
		if (jsonObject.has("datadefIndex")) {
			datadefIndex = jsonObject.getJSONObject("datadefIndex");
			if (jsonObject.has("dataFieldsList")) {
				fieldList = jsonObject.getJSONArray("dataFieldsList");
				String indexValue = "";
				for (int i = 0; i < fieldList.length(); i++) {
					JSONObject field = fieldList.getJSONObject(i);
					indexValue = field.getString("IndexValue");
					// Date fields given as a/b/c are sent as c-b-a. Fewer than three slash parts
					// throw on date[2], and the catch sends an empty value instead.
					if (field.getString("IndexType").equalsIgnoreCase("D")) {
						try {
							if (!field.getString("IndexValue").equals(null) && !field.getString("IndexValue").equals("")) {
								String[] date = field.getString("IndexValue").split("/");
								String day = date[0];
								String month = date[1];
								String year = date[2];
								indexValue = year + "-" + month + "-" + day;
							}
						} catch (Exception e) {
							indexValue = "";
						}
					}
					buf.append(dmsInputXml.getChangeDocPropFieldXml(field.getString("IndexId"), field.getString("IndexType"), indexValue));
				}
				fieldListXML = fieldListXML + buf.toString();
				// Built only when both datadefIndex and dataFieldsList are present; otherwise the
				// property call gets an empty data-definition string.
				dataDefXml = dmsInputXml.getChangeFolderPropDataDefXml(fieldListXML, datadefIndex.getString("DataDefIndex"));
			}
		}
		// Required: getJSONObject throws when folderDetailsObj is absent, and the output step
		// reads most property values from it.
		folderDetailsObj = jsonObject.getJSONObject("folderDetailsObj");
		JSONObject folderId = jsonObject.getJSONObject("folderId");

		if (jsonObject.has("accessType"))
			accessType = jsonObject.getJSONObject("accessType").getString("accessType");

		if (jsonObject.has("OwnerIndex")) {
			OwnerIndex = jsonObject.getString("OwnerIndex");
		} else {
			OwnerIndex = null;
		}
		if (jsonObject.has("OwnerType")) {
			OwnerType = jsonObject.getString("OwnerType");
		} else {
			OwnerType = null;
		}
		if (jsonObject.has("OwnerInheritance"))
			OwnerInheritance = jsonObject.getString("OwnerInheritance");
		if (jsonObject.has("ImageVolumeIndex"))
			ImageVolumeIndex = jsonObject.getString("ImageVolumeIndex");
		if (jsonObject.has("LockFolder"))
			LockFolder = jsonObject.getString("LockFolder");

		if (jsonObject.has("LockByUser"))
			LockByUser = jsonObject.getString("LockByUser");
	}

	/**
	 * This method executes the create xml & generates JSONObject for response
	 *
	 * @return response string for the request
	 */
	@Override													 
	public String generateOutputParameterlist() throws Exception {

		DMSInputXml dmsInputXml = new DMSInputXml();
		String lockbyuser="";
		JSONObject jsonObject = new JSONObject();

		// An empty result means the logged-in user holds the lock. A null LockByUser gives
		// unlocked, another user gives that user's name, and both of those reach the refusal
		// branch.
		lockbyuser=getFolProp(sessionBean, folderIndex);
		if(lockbyuser.equalsIgnoreCase(""))
		{

			// The inherited inputXml field first holds the lock call and is then overwritten with
			// the property-change XML, so after this method it holds the second request.
			inputXml = dmsInputXml.getProcessLocksXml(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(),
					"",
					"",
					"N",
					"F",
					folderIndex);
			sessionBean.execute(inputXml);

			// LockFolder and LockByUser are sent as the request gave them, not forced to unlocked
			// values, while the rest comes from folderDetailsObj, dataDefXml and accessType.
			inputXml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, accessType,
					folderIndex, folderDetailsObj.getString("FolderName"), folderDetailsObj.getString("ImageVolumeIndex"),LockFolder, LockByUser,null, folderDetailsObj.getString("VersionFlag"),
					folderDetailsObj.getString("Comment"), null, dataDefXml, folderDetailsObj.getString("Owner"), folderDetailsObj.getString("EnableFTSFlag"), null, folderDetailsObj.getString("OwnerInheritance"), folderDetailsObj.getString("OwnerType")   ,folderDetailsObj.getString("OwnerIndex") );

			String retXml = sessionBean.execute(inputXml);

			DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
			// A status other than 0 puts the server's Error text under Status; success uses a
			// Success key, so the reply shape differs by outcome.
			if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
				return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
			} else {
				return new JSONObject().put("Success", "Folder unlocked Successfully").toString();
			}
		}else {
			// The reply is the same whether the folder is unlocked or held by someone else; the
			// holder's name is not reported here.
			return jsonObject.put("Status", "Folder cannot be unlocked").toString();
					}
	}


	/**
	 * This method initializes the request
	 *
	 * @param request
	 *            request object received from form servlet
	 * @param sessionBean
	 *            session Bean object
	 * @param session
	 *            HttpsessionObject
	 * @throws Exception
	 *             on exception in initialise process
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {

		this.request = request;
		this.sessionBean = sessionBean;

		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// Skips a missing parameter, the text null in any case, and an empty string; empty tokens
		// between commas are dropped by StringTokenizer.
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}

	}

	public String getFolProp(EWSessionBean sessionBean, String folId) throws EWException {
		String lockbyuser="";
		DMSXmlResponse folPropXmlResponse = null;
		DMSInputXml inputXml=new DMSInputXml();
		String infolPropXml = inputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),"",folId,"N");
		String retFolPropXml = "" ;
		try {
			retFolPropXml	=	sessionBean.execute(infolPropXml);

		} catch (Exception e) {
			// Only EWException leaves unchanged; any other failure is wrapped in a
			// RuntimeException to fit the declared throws clause.
			if (e instanceof EWException)
				throw (EWException) e;
			throw new RuntimeException(e);
		}

		folPropXmlResponse = new DMSXmlResponse(retFolPropXml);
		// Calling equals on the user name tolerates a null LockByUser. That case then falls
		// through to the null check and yields unlocked.
		if(sessionBean.getLoggedInUser().getUserName().equals(folPropXmlResponse.getVal("LockByUser")))
		{
			lockbyuser="";
		}else if(folPropXmlResponse.getVal("LockByUser") == null)
		{
			lockbyuser="unlocked";
		}
		else
		{
			lockbyuser=folPropXmlResponse.getVal("LockByUser");
		}
		return lockbyuser;

	}

	public void changeFolderProperties() {
	}

}
