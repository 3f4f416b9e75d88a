/*
 * Runs a paged document search and returns the results as a JSON array. The first element of the
 * array holds the record and reference counts, and each later element describes one document.
 * initializeObject must run first: it stores the request, session bean and session.
 * generateInputXml then reads the paging and sort parameters and stores the search XML in the
 * inherited inputXml. Last, generateOutputParameterlist executes that XML and builds the JSON. The
 * fields prevOrNext1, includeReferences and sortOrder carry values from generateInputXml to
 * generateOutputParameterlist, so calling the output step alone leaves them as empty strings.
 */
package Component.Document;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class getDocumentExt extends ComponentBase{
    /**
     * Set during generateInputXml and read back when the output is built: the resolved batch
     * direction, the include-references flag and the sort order.
     */
    String prevOrNext1 ="",includeReferences="",sortOrder="";
     /* 
    Request parameters:
    OptionalParameters, currentBatch, LastSortField, MetaDataAlsoFlag, OrderBy, BatchOption,
    includeRef, SortOrder, PrevReferenceIndex1, lookInFolderId, dataDefId
    
    --OUTPUT--
  
    [
    Counts
    { 
        "TotalNoOfRecords": (TotalNoOfRecords),
        "noOfRecordsFetched": (NoOfRecordsFetched),
        "NoOfReferenceFetched": (NoOfReferenceFetched),
        "TotalNoOfReference": (TotalNoOfReference)
    },
    One object per document
    { 
        "DocumentName":(DocumentName),
        "DocumentIndex":(DocumentIndex),
        "DocumentVersionNo":(DocumentVersionNo),
        "LoginUserRights":(LoginUserRights),
        "DocumentSize":(DocumentSize),
        ...
        "DataFields":
        [
        {
            "IndexType":(IndexType),
            "IndexName":(IndexName),
            "IndexValue":(IndexValue)
        }
        ]
    }
    ]
    */
     public void generateInputXml() throws Exception {
       DMSInputXml dmsinputxml = new DMSInputXml();
        // Stays "1" for the first batch; it is recomputed below only when currentBatch is greater
        // than 1.
        String startRecord = "1";
        
        int currentBatch = 1;
        /** getting "currentBatch" variable from the request. */
        String currentBatchParam = request.getParameter("currentBatch");
        // A missing or undefined batch number means the first batch; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if (EWUtility.isNullOrUndefinedConstant(currentBatchParam)) {
            currentBatch = 1;
        } else {
            currentBatch = Integer.parseInt(currentBatchParam);
        }
        String lastSortField = request.getParameter("LastSortField");
        if (lastSortField == null || "undefined".equalsIgnoreCase(lastSortField)) {
            lastSortField = "";
        }
        /** getting "MetaDataAlsoFlag" variable from the request. */
        String MetaDataAlsoFlag = request.getParameter("MetaDataAlsoFlag");
        
        // Defaults to "N"; this flag is passed as the second-to-last argument of the search XML.
        if (EWUtility.isNullOrUndefinedConstant(MetaDataAlsoFlag)) {
            MetaDataAlsoFlag = "N";
        }

        /** getting "OrderBy" variable from the request. */
        String orderBy = request.getParameter("OrderBy");
       
        if (EWUtility.isNullOrUndefinedConstant(orderBy)) {
            orderBy = "5";
        }

        /** getting "BatchOption" variable from the request. */
        String batchOption = request.getParameter("BatchOption");

        String includeRef = request.getParameter("includeRef");
        
        if (EWUtility.isNullOrUndefinedConstant(includeRef)) {
            includeRef = "N";
        }
        // Copied into a field so the output step can decide whether to report the reference counts
        // from the reply or report "0" for both.
        includeReferences = includeRef;
        /** getting "SortOrder" variable from the request. */
        sortOrder = request.getParameter("SortOrder");
        
        if (EWUtility.isNullOrUndefinedConstant(sortOrder)) {
            sortOrder = "A";
        }

        // Resolves the batch direction from the sort order. "Prev" reverses the sort and "Next"
        // keeps it, so SortOrder "A" with Prev gives "D", and SortOrder "D" with Next gives "D". A
        // missing or empty option falls back to the sort order, and any other value passes through
        // unchanged.
        if (batchOption != null && !"".equals(batchOption)) {
            if ("Prev".equals(batchOption)) {
                if ("D".equals(sortOrder)) {
                    batchOption = "A";
                } else {
                    batchOption = "D";
                }
            } else if ("Next".equals(batchOption)) {
                if ("A".equals(sortOrder)) {
                    batchOption = "A";
                } else {
                    batchOption = "D";
                }
            }
        } else {
            batchOption = sortOrder;
        }

        prevOrNext1 = batchOption;
        String prevReferenceIndex = request.getParameter("PrevReferenceIndex1");
        
        if (EWUtility.isNullOrUndefinedConstant(prevReferenceIndex)) {
            prevReferenceIndex = "0";
        }

        String reserved = "";
        String reservedFlag = "A";
        // The start record is the batch size times the earlier batches, plus one. With batch size
        // 10 and currentBatch 3, that is 10 * 2 + 1 = 21. A non-numeric batch size makes parseInt
        // throw.
        String docBatchSize = sessionBean.getDocBatchSize();
        if (currentBatch > 1) {
            int startValue = Integer.parseInt(docBatchSize) * (currentBatch - 1) + 1;
            startRecord = String.valueOf(startValue);
        }
        String lookInFolderId = request.getParameter("lookInFolderId");
        String lookInFolderXml = dmsinputxml.getLookInFolderXml(lookInFolderId);
        String dataDefId = request.getParameter("dataDefId");
        // dataDefId is split on commas, and each id becomes its own data-definition XML fragment,
        // appended in order. If the parameter is missing, StringTokenizer throws
        // NullPointerException on the null string.
        StringTokenizer tokenizer = new StringTokenizer(dataDefId, ",");
        StringBuilder buf = new StringBuilder();
        String dataDefXmlAll = "";
        while (tokenizer.hasMoreElements()) {
            buf.append(dmsinputxml.getDataDefXml((String) tokenizer.nextElement()));
        }
        dataDefXmlAll = dataDefXmlAll + buf.toString();
        // The search XML is built from the cabinet, the user DB id, the folder XML, the combined
        // data definitions, the main group id, the start record, the batch size and the metadata
        // flag. It is stored in inputXml for generateOutputParameterlist.
        inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(),

                sessionBean.getUserDbId(), lookInFolderXml,
                "N", null, null, "Y",
                null, "N", null,
                "",
                null, null, dataDefXmlAll,
                null, "0", "",
                "N", null, "",
                "B", "A",
                sessionBean.getMainGroupId() + "", startRecord, docBatchSize,
                "5", null, null,
                null, null, null,
                "N", null, null,
                "Y", null, null, null,
                "y", "Y",
                MetaDataAlsoFlag, true);
       
    }

    public String generateOutputParameterlist() throws Exception {
        String response = "";

        // Any status other than "0" returns a single {"Status": error text} object instead of the
        // array.
        response = sessionBean.execute(inputXml);
        DMSXmlResponse dmsxmlresponse = new DMSXmlResponse(response);
        if(!("0".equalsIgnoreCase(dmsxmlresponse.getVal("Status")))){
            return new JSONObject().put("Status", dmsxmlresponse.getVal("Error")).toString();
        }
        JSONArray jsonarray = new JSONArray();
        boolean flagUnused = true;
        boolean ascending = true;

        if ("D".equals(prevOrNext1) && "A".equals(sortOrder)) {
            ascending = false;
        }
        if ("A".equals(prevOrNext1) && "D".equals(sortOrder)) {
            ascending = false;
        }
        /** Record and reference counts */
        JSONObject jsonobject;
        // The counts object is always the first array element, including when no document is
        // fetched.
        jsonobject = new JSONObject();
        jsonobject.put( "TotalNoOfRecords", dmsxmlresponse.getVal( "TotalNoOfRecords" ) );
        jsonobject.put( "noOfRecordsFetched", dmsxmlresponse.getVal( "NoOfRecordsFetched" ) );

        // Reference counts come from the reply only when includeReferences is "Y", in any case;
        // otherwise both are reported as "0".
        if ("Y".equalsIgnoreCase(includeReferences)) {
            jsonobject.put( "NoOfReferenceFetched", dmsxmlresponse.getVal( "NoOfReferenceFetched" ) );
            jsonobject.put( "TotalNoOfReference", dmsxmlresponse.getVal( "TotalNoOfReference" ) );
        } else {
            jsonobject.put( "NoOfReferenceFetched", "0" );
            jsonobject.put( "TotalNoOfReference", "0" );
        }
        jsonarray.put(jsonobject);
        // When nothing is fetched, the array holds only the counts object.
        if ("0".equals(dmsxmlresponse.getVal("NoOfRecordsFetched"))){
            return jsonarray.toString();
        }
        DMSXmlList dmsxmllist = dmsxmlresponse.createList("SearchResults", "SearchResult");

        Object obj1 = null;
        Object obj2 = null;

        // Each SearchResult is walked in turn. Its Document element is parsed as its own response,
        // so some keys come from the document and others from the enclosing result.
        dmsxmllist.reInitialize(true);
        String docSize = "";
        while (dmsxmllist.hasMoreElements(true)) {
            jsonobject = new JSONObject();
             DMSXmlResponse DMSDocument = new DMSXmlResponse(dmsxmllist.getVal("Document"));
            // The raw DocumentSize goes through EWUtility.size, and the returned value is what is
            // reported.
            docSize = EWUtility.size(DMSDocument.getVal("DocumentSize"));
            jsonobject.put( "DocumentName", DMSDocument.getVal( "DocumentName" ) );
            jsonobject.put( "DocumentIndex", DMSDocument.getVal( "DocumentIndex" ) );
            jsonobject.put( "DocumentVersionNo", DMSDocument.getVal( "DocumentVersionNo" ) );
            jsonobject.put( "LoginUserRights", DMSDocument.getVal( "LoginUserRights" ) );
            jsonobject.put( "DocumentSize", docSize );
            jsonobject.put( "CreatedByAppName", dmsxmllist.getVal( "CreatedByAppName" ) );
            jsonobject.put( "NoOfPages", dmsxmllist.getVal( "NoOfPages" ) );
            jsonobject.put( "Owner", dmsxmllist.getVal( "Owner" ) );
            jsonobject.put( "DataDefName", dmsxmllist.getVal( "DataDefName" ) );
            // JSONObject.put replaces the existing key, so the result-level LoginUserRights
            // overwrites the value taken from the Document element; DocumentVersionNo is likewise
            // overwritten further down.
            jsonobject.put( "LoginUserRights", dmsxmllist.getVal( "LoginUserRights" ) );
            jsonobject.put( "CheckoutStatus", dmsxmllist.getVal( "CheckoutStatus" ) );
            jsonobject.put( "ReferenceFlag", dmsxmllist.getVal( "ReferenceFlag" ) );
            jsonobject.put( "DocVersion", dmsxmllist.getVal( "DocumentVersionNo" ) );
            jsonobject.put( "OrderNo", dmsxmllist.getVal( "DocOrderNo" ) );
            jsonobject.put( "UsefulInfo", dmsxmllist.getVal( "UsefulInfoFlag" ) );
            jsonobject.put( "Annotated", dmsxmllist.getVal( "AnnotationFlag" ) );
            jsonobject.put( "Linked", dmsxmllist.getVal( "LinkDocFlag" ) );
            jsonobject.put( "ParentFolderIndex", dmsxmllist.getVal( "ParentFolderIndex" ) );

            jsonobject.put( "OwnerIndex", dmsxmllist.getVal( "OwnerIndex" ) );
            jsonobject.put( "CreationDateTime", dmsxmllist.getVal( "CreationDateTime" ) );
            jsonobject.put( "RevisedDateTime", DMSDocument.getVal( "RevisedDateTime" ) );
            jsonobject.put( "ExpiryDateTime", DMSDocument.getVal( "ExpiryDateTime" ) );
            jsonobject.put( "ISSecureFlag", DMSDocument.getVal( "ISSecureFlag" ) );
            JSONArray jsonarray1 = new JSONArray();
            // Each Field in the document becomes one DataFields entry with its IndexType,
            // IndexName and IndexValue.
            DMSXmlList dmsxmllist1 = DMSDocument.createList("Fields", "Field");
            dmsxmllist1.reInitialize(true);
            while (dmsxmllist1.hasMoreElements(true)) {
                JSONObject jsonobject2 = new JSONObject();
                jsonobject2.put( "IndexType", dmsxmllist1.getVal( "IndexType" ) );
                jsonobject2.put( "IndexName", dmsxmllist1.getVal( "IndexName" ) );
                jsonobject2.put( "IndexValue", dmsxmllist1.getVal( "IndexValue" ) );
                jsonarray1.put(jsonobject2);
                dmsxmllist1.skip(true);
            }
            String isOwner = "N";
            // Ownership is a case-insensitive match of the Owner value against the logged-in user
            // name.
            if(dmsxmllist.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName())){
                isOwner = "Y";
            }
            jsonobject.put( "IsOwner", isOwner );
            
            String isCheckoutBy = "";
            String checkoutBy = dmsxmllist.getVal("CheckoutBy");
            isCheckoutBy = "N";
            // IsCheckoutBy is "Y" when the checkout holder matches the user, ignoring case, or
            // when the user is the owner.
            if(checkoutBy.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName())|| "Y".equalsIgnoreCase(isOwner)){
                isCheckoutBy = "Y";
            }
            jsonobject.put( "IsCheckoutBy", isCheckoutBy );
            // The holder name is reported only when CheckoutStatus is "Y"; otherwise it is
            // reported as "None".
            if("Y".equalsIgnoreCase(dmsxmllist.getVal("CheckoutStatus"))) {
                jsonobject.put("CheckoutBy", dmsxmllist.getVal("CheckoutBy"));
            }else{
                jsonobject.put("CheckoutBy", "None");
            }
            jsonobject.put( "DocumentType", dmsxmllist.getVal( "DocumentType" ) );
            jsonobject.put( "ISIndex", dmsxmllist.getVal( "ISIndex" ) );
            jsonobject.put( "DocumentVersionNo", dmsxmllist.getVal( "DocumentVersionNo" ) );
            jsonobject.put( "DataFields", jsonarray1 );
           
            //Media metadata
            
            String MediaMetadata = dmsxmllist.getVal("MediaMetadata");
            // Media metadata fields are flattened into numbered keys: the first field fills
            // metaDataFieldName_0, metaDataFieldType_0 and MetadataValue_0. MediaMetadataCount
            // then tells the client how many indexes, counted from 0, exist.
            DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(MediaMetadata);
        DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields", "Field");
        int intMetaDataFieldCount = 0;

        String metaDataFieldName = "";
        String metaDataFieldValue = "";
        String metaDataFieldType = "";

        metaDataFieldsList.reInitialize();
        while (metaDataFieldsList.hasMoreElements()) {
            metaDataFieldName = metaDataFieldsList.getVal("Name");
            metaDataFieldType = metaDataFieldsList.getVal("DataType");
            metaDataFieldValue = metaDataFieldsList.getVal("Value");
            // A field named DURATION, in any case, has its value passed through
            // EWUtility.convertDuration before it is stored.
            if (metaDataFieldName.toUpperCase().equals("DURATION")) {
                metaDataFieldValue = EWUtility.convertDuration(metaDataFieldValue);
            }
             
            jsonobject.put("metaDataFieldName" + "_" + intMetaDataFieldCount, metaDataFieldName);
            jsonobject.put("metaDataFieldType" + "_" + intMetaDataFieldCount, metaDataFieldType);
            jsonobject.put("MetadataValue" + "_" + intMetaDataFieldCount, metaDataFieldValue);
            intMetaDataFieldCount += 1;
            metaDataFieldsList.skip();
        }
        jsonobject.put("MediaMetadataCount",intMetaDataFieldCount);
            
        
            jsonarray.put(jsonobject);
            // Advances to the next SearchResult; without this the loop would not progress.
            dmsxmllist.skip(true);
        }
       

       return jsonarray.toString();

    }

    /**
     * Besides storing the request objects, this splits OptionalParameters on commas into
     * requiredParameters. A null, "null" or empty value is skipped.
     */
    public void initializeObject(HttpServletRequest httpservletrequest,
            EWSessionBean ewsessionbean, HttpSession httpsession) throws Exception {
        request = httpservletrequest;
        sessionBean = ewsessionbean;
        session= httpsession;
        String optionalParams = request.getParameter("OptionalParameters");
        if (optionalParams != null && !"null".equalsIgnoreCase(optionalParams) && !"".equals(optionalParams)) {
            StringTokenizer tokenizer = new StringTokenizer(optionalParams, ",");
            while (tokenizer.hasMoreElements()) {
                requiredParameters.add((String) tokenizer.nextElement());
            }
        }

    }
}
