/*
 * Abstract base for request handlers that ControllerServlet creates by class name and drives in a
 * fixed order: initializeObject, then generateInputXml, then generateOutputParameterlist, whose
 * returned text becomes the response body.
 */
package Component;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class ComponentBase {
	public HttpServletRequest request;
	public String inputXml;
	public String outputParamaterList;
	public ArrayList<String> requiredParameters = new ArrayList<String>();
	public EWSessionBean sessionBean;
	public HttpSession session;

	public abstract void generateInputXml() throws Exception;

	public abstract String generateOutputParameterlist() throws Exception;

	public abstract void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception;

}
