package cyneRel;

import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class WebApiControllerServlet extends HttpServlet implements Servlet {
	//the serialVersionUID variable is used by JVM during deserialization to verify that the sender and 
	//receiver of a serialized object have loaded classes for that object that are compatible with respect to serialization. 
	//If the receiver has loaded a class for the object that has a different serialVersionUID than that of the corresponding sender's class, 
	//then deserialization will result in an InvalidClassException. 
	static final long serialVersionUID = 1L;

	/*
	 * Function - doPost
	 * Function description- Request handling function for HTTP method POST
	 * Throw - ServletException
	 */
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException
	{
		processRequest(request, response);
	}
	
	/*
	 * Function - doGet
	 * Function description- Request handling function for HTTP method GET
	 * Throw - ServletException
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{		
		processRequest(request, response);		
	}

	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		HttpSession globalSession = null;
		try{
			long startTime=System.currentTimeMillis();
			ApplicationConfigurationCache.loadFile();
			String appConfigurationXml = ApplicationConfigurationCache.getApplicationConfiguration();
			HttpSession session = request.getSession(true);
			globalSession = session;
			EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
			request.setCharacterEncoding("UTF-8");//sets the character encoding (MIME charset) of the request being sent 
			response.setContentType("text/html;charset=UTF-8");//sets the content type of the response being sent to the client, if the response has not been committed yet. 
			PrintWriter printWriter = response.getWriter();
			JSONObject statusMessage = new JSONObject();
			try
			{
				Class requestCallClass = null;
				String requestCall = request.getParameter("requestCall");
				String componentClassName = CustomEncoder.codeInjectionCheck(requestCall);
				if(componentClassName  != null)
				{
					// load without initializing and accept only component classes
					requestCallClass = Class.forName(componentClassName, false, getClass().getClassLoader());
					if(!WebApiComponentBase.class.isAssignableFrom(requestCallClass))
						throw new ClassCastException(componentClassName + " is not a web API component");
				}
				else
					throw new ClassNotFoundException("Invalid request call");
				WebApiComponentBase requestCallObject = (WebApiComponentBase)requestCallClass.newInstance();
				requestCallObject.initializeObject(request,sessionBean, session,appConfigurationXml);
				requestCallObject.generateInputXml();
				String responseText = requestCallObject.generateOutputParameterlist();
				printWriter.print(responseText);
				printWriter.close();
				String logMsg = "Generation of " + requestCall + " took " + (System.currentTimeMillis() - startTime) + " ms";
				EWNGLogger.debug(logMsg, "");
			}
			catch(ClassNotFoundException classNotFoundException)
			{
				EWNGLogger.debug("", classNotFoundException, "");
				statusMessage.put("Status", classNotFoundException.getMessage());
				printWriter.print(statusMessage.toString());
				printWriter.close();
			}
			catch(InstantiationException instantiationException)
			{
				EWNGLogger.debug("", instantiationException, "");
				statusMessage.put("Status", instantiationException.getMessage());
				printWriter.print(statusMessage.toString());
				printWriter.close();
			}
			catch(IllegalAccessException illegalAccessException)
			{
				EWNGLogger.debug("", illegalAccessException, "");
				statusMessage.put("Status", illegalAccessException.getMessage());
				printWriter.print(statusMessage.toString());
				printWriter.close();
			}
			catch(EWException ewException)
			{
				EWNGLogger.debug("", ewException, "");
				int ErrorCode = ewException.getErrorCode();
				String message="";
				if(ErrorCode == -50146)
				{
					System.out.println("WebApiControllerServlet::Session is invalidated.Failed for request.");
					ewException.printStackTrace();
					message = ewException.getMessage();
					statusMessage.put("SessionError", message);
					statusMessage.put("ErrorCode", ErrorCode+"");
				}
				else
				{
					EWNGLogger.debug(ewException.getMessage(), ewException, "");
					Throwable th = ewException.getCause();
					if(th != null)
					{
						do
						{
							EWNGLogger.debug(th.getMessage(), th, "");
							th = th.getCause();
						}
						while(th != null);
					}
					if(ErrorCode == -1003)
						message = ((ResourceBundle)globalSession.getAttribute("genRSB")).getString("Database_Error");
					else if(ewException.getCause() == null)
						message = ewException.getMessage();
					else
					{
						message =  EWSessionBean.getMessage(ErrorCode);
						if("Message not found".equals(message))
							message = ewException.getMessage();
					}
					statusMessage.put("OperationError", message);
					statusMessage.put("ErrorCode", ErrorCode);
				}
				printWriter.print(statusMessage.toString());
				printWriter.close();
			}
			catch(IOException ioe)
			{
				EWNGLogger.debug("", ioe, "");
				int errorCode = -1005;
				String message = EWSessionBean.getMessage(errorCode);
				statusMessage.put("Status", message);
				printWriter.print(statusMessage.toString());
				printWriter.close();
			}
			catch(Exception exception)
			{
				EWNGLogger.debug("", exception, "");
				EWNGLogger.debug("", exception, "");
				statusMessage.put("Status", exception.getMessage());
				printWriter.print(statusMessage.toString());
				printWriter.close();
			}
		}
		catch(Exception e) {
			EWNGLogger.debug("", e, "");
			if(!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	private boolean validateRequestParam(HttpServletRequest servletrequest)
	{
		boolean isValidParamName = true ;
		Enumeration parameterNames = servletrequest.getParameterNames();
		while(parameterNames.hasMoreElements())
		{
			String parameterName = (String)parameterNames.nextElement();
			String[] parameterValue = servletrequest.getParameterValues(parameterName);
			String sparameterValue = "";
			for(int pcount = 0; pcount < parameterValue.length; ++pcount)
			{
				if(!isCheckValid(parameterValue[pcount]))
				{
					isValidParamName = false;
					sparameterValue = parameterValue[pcount];
					break;
				}
			}
			isValidParamName = isValidParamName && isCheckValid(parameterName);
			if(!isValidParamName) break;
		}
		 return isValidParamName ;
	}

	/*
	 * Function - init
	 * Function description- when the callback method() is invoked, It loads config file. 
	 */
	public void init(ServletConfig servConfig) throws ServletException
	{
		ApplicationConfigurationCache.loadFile();
	}

	/*
	 * Function - isCheckValid
	 * Function description- This function validate the parameter for unused string.
	 */
	private boolean isCheckValid(String stParam)
	{
		String stemp = stParam.toUpperCase();
		String sIterator = "";
		HashSet wrongStringHashSet = new HashSet();
		Iterator paramIterator = wrongStringHashSet.iterator(); 
		while (paramIterator.hasNext())
		{
			sIterator = (String)paramIterator.next();
			sIterator = sIterator.toUpperCase();
			if(stemp.indexOf(sIterator) != -1)
				return false;
		}
		return true;
	}
}
