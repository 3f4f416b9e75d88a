/*
 * Lists one page of documents in a folder, with folder references if requested, and returns them
 * as a JSON array. generateInputXml reads the paging, sorting and flag parameters, applies
 * defaults, works out the fetch direction and stores the request XML in inputXml. It also stores
 * that direction, the sort order and the include-references flag in fields that
 * generateOutputParameterlist reads, so both methods must run in that order on the same instance,
 * after initializeObject. The output method executes the request and emits a counts header, then
 * reference entries, then one object per document with ownership, checkout, record and media
 * metadata details.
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

public class documentList extends ComponentBase {

    /**
     * generateInputXml writes these and generateOutputParameterlist reads them. prevOrNext1 is the
     * direction sent to the server, includeReferences is the includeRef flag, and sortOrder is the
     * order the client requested.
     */
    String prevOrNext1 = "", includeReferences = "", sortOrder = "";

    @Override
    public void generateInputXml() throws Exception {
        //Input XML paramter 
        DMSInputXml dmsInputXml = new DMSInputXml();

        // PrevIndex: index from which the documents are fetched
        String prevIndex = request.getParameter("PrevIndex");
        // Missing or undefined paging values get defaults: PrevIndex "0", BatchSize the session's
        // document batch size, OrderBy "5" and MetaDataAlsoFlag "N".
        if(EWUtility.isNullOrUndefinedConstant(prevIndex))
            prevIndex = "0";

        // LastSortField: value of the sort field passed in the request
        String lastSortFld = request.getParameter("LastSortField");
        // LastSortField is checked here by hand, so only null or "undefined" (in any case) is
        // turned into an empty string.
        if (lastSortFld == null || "undefined".equalsIgnoreCase(lastSortFld)) {
            lastSortFld = "";
        }

        // BatchSize: number of documents to be fetched
        String batchSize = request.getParameter("BatchSize");
        if(EWUtility.isNullOrUndefinedConstant(batchSize))
          batchSize = sessionBean.getDocBatchSize();
        // OrderBy: field by which the documents are sorted
        String orderBy = request.getParameter("OrderBy");
        if(EWUtility.isNullOrUndefinedConstant(orderBy)) {
            orderBy = "5";
        }

        String MetaDataAlsoFlag = request.getParameter("MetaDataAlsoFlag");
        if(EWUtility.isNullOrUndefinedConstant(MetaDataAlsoFlag)) {
            MetaDataAlsoFlag = "N";
        }

        // BatchOption: whether the previous or the next batch is fetched
        String prevOrNext = request.getParameter("BatchOption");
        String includeRef = request.getParameter("includeRef");
        if(EWUtility.isNullOrUndefinedConstant(includeRef)){
            includeRef = "N";
        }
        this.includeReferences = includeRef;
        this.sortOrder = request.getParameter("SortOrder");
        if(EWUtility.isNullOrUndefinedConstant(this.sortOrder)){
            this.sortOrder = "A";
        }
        // How the direction is derived: with no BatchOption, SortOrder is used as it is. "Prev"
        // gives the opposite of SortOrder, so "D" becomes "A" and anything else becomes "D".
        // "Next" gives "A" only when SortOrder is "A" and "D" otherwise. Any other BatchOption
        // value is sent unchanged.
        if (prevOrNext == null || prevOrNext.equals("")) {
            prevOrNext = this.sortOrder;
        } else {
            if (prevOrNext.equals("Prev")) {
                if (this.sortOrder.equals("D")) {
                    prevOrNext = "A";
                } else {
                    prevOrNext = "D";
                }
            } else if (prevOrNext.equals("Next")) {
                if (this.sortOrder.equals("A")) {
                    prevOrNext = "A";
                } else {
                    prevOrNext = "D";
                }
            }
        }
        this.prevOrNext1 = prevOrNext;
        // PrevReferenceIndex1: index from which the reference folders are fetched
        String strPrevRefIndex = request.getParameter("PrevReferenceIndex1");
        if(EWUtility.isNullOrUndefinedConstant(strPrevRefIndex)) {
            strPrevRefIndex = "0";
        }
        // References are paged from strPrevRefIndex with an empty last field, in ascending order,
        // using the same batch size as the session's default for documents.
        String strLastRefField = "";
        String refSortOrder = "A";
        String refBatchSize = sessionBean.getDocBatchSize();
        // Whether record status is fetched depends on the cabinet's FetchRecordStatus setting,
        // default "N", and not on the request.
        String recordAlsoFlag = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "FetchRecordStatus", "N");
        inputXml = dmsInputXml.getGetDocumentListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(),
                request.getParameter("folderIndex"), "", prevIndex,
                lastSortFld, "0", batchSize, orderBy, prevOrNext, "N", strPrevRefIndex, strLastRefField,
                "2", refSortOrder, refBatchSize, "B", "N", null, "N", "Y","Y", MetaDataAlsoFlag, recordAlsoFlag);
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        String retXml = "";
        retXml = sessionBean.execute(inputXml);

        DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
        if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
            return (new JSONObject().put("Status", outputXml.getVal("Error"))).toString();
        }
        DMSXmlList docsList = outputXml.createList("Documents", "Document");
        DMSXmlList refList = outputXml.createList("FolderReferences", "Reference");
        JSONArray jsonArray = new JSONArray();
        boolean isAscending = true, bFold = true;
        // For "A"/"D" values, isAscending is false exactly when the fetch direction is the
        // opposite of sortOrder, which is what a "Prev" batch produces. For example, sortOrder "A"
        // with BatchOption "Prev" gives prevOrNext1 "D", so isAscending is false.
        if (prevOrNext1.equals("D") && sortOrder.equals("A")) {
            isAscending = false;
        }
        if (prevOrNext1.equals("A") && sortOrder.equals("D")) {
            isAscending = false;
        }

        // The first element is always this counts header. Reference counts are forced to "0" when
        // references were not requested, so both keys are always present.
        JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("TotalNoOfRecords", outputXml.getVal("TotalNoOfRecords"));
                jsonObject1.put("noOfRecordsFetched", outputXml.getVal("noOfRecordsFetched"));
                if(includeReferences.equalsIgnoreCase("Y")){
                    jsonObject1.put("NoOfReferenceFetched", outputXml.getVal("NoOfReferenceFetched"));
                    jsonObject1.put("TotalNoOfReference", outputXml.getVal("TotalNoOfReference"));
                }else{
                    jsonObject1.put("NoOfReferenceFetched", "0");
                    jsonObject1.put("TotalNoOfReference", "0");
                }
                jsonArray.put(jsonObject1);
        if (includeReferences.equalsIgnoreCase("Y")) {
            // Reference entries, each holding only FolderIndex and FolderName, come before the
            // documents in the array. The same isAscending value must be passed to reInitialize,
            // hasMoreElements and skip.
            refList.reInitialize(isAscending);
            while (refList.hasMoreElements(isAscending)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("FolderIndex", refList.getVal("FolderIndex"));
                jsonObject.put("FolderName", refList.getVal("FolderName"));
                jsonArray.put(jsonObject);
                refList.skip(isAscending);
            }
        }
        docsList.reInitialize(isAscending);
        while (docsList.hasMoreElements(isAscending)) {
            // DocumentSize is sent formatted by EWUtility.size, and its raw value is kept under
            // DocumentSizeinBytes.
            String docSize = docsList.getVal("DocumentSize");
            String docSizeInBytes = docsList.getVal("DocumentSize");
            docSize = EWUtility.size(docSize);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("DocumentName", docsList.getVal("DocumentName"));
            jsonObject.put("DocumentIndex", docsList.getVal("DocumentIndex"));
            jsonObject.put("RevisedDateTime", docsList.getVal("RevisedDateTime"));
            jsonObject.put("DocumentSize", docSize);
            jsonObject.put("DocumentSizeinBytes", docSizeInBytes);
            jsonObject.put("CreatedByAppName", docsList.getVal("CreatedByAppName"));
            jsonObject.put("NoOfPages", docsList.getVal("NoOfPages"));
            jsonObject.put("Owner", docsList.getVal("Owner"));
            jsonObject.put("DataDefName", docsList.getVal("DataDefName"));
            jsonObject.put("LoginUserRights", docsList.getVal("LoginUserRights"));
            jsonObject.put("CheckoutStatus", docsList.getVal("CheckoutStatus"));
            jsonObject.put("ReferenceFlag", docsList.getVal("ReferenceFlag"));
            // DocVersion and the later DocumentVersionNo key both carry the same DocumentVersionNo
            // value.
            jsonObject.put("DocVersion", docsList.getVal("DocumentVersionNo"));
            jsonObject.put("OrderNo", docsList.getVal("DocOrderNo"));
            jsonObject.put("UsefulInfo", docsList.getVal("UsefulInfo"));
            jsonObject.put("Annotated", docsList.getVal("AnnotationFlag"));
            jsonObject.put("Linked", docsList.getVal("LinkDocFlag"));
            jsonObject.put("ParentFolderIndex", docsList.getVal("ParentFolderIndex"));
            jsonObject.put("OwnerIndex", docsList.getVal("OwnerIndex"));
            jsonObject.put("CreationDateTime", docsList.getVal("CreationDateTime"));
            jsonObject.put("ExpiryDateTime", docsList.getVal("ExpiryDateTime"));
            jsonObject.put("ISSecureFlag", docsList.getVal("ISSecureFlag"));

            // IsOwner is "Y" when Owner equals the logged-in user's name, ignoring case.
            String strIsOwner = "N";
            if (docsList.getVal("Owner").equalsIgnoreCase(this.sessionBean.getLoggedInUser().getUserName()))
                strIsOwner = "Y";
            jsonObject.put("IsOwner", strIsOwner);
            
            String strIsCheckoutBy = "";
            String strDocCheckoutBy  = docsList.getVal("CheckoutBy");
            strIsCheckoutBy = "N";
            // IsCheckoutBy is also "Y" for the owner, so an owner gets "Y" even when the document
            // is not checked out.
            if(strDocCheckoutBy.equalsIgnoreCase(this.sessionBean.getLoggedInUser().getUserName()) || strIsOwner.equalsIgnoreCase("Y")) {
                strIsCheckoutBy = "Y";
            }
            jsonObject.put("IsCheckoutBy", strIsCheckoutBy);
            
            // CheckoutBy is reported only when CheckoutStatus is "Y", ignoring case. Otherwise the
            // client gets "None".
            if (docsList.getVal("CheckoutStatus").equalsIgnoreCase("Y")) {
                jsonObject.put("CheckoutBy", docsList.getVal("CheckoutBy"));
            } else {
                jsonObject.put("CheckoutBy", "None");
            }
            jsonObject.put("DocumentType", docsList.getVal("DocumentType"));
            jsonObject.put("ISIndex", docsList.getVal("ISIndex"));
            jsonObject.put("DocumentVersionNo", docsList.getVal("DocumentVersionNo"));
            // RecordFlag is compared with case, so "y" reports "Document".
            if (docsList.getVal("RecordFlag").equals("Y")) {
                jsonObject.put("RecordStatus", "Record");
            } else {
                jsonObject.put("RecordStatus", "Document");
            }
            
            // Each document's MediaMetadata XML is parsed separately, and its fields are flattened
            // into numbered keys. For example, two fields give metaDataFieldName_0,
            // metaDataFieldType_0, MetadataValue_0, then the _1 keys, with MediaMetadataCount 2.
            // No fields gives only MediaMetadataCount 0.
            String MediaMetadata = docsList.getVal("MediaMetadata");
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
                // The name is matched as DURATION in any case, and only that field's value goes
                // through convertDuration.
                if(metaDataFieldName.toUpperCase().equals("DURATION")){
                    metaDataFieldValue = EWUtility.convertDuration(metaDataFieldValue);
                }
                jsonObject.put("metaDataFieldName_" + intMetaDataFieldCount, metaDataFieldName);
                jsonObject.put("metaDataFieldType_" + intMetaDataFieldCount, metaDataFieldType);
                jsonObject.put("MetadataValue_" + intMetaDataFieldCount, metaDataFieldValue);
                intMetaDataFieldCount++;
                metaDataFieldsList.skip();
            }
            jsonObject.put("MediaMetadataCount", intMetaDataFieldCount);

            jsonArray.put(jsonObject);
            // The cursor advances with the same isAscending value used for reInitialize and
            // hasMoreElements.
            docsList.skip(isAscending);
        }
        return jsonArray.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
        // OptionalParameters is ignored when it is absent, empty or the literal "null". Otherwise
        // each non-empty comma-separated token is added to requiredParameters.
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            StringTokenizer optionalParams = new StringTokenizer(optionalParam, ",");

            while (optionalParams.hasMoreElements()) {
                requiredParameters.add((String) optionalParams.nextElement());
            }
        }
    }   
}
