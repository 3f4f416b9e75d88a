/*
 * Returns the logged-in user's database id to the client as a JSON object under "userDbId", shaped
 * by the cabinet's "isEncryptForCustom" setting. "Y" wraps the id with SecureToken and URL-encodes
 * it. "A" sends a manage-token request in mode "G" through the session bean and, on status "0",
 * returns its TokenValue. Any other value returns the raw id. Each failure in the token step falls
 * back to the raw id. With no existing session nothing is written, and GET is handled exactly like
 * POST.
 */
package Component.Login;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.token.security.SecureToken;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for getting User Table Id
 */
public class GetUserDBId extends HttpServlet {

    public void doPost(HttpServletRequest request,HttpServletResponse response)
            throws ServletException,IOException {

        PrintWriter printWriter = response.getWriter();
        // Passing false means no session is created here, so a caller without one gets an empty
        // response body.
        HttpSession session = request.getSession(false);
        JSONObject jsonObject = null;

        try {
            if(session!=null) {
                String secureUserDbId = "";
                jsonObject = new JSONObject();
                // Assumes a "sessionBean" attribute exists; if it is absent this throws, and the
                // outer catch then prints the empty object created just above, giving "{}".
                String userDbId = ((EWSessionBean) session.getAttribute("sessionBean")).getUserDbId();
                String cabinetName = ((EWSessionBean) session.getAttribute("sessionBean")).getImgSrvrCabName();
                // The returned value picks the branch: "Y" uses SecureToken, "A" uses the
                // manage-token call, and anything else sends the id unchanged.
                String isEncryptForCustom = EWSuperSessionBean.getIniValue(cabinetName, "isEncryptForCustom", "A");
                if(isEncryptForCustom.equals("Y")) {
                    SecureToken secureToken = new SecureToken(cabinetName,userDbId);
                    try {
                        secureUserDbId = secureToken.generateUniqueToken();
						secureUserDbId = URLEncoder.encode(secureUserDbId, "UTF-8");
                    } catch (Exception e) {
                        // If token generation or URL encoding fails, the plain id is sent instead,
                        // so the key is always filled in this branch.
                        secureUserDbId = userDbId;
                    }
                    jsonObject.put("userDbId", secureUserDbId);
                } else if(isEncryptForCustom.equals("A")) {
                    try {
                        DMSInputXml dmsInputXml = new DMSInputXml();
                        String inputXml = dmsInputXml.getManageTokenXml(cabinetName, userDbId, "G");
                        EWSessionBean eWSessionBean = (EWSessionBean) session.getAttribute("sessionBean");
                        String outputxml = "";
                        if(eWSessionBean != null)  {
                            outputxml = eWSessionBean.execute(inputXml);
                            DMSXmlResponse xmlResponse = new DMSXmlResponse(outputxml);
                            if ("0".equals(xmlResponse.getVal("Status"))) {
                                jsonObject.put("userDbId", xmlResponse.getVal("TokenValue"));
                                // On success the same token goes out under both key spellings,
                                // "userDbId" and "UserDBId"; the fallback paths set only
                                // "userDbId".
                                jsonObject.put("UserDBId", xmlResponse.getVal("TokenValue"));
                            } else {
                                // A non-zero status means no token was issued, so the raw id is
                                // returned.
                                jsonObject.put("userDbId", userDbId);
                            }
                        }

                    } catch (Exception e) {
                        // Any failure in building, executing or parsing the request falls back to
                        // the raw id.
                        jsonObject.put("userDbId", userDbId);
                    }
                } else {
                    jsonObject.put("userDbId", userDbId);
                }

                printWriter.write(jsonObject.toString());
            }

        } catch (Exception ex) {
            EWNGLogger.debug("", ex, "");
            // Prints whatever was collected before the failure, so a partial object can still
            // reach the client.
            printWriter.print(jsonObject);
        } finally {
            // Runs on every path, including the no-session path that writes nothing.
            if(printWriter != null) {
                printWriter.close(); // Print Writer should be closed
            }
        }
    }

    public void doGet(HttpServletRequest request,HttpServletResponse response)
            throws ServletException,IOException {
        doPost(request,response);
    }
}
