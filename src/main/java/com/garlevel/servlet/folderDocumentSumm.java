/*
 * Runs a folder or document search against the document-management server and streams the
 * resulting report back to the browser as an Excel sheet or a PDF table. doGet reads the search
 * criteria from request parameters and builds the search XML, adding a data-class criterion block
 * when a data class is chosen. It sends that XML through the session bean and reads the
 * server-written report workbook named in the response. Only the columns the user picked are
 * copied, in the user's order, before the report file is deleted. doPost hands every request to
 * doGet, and escapeXml encodes the user-entered index values placed in the criteria.
 */
package com.garlevel.servlet;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.monitorjbl.xlsx.StreamingReader;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import util.CustomEncoder;

public class folderDocumentSumm extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * @see HttpServlet#HttpServlet()
     */
    public folderDocumentSumm() {
        super();

    }

    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The request encoding has to be set before the first getParameter call, or the container
        // may already have decoded the parameters with its default charset.
        request.setCharacterEncoding("UTF-8");
        String foldId = request.getParameter("SelFolderId");
        // The folder id and both date bounds pass through CustomEncoder before they are embedded
        // in XML; the other parameters are used as received.
        foldId=CustomEncoder.TO_SANITIZE_STRING(foldId);

        String dataClassId = request.getParameter("SelDataClass");
        String objId = request.getParameter("SelObjType");
        String dateId = request.getParameter("SelDateType");
        String frmDate = request.getParameter("SelFrmDate");
        frmDate=CustomEncoder.TO_SANITIZE_STRING(frmDate);
        String toDate = request.getParameter("SelToDate");
        toDate=CustomEncoder.TO_SANITIZE_STRING(toDate);
        String docreport = "Folder Document Report\n";
        String paramdcfields=request.getParameter("paramdcfields");
        String dataclassIndexes=request.getParameter("dataclassIndexes");
        ServletOutputStream out2=null;
        // This stream is the one the PDF writer is bound to; the Excel branch fetches the same
        // response stream again before writing.
        out2 =response.getOutputStream();




        // Landscape A4 gives the wide report table more horizontal room in the PDF output.
        Document document = new Document(PageSize.A4.rotate());
        PdfPCell c=null;
        String repType=request.getParameter("repType");

        PDFProperties pdfProperties = new PDFProperties();

        // Maps each data-class index id to the operator name chosen for it. Input
        // "12_Equals-15_LessThan-" loses its trailing character, splits on '-' into "12_Equals"
        // and "15_LessThan", and each piece splits at its first '_' into key and value, giving
        // {12=Equals, 15=LessThan}.
        HashMap<String, String> dataclassindexMap = new HashMap<String, String>();
        if(dataclassIndexes != null && !dataclassIndexes.equals("") && !dataclassIndexes.equalsIgnoreCase("null")){
            dataclassIndexes =dataclassIndexes.substring(0, dataclassIndexes.length() - 1);
            String[] tempDataclassIndexes = dataclassIndexes.split("-");
            for (int i = 0; i < tempDataclassIndexes.length; i++) {
                dataclassindexMap.put(tempDataclassIndexes[i].substring(0, tempDataclassIndexes[i].indexOf('_')), tempDataclassIndexes[i].substring(tempDataclassIndexes[i].indexOf('_') + 1));
            }
        }

        int flag=0;
        FileInputStream file = null;
        Workbook workbook = null;
        SXSSFWorkbook workbook1 = null;
        HttpSession session = request.getSession();
        // The session bean carries the cabinet, user database id and server address for every call
        // below; if it is absent, the first getter throws and the catch block answers with a 500.
        EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");

        try {
            String cabinetName = sessionBean.getCabinetName();
            String userDbId = sessionBean.getUserDbId();
            String jtsIp = sessionBean.getJtsIpAddress();
            String strport = sessionBean.getJtsPort();
            ResourceBundle adminGenRSB = EWUtility.getResourceBundle(session, "odadmingen");

            String omnidocsUID = sessionBean.getomnidocsUID();
            // A UID is created and stored on the session bean only when none is set yet, so later
            // requests in the same session reuse it.
            if (omnidocsUID == null || omnidocsUID.equals("") || omnidocsUID.equalsIgnoreCase("null")) {
                omnidocsUID = sessionBean.MakeUniqueNumber();
                sessionBean.setomnidocsUID(omnidocsUID);
            }

            // A non-numeric port, data class or object type throws NumberFormatException here,
            // which ends in the generic 500 response.
            int port = Integer.parseInt(strport);
            int ddid = Integer.parseInt(dataClassId);
            int dtId;
            // A date type of "0" or "1" is used as given, with the posted from/to dates. Any other
            // value is a relative period whose first character is the count and whose remainder
            // names the unit, and it replaces both posted dates.
            if (dateId.equals("1") || dateId.equals("0")) {
                dtId = Integer.parseInt(dateId);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                // The upper bound is today; the calendar is then moved back to get the lower
                // bound.
                toDate = sdf.format(cal.getTime());

                // Only one character is read as the count, so "3Week(s)" moves the calendar back
                // three weeks and "2Month(s)" two months. A unit that matches none of the three
                // leaves the calendar on today.
                if (dateId.substring(1)
                        .equalsIgnoreCase("Day(s)")) {
                    cal.add(Calendar.DATE, -Integer.parseInt(dateId.charAt(0) + ""));
                }
                if (dateId.substring(1).
                        equalsIgnoreCase("Week(s)")) {
                    cal.add(Calendar.WEEK_OF_MONTH, -Integer.parseInt(dateId.charAt(0) + ""));
                }
                if (dateId.substring(1).
                        equalsIgnoreCase("Month(s)")) {
                    cal.add(Calendar.MONTH, -Integer.parseInt(dateId.charAt(0) + ""));
                }
                frmDate = sdf.format(cal.getTime());
                // When the lower bound works out to today, no date range is sent at all (dtId 0);
                // otherwise the BETWEEN clause below is added.
                if (frmDate.equals(toDate)) {
                    dtId = 0;
                } else {
                    dtId = 1;
                }
            }
            int obId = Integer.parseInt(objId);

            String strIncludeSystemFolder = "";

            // Builds a two-letter flag, trash first and inbox second, each "Y" when the folder
            // parameter contains that system folder's id. A value containing only the trash id
            // gives "YN".
            if (foldId != null) {
                if (foldId.indexOf(sessionBean.getLoggedInUser().getTrashFolderId()) == -1) {
                    strIncludeSystemFolder = "N";
                } else {
                    strIncludeSystemFolder = "Y";
                }
                if (foldId.indexOf(sessionBean.getLoggedInUser().getInboxFolderId()) == -1) {
                    strIncludeSystemFolder += "N";
                } else {
                    strIncludeSystemFolder += "Y";
                }
            }
            // The folder search takes a single trash flag instead of the two-letter system-folder
            // flag used by the document search.
            String strIncludeTrashFlag = "N";
            if (foldId.indexOf(sessionBean.getLoggedInUser().getTrashFolderId()) != -1) {
                strIncludeTrashFlag = "Y";
            }
            StringBuilder inputXml = new StringBuilder();
            StringBuilder inputXmlGetProp = new StringBuilder();

            // The report text begins with a title line and a cabinet line built from the localized
            // label and the cabinet name.
            docreport+=adminGenRSB.getString("CABINET")+","+cabinetName+"\n";
            inputXml.append("<?xml version=\"1.0\"?>");
            inputXmlGetProp.append("<?xml version=\"1.0\"?>");
            // Object type 1 opens a document search and sets flag 0, which later selects the
            // document column set. Object type 0 below opens a folder search with flag 1.
            if (obId == 1){//Document

                flag=0;
                inputXml.append("<NGOSearchDocumentExt_Input>");
                inputXml.append("<Option>NGOSearchDocumentExt</Option>");
                inputXml.append("<ObjectType>D</ObjectType>");
                inputXml.append("<IncludeSystemFolder>"
                        + strIncludeSystemFolder + "</IncludeSystemFolder>");
            }
            if (obId == 0){//Folder
                flag=1;
                inputXml.append("<NGOSearchFolder_Input>");
                inputXml.append("<Option>NGOSearchFolder</Option>");
                inputXml.append("<ObjectType>F</ObjectType>");
                inputXml.append("<IncludeTrashFlag>" + strIncludeTrashFlag
                        + "</IncludeTrashFlag>");
            }

            // These elements are shared by both search types. The server is asked to write a
            // report file (ReportFlag Y), to return at most 10000 records starting from the first,
            // and to search the chosen folder and its subfolders.
            inputXml.append("<CabinetName>" + cabinetName + "</CabinetName>");
            inputXml.append("<UserDBId>" + userDbId + "</UserDBId>");
            inputXml.append("<ReportFlag>Y</ReportFlag>");
            inputXml.append("<StartFrom>1</StartFrom>");
            inputXml.append("<NoOfRecordsToFetch>10000</NoOfRecordsToFetch>");
            inputXml.append("<OrderBy>2</OrderBy>");
            inputXml.append("<FolderType>G</FolderType>");
            if (dtId != 0) {
                // The range spans whole days, from midnight on the lower date to 23:59:59 on the
                // upper one.
                inputXml.append("<CreationDateRange>BETWEEN," + frmDate + " 00:00:00," + toDate + " 23:59:59" + "</CreationDateRange>");
            }
            inputXml.append("<LookInFolder>" + foldId + "</LookInFolder>");
            inputXml.append("<IncludeSubFolder>Y</IncludeSubFolder>");
            // For a chosen data class, its definition is fetched first so that one criterion can
            // be built for each field it declares.
            if (ddid > 0) {

                StringBuilder ipXml = new StringBuilder("<?xml version=\"1.0\"?>");
                ipXml.append("<NGOGetDataDefProperty_Input>");
                ipXml.append("<Option>NGOGetDataDefProperty</Option>");
                ipXml.append("<CabinetName>").append(cabinetName).append("</CabinetName>");
                ipXml.append("<UserDBId>").append(userDbId).append("</UserDBId>");
                ipXml.append("<DataDefIndex>").append(ddid).append("</DataDefIndex>");
                ipXml.append("</NGOGetDataDefProperty_Input>");

                String respXml = sessionBean.execute(ipXml.toString());
                DMSXmlResponse outXml = new DMSXmlResponse(respXml);
                String ddName = outXml.getVal("DataDefName");
                docreport+=adminGenRSB.getString("REPORT_CRITERIA")+adminGenRSB.getString("DATACLASS");
                docreport+=ddName+"\n";
                // The Field entries under Fields drive the loop below, one DataDefCriteria per
                // field, all joined with AND.
                DMSXmlList fieldList = outXml.createList("Fields", "Field");
                String strField="<DataDefCriterion>";
                String indxId = "";
                String[] arrFields=null;
                String indexValue = "";
                if(!paramdcfields.equals("")){
                    arrFields=paramdcfields.split("\u0018");
                }
                fieldList.reInitialize(true);
                while(fieldList.hasMoreElements(true)){
                    strField+="<DataDefCriteria>";
                    strField+="<DataDefIndex>"+ddid+"</DataDefIndex>";
                    indxId = fieldList.getVal("IndexId");
                    strField+="<IndexId>"+indxId+"</IndexId>";
                    // The operator comes from the dataclassIndexes map keyed by index id. An
                    // unrecognised name falls back to "=", and "Between" writes no operator here
                    // because the range branch below writes its own pair.
                    String operator=dataclassindexMap.get(indxId.toString());
                    if(operator.equalsIgnoreCase("LessThan"))
                        strField+="<Operator><</Operator>";
                    else if(operator.equalsIgnoreCase("Equals"))
                        strField+="<Operator>=</Operator>";
                    else if(operator.equalsIgnoreCase("GreaterThan"))
                        strField+="<Operator>></Operator>";
                    else if(operator.equalsIgnoreCase("Between"))
                        ;
                    else
                        strField+="<Operator>=</Operator>";

                    if(arrFields!=null){
                        for(int icount=0;icount<arrFields.length;icount++){
                            // indexValue is reset for each record and kept only for the record
                            // whose part 1 equals this index id. The break stops at the first such
                            // match.
                            indexValue="";
                            if(indxId.equals(arrFields[icount].split("\u0017")[1])){
                                indexValue=arrFields[icount].split("\u0017")[5];
                                // Date fields that are not ranges are turned from d/m/y into y-m-d
                                // with zero-padded day and month. A value with day 5 and month 7
                                // becomes year-07-05. Parsing the day through Integer also drops
                                // any leading zero before the padding is added back.
                                if("D".equalsIgnoreCase(arrFields[icount].split("\u0017")[2])){
                                    if(! "Between".equalsIgnoreCase(arrFields[icount].split("\u0017")[4])){
                                        if(indexValue.contains("/")){
                                            StringTokenizer stFirst1 = new StringTokenizer(indexValue, "/");
                                            String day=Integer.parseInt(stFirst1.nextToken())+"";
                                            String month=stFirst1.nextToken();
                                            String year=stFirst1.nextToken();
                                            if(day.length()==1)
                                                day="0"+day;
                                            if(month.length()==1)
                                                month="0"+month;
                                            indexValue=year+"-"+month+"-"+day;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }


                    if(indexValue.equals("\u0015") || indexValue.equals(""))
                        strField+="<IndexValue>*</IndexValue>";
                    else{
                        String[] splits =  indexValue.split("\u0016");
                        if(splits.length>1){
                            strField+="<Operator>>=</Operator>";
                            strField+="<IndexValue>"+escapeXml(splits[0])+"</IndexValue>";
                            strField+="<JoinCondition>AND</JoinCondition>";
                            strField+="</DataDefCriteria>";
                            strField+="<DataDefCriteria>";
                            strField+="<DataDefIndex>"+ddid+"</DataDefIndex>";
                            indxId = fieldList.getVal("IndexId");
                            strField+="<IndexId>"+indxId+"</IndexId>";
                            strField+="<Operator><=</Operator>";
                            strField+="<IndexValue>"+escapeXml(splits[1])+"</IndexValue>";
                        }
                        else
                            strField+="<IndexValue>"+escapeXml(splits[0])+"</IndexValue>";
                    }
                    strField+="<JoinCondition>AND</JoinCondition>";
                    strField+="</DataDefCriteria>";
                    // The list cursor is moved on only after all reads for this field, so the
                    // second getVal("IndexId") in the range branch still returns the same id.
                    fieldList.skip(true);
                }
                strField+="</DataDefCriterion>";
                inputXml.append(strField);
                inputXml.append("<DataAlsoFlag>Y</DataAlsoFlag>");
            }
            // Data class 0 sends an empty criterion on index 0 but still asks for data fields to
            // be returned.
            if (ddid == 0) {
                inputXml.append("<DataDefCriterion><DataDefIndex>0</DataDefIndex></DataDefCriterion>");
                inputXml.append("<DataAlsoFlag>Y</DataAlsoFlag>");
            }

            if (obId == 1){
                inputXml.append("</NGOSearchDocumentExt_Input>");
            }
            if (obId == 0){
                inputXml.append("</NGOSearchFolder_Input>");
            }
            String responseXml = "";
            try {
                // An IOException from the server call is rethrown as a plain Exception so the
                // single catch block below handles it.
                responseXml = sessionBean.execute(inputXml.toString());
            } catch (IOException ex) {
                throw (new Exception(ex.getMessage()));
            }
            DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);
            String status = outputXml.getVal("Status");
            // A status other than "0" is treated as a failed search, and the server's Error text
            // becomes the exception message.
            if (!status.equalsIgnoreCase("0")) {
                throw (new Exception(outputXml.getVal("Error")));
            }
            // The search response names the report workbook the server wrote; the code below reads
            // it as a local file.
            String reportFileName = outputXml.getVal("ReportFileName");
            // When the "J2EE" ini value is "0", the report file's contents are also requested
            // through a direct broker call to the server address, decoded with the bundle's report
            // encoding, and appended to the report text.
            if (EWSessionBean.getIniValue("J2EE").equals("0")) {
                StringBuilder inputXml1 = new StringBuilder("<?xml version=\"1.0\"?>");
                inputXml1.append("<NGOGetBinaryDataFromFile_Input>");
                inputXml1.append("<Option>NGOGetBinaryDataFromFile</Option>");

                inputXml1.append("<AbsoluteFileName>" + reportFileName
                        + "</AbsoluteFileName>");
                inputXml1.append("</NGOGetBinaryDataFromFile_Input>");
                String resXml = "";
                try {
                    resXml = DMSCallBroker.execute(inputXml1.toString(), jtsIp, port, 0, "", adminGenRSB.getString("Report-Encoding"));
                } catch (IOException ex) {
                    throw (new Exception(ex.getMessage()));
                }

                docreport+=resXml;
            }
            inputXml = new StringBuilder();
            request.getParameter("prak");



            // The content type is chosen by JVM language and browser, adding a BIG5 charset for
            // Chinese. The report-type branch below sets its own content type, which replaces this
            // one for "xls" and "pdf".
            if (System.getProperty("user.language").equals("zh")) {
                if (request.getHeader("User-Agent").indexOf("MSIE ") != -1)/* For Internet Explorer */ {
                    response.setContentType("Application/unknown; charset=BIG5");
                } else {
                    response.setContentType("Application/octet-stream; charset=BIG5");
                }
            } else {
                if (request.getHeader("User-Agent").indexOf("MSIE") != -1) {
                    response.setContentType("Application/unknown");
                } else {
                    response.setContentType("Application/octet-stream");
                }
            }
            // The download name is the tail of the server path, starting at the fixed report-name
            // marker, so the server's directory is not sent to the client.
            String outputFileName=reportFileName.substring(reportFileName.indexOf("Omni_SearchReport"));

            if(repType.equalsIgnoreCase("xls")){
                response.addHeader("Content-Disposition","attachment; filename="+outputFileName);
                response.setContentType("application/vnd.ms-excel");
            }
            else if(repType.equalsIgnoreCase("pdf")){
                // The PDF keeps the workbook's name with every "xlsx" replaced by "pdf".
                outputFileName= outputFileName.replaceAll("xlsx", "pdf");
                response.setContentType("text/pdf");
                response.addHeader("Content-Disposition", "attachment;  filename="+outputFileName);
            }
            int rowcnt=0;
            int colcnt=0;
            File fileObj=new File(reportFileName);
            file = new FileInputStream(fileObj);

            // The server's workbook is read with a streaming reader that keeps at most 100 shared
            // strings cached, and only its first sheet is used.
            workbook = StreamingReader.builder().sstCacheSize(100).open(file);
            Sheet sheet = workbook.getSheetAt(0);
            Iterator<Row> rowIterator = sheet.iterator();
            // The output workbook keeps 100 rows in memory and flushes older rows to temporary
            // files, which dispose() in the finally block removes.
            workbook1 = new SXSSFWorkbook(100);
            Sheet sheet1=workbook1.createSheet();
            int rowid=0;
            int colid=0;
            // The first source row is the header row. Its cells decide which source columns are
            // copied and where each one goes.
            Row row=rowIterator.next();
            Row row1=sheet1.createRow(rowid++);
            int outputFieldFlag=0;
            Iterator<Cell> cellIterator=row.cellIterator();
            // cellid maps a source column index to its output column. fixedcolumns holds the
            // chosen standard columns and fixedcolumns1 the chosen data-class columns, each with
            // its output position.
            HashMap<Integer,Integer> cellid=new HashMap<Integer,Integer>();
            HashMap<String,Integer> fixedcolumns=new HashMap<String,Integer>();
            HashMap<String,Integer> fixedcolumns1=new HashMap<String,Integer>();
            String dispSearchFields=request.getParameter("dispSearchFields");
            String dataClassDisplayFields=request.getParameter("dataClassDisplayFields");
            // A display-field string longer than three characters switches to the user's column
            // selection, and its first two characters are dropped before splitting. Otherwise
            // every header cell is copied in its source position.
            if(dataClassDisplayFields.length()>3){
                outputFieldFlag=1;
                dataClassDisplayFields=dataClassDisplayFields.substring(2);
            }
            int columnOrderingCount=0;
            int countData=0;

            // For folders, the header match may only hit the first 9 header cells. Choosing "name"
            // reserves two adjacent positions, FOLDER NAME and FOLDER PATH, so "name______Owner"
            // gives {FOLDER NAME=0, FOLDER PATH=1, OWNER=2}.
            if(flag==1){
                fixedcolumns1.clear();
                fixedcolumns.clear();
                countData=9;
                String[] temp= dispSearchFields.split("______");
                for(int i1=0;i1<temp.length;i1++){
                    if(temp[i1].equalsIgnoreCase("name")){
                        temp[i1]="FOLDER NAME";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                        fixedcolumns.put("FOLDER PATH", columnOrderingCount++);
                    }
                    if(temp[i1].equalsIgnoreCase("Modified Date")){
                        temp[i1]="MODIFIED DATE";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }
                    if(temp[i1].equalsIgnoreCase("Owner")){
                        temp[i1]="OWNER";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }
                    if(temp[i1].equalsIgnoreCase("DataClass")){
                        temp[i1]="DATA CLASS";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }
                    if(temp[i1].equalsIgnoreCase("Accessed Date")){
                        temp[i1]="ACCESSED DATE";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }
                    if(temp[i1].equalsIgnoreCase("Created Date")){
                        temp[i1]="CREATED DATE";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }

                }
                // Data-class columns get the positions after the standard ones, in the order they
                // were listed.
                String[] temp1= dataClassDisplayFields.split("______");
                for(int i2=0;i2<temp1.length;i2++){
                    fixedcolumns1.put(temp1[i2], columnOrderingCount++);
                }
            }
            // Documents allow the first 10 header cells to match and add SIZE and PAGES.
            // "name______Owner" gives {DOCUMENT NAME=0, OWNER=1}, with data-class columns starting
            // at 2.
            if(flag==0){
                countData=10;
                fixedcolumns1.clear();
                fixedcolumns.clear();
                String[] temp= dispSearchFields.split("______");
                for(int i1=0;i1<temp.length;i1++){
                    if(temp[i1].equalsIgnoreCase("name")){
                        temp[i1]="DOCUMENT NAME";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }
                    if(temp[i1].equalsIgnoreCase("Modified Date")){
                        temp[i1]="MODIFIED DATE";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }
                    if(temp[i1].equalsIgnoreCase("Owner")){
                        temp[i1]="OWNER";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }
                    if(temp[i1].equalsIgnoreCase("DataClass")){
                        temp[i1]="DATA CLASS";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }
                    if(temp[i1].equalsIgnoreCase("Accessed Date")){
                        temp[i1]="ACCESSED DATE";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }
                    if(temp[i1].equalsIgnoreCase("Created Date")){
                        temp[i1]="CREATED DATE";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }
                    if(temp[i1].equalsIgnoreCase("Size")){
                        temp[i1]="SIZE";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }
                    if(temp[i1].equalsIgnoreCase("Pages")){
                        temp[i1]="PAGES";
                        fixedcolumns.put(temp[i1], columnOrderingCount++);
                    }
                }
                String[] temp1= dataClassDisplayFields.split("______");
                for(int i2=0;i2<temp1.length;i2++){
                    fixedcolumns1.put(temp1[i2], columnOrderingCount++);
                }
            }

            int cellcount=0;
            int arrcount=0;
            int firstcounter=0;

            if(repType.equalsIgnoreCase("xls")){
                while(cellIterator.hasNext()){
                    cellcount++;
                    firstcounter++;
                    Cell cell=cellIterator.next();
                    // A header cell counts as a standard column only within the first countData
                    // cells, so a data-class field that shares a standard column's name further
                    // right is matched against fixedcolumns1 instead.
                    if(fixedcolumns.containsKey(cell.getStringCellValue()) && firstcounter<=countData){
                        Cell cell1=row1.createCell(fixedcolumns.get(cell.getStringCellValue()));
                        cell1.setCellValue(cell.getStringCellValue());
                        cellid.put(cellcount-1,fixedcolumns.get(cell.getStringCellValue()) );
                    }
                    else if(fixedcolumns1.containsKey(cell.getStringCellValue()) && outputFieldFlag==1){
                        Cell cell1=row1.createCell(fixedcolumns1.get(cell.getStringCellValue()));
                        cell1.setCellValue(cell.getStringCellValue());
                        cellid.put(cellcount-1,fixedcolumns1.get(cell.getStringCellValue()));
                    }
                    else if(outputFieldFlag==0){
                        Cell cell1=row1.createCell(cellcount-1);
                        cell1.setCellValue(cell.getStringCellValue());
                        cellid.put(cellcount-1, cellcount-1);
                    }
                }
                // Each data row copies only cells whose source column is in cellid, writing each
                // one to its mapped output column. arrcount stops the copying once as many cells
                // have been taken as there are mapped columns.
                while(rowIterator.hasNext()){
                    colid=0;
                    row=rowIterator.next();
                    row1=sheet1.createRow(rowid++);
                    arrcount=0;
                    cellIterator=row.cellIterator();
                    while(cellIterator.hasNext()){
                        Cell cell=cellIterator.next();
                        if(cellid.size()>arrcount && cellid.containsKey(cell.getColumnIndex())){
                            arrcount++;
                            Cell cell1=row1.createCell(cellid.get(cell.getColumnIndex()));
                            cell1.setCellValue(cell.getStringCellValue());
                        }
                    }
                }
                // The source stream is closed before the output is written; the finally block
                // closes it again.
                file.close();

                ServletOutputStream out1=null;
                out1 =response.getOutputStream();
                // Writing the workbook commits the response, so an error after this point can only
                // be logged.
                workbook1.write(out1);
                out1.flush();
            }
            else if(repType.equalsIgnoreCase("pdf")){
                // The PDF writer must be bound to the output stream before open(), and the table
                // is added only when complete.
                PdfWriter.getInstance(document, out2);
                document.open();
                PdfPTable table1=null;
                // The column count is the header row's physical cell count when all columns are
                // shown, or the number of selected standard and data-class columns otherwise.
                // PdfPTable wraps to a new row after that many cells.
                int numberOfCells=outputFieldFlag==0 ? row.getPhysicalNumberOfCells() : (fixedcolumns.size()+fixedcolumns1.size());
                table1 = new PdfPTable(numberOfCells);
                File fontFile = null;
                fontFile = new File(EWContext.iniConfigurationPath+"/arial.ttf");



                // In the PDF, header and data cells are added in the order they appear in the
                // source sheet, so the positions stored in cellid decide which cells are included
                // but not where they are placed.
                while(cellIterator.hasNext()){
                    cellcount++;
                    firstcounter++;
                    Cell cell=cellIterator.next();
                    if(fixedcolumns.containsKey(cell.getStringCellValue()) && firstcounter<=countData){
                        PdfPCell c1 = new PdfPCell(new Phrase(cell.getStringCellValue()));
                        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table1.addCell(c1);
                        cellid.put(cellcount-1,fixedcolumns.get(cell.getStringCellValue()) );
                    }
                    else if(fixedcolumns1.containsKey(cell.getStringCellValue()) && outputFieldFlag==1){
                        c= new PdfPCell(new Phrase(cell.getStringCellValue()));
                        c.setHorizontalAlignment(Element.ALIGN_CENTER);

                        table1.addCell(c);
                        cellid.put(cellcount-1,fixedcolumns1.get(cell.getStringCellValue()));
                    }
                    else if(outputFieldFlag==0){
                        c= new PdfPCell(new Phrase(cell.getStringCellValue()));
                        c.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table1.addCell(c);
                        cellid.put(cellcount-1, cellcount-1);
                    }
                }
                // Data rows use the same cellid membership test and arrcount limit as the Excel
                // branch, each kept cell becoming one centred PdfPCell.
                while(rowIterator.hasNext()){
                    colid=0;
                    row=rowIterator.next();
                    row1=sheet1.createRow(rowid++);
                    arrcount=0;
                    cellIterator=row.cellIterator();
                    while(cellIterator.hasNext()){
                        Cell cell=cellIterator.next();
                        if(cellid.size()>arrcount && cellid.containsKey(cell.getColumnIndex())){
                            arrcount++;
                            c= new PdfPCell(new Phrase(cell.getStringCellValue()));
                            c.setHorizontalAlignment(Element.ALIGN_CENTER);

                            table1.addCell(c);
                        }
                    }
                }

                // The table is stretched to the full page width before being added, and closing
                // the document writes the PDF trailer to the response.
                table1.setWidthPercentage(100);
                document.add(table1);
                document.close();
                file.close();
            }

            // The server deletes its report file once it has been read here.
            if (EWSessionBean.getIniValue("J2EE").equals("0")) {
                // The delete is sent through the broker to the same server address and port used
                // for the binary fetch.
                StringBuilder inputXml2 = new StringBuilder("<?xml version=\"1.0\"?>");
                inputXml2.append("<NGODeleteFile_Input>");
                inputXml2.append("<Option>NGODeleteFile</Option>");
                inputXml2.append("<AbsoluteFileName>" + reportFileName + "</AbsoluteFileName>");
                inputXml2.append("</NGODeleteFile_Input>");

                try {
                    responseXml = DMSCallBroker.execute(inputXml2.toString(), jtsIp, port, 0);
                } catch (IOException ex) {
                    throw (new Exception(ex.getMessage()));
                }
                outputXml = new DMSXmlResponse(responseXml);
            }
            // Both the report path and the path formed by replacing the "Omni_SearchReport1"
            // marker with "Omni_SearchReport" are removed locally if they exist.
            File f= new File(reportFileName);
            String reportFileName1=reportFileName.replace("Omni_SearchReport1", "Omni_SearchReport");
            File f1=new File(reportFileName1);
            if(f.exists())
                f.delete();
            if(f1.exists())
                f1.delete();
        } catch (Exception e) {
            // Any failure is logged, and a 500 is sent only if no output has reached the client
            // yet, because an error status cannot follow a committed response.
            EWNGLogger.debug("", e, "");
            if (!response.isCommitted())
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Cleanup runs on success and on failure. dispose() removes the streaming workbook's
            // temporary files, and the reader and its input stream are closed.
            if (workbook1 != null)
                workbook1.dispose();
            if (workbook != null)
                workbook.close();
            if (file != null)
                file.close();
        }
    }




    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // POST requests go through the same handling as GET, so both read the same parameters.
        doGet(request, response);
    }

    /**
     * Replaces the five XML special characters with their entity references so that user-entered
     * index values cannot break the criteria XML. A null input is returned as null; for example
     * "a<b & c" becomes "a&lt;b &amp; c".
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

}
