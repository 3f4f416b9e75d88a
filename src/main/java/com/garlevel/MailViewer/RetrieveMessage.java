package com.garlevel.MailViewer;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Stores retrieved mail in the cabinet: each message and each of its parts becomes a document in
 * the user's mail folders (found by name under the cabinet's start folder), and a global index
 * links a message to its parts.
 */
public class RetrieveMessage
{
	/**
	 * Adds the file as a document to the folder named sFolderName. An attachment ("A") is named
	 * after its file without the part number ("1.0.1_report.txt" gives "report"); a message ("I")
	 * after its file. The extension is not part of the name: the document keeps it as its
	 * application ("txt"), as every added document does. sComment (for a message,
	 * "attachments:sender") goes with it. Returns the new document's index.
	 */
	public static int saveDocInFolder(EWSessionBean sessionBean, String sFolderName, String sUserName, String sMsgType,
			String sFilePath, String sKeywords, int iVolumeId, String sComment, boolean bAttachment) throws EWException, IOException
	{
		File file = new File(sFilePath);
		if (!file.isFile())
			throw new EWException("Mail file not found: " + file.getName());
		DMSInputXml inputXml = new DMSInputXml();
		String folderXml = sessionBean.execute(inputXml.getGetFolderIdForNameXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), String.valueOf(sessionBean.getStartFolderId()), sFolderName));
		String sFolderIndex = new DMSXmlResponse(folderXml).getVal("FolderIndex");

		String sDocName = file.getName();
		if (bAttachment || "A".equals(sMsgType))
			sDocName = sDocName.substring(sDocName.indexOf('_') + 1);
		if (sDocName.lastIndexOf('.') > 0)
			sDocName = sDocName.substring(0, sDocName.lastIndexOf('.'));
		String outputXml = sessionBean.addDocumentToFolder(sessionBean.getCabinetName(), sDocName,
				(sKeywords == null || "".equals(sKeywords)) ? null : sKeywords, file, sFolderIndex, "N", sComment, null,
				null, null, null, null, iVolumeId > 0 ? String.valueOf(iVolumeId) : null);
		int iDocIndex = Integer.parseInt(new DMSXmlResponse(outputXml).getVal("DocumentIndex").trim());
		EWNGLogger.debug("Mail " + sMsgType + " of " + sUserName + " stored as document " + iDocIndex,
				sessionBean.getCabinetName());
		return iDocIndex;
	}

	/**
	 * The index of the global index that links a message to its parts: the one named by the
	 * cabinet's MailAttachmentIndex setting (default MailAttachments); -1 when the cabinet has none.
	 */
	public static int getIndexList(EWSessionBean sessionBean) throws EWException, IOException
	{
		String sIndexName = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "MailAttachmentIndex", "MailAttachments");
		String outputXml = sessionBean.execute(new DMSInputXml().getGetGlobalIndexListXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), "", "", "0", "0"));
		DMSXmlList fields = new DMSXmlResponse(outputXml).createList("GlobalIndexes", "Field");
		for (fields.reInitialize(); fields.hasMoreElements(); fields.skip())
		{
			if (sIndexName.equalsIgnoreCase(fields.getVal("IndexName").trim()))
				return Integer.parseInt(fields.getVal("IndexId").trim());
		}
		return -1;
	}

	/**
	 * Gives the document sDocId the value sAttachDocId of global index iIndexId: the message lists
	 * its part. Returns 0, or the server's error code.
	 */
	public static int associateIndexWithDoc(EWSessionBean sessionBean, int iIndexId, String sDocId, String sAttachDocId)
			throws IOException
	{
		try
		{
			DMSInputXml inputXml = new DMSInputXml();
			sessionBean.execute(inputXml.getAddGlobalIndexToDocumentXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					sDocId, inputXml.getChangeDocPropFieldXml(String.valueOf(iIndexId), "", sAttachDocId)));
			return 0;
		}
		catch (EWException e)
		{
			EWNGLogger.debug("", e, "");
			return e.getErrorCode();
		}
	}

	/**
	 * Writes the stored content of mail document iDocId to out: the image-server document sISIndex
	 * ("index#volume"), or when that is blank the one the document's properties name. Returns "1",
	 * or the reason it could not be read.
	 */
	public static String getMainMessageFile1(int iDocId, ByteArrayOutputStream out, String sISIndex, EWSessionBean sessionBean)
	{
		try
		{
			if (sISIndex == null || "".equals(sISIndex.trim()))
			{
				String outputXml = sessionBean.execute(new DMSInputXml().getGetDocumentPropertyXml(sessionBean.getCabinetName(),
						sessionBean.getUserDbId(), "", String.valueOf(iDocId), "N", null));
				sISIndex = new DMSXmlResponse(outputXml).getVal("ISIndex");
			}
			String[] isIndex = sISIndex.split("#");
			CPISDocumentTxn.GetDocInFile_MT(null, sessionBean.getJtsIpAddress(), Short.parseShort(sessionBean.getJtsPort()),
					sessionBean.getCabinetName(), (short) 1, Short.parseShort(isIndex[1].trim()), Integer.parseInt(isIndex[0].trim()),
					null, out, new JPDBString());
			return "1";
		}
		catch (EWException e)
		{
			EWNGLogger.debug("", e, "");
			return e.getMessage();
		}
		catch (JPISException | IOException e)
		{
			EWNGLogger.debug("", e, "");
			return e.getMessage();
		}
		catch (RuntimeException e)
		{
			EWNGLogger.debug("", e, "");
			return "Invalid document " + iDocId;
		}
	}

	/** The text between <sTag> and </sTag> in sText, or "no such tag found". */
	public static String getTagValue(String sText, String sTag)
	{
		int iStart = sText.indexOf("<" + sTag + ">");
		int iEnd = sText.indexOf("</" + sTag + ">");
		if (iStart < 0 || iEnd < iStart)
			return "no such tag found";
		return sText.substring(iStart + sTag.length() + 2, iEnd);
	}
}
