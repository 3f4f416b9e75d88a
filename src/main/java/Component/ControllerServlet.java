/*
 * Handles every GET and POST by loading a component class named in the requestCall parameter,
 * running it and writing its text back as the UTF-8 response. Before the class is loaded,
 * requestCall is screened for markup and comment markers and passed through
 * CustomEncoder.codeInjectionCheck, and the call goes on only when that yields a non-null name.
 * The component is initialized, asked to build its input, then asked for its output. Failures
 * become small JSON objects keyed Status, OperationError or SessionError, and init loads the
 * blacklist that isCheckValid compares parameters against.
 */
package Component;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.servlet.DeRequestWrapper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class ControllerServlet extends HttpServlet implements Servlet {

	
	static final long serialVersionUID = 1L;
	/**
	 * Uppercased lines of the restricted-parameters file, filled by init; it stays null when the
	 * file cannot be opened, because it is created only after the stream opens.
	 */
	private HashSet<String> wrongStringHashSet;
	
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}

	
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}
	
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Holds the session so the EWException handler can read the cached genRSB bundle from it.
		HttpSession globalSession= null;
	try{
		long startTime = System.currentTimeMillis();
		// Creates a session when none exists, in which case sessionBean is null and the
		// cabinet-name lookups below throw.
		HttpSession session = request.getSession(true);
		globalSession = session;
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter printWriter = response.getWriter();
		JSONObject statusMessage = new JSONObject();
		JSONObject jsonObj = null;
		String requestCall = null;
		
		try {

			// Any of these substrings ends the request with an empty body and no log line; a
			// missing parameter makes contains throw a NullPointerException, which the generic
			// Exception handler reports under Status.
			requestCall = request.getParameter("requestCall");
			if(requestCall.contains("[!") || requestCall.contains("!]") || requestCall.contains("![") || requestCall.contains("();") || requestCall.contains("<") 
					|| requestCall.contains(">") || requestCall.contains("/*") || requestCall.contains("*/")){
				return;
			}

		    String componentClassName = CustomEncoder.codeInjectionCheck(requestCall);
		    if(componentClassName != null){
		   // Class for finding component class
		    Class requestCallClass = Class.forName(componentClassName);

			// Needs a public no-argument constructor; a class that does not extend ComponentBase
			// fails the cast with ClassCastException and also lands in the generic handler.
			ComponentBase requestCallObject = (ComponentBase) requestCallClass.newInstance();
			// The order matters: generateInputXml and generateOutputParameterlist read the
			// request, bean and session fields that initializeObject sets.
			requestCallObject.initializeObject(new DeRequestWrapper(request), sessionBean, session);
			requestCallObject.generateInputXml();
			String responseText = requestCallObject.generateOutputParameterlist();
			// A body holding -50146 is reparsed as a JSON object and given the cabinet's
			// OmniDocsLogOutUrl ini value under sessionOutURL; a body that is not a JSON object
			// makes the constructor throw.
			if(responseText.contains("-50146")){
				 jsonObj = new JSONObject(responseText.toString());
				 jsonObj.put("sessionOutURL", EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom().trim(), "OmniDocsLogOutUrl", ""));
				 responseText = jsonObj.toString();
			}
			// Sets the CloudFront signed cookies returned for the streaming URL
			
			if (requestCall.contains("GetWowzaURL")) {
				JSONObject responseObject=new JSONObject(responseText);
				String awsurl=null;
				// awsurl is optional: a missing key throws JSONException, which is swallowed so
				// awsurl stays null and no cookies are set.
				try{
					awsurl=responseObject.getString("awsurl");
				}catch(JSONException e){
				}
				if(awsurl!=null && awsurl.equalsIgnoreCase("Y")){
					// The domain and all three signature fields must exist once awsurl is Y, or
					// getString throws before anything is printed.
					String domain=responseObject.getString("domain");
					Cookie CloudFront_Signature = new Cookie("CloudFront-Signature",responseObject.getString("CloudFront-Signature"));
					Cookie CloudFront_Key_Pair_Id = new Cookie("CloudFront-Key-Pair-Id",responseObject.getString("CloudFront-Key-Pair-Id"));
					Cookie CloudFront_Policy = new Cookie("CloudFront-Policy",responseObject.getString("CloudFront-Policy"));
					CloudFront_Signature.setDomain(domain);
					CloudFront_Key_Pair_Id.setDomain(domain);
					CloudFront_Policy.setDomain(domain);
					// Path "/" sends the cookies for every path of the domain; Secure limits them
					// to HTTPS and HttpOnly hides them from page scripts.
					CloudFront_Signature.setPath("/");
					CloudFront_Key_Pair_Id.setPath("/");
					CloudFront_Policy.setPath("/");
					CloudFront_Signature.setSecure(true);
					CloudFront_Key_Pair_Id.setSecure(true);
					CloudFront_Policy.setSecure(true);
					CloudFront_Signature.setHttpOnly(true);
					CloudFront_Key_Pair_Id.setHttpOnly(true);
					CloudFront_Policy.setHttpOnly(true);
					response.addCookie(CloudFront_Signature);
					response.addCookie(CloudFront_Key_Pair_Id);
					response.addCookie(CloudFront_Policy);
				}
			}
			printWriter.print(responseText);
			printWriter.close();
		    }

			// Also runs when codeInjectionCheck returned null, in which case nothing was written
			// to the response.
			EWNGLogger.debug("Generation of " + requestCall + " took " + (System.currentTimeMillis() - startTime) + " ms",sessionBean.getCabinetNameCustom().trim());
			return;

		} catch (ClassNotFoundException classNotFoundException) {
			// The exception message is returned under Status; the same shape is used for the two
			// reflection failures below.
			EWNGLogger.debug("", classNotFoundException,sessionBean.getCabinetNameCustom().trim());
			statusMessage.put("Status", classNotFoundException.getMessage());
			printWriter.print(statusMessage.toString());
			printWriter.close();
			return;
			
		} catch (InstantiationException instantiationException) {
			EWNGLogger.debug("", instantiationException,sessionBean.getCabinetNameCustom().trim());
			statusMessage.put("Status", instantiationException.getMessage());
			printWriter.print(statusMessage.toString());
			printWriter.close();
			return;
			
		} catch (IllegalAccessException illegalAccessException) {
			EWNGLogger.debug("", illegalAccessException,sessionBean.getCabinetNameCustom().trim());
			statusMessage.put("Status", illegalAccessException.getMessage());
			printWriter.print(statusMessage.toString());
			printWriter.close();
			return;
			
		} catch (EWException ewException) {
			EWNGLogger.debug("", ewException,sessionBean.getCabinetNameCustom().trim());
			int ErrorCode = ewException.getErrorCode();
			String message ="";
			// -50146 is reported as a session error with the logout URL; ErrorCode is stored as a
			// string here but as a number in the other branch.
			if(ErrorCode == -50146)
			{
				System.out.println("ControllerServlet::Failed for request::"+requestCall);
				ewException.printStackTrace();
				message = ewException.getMessage();
				statusMessage.put("SessionError", message);
				statusMessage.put("ErrorCode", (ErrorCode+""));
				statusMessage.put("ErrorMessage", message);
				statusMessage.put("sessionOutURL",
						EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom().trim(),
								"OmniDocsLogOutUrl", ""));
			}
			else{
			EWNGLogger.debug(ewException.getMessage(), ewException,sessionBean.getCabinetNameCustom().trim());
			// Walks the whole cause chain so each nested exception is logged in turn.
			Throwable th =ewException.getCause();
			if(th != null){
				do{
					EWNGLogger.debug(th.getMessage(), th,sessionBean.getCabinetNameCustom().trim());
					th = th.getCause();
				} while (th != null);
			}
			// -1003 takes Database_Error from the bundle cached in the session as genRSB, while
			// -1000 loads it through the odwebgen bundle.
			if (ErrorCode == -1003) {
				ResourceBundle genRSB = (ResourceBundle)globalSession.getAttribute("genRSB");
				message =genRSB.getString("Database_Error");
			} else if (ErrorCode == -1000) {
				message = EWUtility.getResourceBundle(session,"odwebgen").getString("Database_Error");
			} else{
				// With no cause the exception's own text is used; with a cause the text is looked
				// up by code, falling back to the exception text when the lookup returns exactly
				// "Message not found".
				if(ewException.getCause() == null){
					message = ewException.getMessage();
				}else{
					message = EWSessionBean.getMessage(ErrorCode);
					if("Message not found".equals(message)){
						message = ewException.getMessage();
					}
				}
			}
			statusMessage.put("OperationError", message);
			statusMessage.put("ErrorCode", ErrorCode);
			statusMessage.put("ErrorMessage", message);
			}
			
			printWriter.print(statusMessage.toString());
			printWriter.close();
			return;
		} catch (IOException ioe) {
			EWNGLogger.debug("", ioe,sessionBean.getCabinetNameCustom().trim());
			// IOExceptions are reported with the stored message for code -1005 rather than their
			// own text.
			int errorCode = -1005;
			String message = EWSessionBean.getMessage(errorCode);
			statusMessage.put("Status", message);
			printWriter.print(statusMessage.toString());
			printWriter.close();
			return;
		
		} catch (Exception exception) {
			EWNGLogger.debug("", exception, sessionBean != null ? sessionBean.getCabinetNameCustom().trim() : "");
			String message = exception.getMessage();
			// Messages carrying an Oracle ORA- code are replaced so database detail does not reach
			// the client.
			if (message != null && message.contains("ORA-")) {
				message = "Some error occurred at database end.";
			}
			statusMessage.put("Status", message);
			printWriter.print(statusMessage.toString());
			printWriter.close();
			return;
		}}catch(Exception e) {
			EWNGLogger.debug("", e,"");
			return;
		}
	}
	
	/**
	 * Returns false as soon as any checked parameter name or value fails isCheckValid, and true
	 * otherwise, including for a request with no parameters.
	 */
	private boolean validateRequestParam(HttpServletRequest servletrequest){
		boolean isValidParamName = true;//The default state of variable isValidParamName is true
		String parameterName = null;
		String[] parameterValue = null;
		
		//This loop will take you each and every request parameter
		Enumeration<String> parameterNames = servletrequest.getParameterNames();
		//Perform two validations here, skipping the parameters listed below
		//1. Compare request parameter name with blacklist string, if request parameter contains any of the blacklist string 
		//   then mark variable isValidParamName as false.
		//2. Compare request parameter value with blacklist string, if request parameter value also contains any of the blacklist string
		//   then mark variable isValidParamName as false.
		
		while(parameterNames.hasMoreElements()){
			parameterName = parameterNames.nextElement();
			parameterValue = servletrequest.getParameterValues(parameterName);
			
			// These parameters are skipped completely, so neither their names nor their values are
			// checked.
			if ("previous".equalsIgnoreCase(parameterName) 
					|| "othersettings".equalsIgnoreCase(parameterName)
					|| "dateoperations".equalsIgnoreCase(parameterName)
					|| "searchFTS".equalsIgnoreCase(parameterName)
					|| "lookInFolderName".equalsIgnoreCase(parameterName)
					|| "Name".equalsIgnoreCase(parameterName)
					|| "datecriteria".equalsIgnoreCase(parameterName)
					|| "LastSortField".equalsIgnoreCase(parameterName)) {
				
				continue;
			}
		
			// Values are checked first; for a value "f(x)" the loop stops and the name check below
			// cannot restore true, because of the && short-circuit.
			for (int pcount = 0; pcount < parameterValue.length; pcount++) {
				
				if (!isCheckValid(parameterValue[pcount])) {
					isValidParamName = false;
					break;
				}
			}
			
			isValidParamName =  isValidParamName && isCheckValid(parameterName);
			
			if(!isValidParamName){
				return isValidParamName;
			}
		}
		
		return isValidParamName;
	}
	

	@Override
	public void init(ServletConfig servConfig) throws ServletException {
		
		// The blacklist is read from the ini folder under the context path stored in EWContext.
		String context = servConfig.getServletContext().getRealPath("/");
		EWContext.setContextPath(context);

		File restrictedParametersFile = null;
		DataInputStream in = null;
		BufferedReader br = null;
		FileInputStream restrictedParametersInSrteam = null;
		String strLine = null;
	try{
		restrictedParametersFile = new File(EWContext.getContextPath() + "ini" + File.separator + "RestrictedInputParameters.txt");
		
		restrictedParametersInSrteam = new FileInputStream(restrictedParametersFile);
		in = new DataInputStream(restrictedParametersInSrteam);
		br = new BufferedReader(new InputStreamReader(in));
		wrongStringHashSet = new HashSet<String>();
		while ((strLine = br.readLine()) != null) {
			// Entries are uppercased so matching ignores case; a blank line adds the empty string,
			// which indexOf finds in every value, making isCheckValid reject everything.
			strLine = strLine.toUpperCase();
			wrongStringHashSet.add(strLine);
		}
		
		in.close();
		
	}
	catch (FileNotFoundException ex)
	{
		EWNGLogger.debug("", ex,"");
	}
	catch (IOException ex)
	{
		EWNGLogger.debug("", ex,"");
	}
	finally{
		// Closes both readers whether or not reading succeeded; the earlier close of in makes
		// these calls repeat closes.
		try {
			if (in != null) {
				in.close();
			}
			
			if(br!=null){
				br.close();
			}
		} catch (IOException ex) {
			
			EWNGLogger.debug("", ex,"");
		}
	}
	
	}
	
	/**
	 * Uppercases the parameter and rejects it when it contains any blacklist entry or either
	 * parenthesis; with an entry SELECT, "select x" fails. The parenthesis test sits inside the
	 * loop, so it applies only when the set has at least one entry.
	 */
	private boolean isCheckValid(String parameter){
		String stemp = parameter.toUpperCase();
		String sIterator="";
		Iterator<String> parameterIterator = wrongStringHashSet.iterator(); 
		
		while(parameterIterator.hasNext()){
			sIterator = parameterIterator.next();
			sIterator = sIterator.toUpperCase();
			if(stemp.indexOf(sIterator) !=-1 || stemp.indexOf("(") !=-1 || stemp.indexOf(")") !=-1){
				return false;
			}
			
		}
		return true;
	}
}
