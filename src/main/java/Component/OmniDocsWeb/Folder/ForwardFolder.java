/*
 * Sends one HTML email that links to each selected folder, then writes one audit trail entry per
 * selected folder id. generateInputXml reads the ForwardFolder object from the JSON request and
 * checks the folder count against the cabinet limit and the expiry days range. It then connects to
 * the SMTP server configured for the cabinet, adds recipients, fills the forwardBody.htm template
 * once per notify URL and ends the message. initializeObject must run first, because it sets the
 * request, session bean and session that the other methods read. generateOutputParameterlist then
 * returns a fixed string.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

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

public class ForwardFolder extends ComponentBase {
    /**
     * Despite its name, this builds and sends the mail; the only XML it executes is one audit
     * trail request per folder, made after the message is ended.
     */
    @Override
    public void generateInputXml() throws Exception {
        JPDBString dataContentHtml = null;
        // Loaded before the try block, so a failure here reaches the caller as its own exception
        // rather than as MAIL_ADDRESSES_ERROR.
        ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
        int i, k = 0, j;

        int t = 0;
        int noofFoldsSel = 0;
        StringTokenizer test;
    	boolean maxNumberOfDocumentsInEmail = false;

        try {
            // Reads the JSONRequest request attribute; FoldIdList is comma-separated and
            // FoldNameList is '$'-separated, and the two are paired by position.
            JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
            SMTP_Client smtpClient = new SMTP_Client();
            String foldIdList = "";
            String foldNameList = "";
            foldIdList = inputJson.getJSONObject("ForwardFolder").getString("FoldIdList");
            foldNameList = inputJson.getJSONObject("ForwardFolder").getString("FoldNameList");
            
            String[] selIdArray = new String[20];
            String[] selNameArray = new String[20];
            i = 0;
            k = 0;
            j = 0;
            t = 0;
            // This first pass only counts ids for the limit check. StringTokenizer skips empty
            // tokens, so "12,,15" counts as 2.
            test = new StringTokenizer(foldIdList, ",");
            while (test.hasMoreTokens()) {
                noofFoldsSel++;
                test.nextElement();
            }
            test = new StringTokenizer(foldIdList, ",");
            i = 0;
            while (test.hasMoreTokens()) {
                selIdArray[i] = test.nextToken();
                i++;
            }
            // Names are split on '$' rather than ','; for "A$B", selNameArray gets A and B.
            test = new StringTokenizer(foldNameList, "$");
            i = 0;
            while (test.hasMoreTokens()) {
                selNameArray[i] = test.nextToken();
                i++;
            }
            
            // The limit comes from the cabinet's MaxNumberOfDocumentsInEmail setting, defaulting
            // to 5. With a limit of 5, six ids throw before any mail is sent.
            if(noofFoldsSel > Integer.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "MaxNumberOfDocumentsInEmail", "5"))){
            	maxNumberOfDocumentsInEmail = true;
            }
            
            if(maxNumberOfDocumentsInEmail){
            	throw new Exception("Number of selected folders exceeds the configured limit");
            }

            String strToAddress = inputJson.getJSONObject("ForwardFolder").getString("txtToAddress");
            String strCcList = inputJson.getJSONObject("ForwardFolder").getString("txtCcList");
            String strBCCList = inputJson.getJSONObject("ForwardFolder").getString("txtBCCList");
            String strMessage = inputJson.getJSONObject("ForwardFolder").getString("txtMessage");
            String notifyURL = inputJson.getJSONObject("ForwardFolder").getString("notifyURL");
            String strSubject = inputJson.getJSONObject("ForwardFolder").getString("txtSubject");
            String linkurl = inputJson.getJSONObject("ForwardFolder").getString("linkurl");

            String ExpiryDaysNumber = inputJson.getJSONObject("ForwardFolder").getString("ExpiryDaysNumber");

            // A non-numeric value, or one outside 1 to 30 such as 0 or 31, throws here and reaches
            // the caller as MAIL_ADDRESSES_ERROR.
            if (Integer.parseInt(ExpiryDaysNumber) < 1 || Integer.parseInt(ExpiryDaysNumber) > 30) {
                throw new Exception("Link expiry days must be between 1 and 30.");
            }

            // The subject is trimmed first and then URL-decoded, so "Q1+Report" becomes "Q1
            // Report", and a decoded leading "%20" stays as a space.
            strSubject = strSubject.trim();
            strSubject = URLDecoder.decode(strSubject, "UTF-8");
            // The image server cabinet name is used only for the audit trail requests at the end.
            String imgCabinetName = sessionBean.getImgSrvrCabName();

            try {
                // If the invitee address is null, the literal "null" or empty, the sender falls
                // back to AdminMailId. A sender that is still blank after trimming throws
                // MAIL_SENDERS_ERROR, which the outer catch replaces with MAIL_ADDRESSES_ERROR.
                String strFromAddress = sessionBean.getInviteeEMailId();
                if (strFromAddress == null || strFromAddress.equalsIgnoreCase("null") || strFromAddress.equals("")) {
                    strFromAddress = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "AdminMailId", "");
                }
                strFromAddress = strFromAddress.trim();
                if (strFromAddress.equalsIgnoreCase("")) {
                    throw new Exception(genRSB.getString("MAIL_SENDERS_ERROR"));
                }
                String strMailServIP = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "MailServerIpAddress","");
                strMailServIP = strMailServIP.trim();
                String strUserName = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "UserName","");
                String strPassword = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "Password", "");
                String SSLenable = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "SSLenabled", "N");
                String startTLSEnabled = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "startTLSEnabled", "N");
                // The password is decrypted before the empty check below, so a value that decrypts
                // to an empty string leads to the connect call without credentials.
                strPassword = DataEncryption.decrypt(strPassword);
                String strMailPort = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "MailServerPort", "25");
                // There are three connect forms. With credentials and SSLenabled "N", the call
                // passes "false" plus the startTLSEnabled flag. With credentials and SSL on, the
                // four-argument form is used. Without credentials, only the host and the port
                // (default 25) are passed.
                if (strUserName != null && strPassword != null && !strUserName.equals("") && !strPassword.equals("")) {
                    if (SSLenable.equalsIgnoreCase("N")) {
                        smtpClient.connect(strMailServIP, strMailPort, strPassword, strUserName, "false",startTLSEnabled);
                    } else {
                        smtpClient.connect(strMailServIP, strMailPort, strPassword, strUserName);
                    }
                } else {
                    smtpClient.connect(strMailServIP, strMailPort);
                }
                StringTokenizer toAdd = new StringTokenizer(strToAddress, ",");
                int count = 0;
                while (toAdd.hasMoreTokens()) {

                    // The first address goes to startMultiPartMimeMixed along with the sender and
                    // subject; because count++ has already moved past 0, every later address goes
                    // to addTo.
                    if (count++ == 0) {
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

                // If this template file does not exist, no body is added, endMultiPartMime is
                // never called and no audit entries are written, yet the method returns normally.
                String mailHtmFile = EWContext.getContextPath() + "mailtemplates" + sessionBean.getCustomizedPath() + "/forwardBody.htm";
                File f = new File(mailHtmFile);

                if (f.isFile() && f.exists()) {
                    FileInputStream is = new FileInputStream(f);
                    byte b[];
                    try {
                        b = new byte[is.available()];
                        is.read(b);
                    } finally {
                        is.close();
                    }
                    String tempDataContentHtml = new String(b);
                    dataContentHtml = new JPDBString(tempDataContentHtml);
                    // StringTokenizer treats each character of "###" as its own delimiter, so the
                    // URLs are split at any '#'; "u1###u2" yields u1 and u2.
                    StringTokenizer folderUrls = new StringTokenizer(notifyURL, "###");
                    StringTokenizer foldName = new StringTokenizer(foldNameList, "$");
                    i = 0;
                    // The body starts empty, and one fresh copy of the template is appended per
                    // URL. Earlier copies have already had their placeholders filled, so the
                    // replace loops below only touch the newest copy.
                    dataContentHtml.value = "";
                    int counttoken = folderUrls.countTokens();
                    while (folderUrls.hasMoreTokens()) {
                        j = 0;
                        dataContentHtml.value = dataContentHtml.value + tempDataContentHtml;
                        String folderUrl = folderUrls.nextToken();
                        // Names are read again from a fresh '$' tokenizer, one per URL. If there
                        // are more URLs than names, nextToken throws NoSuchElementException, which
                        // ends up as MAIL_ADDRESSES_ERROR.
                        selNameArray[i] = foldName.nextToken();
                        // Each while loop below repeats its replacement until the placeholder is
                        // gone. It stops when replaceValue returns false, which happens when the
                        // text is absent or when the replacement equals the placeholder ignoring
                        // case.
                        char[] chararray;

                        while (replaceValue(dataContentHtml, "<DocumentFolderNAME>", escapeHtml(selNameArray[i])));
                        while (replaceValue(dataContentHtml, "<DocumentOrFolder>", "Folder"));
                        while (replaceValue(dataContentHtml, "<DOCFOLNAME>", genRSB.getString("DOC_FOL_NAME")));
                        while (replaceValue(dataContentHtml, "<CLICKTOVIEW>", genRSB.getString("CLICK_TO_VIEW")));

                        // Keep the query part of the notify URL and prefix it with the link URL
                        k = folderUrl.length();
                        // k stays at the URL length when there is no '?', so url1 is empty and the
                        // link becomes linkurl alone.
                        for (t = 0; t < folderUrl.length(); t++) {
                            if (folderUrl.charAt(t) == '?') {
                                k = t;
                                break;
                            }
                        }
                        chararray = new char[folderUrl.length() - k];
                        for (t = k; t < folderUrl.length(); t++) {
                            char ch = folderUrl.charAt(t);
                            chararray[j++] = ch;
                        }

                        String url1 = "";
                        String url2 = "";
                        folderUrl = "";

                        url1 = new String(chararray);
                        url2 = linkurl;
                        folderUrl = url2 + url1;

                        while (replaceValue(dataContentHtml, "<URL>", escapeHtml(folderUrl)));
                        i++;
                    }
                    if (i == counttoken) {
                        StringBuffer strMessage1 = new StringBuffer("");

                        // Each newline becomes <BR> and every other character is HTML-escaped one
                        // at a time, so "a\nb" becomes "a<BR>b".
                        for (int strLength = 0; strLength < strMessage.length(); strLength++) {
                            if (strMessage.charAt(strLength) != '\n') {
                                strMessage1.append(escapeHtml(String.valueOf(strMessage.charAt(strLength))));
                            } else {
                                strMessage1.append("<BR>");
                            }
                        }
                        // replaceValue fills only the first occurrence, so the message and the
                        // expiry line land in the first template copy; replacements are trimmed,
                        // but the appended "<br><br>" stays.
                        replaceValue(dataContentHtml, "<MESSAGE1>", strMessage1.toString().concat("<br><br>"));
                        // With ExpiryDaysNumber "7", the text is LINK_EXPIRY_DATE + " 7 " + DAYS
                        // followed by "<br><br>".
                        replaceValue(dataContentHtml, "<LINKEXPIRYDATE>", (genRSB.getString("LINK_EXPIRY_DATE") + " " + ExpiryDaysNumber + " "+ genRSB.getString("DAYS")).concat("<br><br>"));
                        replaceVal(dataContentHtml, "<COPYRIGHT>", genRSB.getString("COPYRIGHT_MESSAGE"));
                        replaceVal(dataContentHtml, "<TITLENAME>", genRSB.getString("TITLE_NAME"));
                    } else {
                        replaceValue(dataContentHtml, "<MESSAGE1>", "");
                        replaceValue(dataContentHtml, "<LINKEXPIRYDATE>", "");
                        replaceValue(dataContentHtml, "<COPYRIGHT>", "");
                        replaceValue(dataContentHtml, "<TITLENAME>", "");
                    }

                    // The body is added and the message is ended only in this template branch;
                    // both happen before any audit entry is written.
                    smtpClient.addMessageBodyAsHtml(dataContentHtml.value);
                    smtpClient.endMultiPartMime();
                    
                    DMSInputXml ipXml=new DMSInputXml();
                    
                    // Loops over the id count and pairs each id with selNameArray by index,
                    // passing the fixed arguments as they stand. The response from execute is not
                    // read.
                    for (i = 0; i < noofFoldsSel; i++) {
                    	String inputXml = ipXml.getGenerateAuditTrailXml(imgCabinetName, sessionBean.getUserDbId(), "322", "F", selIdArray[i], "F", "-1", "", 
                    			selNameArray[i]);
                    	sessionBean.execute(inputXml);
                    }
                }
            } catch (MessagingException e) {
                // A MessagingException from the SMTP calls is logged and mapped to
                // MAIL_ADDRESSES_ERROR; the outer catch then catches that exception and throws the
                // same message again.
                e.printStackTrace();
                EWNGLogger.debug("", e, sessionBean.getCabinetName());
                throw new Exception(EWUtility.getResourceBundle(session, "odwebgen").getString("MAIL_ADDRESSES_ERROR"));
            }
        } catch (Exception e) {
            // Every exception from the outer try, including the limit, expiry days and sender
            // checks, is logged and replaced with the localized MAIL_ADDRESSES_ERROR text, so the
            // caller sees one message for all failures.
            EWNGLogger.debug("", e, sessionBean.getCabinetName());
            e.printStackTrace();
            if (e.getMessage() != null && e.getMessage().indexOf("The Mail could not be sent, please check the senders email address and retry.") != -1) {
                throw new Exception(EWUtility.getResourceBundle(session, "odwebgen").getString("MAIL_ADDRESSES_ERROR"));
            } else {
                throw new Exception(EWUtility.getResourceBundle(session, "odwebgen").getString("MAIL_ADDRESSES_ERROR"));
            }
        }

    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        // The same fixed string is returned whatever generateInputXml did.
        return "Successfull";
    }

    /**
     * Stores the request, session bean and session in the inherited fields the other methods use.
     * OptionalParameters is split on commas into requiredParameters, and it is skipped when
     * absent, empty or the literal "null".
     */
    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");

        if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)) {
            StringTokenizer str = new StringTokenizer(optionalParam, ",");
            while (str.hasMoreElements()) {
                requiredParameters.add((String) str.nextElement());
            }
        }
    }

    /**
     * Escapes the five HTML-special characters and returns null for null input; "A&B's" becomes
     * "A&amp;B&#39;s".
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
     * Replaces only the first occurrence, trimming the replacement, and removes the placeholder
     * when the replacement is null. It returns false when the placeholder is absent or when the
     * replacement equals it ignoring case, which is what stops the callers' while loops.
     */
    private boolean replaceValue(JPDBString strInString, String strFind, String strReplace) {
    	int pos;
    	pos=strInString.value.indexOf(strFind);
    	if((pos==-1)||(strFind.equalsIgnoreCase(strReplace)))
    		return false;
    	String strLdata=strInString.value.substring(0,pos);
    	String strRdata=strInString.value.substring(pos + strFind.length());
    	
    	if(strReplace!=null)
    	{   	
    		strReplace = strReplace.trim();
    		strInString.value=strLdata+strReplace+strRdata;
    	}
    	else
    	{
    		strInString.value=strLdata+strRdata;
    	}
    	return true;
    }


/**
 * Works like replaceValue but acts on the last occurrence found by lastIndexOf, so with several
 * template copies it fills the final one.
 */
private boolean replaceVal(JPDBString strInString, String strFind, String strReplace)
{
    int pos;
    pos = strInString.value.lastIndexOf(strFind);
    if((pos== -1) ||(strFind.equalsIgnoreCase(strReplace)))
         return false;
    String strLdata = strInString.value.substring(0,pos);
    String strRdata =strInString.value.substring(pos + strFind.length() );
    if(strReplace != null)
    {
          strReplace = strReplace.trim();
          strInString.value = strLdata + strReplace + strRdata;
    }
    else
    {
          strInString.value = strLdata + strRdata;
    }
    return true;
}

}
