/*
 * Loads the full-text data of one document, finds which pages contain the requested search words,
 * and returns, for each of those pages, a '#'-separated list of the matches' coordinates as JSON.
 * initializeObject stores the request, session bean and session, and collects the optional
 * parameter names. generateInputXml does nothing, because generateOutputParameterlist builds and
 * sends its own request. That single call returns every page's text ("Data n") and coordinates
 * ("Page n"). The query is split into comma-separated words, pages are matched by a
 * case-insensitive substring scan, and getWordCoordinates runs once per hit page with the whole
 * word list.
 */
package Component.SearchConfiguration;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetFTSData extends ComponentBase {

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception 
    {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;

       
        // OptionalParameters is a comma-separated list. It is ignored when absent, empty or the
        // literal text "null" in any case; otherwise each token is added to the inherited
        // requiredParameters.
        String optionalParam = this.request.getParameter("OptionalParameters");
        
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            StringTokenizer str = new StringTokenizer(optionalParam, ",");
            while (str.hasMoreElements()) {
                requiredParameters.add(str.nextElement().toString());
            }
        }
    }

    @Override
    public void generateInputXml() throws Exception {
        // you don't need to generate input xml for this component
    }

    @Override
    public String generateOutputParameterlist() throws Exception {

        String strPageList = ""; //strPageList Holds The List Of Hit Page Numbers
        String strCoorListOfPage = ""; //strCoorListOfPage Holds Coordinate List For Requested Word 

        String strWord = ""; // strWord Holds Search Words
        String[] strarry = null;

        int noofhitpages = 0;

        boolean bFtsFlag = false; // FTS Log Flag

        String strPageCount = ""; // Holds Total Page Count
        String strpageNo = "";
        StringTokenizer stkWordList = null;
        DMSXmlResponse outXmlRsp = null;
        DMSInputXml inputXMLConstruction_Objet = new DMSInputXml();
        // These lines run before the try block, so a missing JSONRequest attribute or malformed
        // JSON is thrown out of the method rather than returned as text.
        JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

        strWord = inputJson.getString("HghtWord");
        String sFtsFlag = EWSessionBean.getIniValue("FtsLogFlag", "0");
        if (sFtsFlag.equals("1")) // FTS Log Enabled if FtsLogFlag=1
        {
            bFtsFlag = true;				
        } else {
            bFtsFlag = false;
        }
        long begin = System.currentTimeMillis();
        DMSInputXml inXml = new DMSInputXml();
        // One request returns the text and coordinates of every page of DocId, so all later page
        // lookups only read from outXmlRsp and make no further calls.
        String ipXml = inXml.getGetFTSTextXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), inputJson.getString("DocId"));
        String outXml = new String(new byte[0], "8859_1");
        outXml = sessionBean.execute(ipXml, sessionBean.getJtsIpAddress(), sessionBean.getJtsPort());
        long lap1 = System.currentTimeMillis();
        outXmlRsp = new DMSXmlResponse(outXml);
        String strStatus = outXmlRsp.getVal("Status");
        // PagesCount is read only when Status is "0"; otherwise strPageCount stays empty and the
        // next check sets it to "1".
        if (strStatus.equalsIgnoreCase("0")) {
            strPageCount = outXmlRsp.getVal("PagesCount");
        }
        if (strPageCount.equals("") || strPageCount.equals(null)) {
            strPageCount = "1";
        }

        String strFtsOpt = inputJson.getString("qryOpt"); // FTS Match Option From The User
        if (strFtsOpt == null) {
            strFtsOpt = "0";
        }
        // Worked example: "\"red fox\"~3" loses its quotes to become "red fox~3". Its last two
        // characters contain '~' and end in a digit, so they are cut to give "red fox", which then
        // becomes "red,fox".
        if (strWord.indexOf("\"") != -1) {
            strWord = strWord.replace("\"", "");
            int l = strWord.length();
            if (l >= 2 && (strWord.substring(l - 2).indexOf("~") != -1) && (Character.isDigit(strWord.charAt(l - 1)))) {
                strWord = strWord.substring(0, l - 2);
            }
            strWord = strWord.replace(" ", ",");
        }
        // This is a substring test, so a query such as "cats and dogs" becomes "cats,and,dogs";
        // the "and" token is then skipped as an operator.
        if ((strWord.indexOf("and") != -1) || (strWord.indexOf("or") != -1)
                || (strWord.indexOf("AND") != -1) || (strWord.indexOf("OR") != -1)) {
            strWord = strWord.replace(" ", ",");
        }
        // Commas are the only delimiter, so a query that still contains spaces stays one token and
        // is matched as a phrase in the page text.
        stkWordList = new StringTokenizer(strWord, ",");
        try {
            int nPage = 1; //Holds Page Number
            String strWordTemp = null;// Holds Words Form StringTokenizer
            byte[] bData = null; // byte array to store Content of a Page
            String ftsPageData = "";
            String ftsPageCoordinate = "";
            // If PagesCount is not numeric, parseInt throws, and the catch below returns that
            // exception's text.
            int nPageCount = Integer.parseInt(strPageCount);
            while (stkWordList.hasMoreTokens()) //Parse The Search Words And Loops Through The Pages Of Document To Search Requested Words
            {
                strWordTemp = stkWordList.nextToken();
                // Only an unbalanced parenthesis is removed: "(cat" becomes "cat" and "dog)"
                // becomes "dog", while "(cat)" is kept whole.
                if ((strWordTemp.startsWith("(")) && (!strWordTemp.endsWith(")"))) {
                    strWordTemp = strWordTemp.replace("(", "");
                } else if ((!strWordTemp.startsWith("(")) && (strWordTemp.endsWith(")"))) {
                    strWordTemp = strWordTemp.replace(")", "");
                }
                bData = null;
                nPage = 1; // Page Number Will Always  Set To One
               
                // Boolean and proximity operators are not searched; note that nPage has already
                // been reset to 1 for every token, operators included.
                if ((strWordTemp.equalsIgnoreCase("and") || strWordTemp.equalsIgnoreCase("not") || strWordTemp.equalsIgnoreCase("or") || strWordTemp.equalsIgnoreCase("near") || strWordTemp.equalsIgnoreCase("formsof"))==false) {
                    // The leading '%' and a trailing '*' or '%' are stripped, so "%inv*" is
                    // searched as "inv".
                    if (strWordTemp.charAt(0) == '%') {
                        strWordTemp = strWordTemp.substring(1);
                    }
                    if ((strWordTemp.charAt(strWordTemp.length() - 1) == '*') || (strWordTemp.charAt(strWordTemp.length() - 1) == '%')) {
                        strWordTemp = strWordTemp.substring(0, strWordTemp.length() - 1);
                    }
                    // Pages are numbered from 1, but the response keys count from 0, so page n's
                    // text is "Data n-1".
                    while (nPage < nPageCount + 1) {
                        String strTemp = "," + String.valueOf(nPage) + ",";
                        ftsPageData = outXmlRsp.getVal("Data " + String.valueOf((nPage - 1)));
                        bData = ftsPageData.getBytes("8859_1");
                        // A page already recorded as ",n," is not scanned again; any duplicates
                        // that still get through are removed by the rebuild after the loop.
                        if (strPageList.indexOf(strTemp) != -1) {
                            nPage++;
                            continue;
                        }
                        int nRead = ftsPageData.length();
                        // This is a case-insensitive substring search that stops at the first hit
                        // on a page, e.g. "fox" in "The Fox" matches at index 4 and adds the page.
                        // Because idx stops before nRead-2, the last two characters never start a
                        // match.
                        for (int idx = 0; idx < nRead - 2; idx++) //Search All The Words Of Document For Requested Word
                        {
                            // here comparing without case
                            if (Character.toLowerCase(ftsPageData.charAt(idx)) == Character.toLowerCase(strWordTemp.charAt(0))) {
                                int j = 1;
                                int z = idx + 1;
                                while (j < strWordTemp.length() && z < nRead && Character.toLowerCase(ftsPageData.charAt(z)) == Character.toLowerCase(strWordTemp.charAt(j))) {
                                    j++;
                                    z++;
                                }
                                if (j == strWordTemp.length()) {
                                    strpageNo = String.valueOf(nPage); // If word found then add Page Number To Page List
                                    strPageList = strPageList + strpageNo + ",";
                                    break;

                                }
                            }
                        } // for loop
                        nPage++;
                    } //while loop

                }
            } //while loop ends here
            // The leading comma makes every entry look like ",n,". Walking n from 1 to nPage then
            // gives an ascending list without duplicates, e.g. "3,1,3," becomes "1,3,". nPage
            // holds whatever value the last token left.
            String strTempList = "";
            strPageList = "," + strPageList;
            for (int n = 1; n <= nPage; n++) {
                String strTemp = "," + String.valueOf(n) + ",";
                if (strPageList.indexOf(strTemp) != -1) {
                    strTempList = strTempList + String.valueOf(n) + ",";
                } // if Ends Here
            } //for loop ends here
            strPageList = strTempList;
            StringTokenizer st = new StringTokenizer(strPageList, ",");
            // strarry is sized from this count, so coordArray[i] belongs to the i-th page in
            // pageList.
            noofhitpages = st.countTokens(); // Number of hit pages
			   int i = 0;
            strarry = new String[noofhitpages];
            while (st.hasMoreTokens()) //Parse All Hit Pages And Calls getWordCoordinates Function To Get The Coordinate List Of Requested Word On The Page
            {
                String strPage = st.nextToken();
                nPage = Integer.parseInt(strPage);
                ftsPageCoordinate = outXmlRsp.getVal("Page " + String.valueOf((nPage - 1)));
                ftsPageData = outXmlRsp.getVal("Data " + String.valueOf((nPage - 1)));
                long lap2 = System.currentTimeMillis();
                // The full strWord is passed rather than the cleaned token, so getWordCoordinates
                // repeats the same token cleaning for every word.
                strCoorListOfPage = getWordCoordinates(ftsPageData, ftsPageCoordinate, strPage, strWord, strFtsOpt);
                long lap3 = System.currentTimeMillis();

                strarry[i] = strCoorListOfPage;
                i++;
            }
		// The result JSON holds pageList (such as "1,3,"), the hit-page count and one coordinate
		// string per hit page.
		JSONObject resultObj = new JSONObject();
		resultObj.put("pageList", strPageList);
		resultObj.put("noofhitpages", noofhitpages);
		resultObj.put("coordArray", strarry);
            return resultObj.toString();


        } catch (Exception ex) {
            return ex.toString();
        }

    }

    /**
     * Builds '#'-terminated coordinate entries for every occurrence of each search word in one
     * page's text. It takes the entry at the same position in the '#'-separated strCdt as the
     * matched word's position among the space-separated words of strData. Any exception is logged
     * and "" is returned.
     */
    public String getWordCoordinates(String strData, String strCdt, String strPage, String strWordList, String strFtsOpt) {
        int nPos = 0;
        //strCdtList Holds Co-Ordinate List Of The Hit Page Of  Document
        String strCdtList = "";

        try {
            byte[] bTextData = null;
            // ISO-8859-1 gives one byte per character, so byte indexes used for space tests line
            // up with the charAt indexes into strData.
            bTextData = strData.getBytes("8859_1");
            String strCdtData = strCdt;
            int nRead = bTextData.length;
            StringTokenizer stkCdt = null; //Holds All The Words Coordinate List Of Current Page
            String strBegCdt = "";
            String strEndCdt = "";
            StringTokenizer stkWordList = null;
            stkWordList = new StringTokenizer(strWordList, ",");
            String strTempWord = null;
            while (stkWordList.hasMoreElements()) //Loop Through All The Words To Get The Coordinates On The Page
            {
                strTempWord = stkWordList.nextToken();
                if ((strTempWord.startsWith("(")) && (!strTempWord.endsWith(")"))) {
                    strTempWord = strTempWord.replace("(", "");
                } else if ((!strTempWord.startsWith("(")) && (strTempWord.endsWith(")"))) {
                    strTempWord = strTempWord.replace(")", "");
                }

                if ((strTempWord.equalsIgnoreCase("and") || strTempWord.equalsIgnoreCase("not") || strTempWord.equalsIgnoreCase("or") || strTempWord.equalsIgnoreCase("near") || strTempWord.equalsIgnoreCase("formsof"))==false) {
                    if (strTempWord.charAt(0) == '%') {
                        strTempWord = strTempWord.substring(1);
                    }
                    if ((strTempWord.charAt(strTempWord.length() - 1) == '*') || (strTempWord.charAt(strTempWord.length() - 1) == '%')) {
                        strTempWord = strTempWord.substring(0, (strTempWord.length() - 1));
                    }
                    
                    // A fresh tokenizer is made for each word because it only moves forward.
                    // nStrtTok is the 1-based number of the next unread entry, and nWordIndex is
                    // the 1-based number of the current word.
                    stkCdt = new StringTokenizer(strCdtData, "#");
                    int nStrtTok = 1; //To Enable Coordinate Reading From The Current Position
                    int nWordIndex = 1; //To Determine The Current Position Of Requested Word Being Read
                    int nNumberOfWords = 1;
                    // The first word is handled here because the main loop only starts matching
                    // after a space. If the page begins with the word (case-insensitive prefix),
                    // the first entry is appended with its '#'.
                    if (Character.toLowerCase(strData.charAt(0)) == Character.toLowerCase(strTempWord.charAt(0))) {
                        int p = 1; //Reading The First Word Of The Page If It Equal To The Requested Word
                        while (p < strTempWord.length()) {
                            if (Character.toLowerCase(strData.charAt(p)) == Character.toLowerCase(strTempWord.charAt(p))) {
                                p++;
                            } else {
                                break;
                            }
                        }
                        if (p == strTempWord.length()) {
                            int nHashPos = strCdtData.indexOf("#");
                            if (nHashPos != -1) {
                                strCdtList = strCdtList + strCdtData.substring(0, nHashPos + 1);
                            }
                        }
                    } else {
                        // Otherwise the search looks inside the first word, from position 1 up to
                        // the first space, and appends the first entry for each hit.
                        int firstWordCounter = 1;
                        while (firstWordCounter < nRead && (char) bTextData[firstWordCounter] != ' ') {
                            if (Character.toLowerCase(strData.charAt(firstWordCounter)) == Character.toLowerCase(strTempWord.charAt(0))) {
                                int p = 1;
                                while (p < strTempWord.length() && p + firstWordCounter < nRead && Character.toLowerCase(strData.charAt(p + firstWordCounter)) == Character.toLowerCase(strTempWord.charAt(p))) {
                                    p++;
                                }
                                if (p == strTempWord.length()) {
                                    int nHashPos = strCdtData.indexOf("#");
                                    if (nHashPos != -1) {
                                        strCdtList = strCdtList + strCdtData.substring(0, nHashPos + 1);
                                    }

                                }
                            }
                            firstWordCounter++;
                        }

                    }
                    // Non-space characters are skipped. Each space moves nWordIndex to the next
                    // word, and idx to that word's first character.
                    for (int idx = 0; idx < nRead - 2; idx++) //Reading All The Words Of Current Page for Requested Word
                    {
                        if ((char) bTextData[idx] != ' ') {
                            continue;
                        }
                        nWordIndex++;
                        nNumberOfWords = 1;
                        if (++idx >= nRead) {
                            break;
                        }
                        // A space matched inside the word raises nNumberOfWords, so a phrase such
                        // as "red fox" spans two coordinate entries.
                        if (Character.toLowerCase(strData.charAt(idx)) == Character.toLowerCase(strTempWord.charAt(0))) {
                            int j = 1;
                            while (j < strTempWord.length() && idx + 1 < nRead) //Read A Word
                            {
                                idx++;
                                if (Character.toLowerCase(strData.charAt(idx)) == Character.toLowerCase(strTempWord.charAt(j))) {
                                    if ((char) bTextData[idx] == ' ') {
                                        nNumberOfWords++;
                                    }
                                    j++;
                                } else {
                                    // On a mismatch, idx steps back so the outer loop re-reads
                                    // that character, and nWordIndex is advanced past any spaces
                                    // already crossed.
                                    idx--;
                                    nWordIndex = nWordIndex + nNumberOfWords - 1;
                                    break;
                                }
                            }
                            if (j == strTempWord.length()) //If Word Read Is Equal To The Requested Word
                            {
                                // Entries before the current word are discarded; this works only
                                // because matches are found in increasing word order.
                                while (nStrtTok < nWordIndex) {
                                    stkCdt.nextToken();
                                    nStrtTok++;
                                }
                                strBegCdt = stkCdt.nextToken();
                                // For a phrase, the entries of the later words are consumed, and
                                // the result joins the first entry's text before its first comma
                                // with the last entry's text from its first comma. Example:
                                // "10,20,30,40" and "90,20,120,40" give "10,20,120,40#".
                                if (nNumberOfWords > 1) {
                                    int n = 1;
                                    while (n < nNumberOfWords) {
                                        nStrtTok++;
                                        strEndCdt = stkCdt.nextToken();
                                        n++;
                                    }
                                    nWordIndex = nWordIndex + nNumberOfWords - 1;
                                    nPos = strBegCdt.indexOf(",");
                                    strCdtList = strCdtList + strBegCdt.substring(0, strBegCdt.indexOf(",", nPos));
                                    nPos = strEndCdt.indexOf(",");
                                    strCdtList = strCdtList + strEndCdt.substring(strEndCdt.indexOf(",", nPos)) + "#";

                                } else {
                                    strCdtList = strCdtList + strBegCdt + "#";
                                }
                                nStrtTok++;
                            } // If Ends Here
                        } else {
                            // When the word does not start here, the rest of the current word is
                            // scanned for inner occurrences, and each hit appends this word's
                            // entry, so "cat" inside "concat" yields that word's coordinates.
                            while ((char) bTextData[idx] != ' ' && idx < nRead - 2) {
                                idx++;
                                if (Character.toLowerCase(strData.charAt(idx)) == Character.toLowerCase(strTempWord.charAt(0))) {
                                    int j = 1;
                                    int p = idx + 1;
                                    while (j < strTempWord.length() && p < nRead && Character.toLowerCase(strData.charAt(p)) == Character.toLowerCase(strTempWord.charAt(j))) {
                                        j++;
                                        p++;
                                    }
                                    if (j == strTempWord.length()) //If Word Read Is Equal To The Requested Word
                                    {
                                        while (nStrtTok < nWordIndex) {
                                            stkCdt.nextToken();
                                            nStrtTok++;
                                        }
                                        strBegCdt = stkCdt.nextToken();
                                        strCdtList = strCdtList + strBegCdt + "#";
                                        nStrtTok++;

                                    } // if For Checking Of Word Read and Requested Word Ends Here
                                }
                            }//While For Checking Of Word Read and Requested Word Ends Here
                            // Stepping back lets the for loop's idx++ land on the space that ends
                            // the word, so the next word is counted.
                            idx--;
                        }
                    } // For Loop Initialization Ends Here
                }
            } //While Loop For Loop Word Ends Here
            return strCdtList;
        } catch (Exception ex) {
            // The error is logged at debug level, and any partly built list is discarded in favour
            // of "".
            EWNGLogger.debug("", ex, "");
        }
        return "";
    }

}
