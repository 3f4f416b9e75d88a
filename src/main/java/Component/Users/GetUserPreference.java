/*
 * Returns the signed-in user's preferences as one flat JSON object of strings. initializeObject
 * must run first: it stores the request, session bean and session in the base class fields and
 * queues any comma-separated OptionalParameters. generateOutputParameterlist then runs the user
 * query built by DMSInputXml through the session bean. When the response holds a non-empty
 * PreferenceXML it copies each preference from that response; otherwise it uses fixed defaults.
 * generateInputXml does nothing here.
 */
package Component.Users;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*******************************************************************************
'Brief   : To Get User Preferences value
 If User don't have any preference set, then return default values
 *******************************************************************************/
public class GetUserPreference extends ComponentBase{
	/**
	 * Keeps the request, session bean and session for generateOutputParameterlist, which reads
	 * sessionBean for both the query and the document batch size default.
	 */
	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;

		this.sessionBean = sessionBean;
		this.session = session;

		//*********** Storing the required parameters in the array list  ****************//
		String optionalParam = this.request.getParameter("OptionalParameters");
		// Skips a missing parameter, the literal text null in any letter case, and an empty
		// string. Otherwise each comma-separated token is queued in order, e.g. "a,b" adds "a"
		// then "b"; StringTokenizer drops empty tokens between commas.
		if( null!=optionalParam && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("") )
		{
			for (StringTokenizer str = new StringTokenizer(optionalParam, ","); str.hasMoreElements();) {
				requiredParameters.add((String) str.nextElement());

			}
		}
	}

	@Override
	public void generateInputXml() throws Exception {
	}

	/**
	 * Both branches below assign every local that goes into the JSON, which is why
	 * pickListBatchSize, ftsBatchSize, preferedGroup and preferredFilter need no initial values.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {

		String folderBatchSize = "";
		String docBatchSize = "";
		String searchBatchSize = "";
		String listViewContent = "";
		String nativeAppDocTypes = "";
		// Stays null when no preferences are stored; org.json's put drops a key whose value is
		// null, so DoclistSortPreferences is then absent from the result rather than empty.
		String doclistSortPreferences=null;
		// Annotation colour and thickness keep these values in either branch unless the response
		// holds a non-empty one.
		String AnnotationColor="#FF0000";
		String AnnotationThickness="3";
		String PreferedSearchConfigurationIndex = "-1";
		String PreferredColorTheme = "";
		String favouriteDocuments = "";
		String favouriteFolders = "";
		String PreferredRepositoryConfig = "";

		String strTemp = "";


		DMSInputXml ipXml = new DMSInputXml();
		String strSelXml = ipXml.getUserSqlInputXml(sessionBean.getCabinetName(), sessionBean.getUserDbId());

		strTemp = "";
		String pickListBatchSize;
		String ftsBatchSize;
		String preferedGroup;
		String preferredFilter;
		try {
			strTemp = sessionBean.execute(strSelXml);
			DMSXmlResponse prResp = new DMSXmlResponse(strTemp);
			// An empty PreferenceXML means nothing is stored, so the defaults are used; otherwise
			// the individual values are read by name from the same response.
			if (!"".equals(prResp.getVal("PreferenceXML"))) {
				folderBatchSize = prResp.getVal("FolderBatchSize");
				docBatchSize = prResp.getVal("DocumentBatchSize");
				searchBatchSize = prResp.getVal("DocSearchBatchSize");
				listViewContent = prResp.getVal("ListViewContents");
				pickListBatchSize = prResp.getVal("PickListBatchSize");
				// FtsBatchSize is never read from the response; it is 10 in both branches.
				ftsBatchSize = "10"; // default
				strTemp = prResp.getVal("PreferedGroup");
				// A missing group, the literal null, or a value without # falls back to
				// 1#Everyone, so the substring below always finds a separator.
				if (strTemp == null
						|| (strTemp.equalsIgnoreCase("null"))
						|| strTemp.indexOf("#") == -1) {
					strTemp = "1#Everyone";
				}

				// Keeps only the part before the first #, e.g. "5#Admins" gives "5" and the
				// fallback gives "1".
				preferedGroup = strTemp.substring(0, strTemp.indexOf("#"));
				preferredFilter = prResp.getVal("PreferedFilter");

				nativeAppDocTypes = prResp.getVal("NativeAppDocTypes");
				doclistSortPreferences=prResp.getVal("DoclistSortPreferences");
				if(!"".equals(prResp.getVal("AnnotationColor")))
				{
					AnnotationColor=prResp.getVal("AnnotationColor");
				}
				if(!"".equals(prResp.getVal("AnnotationThickness")))
				{
					AnnotationThickness=prResp.getVal("AnnotationThickness");
				}
				// Unlike the annotation values, these are copied as-is even when empty, replacing
				// initial values such as -1.
				PreferedSearchConfigurationIndex = prResp.getVal("PreferedSearchConfigurationIndex");
				PreferredColorTheme = prResp.getVal("PreferredColorTheme");
				favouriteDocuments = prResp.getVal("FavouriteDocuments");
				favouriteFolders  = prResp.getVal("FavouriteFolders");
				PreferredRepositoryConfig = prResp.getVal("PreferredRepositoryConfig");
			} else {
				folderBatchSize = "10";
				// The document batch size default comes from the session bean, not from a
				// constant.
				docBatchSize = sessionBean.getDocBatchSize();
				searchBatchSize = "10";
				listViewContent = "1110101110011110000";
				pickListBatchSize = "10";
				ftsBatchSize = "10";
				preferedGroup = "1";
				preferredFilter = "0";
				nativeAppDocTypes = "";
				AnnotationColor="#FF0000";
				AnnotationThickness="3";
				PreferedSearchConfigurationIndex = "-1";
				PreferredColorTheme = "";
				favouriteDocuments = "";
				favouriteFolders  = "";
				PreferredRepositoryConfig = "";
			}
		} catch (Exception e) {
			throw e;
		}

		// Key names match the response tag names, including the PreferedGroup and PreferedFilter
		// spellings, so callers must use them exactly.
		JSONObject preferenceObject = new JSONObject();
		preferenceObject.put("FolderBatchSize", folderBatchSize);
		preferenceObject.put("DocumentBatchSize", docBatchSize);
		preferenceObject.put("DocSearchBatchSize", searchBatchSize);
		preferenceObject.put("ListViewContents", listViewContent);
		preferenceObject.put("PickListBatchSize", pickListBatchSize);
		preferenceObject.put("FtsBatchSize", ftsBatchSize);
		preferenceObject.put("PreferedGroup", preferedGroup);
		preferenceObject.put("PreferedFilter", preferredFilter);
		preferenceObject.put("NativeAppDocTypes", nativeAppDocTypes);
		preferenceObject.put("DoclistSortPreferences", doclistSortPreferences);
		preferenceObject.put("AnnotationColor", AnnotationColor);
		preferenceObject.put("AnnotationThickness", AnnotationThickness);
		preferenceObject.put("PreferedSearchConfigurationIndex", PreferedSearchConfigurationIndex);
		preferenceObject.put("PreferredColorTheme", PreferredColorTheme);
		preferenceObject.put("FavouriteDocuments", favouriteDocuments);
		preferenceObject.put("FavouriteFolders", favouriteFolders);
		preferenceObject.put("PreferredRepositoryConfig", PreferredRepositoryConfig);
		return preferenceObject.toString();
	}
}
