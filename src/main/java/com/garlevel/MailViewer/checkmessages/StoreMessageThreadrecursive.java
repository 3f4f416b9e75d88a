/*
 * Runs on its own thread to turn one raw message file into stored documents.
 * NewMessageParserRecurs splits the file into part files in a per-message directory. The main part
 * is saved in the user's inbox folder, and part files are saved in the user's attachment folder
 * and linked to the main document through the index. Names starting "1.0.1" are linked directly;
 * other names are keyed by the text before their first underscore, and recursiveStore walks these
 * keys in numbered order. Afterwards the UID is recorded and the raw file is renamed; any
 * exception lowers the NoOfMessages session count by one.
 */
package com.garlevel.MailViewer.checkmessages;

import com.garlevel.MailViewer.EWMessageUidList;
import com.garlevel.MailViewer.RetrieveMessage;
import com.garlevel.MailViewer.util.MessageHeaders;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.File;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

public class StoreMessageThreadrecursive implements Runnable {
	private String sUserMsgDir = "";
	private EWSessionBean sessionBean = null;
	private String sUserName = null;
	private String msgFileName = "";
	private long lServerNo = 0;
	private String uid = "";
	private String outDir = null;
	private Hashtable htFileInfo = null;
	private HttpSession jSession = null;

	public StoreMessageThreadrecursive(EWSessionBean sessionBean, String sUserName,
			String sMsgStorePath, String sCurrMsgFile, long lServerNo, String uid, HttpSession session) {
			this.sessionBean = sessionBean;			
			this.sUserName = sUserName;			
			this.sUserMsgDir = sMsgStorePath;
			this.msgFileName = sCurrMsgFile;
			this.lServerNo = lServerNo;
			this.jSession = session;
			this.uid = uid;
		String fileSep = System.getProperty("file.separator");
		if(!(this.sUserMsgDir.endsWith(fileSep))) {
			this.sUserMsgDir = this.sUserMsgDir + fileSep;
		}
		this.outDir = this.sUserMsgDir + "D" + this.msgFileName;
		this.outDir = this.outDir + fileSep;
	}
	@Override
	public void run()
	{
		try
		{
			int iDocId = 0;
			
			//check existence of message file
			File msgFile = new File(sUserMsgDir+msgFileName);
			// If the file is missing, nothing is stored and the session count is left unchanged.
			if(!msgFile.isFile())
			{
				return;
			}
			
			File msgDir = new File(outDir);        
			msgDir.mkdir();	
			String msgFileToParse = sUserMsgDir+msgFileName;  
			NewMessageParserRecurs msgParser = new NewMessageParserRecurs(msgFileToParse,outDir);
			MessageHeaders msgHeaders = new MessageHeaders();
			boolean hasAttachments = false;
			String sRetVal = msgParser.parseEntireMessageFile(msgHeaders);
			
			if(!sRetVal.equals("1"))
			{	
				throw new Exception(sRetVal);
			}
			int iMainDocId=0;
			int indexId=0;
			
			//check existence of main doc
			String mainFile = outDir+"1.0_Main_"+msgFileName+".nmsg";
			msgFile = new File(mainFile);
			if(!msgFile.exists())
			{
				mainFile = outDir+"1.0.0_Main_"+msgFileName+".nmsg";
				msgFile = null;
				msgFile = new File(mainFile);
				if(!msgFile.exists())
				{
					return;
				}
			}
			// Every file in the output directory counts, including the main part, so noOfFiles - 1
			// is stored with the sender; for example 3 files give "2:<from>".
			String[] fileList = msgDir.list();
			int noOfFiles = fileList.length;
			if(noOfFiles > 1) {
				msgHeaders.setAttachmentFieldValue(true);
			}

			String sAuthorAndAttachments = ""+(noOfFiles-1)+":"+msgHeaders.getFromFieldValue();
			String sUserInBox = "User_Inbox_"+this.sUserName;
			try 
			{
				iDocId = RetrieveMessage.saveDocInFolder(sessionBean,sUserInBox,
						this.sUserName, "I", mainFile, "", 0, sAuthorAndAttachments, false);	
			}
			catch(Exception ex)
			{
				EWNGLogger.debug("",ex,"");
			}
			// If the main save fails or returns a non-positive id, the thread ends without
			// recording the UID or renaming the file.
			if(iDocId <= 0)
			{
				return;
			}
			iMainDocId = iDocId;
            
            indexId = RetrieveMessage.getIndexList(sessionBean);
			if(indexId >= 0)
			{
				htFileInfo = new Hashtable();
				String sAttachFolder = "User_Attachments_"+this.sUserName.trim();
				for (int n = 0; n < noOfFiles; n++)
				{					

					String fileName = fileList[n];
					
					// Names with a "1.0.1" prefix are linked to the main document at once. Any
					// other name containing an underscore is keyed by its prefix, for example
					// "1.2_x.txt" under "1.2", for recursiveStore.
					if (fileName.startsWith("1.0.1"))
					{						
						int iAttachDocId = 0;
						try
						{
							iAttachDocId = RetrieveMessage.saveDocInFolder(sessionBean,
									sAttachFolder, this.sUserName, "A", outDir+fileName, "", 
									0, null, true);
						}
						catch(Exception ex)
						{
							EWNGLogger.debug("",ex,"");
							throw new Exception("Exception while Saving Mail.");
						}
						if(iAttachDocId > 0)
						{
							RetrieveMessage.associateIndexWithDoc(sessionBean,indexId,String.valueOf(iMainDocId),
									String.valueOf(iAttachDocId));
						}
					}
					else 
					{						
						int indexOfUS = fileName.indexOf("_");
						if(indexOfUS != -1) {						
							htFileInfo.put(fileName.substring(0,indexOfUS),fileName);
						}
					}					
				}				
				sRetVal = this.recursiveStore("1",iDocId,sAttachFolder,indexId);
				File calcSize = new File(msgFileToParse);				
				long lFileSize = calcSize.length();
				// Size in kilobytes, rounded up: 1500 bytes gives 2.
				lFileSize = (long)Math.ceil(lFileSize/1024.0F);    
				msgHeaders.setSizeFieldValue(lFileSize);
				
				// Records this UID with the server number and main document id; the result does
				// not stop the rename below.
				sRetVal = EWMessageUidList.updateDbForMsgList(this.lServerNo,iDocId,this.uid);
				if(!sRetVal.equals("1"))
				{
				}
			}
			else
			{
				return;
			}	
			File orig = new File(sUserMsgDir+msgFileName);
			// The raw file stays in the same directory with an apostrophe added to the front of
			// its name.
			File rename = new File(sUserMsgDir+"'"+msgFileName);			
			orig.renameTo(rename);			
		}
		catch(Exception ex)
		{
			EWNGLogger.debug("",ex,"");
			// The attribute must hold a numeric string; each failed run lowers it by one, and
			// reaching zero sets the no-new-messages texts.
			String strNumber = (String)jSession.getValue("com.garlevel.mailviewer.NoOfMessages");
			if (!("".equals(strNumber)))
			{
				int number = Integer.parseInt(strNumber);
				number--;
				strNumber = String.valueOf(number);
				if (number == 0)
				{
					jSession.putValue("com.garlevel.mailviewer.StatusMessage","No New Messages...");
					jSession.putValue("com.garlevel.mailviewer.showMessage","No New Messages...");
				}	
				jSession.putValue("com.garlevel.mailviewer.NoOfMessages",strNumber);
			}
		}
	}
	/**
	 * Tries child numbers msgNo.1, msgNo.2 and so on, up to the map size, and returns at the first
	 * number with neither an exact key nor a ".0" key. An exact key is a leaf, saved and linked to
	 * iDocId. A ".0" key is saved, linked and, when linking returns 0, recursed into with its own
	 * number and document id. With keys 1.1, 1.2.0 and 1.2.1, it saves 1.1, then 1.2.0, then 1.2.1
	 * under 1.2.0. It returns "1" or throws.
	 */
	private String recursiveStore(String msgNo,int iDocId,String addInFolder,int indexId)throws Exception
	{
		int repeatTimes = htFileInfo.size();
		for (int i=1; i<=repeatTimes; i++)
		{
			String msgSeq = msgNo+"."+i;
			if(htFileInfo.containsKey(msgSeq))
			{
				String attachFile = (String)htFileInfo.get(msgSeq);
				int iAttachDocId = 0;				
				try
				{
					iAttachDocId = RetrieveMessage.saveDocInFolder(sessionBean,
							addInFolder, sUserName, "A", outDir+attachFile, "", 0,
							null, true);				
				}catch(Exception ex)
				{
					EWNGLogger.debug("",ex,"");
					throw new Exception("Exception while Saving Mail.");
				}
				if(iAttachDocId > 0)
				{
					try
					{
						RetrieveMessage.associateIndexWithDoc(sessionBean,indexId,String.valueOf(iDocId), 
								String.valueOf(iAttachDocId));					
					}catch(Exception ex)
					{
						EWNGLogger.debug("",ex,"");
						throw new Exception("Exception while Saving Attachment.");
					}
				}
			}
			else if(htFileInfo.containsKey(msgSeq+".0"))
			{
				
				String attachFile = (String)htFileInfo.get(msgSeq+".0");
				int iAttachDocId = 0;				
				try
				{				
					iAttachDocId = RetrieveMessage.saveDocInFolder(sessionBean,
							addInFolder, sUserName, "A", outDir+attachFile, "", 0,
							null, true);				
				}catch(Exception ex)
				{
					EWNGLogger.debug("",ex,"");
					throw new Exception("Exception while Saving Mail.");
				}
				if(iAttachDocId > 0)
				{					
					int status = 0;
					try
					{
						status = RetrieveMessage.associateIndexWithDoc(sessionBean,indexId,String.valueOf(iDocId), 
								String.valueOf(iAttachDocId));
					}catch(Exception ex)
					{
						EWNGLogger.debug("",ex,"");
						throw new Exception("Exception while Saving Attachment.");
					}
					if(status == 0)
					{
						recursiveStore(msgSeq,iAttachDocId,addInFolder,indexId);
					}	
				}
			}
			else
			{
				return "1";
			}
		}
		return "1";
	}
}
