package cyneRel;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class WebApiComponentBase
{	
	public HttpServletRequest request;//HttpServletRequest object provides client request information to any servlet
	public String inputXml;//XML String for input param which take execute DMSCallBroker Api
	public String outputParamaterList;//output parameters in the form of comma separated values
	public ArrayList requiredParameters = new ArrayList();//optional parameters requested by the client
	public EWSessionBean sessionBean;//utility class for all the session bean related operation.
	public HttpSession session;//It provides a way to identify a user across more than one page request or visit to a Web site and to store information about that user.
	//application configuration XML
	public String appConfigurationXml;
	
	/*
	 * Function - initializeObject
	 * Function description- The above method initializes required object
	 * Throw - Exception
	 */
	public abstract void initializeObject(HttpServletRequest request,EWSessionBean cabinetBean,HttpSession session, String appConfigurationXml) throws Exception;

	/*
	 * Function - generateInputXml
	 * Function description- This function will generate inputXml string which will be passed to DMSCallBroker
	 * to execute the Cabinet API using the serverIp,socketPort and inputXml
	 * Throw - Exception
	 */
	public abstract void generateInputXml() throws Exception;

	/*
	 * Function - generateOutputParameterlist
	 * Function description- This function will generates output param to be rendered in the form of response xml.
	 * Return -  String
	 * Throw - Exception
	 */
	public abstract String generateOutputParameterlist() throws Exception;
}
