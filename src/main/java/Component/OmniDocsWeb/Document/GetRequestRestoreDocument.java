/*
 * Asks the image server to restore a stored document file and reports the outcome as JSON.
 * initializeObject keeps the request, session bean and HTTP session and collects optional
 * parameter names; generateInputXml does nothing. generateOutputParameterlist reads the
 * RestoredDocument object from the JSON request attribute and calls
 * CPISDocumentTxn.GetDocInFileRequest_MT with the session's image cabinet, JTS address and port.
 * It returns three values taken from the JPISIsIndex that call fills in.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import org.json.JSONArray;
import org.json.JSONObject;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetRequestRestoreDocument extends ComponentBase
{
	public void generateInputXml() throws Exception
	{

	}

	@Override
	public String generateOutputParameterlist() throws Exception
	
	{
		JSONArray jsonArray = new JSONArray();

		JSONObject inputJson=new JSONObject(request.getAttribute("JSONRequest").toString());	
		String imgCabinetName = sessionBean.getImgSrvrCabName();
		String jtsIpAdd = sessionBean.getJtsIpAddress();
		String jtsPort = sessionBean.getJtsPort();
		
		// Each of the six fields must be present in RestoredDocument, or getString throws
		// JSONException before any server call is made.
		String docIndex = inputJson.getJSONObject("RestoredDocument").getString("DocIndex");
		String userIndex = inputJson.getJSONObject("RestoredDocument").getString("UserIndex");
		String docFileName = inputJson.getJSONObject("RestoredDocument").getString("DocFileName");
        String noOfDays= inputJson.getJSONObject("RestoredDocument").getString("NoOfDays");
        String siteId=inputJson.getJSONObject("RestoredDocument").getString("SiteId");		
        String docVolId=inputJson.getJSONObject("RestoredDocument").getString("VolId");
		
        JPISIsIndex NewIsIndex = new JPISIsIndex( );
        
        JPDBString siteName=new JPDBString();
        // siteId is parsed as an int and later cast to short, so a value outside the short range
        // wraps: 70000 becomes 4464. The port, volume id and day count go through new Short and
        // throw NumberFormatException beyond 32767, so port "40000" fails.
        int siteId1 = Integer.valueOf(siteId);
	

		DMSXmlResponse xmlResponse = new DMSXmlResponse();
		xmlResponse=null;
		JSONObject ijson = new JSONObject();
		JSONObject json = new JSONObject();
		try
		{
			// Submits the restore request; the result is filled into NewIsIndex
			CPISDocumentTxn.GetDocInFileRequest_MT(null,jtsIpAdd,new Short(jtsPort) , imgCabinetName,
					new Short((short)siteId1), new Short(docVolId),
					new Integer(docIndex),userIndex, docFileName, siteName,new Short(noOfDays),null,NewIsIndex);
			
		}
		catch(JPISException ex)
		{
			ex.printStackTrace();
			// The message joins the localized ERROR_GETTING_FILE text from the "odwebgen" bundle
			// with the server's exception message.
			throw new Exception(EWUtility.getResourceBundle(session, "odwebgen").getString("ERROR_GETTING_FILE") + ex.getMessage());
		}
		// The result holds only three keys, glacier, PNFileName and Time, read from NewIsIndex
		// after the call returns.
		json.put("glacier", NewIsIndex.m_nS3Glacier);
		json.put("PNFileName", NewIsIndex.m_nRequestRestoreFile);
		json.put("Time", NewIsIndex.m_nHourRestoration);
		return json.toString();
	}


	/**
	 * Splits OptionalParameters on commas into requiredParameters; a missing value, an empty
	 * string or "null" in any case adds nothing.
	 */
	public void initializeObject(HttpServletRequest req,
			EWSessionBean eSessionBean, HttpSession http) throws Exception
	{
		request = req;
		sessionBean = eSessionBean;
		session = http;

		String optionalParam = request.getParameter("OptionalParameters");

		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null")
				&& !optionalParam.equals(""))
		{
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements())
			{
				requiredParameters.add((String) str.nextElement());
			}
		}
	}
}
