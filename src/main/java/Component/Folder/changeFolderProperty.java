/*
 * Updates a folder's name, owner and data-class field values from request parameters, and reports
 * the outcome as JSON. generateInputXml parses the fieldList parameter into per-field change XML,
 * wraps it with datadefIndex into a data-definition block and builds the full change request into
 * inputXml. generateOutputParameterlist executes that request. initializeObject must run first to
 * store the request and session bean.
 */
package Component.Folder;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class changeFolderProperty extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String fieldList = "";
		String dataDefXml = "";
		
		
		String value		 =request.getParameter("fieldList");
		String indexName = "";
		String indexId	 = "";
		String indexType = "";
		String indexValue = "";
		StringTokenizer st = new StringTokenizer(value,"\u0016");
		
		final StringBuilder buf = new StringBuilder();
		
		while(st.hasMoreElements()){
			String str = st.nextToken().trim();
			StringTokenizer st1 = new StringTokenizer(str,"\u0015");
			// indexId and indexType are cleared for each record, so a record too short to carry a
			// type keeps indexType empty and is dropped below rather than reusing the previous
			// record's type; indexName and indexValue are not cleared.
			indexId = "";
			indexType = "";
			try{
			indexName = st1.nextToken().trim();
			indexId = st1.nextToken().trim();
			indexType = st1.nextToken().trim();
			indexValue = st1.nextToken().trim();
			
			// Type "D" values arrive as day/month/year and are reordered to year-month-day.
			// parseInt drops a leading zero from the day only, so a day of "05" becomes "5" while
			// the month keeps its text.
			if(indexType.equalsIgnoreCase("D")){
				StringTokenizer stFirst = new StringTokenizer(indexValue, "/");
				String day = Integer.parseInt(stFirst.nextToken())+"";
				String month = stFirst.nextToken();
				String year = stFirst.nextToken();
				indexValue = year+"-"+month+"-"+day;
			}
			
			
			}catch(NoSuchElementException se){
				// A record with name, id and type but no value, or a date with fewer than three
				// parts, is still appended with an empty value.
				EWNGLogger.debug("",se,"");
				indexValue = "";
			}	
			
			// Records with an empty type are skipped; the parsed name is never used in the XML.
			if(!indexType.equals(""))
			buf.append(dmsInputXml.getChangeDocPropFieldXml(indexId,
					indexType, indexValue));
		}
		
		fieldList += buf.toString();
				
		dataDefXml = dmsInputXml.getChangeFolderPropDataDefXml(fieldList, request.getParameter("datadefIndex"));
		inputXml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, null, request.getParameter("folderIndex"), request.getParameter("folderName"),null,null,null,null,null,null,null, dataDefXml, request.getParameter("owner"),null,null);
	}

	@Override
    public String generateOutputParameterlist() throws Exception
    {
    	ResourceBundle genRSB=EWUtility.getResourceBundle(session,"odwebgen");
    	// The success text is read before the request runs, so a missing Folder_modified key
    	// throws MissingResourceException before anything is changed.
    	String message=genRSB.getString("Folder_modified");
    	
        String retXml = sessionBean.execute(inputXml);
               
       final DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
       
        // Any status other than "0" returns {"Status":<Error text>} instead of the success
        // message.
        if(!outputXml.getVal("Status").equalsIgnoreCase("0")) {
            return new JSONObject().put("Status",outputXml.getVal("Error")).toString();
        }
                                    
        return new JSONObject().put("Success", message).toString();
    }
	
	@Override
	public void initializeObject(HttpServletRequest request ,EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        final String optionalParam = request.getParameter("OptionalParameters");
    	// Null, empty or "null" in any case adds nothing; "a,,b" adds "a" and "b", since
    	// StringTokenizer skips empty tokens.
    	if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
    	{
    		final StringTokenizer str = new StringTokenizer(optionalParam,",");
    		while(str.hasMoreElements())
    		{
    			requiredParameters.add((String)str.nextElement());	
    		}	
    	}
	}
	
}
