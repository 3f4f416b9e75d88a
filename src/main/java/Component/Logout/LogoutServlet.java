/*
 * Logs the user out: it writes an audit entry, disconnects the cabinet, and only on a Status of
 * "0" deletes the session's thumbnail folder, invalidates the HTTP session and returns JSON with
 * the logout URL and client settings. initializeObject must run first, because
 * generateOutputParameterlist reads the stored request, sessionBean and session fields. Any other
 * status becomes an EWException carrying the message for that code.
 */
package Component.Logout;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LogoutServlet extends ComponentBase{
	
	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		DMSXmlResponse xrep=null;
		// Defaults to "N" and is passed to the client unchanged.
		String forcelogout = EWSuperSessionBean.getIniValue("ForceLogout","N");
		
		// The context path is filled from the servlet's real root only while still empty, giving
		// the thumbnail path below a base when J2EE is not "0".
		if(EWContext.getContextPath().equals("")){
			EWContext.setContextPath(session.getServletContext().getRealPath("/"));
		}

		String strPath = null,strStatus=null;
		
		// Session attributes are read here because the session is invalidated further down, after
		// which getAttribute would throw IllegalStateException.
		String logoutUrl = (String) session.getAttribute("logOutUrl");
		String loginMethod = (String) session.getAttribute("loginMethod");
		
		if(logoutUrl == null){
			logoutUrl = "";	 
		}
		// A URL stored in the session wins; otherwise the per-cabinet setting is used, and if it
		// holds a comma list only the first entry is kept, e.g. "a, b" becomes "a".
		if(logoutUrl ==null || logoutUrl.length()<1){
			logoutUrl = EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "OmniDocsLogOutUrl", "").trim();
			if(logoutUrl.length()>1 && logoutUrl.contains(","))
			logoutUrl= logoutUrl.substring(0, logoutUrl.indexOf(",")).trim();
		}

		String acceptLangFormat = (String) session.getAttribute("acceptLangFormat");
		String contextname= EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ContextName", "omnidocs");
		
		strPath = sessionBean.getCustomizedPath();
		
			
		sessionBean.generateAuditTrail("102", "C", sessionBean.getLoggedInUser().getUserIndex()+"", "U", "-1", "", "");
		xrep=sessionBean.disconnectCabinet();
		strStatus= xrep.getVal("Status");
		
		if(strStatus !=null && strStatus.equalsIgnoreCase("0")){
			
			// remove the thumbnail folder belonging to this session
			String sessionId = String.valueOf(session.getCreationTime());
			// The folder is named after the session's creation time in milliseconds; with J2EE "0"
			// the configured ThumbnailPath is used as given, otherwise it is prefixed with the
			// context path.
			String path ="";
			if(EWSuperSessionBean.getIniValue("J2EE").equals("0")){
				path = EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ThumbnailPath", "temp/");
			}else{
				path = EWContext.getContextPath() + EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ThumbnailPath", "temp/");
			}
			// Errors while deleting are ignored so the logout still completes.
			try{
				File	thumbDir = new File(new File(path + sessionId).getCanonicalPath());
				if(thumbDir.exists()){
					deleteFolder(thumbDir,path + sessionId);
				}
			}catch(Exception e){}

			// Invalidated only after cleanup; sessionBean stays usable below because it is held in
			// a field.
			session.invalidate();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("logoutUrl", logoutUrl);
			jsonObject.put("forcelogout", forcelogout);
			jsonObject.put("loca", acceptLangFormat);
			jsonObject.put("path", strPath);
			jsonObject.put("contextname", contextname);
			jsonObject.put("omnidocsUID", sessionBean.getomnidocsUID());
			return jsonObject.toString();
			
		}else{
			throw new EWException(EWSuperSessionBean.getMessage(Integer.parseInt(strStatus)));
		}

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;		
	}
	
	/**
	 * Deletes depth first: each child path is built from relativePath plus "/" and its name,
	 * subfolders are emptied recursively, files are removed, then the folder itself. Results of
	 * delete are not checked, so an undeletable file leaves its parent folder in place.
	 */
	private void deleteFolder(File filDir, String relativePath) throws Exception{
		String[] strFileNames = filDir.list();
		File tempFile = null;

		for ( int fileCount=0; fileCount < strFileNames.length; fileCount++ )
		{
			tempFile = new File(new File(relativePath + "/" + strFileNames [fileCount]).getCanonicalPath());

			if (tempFile.isDirectory())
			{
				deleteFolder(tempFile, relativePath + "/" + strFileNames[fileCount]);
			}else{
				tempFile.delete();
			}
		}

		filDir.delete();
	}
}
