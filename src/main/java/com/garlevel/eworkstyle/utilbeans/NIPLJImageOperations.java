/*
 * Rotates one page of a document held on the image server and stores the result as a new document.
 * rotateDocument runs the steps in order: getDocumentSMS fills boutStream with the document bytes,
 * and createTemporaryFile writes them to a temp file kept in newFile. calcNetRotation then folds
 * the viewer's operation list into one angle, and RotateAnyFile rewrites the temp file in place.
 * Finally addDocumentSMS uploads it and changeDocProperty updates document docId with the new
 * image index. createTemporaryFile closes boutStream and sets it to null, so each instance serves
 * a single rotateDocument call.
 */
package com.garlevel.eworkstyle.utilbeans;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.codec.bmp.BmpEncodeParam;
import com.garlevel.niplj.codec.gif.GifEncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncodeParam;
import com.garlevel.niplj.codec.pdf.PDF;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

/**
 * Extending Panel lets the instance act as the Component that the MediaTracker in RotateAnyFile is
 * built on.
 */
public class NIPLJImageOperations extends Panel {

	/**
	 * Filled by getDocumentSMS, then read, closed and set to null by createTemporaryFile.
	 */
	ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
	JPDBString siteName = new JPDBString();
	int rotationAngle = 0;
	/**
	 * Volume part of the IS index, set in rotateDocument and read again by addDocumentSMS, so the
	 * rotated copy is added to the same volume number.
	 */
	int volIndex = 0;
	int status = 0;

	String  imgIndex = "";	
	String outXml 	= "";
	String tempFileName = "";
	/**
	 * Temp file made by createTemporaryFile; rotateDocument deletes it through this field once the
	 * upload succeeds.
	 */
	File newFile		= null;
	FileOutputStream fos = null;
	DMSXmlResponse retXml = null;

	public void rotateDocument(HttpSession session, String strJTSAddress, int iJTSPort, 
	int iSiteId, String strCabName, String strISIndex, String  docName, String docExt, 
	String transOperation, int currentPageNo, String docId, String docSize, String m_NoofPages) throws Exception {

		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");  

		JPISIsIndex NewIsIndex = new JPISIsIndex();

		// The IS index has the form image#volume, e.g. "1234#2" gives imgIndex "1234" and volIndex
		// 2; without a '#' both fields keep their current values, initially "" and 0.
		if(strISIndex != null && (strISIndex).indexOf("#") != -1) {
			StringTokenizer st1 = new StringTokenizer(strISIndex, "#");
			imgIndex = st1.nextToken();
			volIndex = Integer.parseInt(st1.nextToken());		
		}

		int iImgIndex = Integer.parseInt(imgIndex);

		//load the file got from the document server from the stream into the boutStream local variable
		getDocumentSMS(strJTSAddress, iJTSPort, 
				strCabName, iSiteId, 
				volIndex, iImgIndex); 
		
		//create a temporary file and write the contents of boutStream to that temporary file and returns the temporary file name
		tempFileName = createTemporaryFile(docName, docExt); 
			
		//Calculates the net rotation of the document as per the instructions given by the viewer.
		rotationAngle = calcNetRotation( transOperation ); 

		int isRotationSuccess = 0;
		//Nothing to change when the operations cancel out
		if( rotationAngle == 0) {
			new File(tempFileName).delete();
			return;
		}
		//Rotates the document by the rotation angle 
		if( rotationAngle != 0)
			isRotationSuccess = RotateAnyFile(tempFileName, tempFileName, currentPageNo, rotationAngle);   
			
		// RotateAnyFile reports failure by returning 0 rather than throwing, so the failure
		// becomes an exception here after the temp file is removed.
		if( isRotationSuccess == 0) {
			new File(tempFileName).delete();
			throw new EWException("Rotation is failed.");
		}

		boolean bDel = false;
		// Errors from the upload or the property change remove the temp file and are rethrown as
		// plain Exception carrying only the message.
		try {
			//Add the rotated file into the document server as a new document and fill in the new IS index.
			addDocumentSMS(sessionBean, tempFileName, NewIsIndex); 

			//change the properties of new document of the document server
			changeDocProperty(sessionBean, NewIsIndex, docId, docSize, m_NoofPages, strCabName);

			bDel = false;
		} catch(EWException e) {
			new File(tempFileName).delete();
			EWNGLogger.debug("",e,strCabName);	
			throw new Exception(e.getMessage());
		} catch (JPISException e) {
			new File(tempFileName).delete();
			EWNGLogger.debug("",e,strCabName);	
			throw new Exception(e.getMessage());
		}
		//delete the temporary file
		try {
			bDel = newFile.delete(); 
		} catch (Exception ex) {
			EWNGLogger.debug("",ex, strCabName);
			throw ex;
		} 
		if ( ! bDel ) {
			newFile.deleteOnExit();
		}
	}

