/*
 * Turns an incoming link carrying a cabinet name and user db id into a server-side forward to a
 * login page with query parameters. The URI picks the mode: "admin" forwards to the admin login,
 * while "office365" sets "addOns", which forwards to the same page as "web". In admin mode with
 * setting "A", the id goes through a mode "D" token call when it is longer than 10 characters. A
 * cabinet-property check then redirects users without privilege, and a mode "G" token call
 * follows. With setting "Y", ids of up to 10 characters are wrapped by SecureToken. The logout URL
 * is kept in the session, and a fresh unique number is passed along.
 */
package Component.Login;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.omni.jts.client.NGOEjbApi;
import com.garlevel.token.security.SecureToken;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class UserDbIdLogin extends HttpServlet implements Servlet {
	
	private static final long serialVersionUID = 1L;
	
	public void init() throws ServletException {
		
	}   

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		String webPage = "web";
		if(request.getRequestURI().contains("admin")){
			  webPage = "admin";
		}
		// Checked after "admin", so a URI containing both words ends up as "addOns".
		if(request.getRequestURI().contains("office365")){
			  webPage = "addOns";
		}
		StringBuilder requestParams = new StringBuilder();
		String cabinetName = "";
		String userDbId = "";
		String folderId = "";
		String secureUserDbId = "";
		
		if(request.getParameter ("folderId")!=null)
	    {
	    		folderId = request.getParameter ("folderId");
	    }
		
		if(request.getParameter("cabinetName")!=null)
	    {
			cabinetName = request.getParameter ("cabinetName");
	    }
		
		// The capitalised spelling is read second, so it wins over "cabinetName" when both are
		// sent.
		if(request.getParameter("CabinetName")!=null)
	    {
			cabinetName = request.getParameter ("CabinetName");
	    }
		
		if(request.getParameter("userDBid")!=null)
	    {
			userDbId= request.getParameter("userDBid");
	    }
		
		if(request.getParameter("UserDbId")!=null)
	    {
			userDbId= request.getParameter("UserDbId");
	    }
		
		if(request.getParameter("userDBId")!=null)
	    {
			userDbId= request.getParameter("userDBId");
	    }
		
		// The id has four accepted spellings, and the last one present wins; for example,
		// userDBid=5 together with userDbId=7 yields 7.
		if(request.getParameter("userDbId")!=null)
	    {
			userDbId= request.getParameter("userDbId");
	    }
		
		String isEncryptForCustom = EWSuperSessionBean.getIniValue(cabinetName, "isEncryptForCustom", "A");
		if(webPage.equals("admin")) {
				NGOEjbApi ngoEjbApi=new NGOEjbApi();
				// Ids longer than 10 characters are sent for mode "D" conversion; a non-zero
				// status leaves the id unchanged.
				if(isEncryptForCustom.equals("A") && !userDbId.equals("") && userDbId.length()>10) {
					DMSInputXml dmsInputXml = new DMSInputXml();
					String inputXml = dmsInputXml.getManageTokenXml(cabinetName, userDbId, "D");
					String outputxml = "";
					// The admin path calls NGOEjbApi directly rather than going through a session
					// bean.
					outputxml = ngoEjbApi.ngoExecuteCall(inputXml);
					DMSXmlResponse xmlResponse = new DMSXmlResponse(outputxml);
					if ("0".equals(xmlResponse.getVal("Status")))
					{
						userDbId = xmlResponse.getVal("TokenValue");
					}
					
				}
				
				  String inputXML="";
				  String outputXML="";
				  inputXML = new DMSInputXml().getGetCabinetPropertyXml(cabinetName,userDbId);
				  outputXML = ngoEjbApi.ngoExecuteCall(inputXML);
				  DMSXmlResponse outputXMLResp = new DMSXmlResponse(outputXML);
				  // The privilege test runs only on status "0"; any other status skips it and the
				  // login continues.
				  if(outputXMLResp.getVal("Status").equals("0"))
				  {
					String strPrivilege =outputXMLResp.getVal("Privileges"); 
					// Privileges without any "1", for example "0000", send the user to the
					// insufficient-privilege page and stop processing.
					if(strPrivilege.indexOf("1")==-1)
					{
						response.sendRedirect("/omnidocs/insufficientPrivilege.jsp");
						return;
					}
				  }
				  
				  
				if(isEncryptForCustom.equals("A") && !userDbId.equals("")) {
					DMSInputXml dmsInputXml = new DMSInputXml();
					String inputXml = dmsInputXml.getManageTokenXml(cabinetName, userDbId, "G");
					String outputXML2 = ngoEjbApi.ngoExecuteCall(inputXml);
					DMSXmlResponse xmlResponse = new DMSXmlResponse(outputXML2);
					if ("0".equals(xmlResponse.getVal("Status")))
				    {
						userDbId = xmlResponse.getVal("TokenValue");
				    }
				}
				secureUserDbId = userDbId;
				
		} else {
			secureUserDbId = userDbId;
		}
		
		// Only ids of 1 to 10 characters are wrapped; for example, "12345" is tokenized, while an
		// 11-character id passes through unchanged.
		if(isEncryptForCustom.equals("Y") && !userDbId.equals("") && userDbId.length()<11) {
			SecureToken secureToken = new SecureToken(cabinetName,userDbId);
			try {
				secureUserDbId = secureToken.generateUniqueToken();
				secureUserDbId = URLEncoder.encode(secureUserDbId, "UTF-8");
			} catch (Exception e) {
				secureUserDbId = userDbId;
			}
		} else {
			secureUserDbId = userDbId;
		}
		
	   	// The id is appended exactly as produced above; only the "Y" branch URL-encodes it.
	   	requestParams.append("UserDbId="+secureUserDbId);
	   	requestParams.append("&Mode="+CustomEncoder.TO_SANITIZE_STRING(request.getParameter ("Mode")));
	   	requestParams.append("&cabinetName="+CustomEncoder.TO_SANITIZE_STRING(cabinetName));
	   	HttpSession session=request.getSession(true);
	   	String logouturl=request.getParameter ("logouturl");
	   	// Stores the raw logouturl, which is null when the parameter is absent.
	   	session.setAttribute("logOutUrl",logouturl);
	   	requestParams.append("&HeaderOptions="+CustomEncoder.TO_SANITIZE_STRING(request.getParameter ("HeaderOptions")));
	   	requestParams.append("&UserDbIdLogin=Y"); 
	   	requestParams.append("&folderId="+CustomEncoder.TO_SANITIZE_STRING(folderId));
	   	
	   	String forwardDocumentId = request.getParameter ("DocId");
		// DocId, token and TotalDocIds are appended, URL-encoded, only when they are present and
		// non-empty.
		if(forwardDocumentId != null && !"".equalsIgnoreCase(forwardDocumentId))
	    {
			requestParams.append("&DocId="+URLEncoder.encode(forwardDocumentId, "UTF-8"));
	    }
		
		String forwardDocumentExpiryDate = request.getParameter ("token");
		if(forwardDocumentExpiryDate != null && !"".equalsIgnoreCase(forwardDocumentExpiryDate))
	    {
			requestParams.append("&token="+URLEncoder.encode(forwardDocumentExpiryDate, "UTF-8"));
	    }
	   	
		 String totalForwardDocumentIds = request.getParameter ("TotalDocIds");
		 if(totalForwardDocumentIds != null && !"".equalsIgnoreCase(totalForwardDocumentIds))
	    {		 
	    	requestParams.append("&TotalDocIds="+URLEncoder.encode(totalForwardDocumentIds, "UTF-8"));
	    }
	   	
	   	String omnidocsUID="";
		try {
			omnidocsUID = new EWSessionBean().MakeUniqueNumber();
		} catch (Exception e) {
			// On failure omnidocsUID stays "", so the query carries "&omnidocsUID=".
			e.printStackTrace();
		}
			
	   	requestParams.append("&omnidocsUID="+omnidocsUID);
	   	
	   	String paramString = requestParams.toString();
	   	
	   	// A forward keeps the same request, so the JSP sees these query values merged with the
	   	// original request parameters.
	   	RequestDispatcher dispatcher = request.getRequestDispatcher("/login.jsp?"+paramString);
	   	if(webPage.equals("admin")){
	   		 dispatcher = request.getRequestDispatcher("/admin/login.jsp?"+paramString);
		}
	   	dispatcher.forward(request,response);
	   		
	}
	
	}
