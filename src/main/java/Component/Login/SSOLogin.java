/*
 * Redirects to the client app's web route. It passes four request parameters, userName,
 * cabinetName, NewgenSSO and logouturl, in that fixed order, each passed through
 * CustomEncoder.TO_SANITIZE_STRING before being appended to the query string.
 */
package Component.Login;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

public class SSOLogin extends HttpServlet implements Servlet
{
	public void init() throws ServletException
	{
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		StringBuilder requestParams = new StringBuilder();
		
		// Every parameter is appended even when it is absent from the request, so the query always
		// has these four keys.
		requestParams.append("userName="+CustomEncoder.TO_SANITIZE_STRING(request.getParameter("userName")));
		requestParams.append("&cabinetName="+CustomEncoder.TO_SANITIZE_STRING(request.getParameter("cabinetName")));
		requestParams.append("&NewgenSSO="+CustomEncoder.TO_SANITIZE_STRING(request.getParameter("NewgenSSO")));    
		requestParams.append("&logouturl="+CustomEncoder.TO_SANITIZE_STRING(request.getParameter("logouturl")));
		
		response.sendRedirect("/omnidocs/dist/#/web?"+requestParams.toString());
	}
			

}
