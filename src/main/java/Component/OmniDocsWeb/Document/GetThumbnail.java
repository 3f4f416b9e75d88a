/*
 * Builds thumbnail images for one or more documents and reports them as JSON. The '#'-separated
 * DocId and version lists are walked in step, and the DMS is asked for each document's thumbnails.
 * Each page image is written as a temporary JPEG into a folder named after the session's creation
 * time, and its size is read back. Pages the thumbnail list lacks are taken from the TIFF document
 * that fetchDocument copies into a temp file, and that file is deleted after each document.
 * initializeObject must run first, since request, session and sessionBean are only set there.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import org.json.JSONArray;
import org.json.JSONObject;

import Jdts.DataObject.JPDBString;

import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetThumbnail extends ComponentBase{
	public void generateInputXml() throws Exception{		
	}
	public String generateOutputParameterlist() throws Exception {
		String documentIndex = null;
		String line = null;
		int noOfPages = 1;
		StringBuffer name = new StringBuffer();
		// The "Encoding" setting decides how each thumbnail's ImageData text is turned into bytes:
		// raw ISO-8859-1 bytes, or decoded by EncodeImage.
		ResourceBundle genRSB = EWUtility.getResourceBundle(session,"odwebgen");
		String strEncoding = genRSB.getString("Encoding");		
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		documentIndex = inputJson.getJSONObject("GetThumbnail").getString("DocId");
		// NoPages is the number of entries produced per document that has a ThumbNailISIndex; a
		// document without one gets a single placeholder entry.
		noOfPages =  inputJson.getJSONObject("GetThumbnail").getInt("NoPages");
		String docVersion = inputJson.getJSONObject("GetThumbnail").getString("version");
		JSONObject result = new JSONObject();
		// Each document token consumes one version token; if versions run out, nextToken throws,
		// the exception is recorded in Status and the loop moves to the next document.
		StringTokenizer indexTokenizer = new StringTokenizer(documentIndex,"#");
		StringTokenizer versionTokenizer = new StringTokenizer(docVersion,"#");
		boolean flag = true;
		String errorcode = "";
		String outputxml = "";
		ArrayList<String> img = new ArrayList<String>();
		ArrayList<String> imagename = new ArrayList<String>();
		ArrayList<Integer> imagewidth = new ArrayList<Integer>();
		ArrayList<Integer> imageheight = new ArrayList<Integer>();
		ArrayList<Boolean> imagedata = new ArrayList<Boolean>();
		DMSXmlResponse xmlResponse = new DMSXmlResponse();
		DMSInputXml dmsInputXml = new DMSInputXml();
		JSONArray data = new JSONArray();
		byte[] imageBytes = null;
		String ImageData = "";
		imagename.clear();
		imagedata.clear();
		imageheight.clear();
		while (indexTokenizer.hasMoreElements()) {
			String docFilePath = "";
			try {
				String document=indexTokenizer.nextToken();
				String version=versionTokenizer.nextToken();
				inputXml = dmsInputXml.getThumbnail(
						sessionBean.getCabinetName(), sessionBean
								.getUserDbId(), document, "", version);
				outputxml = sessionBean.execute(inputXml);
				xmlResponse = new DMSXmlResponse(outputxml);
				DMSXmlList thmList = xmlResponse.createList("ThumbNails","Thumbnail");
				// noOfPages is shared across loop iterations, so once capped at 100 the cap also
				// applies to every later document.
				if(thmList.getSize() > 100){
					noOfPages = 100;
				}
				String thmDocISIndex = "";
				RandomInputStreamSource ristream = null;
				thmDocISIndex = xmlResponse.getVal("ThumbNailISIndex");				
				if (!"".equals(thmDocISIndex)) {
					// The full document is only fetched when more than one page is wanted, to
					// supply pages beyond the thumbnails in the response.
					if (noOfPages > 1) {
						thmDocISIndex = xmlResponse.getVal("ThumbNailISIndex");
						if (thmDocISIndex != null && !thmDocISIndex.equals("")) {
							docFilePath = fetchDocument(thmDocISIndex,
									sessionBean.getCabinetName());
							if (docFilePath != null)
							ristream = new  RandomInputStreamSource(docFilePath);							
						}
					}
					// The creation time is the same for every request in one session, so all its
					// thumbnails share one directory.
					String strSessionId = String.valueOf(session.getCreationTime());
					String path = "";
					// With J2EE set to "0" the cabinet's ThumbnailPath setting is used (default
					// dist/assets); otherwise the folder is under the web context path.
					if(EWSessionBean.getIniValue("J2EE").equals("0")){
						path = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"ThumbnailPath","dist"+File.separator+"assets"+File.separator);
					} else{
						path = EWContext.getContextPath()+"dist"+File.separator+"assets"+File.separator;
					}
					// the image names are measured against the folder's full path, as the files' paths are
					path = new File(path).getCanonicalPath() + File.separator;
					File fileDir = new File(new File(path+strSessionId).getCanonicalPath()); // session specific directory
					if (!fileDir.isDirectory()) {
						// mkdir creates only the last level, so the base folder must already
						// exist.
						fileDir.mkdir();
					}
					// Page i comes from the next thumbnail element when one remains, otherwise
					// from page i of the fetched TIFF.
					for (int i = 1; i <= noOfPages; i++) {
						if (thmList.hasMoreElements()) {
							ImageData = thmList.getVal("ImageData");
							if(strEncoding.equalsIgnoreCase("ISO-8859-1")) 
								imageBytes = ImageData.getBytes("ISO-8859-1");
							else 
								imageBytes = EncodeImage.decodeImageData(ImageData);
							thmList.skip();
						} else {
							imageBytes = null;			
							try{
								RandomInputStream pageStream = ristream.getStream();
								try {
									// The result is used as the page's image bytes; a null result
									// or an exception leaves imageBytes null, giving a placeholder
									// entry.
									imageBytes = Tif6.isTifJpegCompressed(pageStream, i);
								} finally {
									pageStream.close();
								}
							}catch(Exception e){EWNGLogger.debug("",e,sessionBean.getCabinetName());}
						}
						// Placeholder entries keep the four lists aligned, so index n describes
						// the same page in each.
						if (imageBytes == null) {
							imagedata.add(false);
							imagewidth.add(0);
							imageheight.add(0);
							imagename.add("");
							continue;
						}
						imagedata.add(true);
						// createTempFile picks a unique name in the session folder, e.g.
						// thumbnail12345.jpg.
						File imageFile = File.createTempFile("thumbnail", ".jpg", fileDir);
						FileOutputStream fout = new FileOutputStream(imageFile);
						try {
							fout.write(imageBytes);
						} finally {
							fout.close();
						}
						BufferedImage bimg = ImageIO.read(imageFile);
						int width = bimg.getWidth();
						int height = bimg.getHeight();	
						imagewidth.add(width);
						imageheight.add(height);
						String imageFileString = imageFile.toString();
						// Strips the base folder, e.g. "/app/dist/assets/" plus
						// "/app/dist/assets/987/thumbnail1.jpg" gives "987/thumbnail1.jpg".
						imagename.add(imageFileString.substring(path.length(),imageFileString.length()));
						}
				} else {
					imagedata.add(false);
					imagewidth.add(0);
					imageheight.add(0);
					imagename.add("");
				}
			}catch (EWException e) {
				// Each failure overwrites Status, so the last failing document's error is reported
				// while entries from other documents are still returned.
				errorcode = String.valueOf(e.getErrorCode());
				result.put("Status", "Error:"+e.toString());
			} catch (Exception e) {
				errorcode = "Error:"+e.toString();
				result.put("Status", errorcode);			
			} finally {
				// the document fetched for the pages without a thumbnail
				if (docFilePath != null && !"".equals(docFilePath))
					new File(docFilePath).delete();
			}
		}
		// Status "0" is set only when no document failed.
		if ("".equals(errorcode))
			result.put("Status", "0");
		result.put("imageName", imagename);
		result.put("imagewidth", imagewidth);
		result.put("imageheight", imageheight);
		result.put("imagedata", imagedata);
		imagename.clear();
		imagedata.clear();
		imageheight.clear();
		return result.toString();
	}
	
	/**
	 * Stores the request objects used by the other methods; OptionalParameters is split on commas
	 * into requiredParameters, and a missing, empty or literal "null" value adds nothing.
	 */
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		StringTokenizer tempToken;
		String strInputParams = "";
		strInputParams = this.request.getParameter("OptionalParameters");
		if (!(strInputParams == null)) {
			if (strInputParams != null && !strInputParams.equalsIgnoreCase("null") && !strInputParams.equals("")) {
				tempToken = new StringTokenizer(strInputParams, ",");
				while (tempToken.hasMoreElements()) {
					this.requiredParameters.add((String) tempToken.nextElement());
				}
			}
		}
	}	
	
	/**
	 * Copies an image-server document into a temp file and returns its absolute path, or null on
	 * any failure after deleting a partial file. thmDocISIndex is "image#volume", optionally with
	 * a trailing '#': "45#2#" gives image 45, volume 2.
	 */
	public String fetchDocument(String thmDocISIndex, String cabName){
		String imgIndex = "";
		String volIndex = "";
		ByteArrayOutputStream boutStream = null;
		FileOutputStream oStream = null;
		// Site id is fixed at 1 for this fetch.
		short siteId = 1;
		File f = null;
		boolean fetched = false;
		try{
			imgIndex = thmDocISIndex.substring(0, thmDocISIndex.indexOf('#'));
			if (thmDocISIndex.endsWith("#"))
				volIndex = thmDocISIndex.substring(thmDocISIndex.indexOf('#') + 1, thmDocISIndex.lastIndexOf('#'));
			else
				volIndex = thmDocISIndex.substring(thmDocISIndex.indexOf('#') + 1);
		
			File currentDir = new File(System.getProperty("user.dir") + File.separator + "temp");
			currentDir.mkdir();
		
 			// The cabinet, indexes and current millis make the name distinct between fetches.
 			f = new File(currentDir,cabName+"_"+imgIndex+"_"+volIndex+"_"+System.currentTimeMillis());
			oStream = new FileOutputStream(f);			
			JPDBString siteName = new JPDBString();
			boutStream = new ByteArrayOutputStream();
			CPISDocumentTxn.GetDocInFile_MT(null,sessionBean.getImgSrvrIP(), sessionBean.getImgSrvrPort(),cabName,siteId,new Short(volIndex).shortValue(),new Integer(imgIndex).intValue(),null,oStream,siteName);
			oStream.close();
			fetched = true;
		}catch (JPISException e) {		
		} catch(Exception e){
		
		} finally{
			// Both streams are closed again here because any failure in the try block skips the
			// earlier close.
			try{
				boutStream.close();
				oStream.close();
				}catch(Exception sw){}
		}
		if (!fetched) {
			if (f != null)
				f.delete();
			return null;
		}
		return f.getAbsolutePath();		
	}
	
}
