package com.garlevel.nmfviewer;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class is used to retrieve the main message format file.
 */
public class RetrieveNMF {
	
	
	/**
	 * This method is used to get  the main message format file.
	 * @param strDocId :DocumentIndex
	 * @param outStream : byte stream to hold the data to be retrieved.
	 * @param strISIndex : ISIndex of the document.
	 * @param session : EWSessionBean.
	 * @return string :if successfully retrieved document,returns "1" else error message
	 * @throws Exception :If exception then throws exception
	 */
	public static String getMainMessageFile(String strDocId,ByteArrayOutputStream outStream,String strISIndex, EWSessionBean session)throws Exception{
		// Returns "1" on success; every other return value is an error message meant for display.
		DMSInputXml inputXml = new DMSInputXml();
		// When no ISIndex is passed, it is read from the document's properties on the server.
		if((strISIndex == null) || ("".equals(strISIndex.trim()))){
			String strInputXml = "";
			String strOutputXml = "";
			strInputXml = inputXml.getGetDocumentPropertyXml(session.getCabinetName(), session.getUserDbId(), "", strDocId, "N",null);
			try{
				strOutputXml =session.execute(strInputXml);
			}catch(EWException ex){
				return "error executing XML on JTS::" + ex.getMessage();
			}catch(IOException ex1){
				return "error executing XML on JTS::" + ex1.getMessage();
			}
			DMSXmlResponse xmlRes = new DMSXmlResponse(strOutputXml);
			strISIndex = xmlRes.getVal("ISIndex");
		}
		// ISIndex is split at the first '#', and the last character is dropped from the volume
		// part. For example, "123#4#" gives document id "123" and volume id "4".
		int index = strISIndex.indexOf("#");
		if(index == -1){
			return "Invalid ISIndex ";
		}
		String sISDocId = strISIndex.substring(0,index);
		String sISVolId = strISIndex.substring(index + 1, strISIndex.length()-1);
		try{
			JPDBString siteName = new JPDBString();
			// Malformed port, volume or document ids throw NumberFormatException, which is not
			// caught here and reaches the caller.
			CPISDocumentTxn.GetDocInFile_MT(null,session.getJtsIpAddress(),Short.parseShort(session.getJtsPort()) ,
					session.getImgSrvrCabName(), (short)1, Short.parseShort(sISVolId), Integer.parseInt(sISDocId), null , outStream, siteName);
		}catch(JPISException ex){
			EWNGLogger.debug("", ex, "");
			try{
				// The stream is closed on the failure path as well as the success path.
				outStream.close();
			}catch(IOException ex2){
				EWNGLogger.debug("", ex2, "");
			}
			return "could not retrieve the document::" + ex.m_nError;
		}
		try{
			outStream.close();
		}catch(IOException ex){
			EWNGLogger.debug("", ex, "");
		}
		return "1";
	}

	/**
	 * This method is used to get the value of the specified tag name .
	 * @param XMLstr :input xml
	 * @param tagName : name of the tag whose value is to be retrieved
	 * @return String :value of the tag specified
	 * @throws Exception :If exception then throws exception
	 */
	public static String getTagValue(String XMLstr, String tagName)throws Exception {
		String tag_value = "";
		// The search runs on a lowercased copy so matching ignores case, but the value is cut from
		// the original string and keeps its case. Only the first opening tag and the first closing
		// tag are used.
		String tempStr = XMLstr.toLowerCase();
		String tag = tagName.toLowerCase();
		int i = tempStr.indexOf("<" + tag + ">");
		if( i ==  -1){
			tag_value = "";
		}else {
			int j = tempStr.indexOf("</" + tag + ">");

			if (j ==  -1){
				tag_value = "";
			}else{
				// Skips "<", the tag name and ">". For tag "name", that is 4 + 2 = 6 characters. A
				// missing opening or closing tag gives "".
				i = i + tag.length() + 2;
				tag_value = XMLstr.substring(i, j);
			}
		}
		return tag_value;
	}
	
	/**
	 * This method is used to create a comma seperated 
	 * name value pairs of the elements with same xml name
	 * @param strXml :input xml
	 * @param strTag :name of the xml tag used for creating list
	 * @return String 
	 * @throws Exception :If exception then throws exception
	 */
	public static String getTagValueList(String strXml, String strTag)throws Exception{
		String strToList = "";
		String strTemp = "";
		String strMember = "";

		// Unlike getTagValue, this search is case-sensitive.
		int index = strXml.indexOf("<" + strTag + ">");
		while(index >= 0){
			strTemp = RetrieveNMF.getTagValue(strXml, strTag);
			if(strTemp.indexOf("Tag Not Found") != -1){
				break;
			}
			// Each member is written as UserName<Address>.
			strMember   = RetrieveNMF.getTagValue(strTemp, "UserName") + "<" + RetrieveNMF.getTagValue(strTemp, "Address") + ">";
			strToList   += strMember + ", ";
			index = strXml.indexOf("</" + strTag + ">");
			// Moves past "</" + tag + ">", which is tag.length() + 3 characters, so the next loop
			// finds the following element.
			strXml = strXml.substring(index + 3 + strTag.length(), strXml.length());
			index = strXml.indexOf("<" + strTag + ">");
		}
		// trim drops the trailing space and the next line drops the comma. For example, "A<a>,
		// B<b>, " becomes "A<a>, B<b>".
		strToList = strToList.trim();
		strToList = strToList.endsWith(",")?strToList.substring(0,strToList.length()-1):strToList;
		return strToList;	
	}
}
