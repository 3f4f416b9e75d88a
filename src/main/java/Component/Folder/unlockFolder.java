/*
 * Releases the current user's lock on the folder named by folderIndex and reports the result as
 * JSON under the Status key, for success and failure alike. generateOutputParameterlist does all
 * the work once initializeObject has stored the request, session bean and session. getFolProp
 * works out who holds the lock, and the lock is released only when the logged-in user holds it.
 * generateInputXml is empty; the unlock request is built straight into the inherited inputXml.
 */
package Component.Folder;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

/**
 * This Class unlocks folder 
 * Input parameters : Folder Index
 */
public class unlockFolder extends ComponentBase{
    @Override
    public void generateInputXml() throws Exception  {
       
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        
        String folderIndex = request.getParameter("folderIndex");
        folderIndex =  CustomEncoder.TO_SANITIZE_STRING(folderIndex);
        DMSInputXml dmsInputXml = new DMSInputXml();
        String lockbyuser = "";
        JSONObject jsonObject= new JSONObject();
		lockbyuser = getFolProp(sessionBean,folderIndex );
        // A non-empty result other than "null" is another user's name, so the folder is left
        // locked.
        if (!lockbyuser.equalsIgnoreCase("") && !lockbyuser.equalsIgnoreCase("null")){
			return jsonObject.put("Status", "Folder cannot be unlocked").toString();
		}
        // An empty result means the logged-in user holds the lock; lock type "N" on object type
        // "F" releases it. The reply is not parsed, so only an exception from execute turns this
        // into an error.
        if (lockbyuser.equalsIgnoreCase("")){
			inputXml = dmsInputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", "N", "F",folderIndex);
			sessionBean.execute(inputXml);
			return jsonObject.put("Status", "Folder unlocked Successfully").toString();
		}
		// Reached only when getFolProp returned "null".
		return jsonObject.put("Status", "Folder cannot be unlocked").toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        
        String optionalParam = this.request.getParameter("OptionalParameters");
        if ((optionalParam != null) && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) 
        {
            StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
            while (tokenizer.hasMoreElements()) 
            {
                    requiredParameters.add((String) tokenizer.nextElement());
            } 
    }
    }  
    
    /**
     * An empty string means the logged-in user holds the lock, by exact name match; any other
     * LockByUser value is returned as the holder's name. A failed property request is logged at
     * debug level, and parsing goes on with the empty reply.
     */
    public String getFolProp(EWSessionBean sessionBean, String folId) throws EWException{
		String lockbyuser="";
        DMSXmlResponse folPropXmlResponse = null;
        DMSInputXml inputXml = new DMSInputXml();
	    String infolPropXml = inputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", folId,"N");
        String retFolPropXml= "";
        try{
			
			 retFolPropXml = sessionBean.execute(infolPropXml);
			
		}catch(Exception e){
			
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			
		}
        
        folPropXmlResponse = new DMSXmlResponse(retFolPropXml);
        if (folPropXmlResponse.getVal("LockByUser").equals(sessionBean.getLoggedInUser().getUserName())){
			
			lockbyuser="";
		}else if(folPropXmlResponse.getVal("LockByUser").equalsIgnoreCase(null)){
			lockbyuser="unlocked";
		}else{
			lockbyuser=folPropXmlResponse.getVal("LockByUser");
		}
		
		return lockbyuser;  
		
    }
    
}