	/**
	 * Used by the TIF branch of RotateAnyFile and replaced on every call.
	 */
	MediaTracker tracker = null;

	/**
	 * Rotates page PageNo of the input by angle and writes it to strOutputFile, returning 1 on
	 * success and 0 after logging any exception. The format code from NIPLJ.getFileFormat picks an
	 * encoder in the first switch. TIF, BMP and GIF then go through a common decode, rotate and
	 * encode path, while JPG, PDF and JPEG-in-TIF pages take their own routes.
	 */
	public int RotateAnyFile(String strInputFileName, String strOutputFile, int PageNo, int angle) 
	{
		RandomInputStream ris = null;
		try {

			if(strInputFileName == null)
				throw(new NGIMException(-7055));
			
			if(strOutputFile == null)
				throw(new NGIMException(-7056));

			// Define Random Input Stream Source for DMS Attached file.
			RandomInputStreamSource riss = null;
			riss = new RandomInputStreamSource (strInputFileName);

			ris = riss.getStream();
			int m_FileType = NIPLJ.getFileFormat(riss);

			Image m_image 			= null;
			int m_CompType			= 0;
			int iNoOfPages				= 0;

			Object o = null;
			JpegEncodeParam jpegEncParam = null;
			DecodeParam decode = null;
			DecodeParam decodetemp = null;
			Image m_OutImage = null;
			String strTemp = null;
			String strOutFileName = strOutputFile;

			tracker = new MediaTracker(this);
			NG_BufferedImageOperations m_ngBuffImage = null;

			switch(m_FileType) {
			
				case 1 :	// TIF File 
					iNoOfPages = Tif6.getPageCount(ris);
					// PageNo must not exceed the page count. For multi-page TIFs the rotated page
					// goes to a temporary file strTemp and is merged back after the switch.
					if(iNoOfPages > 0 && iNoOfPages >= PageNo) {
						if(iNoOfPages > 1) {
							strTemp = File.createTempFile("tmp1", ".tif").getAbsolutePath();
							strOutFileName = strTemp;
						}

						m_CompType = Tif6.getCompressionType(ris, PageNo);

						// Compression types 1 to 5 and 32773 are re-encoded with the same type.
						// Any other type is tried as a JPEG-compressed page: when its JPEG bytes
						// are found the page is rotated as an image and rewrapped into a TIF here,
						// otherwise encoding falls back to type 5 through the common path.
						if(!(m_CompType >=1 && m_CompType <=5 || m_CompType == 32773)) {
							File fle = new File("~rotated.tif"); 
							fle.delete();
							byte[] jpeg = null;
							jpeg = Tif6.isTifJpegCompressed(ris, PageNo);
							String strOrigFile = File.createTempFile("orig", ".tif").getAbsolutePath();
							FileOutputStream fos = new FileOutputStream(strOrigFile);
							if(jpeg != null)
								fos.write(jpeg);
							else {
								fos.close();
								new File(strOrigFile).delete();
								o = new Tif6EncodeParam(5);
								break;
							}
							fos.close();
							// Marks the page as already written so the decode, JPG and encode
							// steps below skip it.
							m_FileType	= 0;
							m_image = Toolkit.getDefaultToolkit().getImage(strOrigFile);  
							tracker.addImage(m_image, 1);
							// Toolkit.getImage loads asynchronously, so this waits until the image
							// is loaded before it is rotated.
							tracker.waitForAll();
							m_OutImage = NIPLJ.rotate(m_image, angle);
							jpegEncParam = new JpegEncodeParam();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							RandomOutputStreamSource randomOutputStreamSource = new RandomOutputStreamSource(baos);
							// The rotated image is JPEG-encoded into memory, then saved as a TIF
							// page through saveIntoJpeg7CompressedTif.
							NIPLJ.encodeFromImage(m_OutImage, randomOutputStreamSource, jpegEncParam); 
							randomOutputStreamSource.getStream().close();	
							RandomOutputStreamSource sou = new RandomOutputStreamSource(strOutFileName);
							Tif6.saveIntoJpeg7CompressedTif(baos.toByteArray(), sou.getStream());
							sou.getStream().close();
							File f1 = new File(strOrigFile);
							f1.delete(); 
							break;
						}
						else		 
							o = new Tif6EncodeParam(m_CompType);
						
						break;
					}
					else
						throw(new NGIMException(-7082));
				case 2:		// BMP File
					o = new BmpEncodeParam();
					break;
				case 3:		// JPG File
					o = new JpegEncodeParam();
					break;
				case 5:		// GIF File
					o = new GifEncodeParam();
					break;
				case 9:		// PDF File
					break;
				default:
					throw(new NGIMException(-7070));
			}

			// JPG (3) and PDF (9) are handled below and 0 marks a page already written, so only
			// TIF, BMP and GIF are decoded here.
			if ((m_FileType !=0) && (m_FileType !=9) && m_FileType !=3) {
				decode	= new DecodeParam(PageNo, 0);
				m_image = NIPLJ.decodeToImage(riss, decode);
				m_OutImage	= NIPLJ.rotate(m_image, angle);
			}

			if (m_FileType == 9) {
				// The whole PDF is read into memory and opened in edit mode over that buffer;
				// after close, the buffer's bytes are written to strOutFileName.
				File file=new File("" + strInputFileName);
				DataInputStream stream=new DataInputStream(new FileInputStream(file));
				byte[] data=new byte[(int)file.length()];
				stream.readFully(data);
				stream.close();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				baos.write(data);
				data = null;
				PDF pdf = PDF.getPDFInEditMode(baos,null);
				// calcNetRotation yields only 0, 90, 180 or 270, so these three checks cover every
				// nonzero angle it can return.
				if(angle==90)
				pdf.rotatePage(PageNo, PDF.PageRotation.ROTATE_90);
				else if(angle==180)
				pdf.rotatePage(PageNo, PDF.PageRotation.ROTATE_180);
				if(angle==270)
				pdf.rotatePage(PageNo, PDF.PageRotation.ROTATE_270);
				pdf.close();
				File file1=new File(strOutFileName);
				FileOutputStream fos=new FileOutputStream(file1);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
			}
			//-----------------BEGIN JPG-------------------
			if (m_FileType == 3) {
				// JPG input is loaded through the toolkit with a MediaTracker on a fresh Canvas
				// instead of decodeToImage; an interrupt is logged and rotation still goes ahead.
				m_image = Toolkit.getDefaultToolkit().getImage(strInputFileName);  
				Canvas canvas = new Canvas();
				MediaTracker mt = new MediaTracker(canvas);
				mt.addImage(m_image, 1);
				try {
					mt.waitForID(1);
					mt = null;
					canvas = null;
				} catch (java.lang.InterruptedException e) {
					mt = null;
					canvas = null;
					EWNGLogger.debug("",e, "");
					e.printStackTrace();
				} finally {
					mt = null;
					canvas = null;
				}
				m_OutImage = NIPLJ.rotate(m_image, angle);
			}

			switch(m_FileType) {
				case 1 :		// TIF File 
				case 2 :		// BMP File
				case 3 :		// JPG File
				case 5 :		// GIF File
					// o holds the encoder chosen in the first switch, so JPG output still uses the
					// JpegEncodeParam made there.
					NIPLJ.encodeFromImage(m_OutImage, strOutFileName, (EncodeParam)o);
					break;
			}
			riss.getStream().close();
			// For multi-page TIFs the input is copied byte for byte onto strOutputFile, the
			// rotated page in strTemp is inserted at PageNo, and then page PageNo is deleted from
			// the output.
			if(iNoOfPages > 1) {

				RandomAccessFile src;
				RandomOutputStream OutStream;
				byte[] InputFileByteArray;
	
				try {
					// If the output cannot be opened, strTemp is removed and the failure is raised
					// as NGIMException -6000.
					src = new RandomAccessFile(strOutputFile,"rw");
					OutStream = null;
					InputFileByteArray = null;
				} catch(Exception e) {
					EWNGLogger.debug("",e, "");
					File fTempFile = new File(strTemp);
					fTempFile.delete();
					throw new NGIMException(-6000);
				}
				try {
					RandomInputStreamSource Source	= new RandomInputStreamSource(strInputFileName);
					RandomInputStream SourceStream	= Source.getStream();
					OutStream	= new RandomOutputStream(src);
	
					InputFileByteArray	= SourceStream.getByteSource();
	
					OutStream.write(InputFileByteArray);
					OutStream.close();
					OutStream	= null;
					InputFileByteArray	= null;
					src.close();
					SourceStream.close();
					Tif6.insertTif6IntoTif6(strTemp, strOutputFile, PageNo); 		//OutputFile = InputFile,NewPage 	
					Tif6.deletePageTif6(strOutputFile, PageNo);					//Outputfile contains Excess Page
				} catch(Exception e) {
					EWNGLogger.debug("",e, "");
					if(OutStream != null) {
						OutStream.close();
						OutStream	= null;
					}
					File fTempFile = new File(strTemp);
					fTempFile.delete();
					File fOutFile = new File(strOutFileName);
					fOutFile.delete();
					throw e;
				}
				File fTempFile = new File(strTemp);
				fTempFile.delete();
			}
			
			return 1;

		} 
		catch (Exception e) {
			EWNGLogger.debug("",e, "");
			if(ris != null) {
				try {
					ris.close();
				} catch (Exception ce) {
					EWNGLogger.debug("",ce, "");
				}
			}
			return 0;
		}
	}
	
