/*
 * Locks or unlocks an object in the document-management system by building a process-locks request
 * with DMSInputXml and executing it through the session bean. lockObjectMethod chooses the
 * direction from strLocked. A "true" value means the object is already locked, so it asks
 * getFolProp whether the logged-in user holds the lock, and only then calls unlockObject with lock
 * type "N". Any other value sends a lock request with type "Y" directly. Both directions skip the
 * request for object id "0" with type "F".
 */
package com.garlevel.omniprocess;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

public class lockObject
{
        /**
         * strLocked is compared case-insensitively with "true", so null or any other text selects
         * the lock branch. A failure of the lock request propagates to the caller, while the
         * unlock path only logs it.
         */
        public void lockObjectMethod(EWSessionBean sessionBean,String strLocked,String strObjectId ,String strObjectType) throws  EWException ,Exception
        {
                String strLockType = "Y";
                boolean allowUnlock = false;
                if("true".equalsIgnoreCase(strLocked))
                {
                
                	strLockType = "N";
                	// only the user holding the lock may release it
                	allowUnlock = getFolProp(sessionBean,strObjectId);
                	if(allowUnlock)
                	{
                		unlockObject(sessionBean,strLockType,strObjectType,strObjectId);
                	}
                                
                }
                else
                {
                        strLockType = "Y";
                        // Object id "0" with type "F" (in either case) sends no lock request, and
                        // unlockObject applies the same test before unlocking.
                        if("0".equals(strObjectId)&&"F".equalsIgnoreCase(strObjectType))
                        {
                        	
                        }
                        else
                        {
                                
                                DMSInputXml inputXml = new DMSInputXml();
                                String strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", strLockType, strObjectType, strObjectId );
                                DMSXmlResponse xmlResponse = null;
                                sessionBean.execute(strLockObjectInputXml);
                                
                        }
                }
                		   
        }
        
        /**
         * strLockType is passed through unchanged, and execution errors are caught and logged
         * here. A failed unlock therefore does not reach lockObjectMethod.
         */
        public void unlockObject(EWSessionBean sessionBean,String strLockType,String strObjectType,String strObjectId) throws EWException 
        {
        	
        	if("0".equals(strObjectId) && "F".equalsIgnoreCase(strObjectType))
        	{
        		
        	}
        	else
        	{
        			DMSInputXml inputXml = new DMSInputXml();
        			String strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", strLockType, strObjectType, strObjectId );
        			try
        			{
        			 	sessionBean.execute(strLockObjectInputXml);
        			}
        			catch(Exception e)
        			{
        				EWNGLogger.debug("",e,"");
        			}
        	}
        }
        
        /**
         * The id is queried as a folder id whatever the object type is. If the property request
         * throws, the empty response string is still parsed and compared.
         */
        public boolean getFolProp(EWSessionBean sessionBean,String folId ) throws EWException 
        {
        	
        	boolean allowUnlock = false;
        	DMSXmlResponse xmlResponse = null;
        	DMSInputXml inputXml = new DMSInputXml();
        	String infolPropXml = inputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "",folId, "N");
        	String retFolPropXml="";
        	try
        	{
        	 	retFolPropXml = sessionBean.execute(infolPropXml);
        	 }catch(Exception e)
			 {
					EWNGLogger.debug("",e,"");
			 }
        	 xmlResponse = new DMSXmlResponse(retFolPropXml);
        	 
        	 // The comparison with the logged-in user's name is exact and case-sensitive, so a
        	 // lock held by anyone else returns false and blocks the unlock.
        	 if((xmlResponse.getVal("LockByUser")).equals(sessionBean.getLoggedInUser().getUserName()))
        	 {
        	 		allowUnlock =  true;
        	 }
        	 else
        	 {
        	 		allowUnlock = false;
        	 }
        	 return allowUnlock;
        }
}
