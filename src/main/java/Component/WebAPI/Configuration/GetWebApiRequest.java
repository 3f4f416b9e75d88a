/*
 * Hands back, once, a request payload kept under a Web API id, and treats GET as POST. The body
 * must be JSON with a WebAPIid. The value stored under WebAPIid followed by that id is read from
 * the servlet context first, then from the session. It is removed from both and written out as the
 * response text.
 */
package Component.WebAPI.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GetWebApiRequest extends HttpServlet implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// getSession creates a session when none exists, so the session lookup and removal below
		// always have one to work on.
		HttpSession session = request.getSession();
		StringBuffer jb = new StringBuffer();
		String postChar = null;
		String requestData = null;
		try {

			// A read error is only logged, which can leave the buffer empty; the JSON parse below
			// then fails and the request is refused.
			BufferedReader reader = new BufferedReader(request.getReader());
			while ((postChar = reader.readLine()) != null) {
				jb.append(postChar);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String strWebAPIid = null;
		try {
			JSONObject inputJson = new JSONObject(jb.toString());
			// the requests are kept under their id behind "WebAPIid", apart from other attributes
			strWebAPIid = "WebAPIid" + inputJson.getString("WebAPIid");
		} catch (JSONException jse) {
			jse.printStackTrace();
		}
		// Unparseable JSON or a missing WebAPIid leaves the key null, and the request gets a 400.
		if (strWebAPIid == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// The application-wide context takes priority over the session when both hold the key.
		if(session.getServletContext().getAttribute(strWebAPIid) != null)
			requestData = session.getServletContext().getAttribute(strWebAPIid).toString();
		else if(session.getAttribute(strWebAPIid) != null)
			requestData = session.getAttribute(strWebAPIid).toString();

		// Both copies are removed even when the value was found in only one, so a second call with
		// the same id returns an empty body.
		session.getServletContext().removeAttribute(strWebAPIid);
		session.removeAttribute(strWebAPIid);

		response.setCharacterEncoding("UTF-8");
		// With nothing stored, the status stays 200 and the body is empty.
		if (requestData != null)
			response.getWriter().write(requestData);
	}

}