	/**
	 * Downloads the document into boutStream; a JPISException is rethrown unchecked with only its
	 * message.
	 */
	public void getDocumentSMS(String strJTSAddress, int iJTSPort, 
									String strCabName, int iSiteId, 
									int volIndex, int imgIndex){							 

		try {			
			CPISDocumentTxn.GetDocInFile_MT(null, strJTSAddress, (short)iJTSPort, 
							   strCabName, (short)iSiteId, (short)volIndex, 
								imgIndex, null, boutStream, siteName);		
		} 			
		catch (JPISException ex) {					
			EWNGLogger.debug("",ex, "");
			throw new RuntimeException(ex.getMessage());
		}				
	}
	/**
	 * Writes the downloaded bytes to a new temp file named from docName and docExt, keeps it in
	 * newFile and returns its absolute path. The "tmp_" prefix meets the three-character minimum
	 * of File.createTempFile even for an empty docName. Errors are only logged, so the result is
	 * "" when no file was created.
	 */
	public String createTemporaryFile(String docName, String docExt) {

		byte[] prev = boutStream.toByteArray();

		String strFileName = "";

		try{			
			newFile = File.createTempFile("tmp_"+docName, "."+ docExt);

			strFileName = newFile.getAbsolutePath(); 

			fos = new FileOutputStream(newFile.getAbsolutePath());

			fos.write(prev);

			if(fos != null) {
				fos.close();
				fos = null;
			}
			if(boutStream != null) {
				boutStream.close();
				boutStream = null;
			}

		}
		catch(Exception ex){
			EWNGLogger.debug("",ex,"");
		}
		return strFileName;
	}

