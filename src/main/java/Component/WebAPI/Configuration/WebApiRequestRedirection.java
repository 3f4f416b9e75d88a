/*
 * Servlet that turns an incoming web API call into a forward to /WebAPI.jsp, handling GET the same
 * way as POST. It copies every request parameter into a JSON object and stores it under a random
 * WebAPIid key in both the session and the servlet context, and records a ValueUnbound flag in the
 * session. It then forwards with a query string carrying that id, the current time and the client
 * IP (each encrypted and URL-encoded), a unique id, and an optional folder id and token.
 */
package Component.WebAPI.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class WebApiRequestRedirection extends HttpServlet implements Serializable{
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
			
		doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		          
			JSONObject json = new JSONObject();
			Enumeration<String> e = request.getParameterNames();
			HttpSession session = request.getSession();
			// Stays Y unless a non-empty Userdbid or UserDbId parameter is present, or a parameter
			// P whose value is P.
			String valueUnbound = "Y";
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				key = CustomEncoder.encode(key);
				key = CustomEncoder.decode(key);
				try{
					String param = request.getParameter(key);
					param = CustomEncoder.encode(param);
					param = CustomEncoder.decode(param);
					if(key.equals("FolderId")) // stored under the FolderIndex name
						key = "FolderIndex";
					// JSONObject.put replaces an earlier value, so if both FolderId and
					// FolderIndex are sent, whichever is enumerated last wins; a put failure skips
					// only that parameter.
					json.put(key, param);
				
					if((key.equals("Userdbid")||key.equals("UserDbId"))&& ! "".equals(param))
						valueUnbound = "N";
					if(key.equals("P")&& "P".equals(param))
						valueUnbound = "N";
				}
				catch(JSONException e1){
					e1.printStackTrace();
				}
			}
			// Yields a double in the range 1 inclusive to 50 exclusive, so the id is its decimal
			// text, such as 23.4817, giving keys like WebAPIid23.4817.
			double random = new SecureRandom().nextDouble() * 49 + 1;
			String strWebAPIid = String.valueOf(random);
			String omnidocsUID = "";
			try{
				session.setAttribute("ValueUnbound", valueUnbound);
				session.setAttribute("WebAPIid" + strWebAPIid, json.toString());
				// The same JSON is also kept in the servlet context, which makes it reachable
				// under that key from every session of the application.
				session.getServletContext().setAttribute("WebAPIid" + strWebAPIid, json.toString());
				// Reuses the session bean's unique id when it is non-empty; otherwise a fresh one
				// is made for this request and not stored back in the session.
				if(session.getAttribute("sessionBean") != null &&
						((EWSessionBean)session.getAttribute("sessionBean")).getomnidocsUID() != null &&
						!"".equals(((EWSessionBean)session.getAttribute("sessionBean")).getomnidocsUID()))
					 omnidocsUID = ((EWSessionBean)session.getAttribute("sessionBean")).getomnidocsUID();
				else {
					EWSessionBean obj = new EWSessionBean();
					omnidocsUID = obj.MakeUniqueNumber();
				}
			}
			catch(Exception e1){
				e1.printStackTrace();
			}
			String paramString;
			StringBuilder requestParams = new StringBuilder(); 
			requestParams.append(new StringBuilder("WebAPIid=").append(strWebAPIid).toString());
				
			
			String strClientRequestTime = String.valueOf(System.currentTimeMillis());
			// Time and IP are encrypted with DataEncryption.encrypt, the form that
			// validateAndDecrypt in ValidateWebApiSession decrypts, and then URL-encoded so that
			// reserved characters in the cipher text survive the query string.
			strClientRequestTime = DataEncryption.encrypt(strClientRequestTime);
			strClientRequestTime = URLEncoder.encode(strClientRequestTime, "UTF-8");
			
			requestParams.append("&");
			requestParams.append(new StringBuilder("ClientRequestTime=").append(strClientRequestTime).toString());
			
			
			String strClientIp = EWUtility.getClientIpAddr(request);
			strClientIp = DataEncryption.encrypt(strClientIp);
			strClientIp = URLEncoder.encode(strClientIp, "UTF-8");
			
			requestParams.append("&");
			requestParams.append(new StringBuilder("ClientIP=").append(strClientIp).toString());
			requestParams.append("&");
			requestParams.append(new StringBuilder("OD_UID=").append(omnidocsUID).toString());
			
			
			// pass FoldId on as FolderId
			String forwardFolderId =  request.getParameter("FoldId");
			// FolderId and token are appended only when the request carries them with a non-empty
			// value.
			if(forwardFolderId !=null  && !"".equalsIgnoreCase(forwardFolderId)){
				requestParams.append(new StringBuilder("&FolderId=").append(forwardFolderId).toString());
			}
			
			// pass the token on
			String forwardFolderExpiryDate =  request.getParameter("token");
			if(forwardFolderExpiryDate !=null  && !"".equalsIgnoreCase(forwardFolderExpiryDate)){
				requestParams.append(new StringBuilder("&token=").append(forwardFolderExpiryDate).toString());
			}
			
			
			paramString = requestParams.toString();
			// A forward keeps the same request and response, so the JSP sees the original
			// parameters together with those added in this query string.
			RequestDispatcher dispatcher = request.getRequestDispatcher(new StringBuilder("/WebAPI.jsp?").append(paramString).toString());
			dispatcher.forward(request, response);
	}
}
