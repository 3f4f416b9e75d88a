/*
 * Answers with the cabinet name mapped to a Web API request, as {"CabinetName":...}, and handles
 * GET the same as POST. The request JSON comes from the JSONRequest attribute or, when that is
 * absent or empty, from the body. The whole raw string is the lookup key in
 * SetContext.WEBAPI_CONFIGURATION, and the DefaultCabinetOnOmniDocsLoginPage ini value is used
 * when that finds nothing.
 */
package Component.WebAPI.Configuration;

import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.startup.SetContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetWebApiCabinetName extends HttpServlet implements Serializable {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		StringBuffer jb = null;
		String postChar = null;
		try {

			String inputJsonString = null;
			inputJsonString = (String) request.getAttribute("JSONRequest");
			if (inputJsonString == null || "".equals(inputJsonString)) {
				jb = new StringBuffer();
				BufferedReader reader = new BufferedReader(request.getReader());
				while ((postChar = reader.readLine()) != null) {
					jb.append(postChar);
				}
				inputJsonString = jb.toString();
			}

			EWNGLogger.debug(inputJsonString, "");

			// The key is the raw JSON text, so the same content with different spacing or key
			// order does not match.
			String cabinetName = SetContext.WEBAPI_CONFIGURATION.get(inputJsonString);

			if (cabinetName == null || "".equals(cabinetName)) {
				// The ini value is trimmed and defaults to an empty string, so the reply may carry
				// an empty name.
				cabinetName = EWSuperSessionBean.getIniValue("DefaultCabinetOnOmniDocsLoginPage", "").trim();
			}
			System.out.println(cabinetName);
			response.getWriter().write(new JSONObject().put("CabinetName", cabinetName).toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including reading or writing, becomes a 500 unless output has already
			// been sent.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

}
