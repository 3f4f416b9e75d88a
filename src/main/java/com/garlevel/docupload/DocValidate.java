/*
 * Checks an uploaded file against allow lists kept per cabinet and scans its content. The
 * constructor reads uploadconf.xml for the cabinet into two maps of upper-cased extensions and
 * MIME types. getStatus then rejects the file if its detected MIME type is not in a non-empty MIME
 * map, or if its extension is not in the extension map. For some text-like extensions it also
 * scans the bytes for script markers. Any exception inside getStatus yields false.
 */
package com.garlevel.docupload;

import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import eu.medsea.mimeutil.MimeUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class DocValidate {
	/**
	 * Keys and values are upper-cased MIME type strings. When this map is empty, getStatus skips
	 * the MIME check.
	 */
	private HashMap<String, String> uploadMimeMap = new HashMap<String, String>();
	/**
	 * Checked with containsValue against the upper-cased extension. If no extensions were loaded,
	 * every file fails the extension check.
	 */
	private HashMap<String, String> fileTypeMap = new HashMap<String, String>();
	private File uploadedFile = null;
	
    /**
     * uploadedFile is assigned only after loadUploadConf returns normally. A config read error is
     * logged, and the field stays null.
     */
    public DocValidate(File uploadedFile,String cabName) {
	    	try{
				loadUploadConf(cabName);
				this.uploadedFile = uploadedFile;
	    	}catch (FileNotFoundException e) {
	    		EWNGLogger.debug("",e,"");
			}catch (IOException exc) {
				EWNGLogger.debug("",exc,"");
			}
	 }	
    
	public boolean getStatus(){
		String strMimeType = "";
		FileInputStream in = null;
		try{
			@SuppressWarnings("rawtypes")
			MimeUtil2 mimeUtil = new MimeUtil2();
			mimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");
			// The detector's result is turned into its string form. A MIME map key must match that
			// whole string after upper-casing.
			strMimeType = mimeUtil.getMimeTypes(uploadedFile)+"";
			strMimeType = strMimeType.toUpperCase();
			mimeUtil.unregisterMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");
			if(strMimeType.length()>0){
				HashMap<String, String> mapMimeType = getUploadMimeTypeMap();
				// A null or empty map means no MIME restriction applies.
				if(mapMimeType != null && !mapMimeType.isEmpty() && !mapMimeType.containsKey(strMimeType)){
					EWNGLogger.debug("Invalid MimeType - "+ strMimeType,"");
					return false;
				}

				// When the name has no platform separator, the other slash is tried. On a "/"
				// system, "a\b.txt" therefore yields "b.txt".
				int ipos = uploadedFile.getName().lastIndexOf(File.separator);
				if(ipos == -1){
					if("/".equals(File.separator))
						ipos = uploadedFile.getName().lastIndexOf("\\");
					else if("\\".equals(File.separator))
						ipos = uploadedFile.getName().lastIndexOf("/");
				}
				
				String fileNAme = uploadedFile.getName().substring(ipos+1);
				String fileExt = "";
				// The text after the last dot is taken. A name with no dot, such as "README",
				// gives the whole name as its extension.
				fileExt = fileNAme.substring(fileNAme.lastIndexOf(".")+1);
				if(!fileTypeMap.containsValue(fileExt.toUpperCase())){
					EWNGLogger.debug("Invalid file extention - "+ fileExt,"");
					return false;
				}

				int chunkSize = 2048;
			    in = new FileInputStream(uploadedFile);
			    byte[] buffer = new byte[chunkSize];
			    // The file is scanned in 2048-byte chunks. Each chunk is decoded as UTF-8 and
			    // lower-cased, and checked after the last 10 characters of the chunk before, so a
			    // marker split between two chunks is found.
			    String strPrev = "";
			    int iRead;
			    while ((iRead = in.read(buffer)) != -1){
			    	String strContent = "";
					try {
						// If UTF-8 decoding is unavailable, strContent stays empty for this chunk
						// and nothing is matched in it.
						strContent = strPrev + new String(buffer, 0, iRead, "UTF-8").toLowerCase();
						strPrev = strContent.substring(Math.max(0, strContent.length() - 10));
					} catch (UnsupportedEncodingException exc) {
						EWNGLogger.debug("",exc,"");
					}

					//Handle Script injection
		    		if("rtf".equalsIgnoreCase(fileExt) || "xls".equalsIgnoreCase(fileExt) || "doc".equalsIgnoreCase(fileExt)
		    				|| "ini".equalsIgnoreCase(fileExt) || "log".equalsIgnoreCase(fileExt) || "csv".equalsIgnoreCase(fileExt)
		    				|| "txt".equalsIgnoreCase(fileExt)  || "html".equalsIgnoreCase(fileExt)){
		    			// The markers are lower case because the content was lower-cased when it
		    			// was decoded.
		    			if(strContent.contains("<script") || strContent.contains("</script") || strContent.contains("javascript:") || strContent.contains("alert(") || strContent.contains("eval(")){
		    				EWNGLogger.debug("Invalid file content for file type  - "+ fileExt,"");
		    				return false;
		    			}
		    		}
				}
			}
		}catch (Exception e) {
			// Detection, I/O or parse failures all reject the file. The finally block still closes
			// the stream.
			EWNGLogger.debug("",e,"");
			return false;
		}finally {
			try {
				if(in != null)in.close();
			} catch (IOException e) {
				EWNGLogger.debug("",e,"");
			}
		}
		return true;
	}
	
	private HashMap<String, String> getUploadMimeTypeMap(){
		return uploadMimeMap;
	}
	
	@SuppressWarnings("resource")
	private void loadUploadConf(String cabName) throws FileNotFoundException, IOException{
		// The config path is the custom configuration path, then the cabinet name, then a
		// separator and uploadconf.xml.
		String custominiPath = EWContext.getCustomNgdbConfigurationPath()+cabName+File.separator+"uploadconf.xml";
		File confFile = new File(custominiPath);
		// With no such file nothing is loaded, so both maps stay empty.
		if (confFile.isFile() && confFile.exists()) {
			FileInputStream fis = null;
			String strUploadConfXml = "";
			byte[] buffer = new byte[1024];
			fis = new FileInputStream(confFile);
			try {
			StringBuilder buf = new StringBuilder();
			while (fis.read(buffer)!=-1)
			{
				String strTemp = new String(buffer,"UTF-8");
				buf.append(strTemp);
				buffer = new byte[1024];
			}       
			strUploadConfXml+=buf.toString();
			
			DMSXmlResponse xmlResponse = new DMSXmlResponse();
			xmlResponse.setXmlString(strUploadConfXml);
			String strExt="";
			DMSXmlList xmlList = xmlResponse.createList("AllowedExtensions", "Ext");
			// A map is replaced only when the config lists at least one entry; otherwise the
			// existing empty map stays.
			if(xmlList.hasMoreElements())fileTypeMap = new HashMap<String, String>();
			// reInitialize(true) rewinds the list before iterating, since hasMoreElements was
			// already called on it.
			for (xmlList.reInitialize(true);xmlList.hasMoreElements(true);xmlList.skip(true)){
				strExt = xmlList.getVal("Ext");
				fileTypeMap.put(strExt.toUpperCase(), strExt.toUpperCase());
			}

			String strMimeType="";
			xmlList = xmlResponse.createList("AllowedMimeTypes", "MimeType");
			if(xmlList.hasMoreElements())uploadMimeMap = new HashMap<String, String>();
			for (xmlList.reInitialize(true);xmlList.hasMoreElements(true);xmlList.skip(true)){
				strMimeType = xmlList.getVal("MimeType");
				uploadMimeMap.put(strMimeType.toUpperCase(), strMimeType.toUpperCase());
			}
			} finally {
				// The stream is closed even when parsing throws.
				fis.close();
			}
		}
	}
}
