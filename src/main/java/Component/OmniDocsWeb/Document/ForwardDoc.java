/*
 * Forwards selected documents by email, either as file attachments or as an HTML body of view
 * links built from a template. generateInputXml reads the ForwardDocument object from the
 * request's JSON attribute and checks the expiry days, total size and document count against
 * cabinet ini limits. It then downloads each document to a numbered temp file, connects to the
 * SMTP server using ini settings, builds and ends the message, and writes one audit entry per
 * document; a finally block deletes the temp files. initializeObject must run first, because it
 * stores the request, session bean and session that the other methods read.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import org.json.JSONObject;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.SMTP_Client;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Purpose: It is used for forwarding the document as an attachment to an
 * external/internal user.
 */
public class ForwardDoc extends ComponentBase {

    /**
     * Does all the forwarding work and reports failure only by throwing; the outer catch rewrites
     * one specific sender error message into MAIL_ADDRESSES_ERROR and rethrows everything else
     * unchanged.
     */
    @Override
    public void generateInputXml() throws Exception {

        JPDBString dataContentHtml = null;
        ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
        // These two flags are set by the limit checks further down and are tested together before
        // any mail work starts.
        boolean maxNumberOfDocumentsInEmail = false;
        boolean maxAttachmentSizeInEmailMB = false;

        try {
            // Every getString on ForwardDocument throws JSONException when its key is absent, so
            // all of these keys are effectively required.
            JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
            SMTP_Client smtpClient = new SMTP_Client();
            String docIdList = inputJson.getJSONObject("ForwardDocument").getString("DocIdList");
            String docNameList = inputJson.getJSONObject("ForwardDocument").getString("DocNameList");
            String docExtList = inputJson.getJSONObject("ForwardDocument").getString("ExtensionList");
            String docImageId = inputJson.getJSONObject("ForwardDocument").getString("ImageId");
            String docVolId = inputJson.getJSONObject("ForwardDocument").getString("VolId");
            String docSizeList = inputJson.getJSONObject("ForwardDocument").getString("DocSizeList");
            String ExpiryDaysNumber = inputJson.getJSONObject("ForwardDocument").getString("ExpiryDaysNumber");

            // parseInt throws NumberFormatException for non-numeric text; the allowed range is 1
            // to 30 inclusive, so "0" and "31" are rejected.
            if (Integer.parseInt(ExpiryDaysNumber) < 1 || Integer.parseInt(ExpiryDaysNumber) > 30) {
                throw new Exception("Link expiry days must be between 1 and 30.");
            }
            if (Integer.parseInt(ExpiryDaysNumber) >=1 && Integer.parseInt(ExpiryDaysNumber) <=30)
            {
            // Each array gets at least 20 slots, or its own list's token count if that is larger,
            // so the filling loops below stay in bounds and unused slots stay null; names are
            // split on '$', the other lists on ','.
            String[] selIdArray = new String[Math.max(20, new StringTokenizer(docIdList, ",").countTokens())];
            String[] selNameArray = new String[Math.max(20, new StringTokenizer(docNameList, "$").countTokens())];
            String[] selExtArray = new String[Math.max(20, new StringTokenizer(docExtList, ",").countTokens())];
            String[] selImgArray = new String[Math.max(20, new StringTokenizer(docImageId, ",").countTokens())];
            String[] selVolArray = new String[Math.max(20, new StringTokenizer(docVolId, ",").countTokens())];

            double SizeKB = 0.00;

            // DocSizeList is parsed as one total in KB; the limit is the ini value in MB times
            // 1024, so the default "2" allows 2048 KB and 2049 is rejected.
            SizeKB = Double.parseDouble(docSizeList);
            if (SizeKB > Double.parseDouble(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "MaxAttachmentSizeInEmailMB", "2")) * 1024) {
                throw new Exception(EWUtility.getResourceBundle(session, "odwebgen").getString("DOCSIZE_LIMIT"));
            }


            int i = 0, k = 0, j = 0, t = 0;

            int noofDocsSel = 0;


            // This count drives every later per-document loop; StringTokenizer skips empty tokens,
            // so "4,,9" counts as 2.
            StringTokenizer test = new StringTokenizer(docIdList, ",");
            while (test.hasMoreTokens()) {
                noofDocsSel++;
                test.nextElement();
            }
            test = new StringTokenizer(docIdList, ",");
            i = 0;
            while (test.hasMoreTokens()) {
                selIdArray[i] = test.nextToken();
                i++;
            }

            test = new StringTokenizer(docNameList, "$");
            i = 0;
            while (test.hasMoreTokens()) {
                selNameArray[i] = test.nextToken();
                i++;
            }

            test = new StringTokenizer(docExtList, ",");
            i = 0;
            while (test.hasMoreTokens()) {
                selExtArray[i] = test.nextToken();
                i++;
            }

            test = new StringTokenizer(docImageId, ",");
            i = 0;
            while (test.hasMoreTokens()) {
                selImgArray[i] = test.nextToken();
                i++;
            }

            test = new StringTokenizer(docVolId, ",");
            i = 0;
            while (test.hasMoreTokens()) {
                selVolArray[i] = test.nextToken();
                i++;
            }

            /////////////////TO CHECK NUMBER OF DOCUMENTS AND MAX DOC SIZE IN EMAIL//////

            double getDocSizeIniValue = Double.parseDouble(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "MaxAttachmentSizeInEmailMB", "2"));
            // Same limit as the earlier size check, but a total of exactly 0 is never flagged
            // here.
            if (SizeKB != 0.00 && SizeKB > getDocSizeIniValue * 1024) {
                maxAttachmentSizeInEmailMB = true;
            }
            
            // With the default limit of 5, selecting 6 documents sets the flag.
            if (noofDocsSel > Integer.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "MaxNumberOfDocumentsInEmail", "5"))) {
                maxNumberOfDocumentsInEmail = true;
            }

            // Over the limits nothing is sent
            if (maxNumberOfDocumentsInEmail || maxAttachmentSizeInEmailMB) {
                // When both limits are exceeded, the size message is the one reported.
                throw new Exception(maxAttachmentSizeInEmailMB ? genRSB.getString("DOCSIZE_LIMIT") : "Number of selected documents exceeds the allowed maximum.");
            }
            ///////////////////////////////////////////////////////


            String strToAddress = inputJson.getJSONObject("ForwardDocument").getString("txtToAddress");
            String strCcList = inputJson.getJSONObject("ForwardDocument").getString("txtCcList");
            String strBCCList = inputJson.getJSONObject("ForwardDocument").getString("txtBCCList");

            String strMessage = inputJson.getJSONObject("ForwardDocument").getString("txtMessage");


            inputJson.getJSONObject("ForwardDocument").getString("txtMessage1");
            inputJson.getJSONObject("ForwardDocument").getString("txtMessage2");
            String message3 = inputJson.getJSONObject("ForwardDocument").getString("txtMessage3");
            String notifyURL = inputJson.getJSONObject("ForwardDocument").getString("notifyURL");
            String linkCheck = inputJson.getJSONObject("ForwardDocument").getString("LinkCheck");
            String strSubject = inputJson.getJSONObject("ForwardDocument").getString("txtSubject");
            String linkurl = inputJson.getJSONObject("ForwardDocument").getString("linkurl");
            strSubject = strSubject.trim();


            // The subject is trimmed and then URL-decoded, so "Q1%20report" becomes "Q1 report"
            // and '+' becomes a space.
            strSubject = URLDecoder.decode(strSubject, "UTF-8");

            String imgCabinetName = sessionBean.getImgSrvrCabName();
            String jtsIpAdd = sessionBean.getJtsIpAddress();
            String jtsPort = sessionBean.getJtsPort();
            int siteId = sessionBean.getPrefSiteId();
            // A non-positive preferred site id falls back to site 1.
            if (siteId <= 0) {
                siteId = 1;
            }

            // tempDocNameArray holds the display names given to attachments (name.ext), and
            // strDocFileArray holds the local temp file names that the finally block deletes.
            String[] tempDocNameArray = new String[Math.max(20, noofDocsSel)];
            String[] strDocFileArray = new String[Math.max(20, noofDocsSel)];

            JPDBString siteName = new JPDBString();
            int getDownloadFileNo = 1;

            try {
            for (i = 0; i < noofDocsSel; i++) {
                // A new number is taken for every document so that temp files from one request do
                // not overwrite each other.
                getDownloadFileNo = sessionBean.getDownloadFileNo();// to generate a unique number for this instance of node
                tempDocNameArray[i] = selNameArray[i] + "." + selExtArray[i];

                // img and tif are saved with a .tif suffix and tmp with .txt; any other extension
                // is used as given, and File.getName keeps only its last path segment, so number 7
                // with "pdf" gives "7.pdf".
                if (selExtArray[i].equals("img") || selExtArray[i].equals("tif")) {
                    strDocFileArray[i] = getDownloadFileNo + ".tif";
                } else if (selExtArray[i].equals("tmp")) {
                    strDocFileArray[i] = getDownloadFileNo + ".txt";
                } else {
                    strDocFileArray[i] = getDownloadFileNo + "." + new File(selExtArray[i]).getName();
                }
                try {
                    // Fetches the stored image, identified by its volume id and image id, into the
                    // temp file; the port and volume must parse as short and the image id as int,
                    // otherwise NumberFormatException propagates.
                    CPISDocumentTxn.GetDocInFile_MT(
                            null,
                            jtsIpAdd,
                            new Short(jtsPort).shortValue(),
                            imgCabinetName,
                            new Short((short) siteId).shortValue(),
                            new Short(selVolArray[i]).shortValue(),
                            new Integer(selImgArray[i]).intValue(),
                            null,
                            strDocFileArray[i],
                            siteName);

                } catch (JPISException ex) {
                    // A fetch failure stops the loop with ERROR_GETTING_FILE plus the cause; the
                    // finally block still deletes the files fetched before it.
                    EWNGLogger.debug("", ex, sessionBean.getCabinetName());
                    ex.printStackTrace();
                    throw new Exception(EWUtility.getResourceBundle(session, "odwebgen").getString("ERROR_GETTING_FILE") + ex.getMessage());
                }
            }
            //mail code



            try {
                
                String strFromAddress = sessionBean.getInviteeEMailId();

                // The sender is the invitee's address, falling back to the ini AdminMailId when
                // that address is null, empty or the literal text "null".
                if (strFromAddress == null || strFromAddress.equalsIgnoreCase("null") || strFromAddress.equals("")) {
                    strFromAddress = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "AdminMailId", "");
                }

                strFromAddress = strFromAddress.trim();
                // If no sender remains after trimming, MAIL_SENDERS_ERROR is thrown before any
                // connection is opened.
                if (strFromAddress.equalsIgnoreCase("")) {
                    throw new Exception(genRSB.getString("MAIL_SENDERS_ERROR"));
                }
                String strMailServIP = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "MailServerIpAddress", "");
                strMailServIP = strMailServIP.trim();

                String strUserName = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "UserName", "");


                String strPassword = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "Password", "");

                // SSL / STARTTLS settings

               String SSLenable = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "SSLenabled", "N");
                String startTLSEnabled = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "startTLSEnabled", "N");

                // The password is stored encrypted in the ini and is decrypted before the
                // emptiness test below.
                strPassword = DataEncryption.decrypt(strPassword);



                String strMailPort = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "MailServerPort", "25");
                // The connection authenticates only when both the user name and the decrypted
                // password are non-empty; otherwise it uses the two-argument connect with no
                // credentials.
                if (strUserName != null && strPassword != null && !strUserName.equals("") && !strPassword.equals("")) {

                    // When SSLenabled is "N", the six-argument form passes "false" together with
                    // the STARTTLS setting; any other value selects the four-argument form.
                    if (SSLenable.equalsIgnoreCase("N")) {
                       
                        smtpClient.connect(strMailServIP, strMailPort, strPassword, strUserName, "false", startTLSEnabled);
                    } else {
                       
                        smtpClient.connect(strMailServIP, strMailPort, strPassword, strUserName);
                    }
                } else {
                    smtpClient.connect(strMailServIP, strMailPort);
                }


                // The first To address opens the multipart message with the sender and subject, so
                // it must come before any addTo, addCC or addBCC call; the remaining addresses
                // become extra To recipients.
                StringTokenizer toAdd = new StringTokenizer(strToAddress, ",");
                int count = 0;
                while (toAdd.hasMoreTokens()) {
                    if (count++ == 0)//first token
                    {
                        smtpClient.startMultiPartMimeMixed(strFromAddress, toAdd.nextToken(), strSubject);
                    } else {
                        smtpClient.addTo(toAdd.nextToken());
                    }
                }

                StringTokenizer toCc = new StringTokenizer(strCcList, ",");
                while (toCc.hasMoreTokens()) {
                    smtpClient.addCC(toCc.nextToken());
                }

                StringTokenizer toBcc = new StringTokenizer(strBCCList, ",");
                while (toBcc.hasMoreTokens()) {
                    smtpClient.addBCC(toBcc.nextToken());
                }

                // Forward as links: build the HTML body from the template

                if (linkCheck.equalsIgnoreCase("Y")) {

                    StringTokenizer documentList = new StringTokenizer(message3, ",");
                    String dcList = "";
                    String dcListfinal = "";
                    while (documentList.hasMoreTokens()) {
                        dcList = documentList.nextToken();
                        dcListfinal = dcListfinal + dcList.concat("<br>");
                    }


                    String mailHtmFile = "";
                    // The template path is the context path, then "mailtemplates", then the
                    // customized path, then "/forwardBody.htm".
                    mailHtmFile = EWContext.getContextPath() + "mailtemplates" + sessionBean.getCustomizedPath() + "/forwardBody.htm";

                        File f = new File(mailHtmFile);
                        // When the template is absent, the method returns normally without adding
                        // a body, ending the message or auditing, so the caller sees success; the
                        // finally block still deletes the temp files.
                        if(!f.isFile() || !f.exists())
                            return;

                    FileInputStream is = new FileInputStream(f);

                    byte[] b;
                    try {
                        // The whole file is read in one read call sized by available(); new
                        // String(b) decodes the bytes with the platform default charset.
                        b = new byte[is.available()];
                        is.read(b);
                    } finally {
                        is.close();
                    }
                    String tempDataContentHtml = new String(b);

                    dataContentHtml = new JPDBString(tempDataContentHtml);

                    //message

                    StringTokenizer tkTo = new StringTokenizer(notifyURL, "###");
                    StringTokenizer tkDoc = new StringTokenizer(docNameList, "$");
                    i = 0;
                    // The body starts empty, and each URL appends a fresh copy of the template, so
                    // the result holds one filled block per link.
                    dataContentHtml.value = "";
                    int counttoken = 0;

                    // StringTokenizer treats each '#' character as a separate delimiter, so any
                    // run of '#' splits the URLs; the token count is kept for the check after the
                    // loop.
                    counttoken = tkTo.countTokens();
                    while (tkTo.hasMoreTokens()) {
                        j = 0;
                        dataContentHtml.value = dataContentHtml.value + tempDataContentHtml;
                        String documentUrl;
                        documentUrl = tkTo.nextToken();
                        // Names are consumed in step with the URLs; nextToken throws
                        // NoSuchElementException if there are fewer names than URLs.
                        selNameArray[i] = tkDoc.nextToken();

                        // replaceValue replaces the first occurrence and returns true while it
                        // still finds one, so each loop clears every copy of the tag from the
                        // newly appended block.
                        while (replaceValue(dataContentHtml, "<DocumentFolderNAME>", escapeHtml(selNameArray[i]))) {
                            ;
                        }

                        while (replaceValue(dataContentHtml, "<DocumentOrFolder>", genRSB.getString("DOCUMENT"))) {
                            ;
                        }

                        while (replaceValue(dataContentHtml, "<DOCFOLNAME>", genRSB.getString("DOC_FOL_NAME"))) {
                            ;
                        }

                        while (replaceValue(dataContentHtml, "<CLICKTOVIEW>", genRSB.getString("CLICK_TO_VIEW"))) {
                            ;
                        }
                        // k becomes the index of the first '?', or the URL length if there is
                        // none, so the copy below keeps the query part, '?' included, or nothing.
                        k = documentUrl.length();
                        for (t = 0; t < documentUrl.length(); t++) {
                            if (documentUrl.charAt(t) == '?') {
                                k = t;
                                break;
                            }
                        }

                        char[] chararray = new char[documentUrl.length() - k];
                        for (t = k; t < documentUrl.length(); t++) {
                            char ch = documentUrl.charAt(t);

                            chararray[j++] = ch;
                        }

                        String url1 = "";
                        String url2 = "";
                        documentUrl = "";
                        url1 = new String(chararray);
                        url2 = linkurl;
                        // The query part is appended to linkurl, so a notify URL "p?id=5" with
                        // linkurl "L" gives "L?id=5".
                        documentUrl = url2 + url1;

                        while (replaceValue(dataContentHtml, "<URL>", escapeHtml(documentUrl))) {
                            ;
                        }
                        i++;

                    }

                    if (i == counttoken) {
                        StringBuffer strMessage1;
                        strMessage1 = new StringBuffer("");

                        int strLength = 0;
                        // The message is escaped character by character, and each newline (code
                        // 10) becomes <BR>, so "a\nb" becomes "a<BR>b"; carriage returns are kept
                        // as they are.
                        for (strLength = 0; strLength < strMessage.length(); strLength++) {
                            if (strMessage.charAt(strLength) != 10) {
                                strMessage1.append(escapeHtml(String.valueOf(strMessage.charAt(strLength))));

                            } else {
                                strMessage1.append("<BR>");

                            }

                        }

                        // These tags are replaced only once, at their first occurrence, so they
                        // land in the first link block; replaceValue also trims the replacement
                        // text.
                        replaceValue(dataContentHtml, "<MESSAGE1>", strMessage1.toString().concat("<br>"));
                        replaceValue(dataContentHtml, "<LINKEXPIRYDATE>", (genRSB.getString("LINK_EXPIRY_DATE") + " " + ExpiryDaysNumber + " " + genRSB.getString("DAYS")).concat("<br><br>"));


                        replaceVal(dataContentHtml, "<COPYRIGHT>", genRSB.getString("COPYRIGHT_MESSAGE"));
                        replaceVal(dataContentHtml, "<TITLENAME>", genRSB.getString("TITLE_NAME"));
                    } else {
                        replaceValue(dataContentHtml, "<MESSAGE1>", "");
                        replaceValue(dataContentHtml, "<LINKEXPIRYDATE>", "");
                        replaceValue(dataContentHtml, "<COPYRIGHT>", "");
                        replaceValue(dataContentHtml, "<TITLENAME>", "");

                    }

                    smtpClient.addMessageBodyAsHtml(dataContentHtml.value);

                }

                // Forward as attachments
                if (linkCheck.equalsIgnoreCase("N")) {
                    // In attachment mode the plain message is the body, and each temp file is
                    // attached under its name.ext display name; if LinkCheck is neither Y nor N,
                    // the message is ended with no body or attachments.
                    smtpClient.addMessageBody(strMessage);

                    //To include attachments in email
                    for (i = 0; i < noofDocsSel; i++) {

                        smtpClient.addFileAsAttachment(strDocFileArray[i], tempDocNameArray[i]);

                    }
                }
                // The audit loop below runs only if ending the message throws no exception.
                smtpClient.endMultiPartMime();




                DMSInputXml ipXml = new DMSInputXml();

                // One audit-trail request per document is executed with its id and name; in link
                // mode the names come from the tokens read in the link loop.
                for (i = 0; i < noofDocsSel; i++) {
                    String inputXml = ipXml.getGenerateAuditTrailXml(imgCabinetName, sessionBean.getUserDbId(), "322",
                            "D", selIdArray[i], "D",
                            "-1", "", selNameArray[i]);
                    sessionBean.execute(inputXml);
                }

            } catch (MessagingException e) {
                e.printStackTrace();
                EWNGLogger.debug("", e, sessionBean.getCabinetName());
                // Any MessagingException from connecting, addressing or attaching is reported as
                // MAIL_ADDRESSES_ERROR.
                throw new Exception(EWUtility.getResourceBundle(session, "odwebgen").getString("MAIL_ADDRESSES_ERROR"));
            }


            } finally {
            // delete the temporary documents retrieved by the node
            File oFile = null;
            // Runs after success, after any exception and after the early return; null slots are
            // skipped, and the result of delete is not checked.
            for (i = 0; i < noofDocsSel; i++) {
                if (strDocFileArray[i] != null) {
                    oFile = new File(strDocFileArray[i]);
                    oFile.delete();
                }
            }
            }

            }
           

        } catch (Exception e) {
            EWNGLogger.debug("", e, sessionBean.getCabinetName());
            e.printStackTrace();
            // Only a message containing this sender-error text is mapped to MAIL_ADDRESSES_ERROR;
            // every other exception, including the limit and expiry errors, is rethrown unchanged.
            if (e.getMessage() != null && e.getMessage().indexOf("The Mail could not be sent, please check the senders email address and retry.") != -1) {
                throw new Exception(EWUtility.getResourceBundle(session, "odwebgen").getString("MAIL_ADDRESSES_ERROR"));

            }
            else
                throw e;
        }


    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        // The same text is returned on every call; failures reach the caller only as exceptions
        // from generateInputXml.
        return "Successfull";
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        // OptionalParameters is split on commas into the inherited requiredParameters list; null,
        // empty and the literal "null" add nothing.
        String optionalParam = this.request.getParameter("OptionalParameters");
        if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)) {
            StringTokenizer str = new StringTokenizer(optionalParam, ",");
            while (str.hasMoreElements()) {
                requiredParameters.add((String) str.nextElement());
            }
        }
    }

    /**
     * Returns true only when a replacement happened; when the tag equals the replacement ignoring
     * case, it changes nothing and returns false, which keeps the caller's while loops from
     * spinning, and a null replacement simply removes the tag.
     */
    private boolean replaceValue(JPDBString strInString, String strFind, String strReplace) {
        int pos = strInString.value.indexOf(strFind);
        int i = 0;
        if (pos != -1) {
            if (!strFind.equalsIgnoreCase(strReplace)) {
                String strLdata = strInString.value.substring(0, pos);
                String strRdata = strInString.value.substring(pos + strFind.length());
                if (strReplace != null) {
                    strReplace = strReplace.trim();
                    strInString.value = strLdata + strReplace + strRdata;
                } else {
                    strInString.value = strLdata + strRdata;
                }
                i = 1;
            }

        }
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Escapes the five HTML-special characters, so "A&B<1>" becomes "A&amp;B&lt;1&gt;"; null is
     * passed through as null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int n = 0; n < text.length(); n++) {
            char c = text.charAt(n);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Works like replaceValue, trimming the replacement and refusing a case-insensitive
     * self-replacement, but uses lastIndexOf instead.
     */
    private boolean replaceVal(JPDBString strInString, String strFind, String strReplace) {
        // replaces the last occurrence
        int pos = strInString.value.lastIndexOf(strFind);
        int i = 0;
        if (pos != -1) {
            if (!strFind.equalsIgnoreCase(strReplace)) {
                String strLdata = strInString.value.substring(0, pos);
                String strRdata = strInString.value.substring(pos + strFind.length());
                if (strReplace != null) {
                    strReplace = strReplace.trim();
                    strInString.value = strLdata + strReplace + strRdata;
                } else {
                    strInString.value = strLdata + strRdata;
                }
                i = 1;
            }

        }
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }
}