	/**
	 * Folds comma-separated codes into one angle: 1 counts one right turn, 2 one left turn, 3 two
	 * right turns, and other tokens are ignored. Java's % keeps the sign, so the count stays
	 * within -3 to 3. For example "1,3" gives 3 and so 270.
	 */
	public int calcNetRotation( String transOperation) {

		int leftRotationCount = 0;
		int rightRotationCount = 0;		
		int rotationCount = 0;
		int netRotationAngle = 0;		


		StringTokenizer st = new StringTokenizer(transOperation, ",");
		String tmp = null;
		while(st.hasMoreTokens()) {

			tmp = st.nextToken();
			//for right rotation
			if(tmp.equals("1")) {
				rightRotationCount++;
			}
			//for left rotation
			else if(tmp.equals("2")) {
				leftRotationCount++;
			}
			//for upside down
			else if(tmp.equals("3")) { 
				rightRotationCount += 2;
			}
		}

		rotationCount = (rightRotationCount-leftRotationCount)%4;

		if(rotationCount == 0 && netRotationAngle==180) {
			netRotationAngle = 180;
		}
		else if(rotationCount == 0) {
			netRotationAngle = 0;
		}
		else if(rotationCount>0) {
			netRotationAngle = rotationCount*90;
		}
		else {
			// For n net left quarter turns this equals 360 - 90n: "2" gives 270, "2,2" gives 540 -
			// 360 = 180, "2,2,2" gives 810 - 720 = 90.
			netRotationAngle = 270*(Math.abs(rotationCount)) - 360*(Math.abs(rotationCount)-1);
		}
		return netRotationAngle;
	}


