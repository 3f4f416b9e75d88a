/*
 * Redirects to the client app's web route with a document or folder reference in the query string.
 * A request with DocId passes cabinetName, DocId and token, plus TotalDocIds when given. Otherwise
 * a request with FSSO passes cabinetName, FoldId, token and FSSO. With neither parameter no
 * redirect is sent.
 */
package Component.Login;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSOForwardFoldDocLogin extends HttpServlet implements Servlet
{

	public void init() throws ServletException
	{
	}

	private static String enc(String value) throws IOException
	{
		// String.valueOf turns a null into the text "null" before encoding, so a missing FoldId
		// becomes "FoldId=null" instead of throwing.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	protected void service(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
	{
		StringBuilder requestParams = new StringBuilder();
		String cabinetName = "";
		String folderDocumentExpiryDate = "";
		
		if(request.getParameter("cabinetName")!=null)
	    {
			cabinetName = request.getParameter("cabinetName");
	    }
		
		if(request.getParameter("token")!=null)
	    {
			folderDocumentExpiryDate = request.getParameter("token");
	    }

		// DocId is checked first, so it wins when both DocId and FSSO are present.
		if(request.getParameter("DocId")!=null)
	    {			
			requestParams.append("&cabinetName="+enc(cabinetName)+"&DocId="+enc(request.getParameter("DocId"))+"&token="+enc(folderDocumentExpiryDate));

			if(request.getParameter("TotalDocIds")!=null)
		    {	
		    	requestParams.append("&TotalDocIds="+enc(request.getParameter("TotalDocIds")));
		    }
			// The built string starts with "&", so the final URL reads "web?&cabinetName=...".
			response.sendRedirect("/omnidocs/dist/#/web?"+requestParams);
	    }
		else if(request.getParameter("FSSO")!=null) 
		{
			requestParams.append("&cabinetName="+enc(cabinetName)+"&FoldId="+enc(request.getParameter("FoldId"))+"&token="+enc(folderDocumentExpiryDate)+"&FSSO="+enc(request.getParameter("FSSO")));
			response.sendRedirect("/omnidocs/dist/#/web?"+requestParams);
		}
		
	}
}
