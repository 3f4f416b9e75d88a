/*
 * Accepts one uploaded file with its document and folder details, stores it, and records it as a
 * document through XML calls to a document server, answering in XML or HTML. A request is parsed
 * into a per-request temp directory, validated, and the file's extension, type and page count are
 * worked out. Then the file goes to the storage server, a bulk-upload XML call registers it, and
 * two audit-trail calls follow. `init` runs first: it loads the ini properties and the J2EE flag
 * that every later `DMSCallBroker.execute` call uses. Every exit path writes exactly one reply,
 * closes the output and removes what temp files it can.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBInteger;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.oaserver.util.oautility;
import com.oreilly.servlet.MultipartRequest;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

public class addBlkDocument extends HttpServlet implements Servlet {
    static final long serialVersionUID = 1L;
    /**
     * Filled once by `loadIni` from `odcablist.ini` during `init`, and left empty if that file
     * cannot be read.
     */
    Properties props = new Properties();
    DMSCallBroker dmsCallBroker = new DMSCallBroker();
    /**
     * Set in `init` from the `J2EE` ini value and passed to every `DMSCallBroker.execute` call in
     * `addBulkDocument`.
     */
    boolean isJ2ee = false;

    /**
     * GET and POST are handled identically, so parameters may come either way, but the file itself
     * only arrives in a multipart body.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        addBulkDocument(request,response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        addBulkDocument(request,response);
    }

    /**
     * Runs the whole upload in one pass and returns early on the first failure. In XML mode each
     * failure appends a Status of -1 and an Error element to the envelope opened at the start; in
     * HTML mode it prints the page from `EWSessionBean.getErrorPage` instead.
     */
    protected void addBulkDocument(HttpServletRequest request, HttpServletResponse response)throws IOException {
        boolean isOutputTypeXML = false;
        // Only an `inputype` parameter equal to `xml`, in any letter case, selects the XML reply;
        // an absent or different value gives HTML.
        if(request.getParameter("inputype")!=null)
        {
            isOutputTypeXML = "xml".equalsIgnoreCase(request.getParameter("inputype"))?true:false;
        }
        request.setCharacterEncoding("UTF-8");
        if(isOutputTypeXML){
            response.setContentType("text/xml;charset=UTF-8");
        }else{
            response.setContentType ("text/html;charset=UTF-8");
        }
        // The same byte stream carries both reply formats; `println` writes each reply as a single
        // line.
        ServletOutputStream out = response.getOutputStream();
        String foldVolId = "", jtsIpAddress = "", jtsPort = "", docName = "", cabinetName = "";
        String keywords = "", parentFolderIndex="", volumeIndex = "", isIndex = "1", referer="",userDbId="";
        String documentDataDefList = "", folderDataDefList = "", comment="";
        File tmpDir, inpFile = null;
        MultipartRequest multi;
        boolean result;
        String extension = "";
        String inputXML1 = null, outXML=null;
        String retVal = "";
        String folderName="";
        String duplicatedoc = null;
        // The shared base directory is `OD_tmp` under the JVM working directory, made canonical
        // and created if missing before any per-request directory is made under it.
        String tmpPath = System.getProperty("user.dir");
        tmpPath = tmpPath + File.separator + "OD_tmp";
        tmpDir = new File(new File(tmpPath).getCanonicalPath());
        result = (tmpDir.exists() ? true : tmpDir.mkdirs());
        if(isOutputTypeXML){
            // `outXML` is only built in XML mode and stays null in HTML mode, so every later
            // append to it sits inside an `isOutputTypeXML` branch.
            outXML = "<?xml version=\"1.0\"?><AddBlkDocument_Output><Option>AddBlkDocument</Option>";
        }
        if(!result){
            if(isOutputTypeXML){
                outXML = outXML + "<Status>-1</Status><Error>Unable to create temp directory " + tmpPath +"</Error></AddBlkDocument_Output>";
                out.println(outXML);
            }else{
                out.println(EWSessionBean.getErrorPage("Unable to create temp directory " + tmpPath));
            }
            return;
        }
        // Each request gets its own subdirectory named after the current time in milliseconds, for
        // example `.../OD_tmp/123456789`, so its uploaded files can be deleted with it afterwards.
        tmpPath = (tmpPath + File.separator + System.currentTimeMillis());
        tmpDir = new ExtFile(tmpPath);
        result = (tmpDir.exists() ? true : tmpDir.mkdirs());
        if(!result){
            if(isOutputTypeXML){
                outXML = outXML + "<Status>-1</Status><Error>Unable to create temp directory " + tmpPath +"</Error></AddBlkDocument_Output>";
                out.println(outXML);
            }else{
                out.println(EWSessionBean.getErrorPage("Unable to create temp directory " + tmpPath));
            }
            return;
        }
        // Setting max allowable filesize
        cabinetName = "";
        // The size limit comes from the `FileSizeMB` ini key with an empty cabinet name and a
        // default of 10. It is parsed outside the try block, so a non-numeric value ends the
        // request with an exception rather than an error reply.
        int iFileSizeMB = Integer.parseInt(EWSessionBean.getIniValue(cabinetName, "FileSizeMB", "10"));
        try
        {
            // Parsing the incoming multi-part request
            referer = request.getHeader("Referer");
            referer = CustomEncoder.encode(referer);
            referer = CustomEncoder.decode(referer);
            
            // The limit is converted to bytes, for example 10 MB gives 10 * 1024 * 1024 =
            // 10485760.
            int maxfilesize = iFileSizeMB * 1024 * 1024;
            // Building the `MultipartRequest` reads the whole body and saves every uploaded file
            // into the per-request directory. It throws when the body is larger than
            // `maxfilesize`, which the catch below reports.
            multi = new MultipartRequest(request, tmpPath, maxfilesize,"UTF-8");
            cabinetName = multi.getParameter("CabinetName");
            cabinetName = CustomEncoder.encode(cabinetName);
            cabinetName = CustomEncoder.decode(cabinetName);
        }
        catch(Exception excIO)
        {
            // The failure is classified by its message text: a too-long file name and an exceeded
            // size limit get their own messages, and anything else is reported with the raw
            // exception message.
            String str = excIO.getMessage();
            if (str.indexOf("(Filename too long)") > -1)
            {
                if(isOutputTypeXML){
                    outXML = outXML + "<Status>-1</Status><Error>File name too long</Error></AddBlkDocument_Output>";
                    out.println(outXML);
                }else{
                    out.println(EWSessionBean.getErrorPage("File name too long "));
                }
                out.close();
                EWNGLogger.debug("", excIO , cabinetName);
                tmpDir.delete();
                return;
            }
            if (str.indexOf("exceeds limit of") > -1)
            {
                if(isOutputTypeXML){
                    outXML = outXML + "<Status>-1</Status><Error>The file exceeds the maximum size of " + EWSessionBean.getIniValue(cabinetName, "FileSizeMB", "10") + " MB</Error></AddBlkDocument_Output>";
                    out.println(outXML);
                }else{
                    out.println(EWSessionBean.getErrorPage("The file exceeds the maximum size of " + EWSessionBean.getIniValue(cabinetName, "FileSizeMB", "10") + " MB"));
                }
                out.close();
                EWNGLogger.debug("", excIO, cabinetName);
                tmpDir.delete();
                return;
            }else{
                if(isOutputTypeXML){
                    outXML = outXML + "<Status>-1</Status><Error>" + excIO.getMessage()+"</Error></AddBlkDocument_Output>";
                    out.println(outXML);
                }else{
                    out.println(EWSessionBean.getErrorPage(excIO.getMessage()));
                }
                out.close();
                EWNGLogger.debug("", excIO, cabinetName);
                tmpDir.delete();
                return;
            }
        }

        // Absent `Keywords`, `FolderName`, `DocumentDataDefList`, `FolderDataDefList` and
        // `Comment` fields become empty strings. `VolumeIndex`, `RootFolderPath` and `UserDBId`
        // are not defaulted and are checked just below.
        keywords = multi.getParameter("Keywords");
        if (keywords==null)
        { keywords = "";}
        volumeIndex = multi.getParameter("VolumeIndex");
        folderName  = multi.getParameter("FolderName");
        if (folderName==null)
        { folderName = "";}
        folderName = CustomEncoder.encode(folderName);
        folderName = CustomEncoder.decode(folderName);
        

        parentFolderIndex = multi.getParameter("RootFolderPath");
        parentFolderIndex = CustomEncoder.encode(parentFolderIndex);
        parentFolderIndex = CustomEncoder.decode(parentFolderIndex);
        docName = multi.getParameter("DocumentName");
        docName = CustomEncoder.encode(docName);
        docName = CustomEncoder.decode(docName);
        
        duplicatedoc = multi.getParameter("DuplicateDoc");
        duplicatedoc = CustomEncoder.encode(duplicatedoc);
        duplicatedoc = CustomEncoder.decode(duplicatedoc);

        // Reading Document Index Param
        documentDataDefList = multi.getParameter("DocumentDataDefList");
        folderDataDefList = multi.getParameter("FolderDataDefList");
        jtsIpAddress = multi.getParameter("jtsIpAddress");
        jtsPort =multi.getParameter("jtsPort");
        userDbId = multi.getParameter("UserDBId");
        userDbId = CustomEncoder.encode(userDbId);
        userDbId = CustomEncoder.decode(userDbId);
        
        comment = multi.getParameter("Comment");
        comment = CustomEncoder.encode(comment);
        comment = CustomEncoder.decode(comment);
        documentDataDefList = CustomEncoder.encode(documentDataDefList);
        documentDataDefList = CustomEncoder.decode(documentDataDefList);
        folderDataDefList = CustomEncoder.encode(folderDataDefList);
        folderDataDefList = CustomEncoder.decode(folderDataDefList);
        // The server address is passed through `codeInjectionCheck`, unlike the other fields,
        // which go through an encode and decode round trip.
        jtsIpAddress = CustomEncoder.codeInjectionCheck(jtsIpAddress);
        if (documentDataDefList==null)
        { documentDataDefList = "";}
        if (folderDataDefList==null)
        { folderDataDefList = "";}
        if (comment==null)
        { comment = "";}


        // The request is rejected when the volume index or root folder path is missing or empty,
        // when the cabinet name or user DB id is missing, or when a given server address fails
        // `isODJTSServer`. A null server address passes here; the storage and upload calls further
        // down are then skipped.
        if ( (volumeIndex == null) || ("".equals(volumeIndex)) || (parentFolderIndex == null) || ("".equals(parentFolderIndex)) || (cabinetName == null) || (userDbId == null) || (jtsIpAddress != null && !oautility.isODJTSServer(jtsIpAddress, jtsPort)) )
        {
            if(isOutputTypeXML){
                outXML = outXML + "<Status>-1</Status><Error>Invalid Input Parameters</Error></AddBlkDocument_Output>";
                out.println(outXML);
            }else{
                out.println(EWSessionBean.getErrorPage("Invalid Input Parameters"));
            }
            out.close();
            tmpDir.delete();
            return;
        }


        String svolumeIndex1 = "";
        String returnCodeVal = "";
        setJtsIpPort();

        String fName = "";
        Enumeration fileNames = multi.getFileNames();
        // Only the last name the enumeration yields is kept, so with several file fields only one
        // file is processed. With no file field `fName` stays empty and the null check below
        // reports that no file was found.
        while (fileNames.hasMoreElements())
        {
            fName = (String)fileNames.nextElement();
        }
        try
        {
            inpFile = multi.getFile(fName);
        }
        catch(Exception ee)
        {
            if(isOutputTypeXML){
                outXML = outXML + "<Status>-1</Status><Error>" + ee.getMessage() +"</Error></AddBlkDocument_Output>";
                out.println(outXML);
            }else{
                out.println(EWSessionBean.getErrorPage(ee.getMessage()));
            }
            out.close();
            EWNGLogger.debug("", ee, cabinetName);
            tmpDir.delete();
            return;
        }

        long fileSize = 0;
        if (inpFile == null)
        {
            if(isOutputTypeXML){
                outXML = outXML + "<Status>-1</Status><Error>file Not Found</Error></AddBlkDocument_Output>";
                out.println(outXML);
            }else{
                out.println(EWSessionBean.getErrorPage("file Not Found"));
            }
            out.close();
            tmpDir.delete();
            return;
        }

        fileSize = inpFile.length();
        // An empty upload is deleted and rejected, so from here on `fileSize` is positive.
        if(fileSize <= 0){
            inpFile.delete();
            if(isOutputTypeXML){
                outXML = outXML + "<Status>-1</Status><Error>A 0KB file cannot be uploade</Error></AddBlkDocument_Output>";
                out.println(outXML);
            }else{
                out.println(EWSessionBean.getErrorPage("A 0KB file cannot be uploaded"));
            }
            out.close();
            tmpDir.delete();
            return;
        }
        String flagImg = "0";

        if (flagImg == null || "".equalsIgnoreCase(flagImg.trim()) || "null".equalsIgnoreCase(flagImg.trim()) )
        { flagImg  = "1"; }


        try
        {
            String srcImgPath = inpFile.getAbsolutePath();
            // retrieving original images extension
            extension = srcImgPath.substring(srcImgPath.lastIndexOf(".")+1);

            // Checking for 'gif' or 'dcx' or 'pcx' or 'bmp' extension
            // For these image types need to convert to tiff
            // before the image is uploaded

            if (("gif".equalsIgnoreCase(extension) || "dcx".equalsIgnoreCase(extension) || "pcx".equalsIgnoreCase(extension) || "bmp".equalsIgnoreCase(extension)) && "1".equalsIgnoreCase(flagImg))
            {
                DecodeParam decodeParam = new DecodeParam(1, 128);

                Image img = null;
                RandomInputStreamSource rsource = null;

                rsource = new RandomInputStreamSource(srcImgPath);
                img = NIPLJ.decodeToImage(rsource, decodeParam);



                Tif6EncodeParam encodeParam = new Tif6EncodeParam();
                encodeParam.setCompression(5);
                encodeParam.setWritingFormat(true);

                // Creating temp file object to hold converted file
                File tempFile = File.createTempFile("od_", "_web.tif");

                NIPLJ.encodeFromImage(img, tempFile.getAbsolutePath(), encodeParam);

                Canvas c = new Canvas();
                MediaTracker mt = new MediaTracker(c);
                mt.addImage(img,1);
                mt.waitForID(1);

                if(rsource != null)
                {
                    RandomInputStream rinp = rsource.getStream();
                    rinp.close();
                }

                inpFile.delete();
                tmpDir.delete();

                inpFile = tempFile;
            }
        } catch (Exception e)
        {
            if(isOutputTypeXML){
                outXML = outXML + "<Status>-1</Status><Error>" + e.getMessage()+ "</Error></AddBlkDocument_Output>";
                out.println(outXML);
            }else{
                out.println(EWSessionBean.getErrorPage(e.getMessage()));
            }
            out.close();
            EWNGLogger.debug("", e, cabinetName);
            tmpDir.delete();
            return;
        }





        // After the storage call, its `m_nDocIndex` and `m_sVolumeId` fields are read to build the
        // bulk-upload XML, so it acts as that call's output.
        JPISIsIndex c_cJpisIsIndex = new JPISIsIndex();
        String accessType = "";
        char docType = 'N';
        int order = 0;
        // The name is taken from the stored file, which may differ from the client's name. For
        // example, `report.final.pdf` gives extension `pdf` and, when no `DocumentName` was sent,
        // the document name `report.final`. A name with no dot keeps extension `tif` and uses the
        // whole name.
        String srcImgPath = inpFile.getName();

        int tmpIndex = srcImgPath.lastIndexOf(".");
        extension = "tif";
        foldVolId = volumeIndex;
        if (tmpIndex == -1)
        {
            if (docName==null || "".equals(docName))
            { docName = srcImgPath; }
        }
        else
        {
            extension = srcImgPath.substring(tmpIndex+1);
            if (docName==null || "".equals(docName))
            { docName = srcImgPath.substring(0,tmpIndex); }
        }
        // Document names longer than 255 characters are cut to their first 255.
        if (docName.length() > 255)
        {
            docName = docName.substring(0, 255);
        }

        int nPages = 1;

        isIndex = "1";
        srcImgPath = inpFile.getAbsolutePath();
        // The common image extensions (tif, tiff, bmp, jpeg, jpg, gif, png), in any letter case,
        // mark the document as image type 'I'. Every other extension gives 'N' unless the PDF
        // check below changes it.
        if ( "tif".equalsIgnoreCase(extension) || "tiff".equalsIgnoreCase(extension))
        { docType = 'I'; }
        else if("bmp".equalsIgnoreCase(extension))
        { docType = 'I'; }
        else if("jpeg".equalsIgnoreCase(extension))
        { docType = 'I'; }
        else if("jpg".equalsIgnoreCase(extension))
        { docType = 'I'; }
        else if("gif".equalsIgnoreCase(extension))
        { docType = 'I'; }
        else if("png".equalsIgnoreCase(extension))
        { docType = 'I'; }
        else
        { docType = 'N'; }

        // For a PDF, `PDFProperties` decides the type, and a page count is taken only when it
        // reports 'I'. Any failure falls back to 'N' with the page count left at 1.
        if (extension.equalsIgnoreCase("pdf"))
        {
            try
            {
                PDFProperties pdfProperties = new PDFProperties(srcImgPath, cabinetName);


                docType = pdfProperties.getPDFType();
                if (docType == 'I')
                { nPages = pdfProperties.getPageCount(); }
            }
            catch(Exception pdfx)
            {
                pdfx.getMessage();
                docType = 'N';
            }
        }
        fileSize = inpFile.length();

        // A TIFF's page count is read from the file itself, and a failed read records 0 pages.
        if (fileSize > 0)
        {
            if ("tif".equalsIgnoreCase(extension) || "tiff".equalsIgnoreCase(extension) )
            {
                try
                {
                    nPages = Tif6.getPageCount(srcImgPath);
                }
                catch(Exception e)
                {
                    EWNGLogger.debug("", e, cabinetName);
                    nPages = 0;
                    EWNGLogger.debug("", e, cabinetName);
                }
            }
        }
        JPDBRecoverDocData myjpdbRecoverDocData = new JPDBRecoverDocData();
        // `foldVolId` is parsed as a short, so the volume index must be a whole number from -32768
        // to 32767. This parse sits outside any try block.
        myjpdbRecoverDocData = fillRecoverDocData(myjpdbRecoverDocData, docName, docType, (int)fileSize, returnCodeVal,
                svolumeIndex1,
                Short.parseShort(foldVolId));

        Vector oVect = new Vector();
        JPDBInteger iDocSize = new JPDBInteger();

        if (fileSize==0)
        { isIndex = "0"; }

        // When the `CompressTextFile` ini value is TRUE for this cabinet, a `.txt` upload is
        // swapped for a compressed copy. If compression fails, the original file is kept.
        // `fileSize` was measured before this step, so the reported size is the uncompressed one.
        if ( "TRUE".equalsIgnoreCase(EWSessionBean.getIniValue(cabinetName, "CompressTextFile")) && "txt".equalsIgnoreCase(extension) )
        {
            File tempFile = File.createTempFile("od_", "_web.txt");
            if(EWUtility.compressFile(srcImgPath, tempFile.getAbsolutePath()))
            {
                inpFile.delete();
                tmpDir.delete();
                inpFile = tempFile;
                srcImgPath = tempFile.getAbsolutePath();
            }
        }

        try
        {
            // Storage happens only when a server address was given. The port must parse as a
            // short, and a failure there lands in the generic catch below.
            if (("1".equalsIgnoreCase(isIndex)) && (jtsIpAddress != null))
            {
                CPISDocumentTxn.AddDocument_MT(null, jtsIpAddress, Short.parseShort(jtsPort), cabinetName, Short.parseShort(foldVolId),srcImgPath, myjpdbRecoverDocData,
                        "",c_cJpisIsIndex);
            }
        }
        catch (JPISException ex)
        {
            // Both catches delete the input file before replying, because no later step would
            // remove it once the request ends.
            inpFile.delete();
            if(isOutputTypeXML){
                outXML = outXML + "<Status>-1</Status><Error>" + ex.getMessage() + "</Error></AddBlkDocument_Output>";
                out.println(outXML);
            }else{
                out.println(EWSessionBean.getErrorPage(ex.getMessage()));
            }
            out.close();
            EWNGLogger.debug("", ex, cabinetName);
            tmpDir.delete();
            return;
        }
        catch (Exception ex1)
        {
            inpFile.delete();
            EWNGLogger.debug("", ex1, "");
            if(isOutputTypeXML){
                outXML = outXML + "<Status>-1</Status><Error>" + ex1.getMessage() + "</Error></AddBlkDocument_Output>";
                out.println(outXML);
            }else{
                out.println(EWSessionBean.getErrorPage(ex1.getMessage()));
            }
            out.close();
            EWNGLogger.debug("", ex1, cabinetName);
            tmpDir.delete();
            return;
        }

        String strDocSize = String.valueOf(fileSize);

        String keywordsTmp = "";
        if (!"".equals(keywords))
        {
            String tokenKeywords = "";
            StringBuilder stringBuilder = new StringBuilder();
            StringTokenizer stringTokenizer = new StringTokenizer(keywords, ",");
            while(stringTokenizer.hasMoreTokens())
            {
                stringBuilder.append("<Keyword>");
                stringBuilder.append(stringTokenizer.nextToken());
                stringBuilder.append("</Keyword>");
            }
            tokenKeywords  = stringBuilder.toString();
            keywordsTmp = keywordsTmp + tokenKeywords;
        }
        retVal = "";
        DMSInputXml inputXml = new DMSInputXml();
        DMSXmlResponse xmlResponse = null;

        
        try
        {
        	// A request with no `DuplicateDoc` field uses the builder overload without that
        	// argument; otherwise the value is passed through just before the comment.
        	if (duplicatedoc==null)
        	{
        		 inputXML1 = inputXml.getBulkUploadXml(cabinetName, userDbId,folderName,parentFolderIndex,docName,String.valueOf(c_cJpisIsIndex.m_nDocIndex), String.valueOf(c_cJpisIsIndex.m_sVolumeId),accessType,extension,strDocSize,nPages+"", "Y",docType+"",documentDataDefList,folderDataDefList,comment);
        	}
        	else
        	{
        		 inputXML1 = inputXml.getBulkUploadXml(cabinetName, userDbId,folderName,parentFolderIndex,docName,String.valueOf(c_cJpisIsIndex.m_nDocIndex), String.valueOf(c_cJpisIsIndex.m_sVolumeId),accessType,extension,strDocSize,nPages+"", "Y",docType+"",documentDataDefList,folderDataDefList,duplicatedoc,comment);
        	}
        	
            if(jtsIpAddress != null)
            {
                // Without a server address nothing is sent and `retVal` stays empty before being
                // parsed.
                retVal = DMSCallBroker.execute(inputXML1,jtsIpAddress,Integer.parseInt(jtsPort),"UTF-8",0,isJ2ee);
            }
            EWNGLogger.debugxml(inputXML1, cabinetName);
            EWNGLogger.debugxml(retVal, cabinetName);
            xmlResponse = new DMSXmlResponse(retVal);
        }
        catch(Exception e)
        {
            if(isOutputTypeXML){
                outXML = outXML + "<Status>-1</Status><Error>" + e.getMessage() + "</Error></AddBlkDocument_Output>";
                out.println(outXML);
            }else{
                out.println(EWSessionBean.getErrorPage(e.getMessage()));
            }
            out.close();
            EWNGLogger.debug("", e, cabinetName);
            if(inpFile.exists())
                inpFile.delete();
            tmpDir.delete();
            return;
        }


        // The temp files are removed once the server call has been made, whether or not the server
        // accepted the upload.
        if(inpFile.exists())
            inpFile.delete();
        tmpDir.delete();

        String status = xmlResponse.getVal("Status");

        // Any status other than "0" is reported using the server's own `Error` value.
        if (!"0".equalsIgnoreCase(status))
        {
            if(isOutputTypeXML){
                outXML = outXML + "<Status>-1</Status><Error>" + xmlResponse.getVal("Error") + "</Error></AddBlkDocument_Output>";
                out.println(outXML);
            }else{
                out.println(EWSessionBean.getErrorPage(xmlResponse.getVal("Error")));
            }
            out.close();
            return;
        }

        //If document upload fails then no audit entry for updation
        status = xmlResponse.getVal("Status");
        if (!"0".equalsIgnoreCase(status))
        {
            return;
        }
        // Create audit entries and report that the document was uploaded
        try
        {
            // Two audit-trail records follow, both built from the new `DocumentIndex`; this one
            // places the index in the seventh argument. Failures in either are only logged, so a
            // stored document is still reported as uploaded.
            inputXML1 = inputXml.getGenerateAuditTrailXml(cabinetName,userDbId,"203","F","","F",xmlResponse.getVal("DocumentIndex"),"D",docName);
            retVal = DMSCallBroker.execute(inputXML1,jtsIpAddress,Integer.parseInt(jtsPort),"UTF-8",0,isJ2ee);
            EWNGLogger.debugxml(inputXML1, cabinetName);
            EWNGLogger.debugxml(retVal, cabinetName);

        }
        catch(Exception e)
        {

            EWNGLogger.debug("", e, cabinetName);
        }


        if(tmpDir.exists())
            tmpDir.delete();

        try
        {
            // This second audit record places the document index in the fifth argument, the
            // reverse of the first call's placement.
            inputXML1 = inputXml.getGenerateAuditTrailXml(cabinetName,userDbId,"321","D",xmlResponse.getVal("DocumentIndex"),"D","","F",docName);
            retVal = DMSCallBroker.execute(inputXML1,jtsIpAddress,Integer.parseInt(jtsPort),"UTF-8",0,isJ2ee);
            EWNGLogger.debugxml(inputXML1, cabinetName);
            EWNGLogger.debugxml(retVal, cabinetName);
        }
        catch(Exception e)
        {
            //Exception in Logging
            EWNGLogger.debug("", e, cabinetName);
        }

        // The HTML success page shows an alert and then sends the browser back to the `Referer`
        // address. That address is escaped before it is placed inside the inline script string.
        String redirectURL = "<html><body onload=\"alert('Document Uploaded Successfully.'); window.location='" + escapeForScript(referer) + "';\"></body></html>";
        if(isOutputTypeXML){
            // The success envelope returns the server's Status, DocumentIndex and ImageIndex, with
            // DocumentSize given as the byte count measured before any text compression.
            outXML = outXML + "<Status>" + xmlResponse.getVal("Status") + "</Status><DocumentIndex>" + xmlResponse.getVal("DocumentIndex") + "</DocumentIndex><DocumentSize>" + strDocSize + "</DocumentSize><ImageIndex>" + xmlResponse.getVal("ImageIndex") + "</ImageIndex></AddBlkDocument_Output>";
            out.println(outXML);
        }else
        {
            out.println(redirectURL);
        }
        out.close();
    }
    private String getSizeInKB(String fileSize)
    {
        String temp = fileSize;
        String fileSizeStr = "";
        long tsize = Long.valueOf(temp);
        if(tsize == 0)
        {
            fileSizeStr = "0KB";
        }
        else
        {
            long ktrim = tsize / 1024;
            long rem = tsize % 1024;
            if(rem>0)
                ktrim = ktrim + 1;
            fileSizeStr = String.valueOf(ktrim)+" KB";
        }
        return fileSizeStr;
    }
    private static String escapeForScript(String value)
    {
        if (value == null)
            return "null";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            if ((ch < 128 && Character.isLetterOrDigit(ch)) || "/:.-_?=%#~+,@".indexOf(ch) != -1)
                sb.append(ch);
            else
                sb.append(String.format("\\u%04x", (int) ch));
        }
        return sb.toString();
    }
    public JPDBRecoverDocData fillRecoverDocData(JPDBRecoverDocData m_cJpisDocument, String m_sDocumentName,char m_cDocumentType,int m_nDocumentSize, String m_sDocumentACL,
            String m_sFTSDocumentIndex, short m_sVolumeId )
    {
        m_cJpisDocument.m_cDocumentType    = m_cDocumentType;
        m_cJpisDocument.m_nDocumentSize    = m_nDocumentSize;
        m_cJpisDocument.m_sVolumeId        = m_sVolumeId;
        return m_cJpisDocument;
    }
    /**
     * Reads `ini/odcablist.ini` from the web application's real root path into `props`, adding a
     * trailing slash to the root when it lacks one. A missing or unreadable file is only logged,
     * which leaves `props` empty.
     */
    public void loadIni() {
        FileInputStream fi = null;
        String srvPath = getServletContext().getRealPath("/");
        if(!srvPath.endsWith("/") && !srvPath.endsWith("\\"))
            srvPath = srvPath + "/";

        String iniPath = srvPath + "ini" + File.separator + "odcablist.ini";

        final File iniFile = new File(iniPath);

        try
        {
            if(!iniFile.isFile() || !iniFile.exists())
                throw new Exception("odcablist.ini file not present.");

            fi = new FileInputStream(iniFile);
            props.load(fi);
            fi.close();
            // The `finally` block still runs after this return; it is what closes the stream when
            // loading fails after the stream was opened.
            return;
        }
        catch(Exception e)
        {
            EWNGLogger.debug("", e, "");

        }
        finally
        {
            try {
                if (fi != null)
                { fi.close(); }
            }
            catch(IOException e){EWNGLogger.debug("", e, "");}
        }
    }

    /**
     * `loadIni` runs before the context path is set, and the context path is set before the J2EE
     * flag is read. Any value other than "0" turns the flag on, and a missing value defaults to
     * "0", which keeps it off.
     */
    public void init() throws ServletException {
        String cabinetName = "";
        loadIni();
        EWContext.setContextPath(this.getServletContext().getRealPath("/"));
        String isJ2eeIni = EWSessionBean.getIniValue(cabinetName, "J2EE", "0");
        isJ2ee = ( !"0".equals(isJ2eeIni)) ? true : false;
    }

    public void setJtsIpPort() {
        String cabinetName = "";
        String jtsIpAddress = "", jtsPort = "";
        Enumeration keys = props.propertyNames();
        while (keys.hasMoreElements()) {
            String strTemp1 = (String)keys.nextElement();
            if ((strTemp1 != null) && (strTemp1.indexOf("$JTS") != -1) && (cabinetName.equals(strTemp1.substring(0,strTemp1.indexOf("$JTS")))))
            {
                String strTemp2 = props.getProperty(strTemp1);
                StringTokenizer tokens = new StringTokenizer(strTemp2, "$");
                jtsIpAddress = tokens.nextToken();
                jtsPort = tokens.nextToken();
            }
        }
    }

}