	/**
	 * Uploads strFileName to the session's image server cabinet in the volume held by volIndex,
	 * and newIsIndex receives the new document's index; errors are logged and rethrown.
	 */
	public void addDocumentSMS(EWSessionBean sessionBean, String strFileName, JPISIsIndex newIsIndex)
	throws JPISException {
		
		JPDBRecoverDocData oRecoverDocData = new JPDBRecoverDocData();

		try {
			CPISDocumentTxn.AddDocument_MT(null, sessionBean.getImgSrvrIP(), sessionBean.getImgSrvrPort(),
					sessionBean.getImgSrvrCabName(), (short)volIndex, strFileName, 
					oRecoverDocData, "", newIsIndex);
		}		
		catch (JPISException ex) {		
			EWNGLogger.debug("",ex, sessionBean.getImgSrvrCabName());
			throw ex;
		}
	
	}
	/**
	 * Sends a change-property request for document docId with the new image index, page count and
	 * size; the response is kept in retXml and an IOException becomes EWException.
	 */
	public void changeDocProperty (EWSessionBean sessionBean, JPISIsIndex NewIsIndex, String docId, String docSize, String m_NoofPages, String cabinetName) throws EWException {

		// Builds the index as docIndex#volumeId#, e.g. 5678#3#.
		String strDocImageIndex = (String.valueOf((NewIsIndex.m_nDocIndex))) + "#" + (NewIsIndex.m_sVolumeId) + "#";
		DMSInputXml ipXml = new DMSInputXml();

		String inputXml = ipXml.getChangeDocumentPropertyXml(cabinetName, sessionBean.getUserDbId(), null, docId, 
			sessionBean.getCurrentDateTime(), null, null, null, null, null, null, m_NoofPages, docSize, 
			strDocImageIndex, null, null, null, null, "", null, null, null, null, null, null, null, null, null, null, null, null, null);
		try {
				
			outXml = sessionBean.execute(inputXml);
			retXml = new DMSXmlResponse(outXml);
		} catch (IOException ioEx) {
			EWNGLogger.debug("",ioEx, cabinetName);
			throw new EWException(ioEx.getMessage());
		}
	}

}
