package com.garlevel.MailViewer.register;

import com.garlevel.MailViewer.EWMail;
import com.garlevel.MailViewer.util.ReadCfgFile;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

/**
 * @(#)Register.java
 *         This Class takes care of Registering a User For The Mail Viewer
 */
public class Register
{	
	private String sDBDriverName="";
	private String sDSN = "";
	/**
	 * Registers a user with the MailViewer.
	 * An attachment folder is created for the user in JTS and the user is added to the MailViewer.
	 * If adding the user fails, the folder is deleted again.
	 * Returns the index of the attachment folder.
	 */
	public static int registerUserWithMailViewer(String userDbId, String sOwnerIndex, String sOwnerName, String sHomeFolderId, short cabinetId, EWSuperSessionBean ewSup)throws Exception
	{
		EWSessionBean ewBean = (EWSessionBean)ewSup;
		Register reg = new Register();
		
		//Adding A Folder 
		int attachmentFolderId = -1;
		attachmentFolderId = reg.addFolderInJTS(userDbId, sOwnerIndex, sOwnerName, sHomeFolderId, ewBean);
		String sRetVal;
		try
		{
			sRetVal = EWMail.addUser(sOwnerName,cabinetId,attachmentFolderId, ewBean.getGroupIndex());
		}
		catch(EWException e)
		{
			// the mapped database's status (PostgreSQL) comes as an exception: the account failed
			sRetVal = e.getMessage();
		}

		if(!sRetVal.equals("1"))
		{
			//delete user folder
			reg.deleteFolder(attachmentFolderId+"", ewBean);
			throw new EWException("JTS:add folder failed:  " + sRetVal);
		}
		return attachmentFolderId;
	}
		
	private int addFolderInJTS(String userDbId, String sOwnerIndex, String sOwnerName, String sHomeFolderId, EWSessionBean ewBean) throws Exception
	{
		String cabinetName = "";
		try
		{
			cabinetName = ewBean.getCabinetName();
		}
		catch(EWException e)
		{
			throw new EWException(e.getMessage());
		}		
		String sFolderName = "User_Attachments_" + sOwnerName;
		int attachmentFolderId = -1;
		String xmlIn, xmlOut;
		xmlOut = null;
		xmlIn = null;
		DMSInputXml ipXml = new DMSInputXml();
		
		//AddFolderIn Jts
		xmlIn = ipXml.getAddFolderXml(cabinetName, userDbId, sHomeFolderId, sFolderName, "", "S",
				ewBean.getImageVolId(), "G", "", "", "N", "", sOwnerIndex, "N", "", "", "N", "N", null, null, null, null);
		try
		{
			xmlOut = ewBean.execute(xmlIn);
		}
		catch(Exception ex)
		{
			throw new EWException("JTS:add folder failed:  " + ex.getMessage());					
		}		
		DMSXmlResponse xmlRes = new DMSXmlResponse(xmlOut);
		String sFolderId = xmlRes.getVal("FolderIndex");
		attachmentFolderId = Integer.parseInt(sFolderId);
		
		//SetRights For Administrator
		xmlIn = ipXml.getSetRightsXml(cabinetName, userDbId, "F", sFolderId, "A", "Y",
				ewBean.getMainGroupId() + "", "G", "011111");
		try
		{
			xmlOut = ewBean.execute(xmlIn);
		}
		catch(Exception ex)
		{
			// Deleting Folder
			deleteFolder(sFolderId, ewBean);
			throw new EWException("JTS:SetRights failed:  " + ex.getMessage());
		}
		
		// Now set Rights For Specific User
		xmlIn = ipXml.getSetRightsXml(cabinetName, userDbId, "F", sFolderId, "A", "Y",
				"3", "U", "011101");
		try
		{
			xmlOut = ewBean.execute(xmlIn);
		}
		catch(Exception ex)
		{
			// Deleting Folder
			deleteFolder(sFolderId, ewBean);
			throw new EWException("JTS:SetRights failed:  " + ex.getMessage());
		}
		return attachmentFolderId;
	}
	
	private void deleteFolder(String sFolderId, EWSessionBean ewBean)throws Exception
	{
		try
		{
			DMSInputXml ipXml = new DMSInputXml();
			String xmlIn = ipXml.getDeleteFolderXml(ewBean.getCabinetName(), ewBean.getUserDbId(), sFolderId, "N", null, null);
			try
			{
				ewBean.execute(xmlIn);
			}
			catch(Exception ex)
			{
				throw new EWException("JTS:delete folder failed:  " + ex.getMessage());
			}
		}
		catch(Exception e)
		{			    
			throw new EWException(e.getMessage());
		}
	}
	
	/** This is a private method of the class which reads the DB driver name and URL from the given cfg file
	 *  It returns a Message String if there is an error in reading from the cfg file else it returns
	 *  a String called "1" which indicates that it has read from the config file Successfully 
	 */
	
	private String readDBEntriesFromCfgFile(String cfgFile) 
	{
	    int iRetVal   =   0;
	    StringBuilder cfgBuffer =   new StringBuilder() ;
	    // read  DBDriver name
	    iRetVal = ReadCfgFile.readCfgEntry("[DBDriver]","Name" ,cfgBuffer, cfgFile) ;		
	    if( iRetVal <= 0 )
	    {
	    	return "Cfg:DBDriver name missing";
	    }
	    sDBDriverName = cfgBuffer.toString();
	    cfgBuffer   =   null;
	    iRetVal =   0;	
	    cfgBuffer   =  new StringBuilder();
	    // read DBDriver URL 
	    iRetVal = ReadCfgFile.readCfgEntry("[DBDriver]","Url" ,cfgBuffer, cfgFile) ;		
	    if( iRetVal <= 0 )	
	    {
	    	return "Cfg:DBDriver url missing";
	    }
	    sDSN = cfgBuffer.toString();
	    cfgBuffer   =   null;
	    iRetVal =   0;
	    return "1";	    
	}
}//end of class
