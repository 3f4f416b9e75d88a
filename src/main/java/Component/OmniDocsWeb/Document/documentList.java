/*
 * Builds a document-list request for one folder from a JSON request, runs it through the session
 * bean, and returns the listing as a JSON string. generateOutputParameterlist does all of the
 * work. It reads optional fields from the "JSONRequest" request attribute and maps the sort field
 * and paging option onto request codes. After executing the request, it walks the documents and,
 * when a reference batch size was given, the folder references. initializeObject stores the
 * request, session bean and session that this method reads, so it has to run first.
 * generateInputXml is empty because inputXml is assigned inside generateOutputParameterlist.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class documentList extends ComponentBase {

    /**
     * Left empty; the request XML depends on the parsed JSON, so it is built in
     * generateOutputParameterlist instead.
     */
    @Override
    public void generateInputXml() throws Exception {
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        // Keeps the direction actually sent to the server, so the response can be traversed after
        // the try block has ended.
        String prevOrNext1 = "";
        // Stays empty unless NoOfReferenceToFetch is non-empty. It decides both whether the
        // reference counts are read from the response and whether a ReferenceFolders array is
        // emitted.
        String includeReferences = "";
        //Document variables
        String prevOrNext, sortOrder;
        String folderIndex;
        DMSInputXml dmsInputXml = new DMSInputXml();
        // Cabinet ini setting, defaulting to DD/MM/YYYY. It formats the RevisedDateTime,
        // CreationDateTime and ExpiryDateTime values of each document.
        String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
        try {
            // Get the JSON Object
            JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
            // Retrieve all the input parameters from jsonobject
            folderIndex = "";
            // Every input field defaults to an empty string when absent. A JSONException from any
            // read in this block is logged and rethrown below as an IOException.
            if (jsonObject.has("FolderIndex")) {
                folderIndex = jsonObject.getString("FolderIndex");
            }
            String docIndex = "";
            if (jsonObject.has("DocumentIndex")) {
                docIndex = jsonObject.getString("DocumentIndex");
            }
            String prevIndex = "";
            if (jsonObject.has("PreviousIndex")) {
                prevIndex = jsonObject.getString("PreviousIndex");
            }
            String lastSortFld = "";
            if (jsonObject.has("LastSortField")) {
                lastSortFld = jsonObject.getString("LastSortField");
            }
            String batchSize = "";
            if (jsonObject.has("NoOfRecordsToFetch")) {
                batchSize = jsonObject.getString("NoOfRecordsToFetch");
            }
            String orderByString = "";
            if (jsonObject.has("OrderBy")) {
                orderByString = jsonObject.getString("OrderBy");
            }
            String strPrevRefIndex = "";
            if (jsonObject.has("PreviousRefIndex")) {
                strPrevRefIndex = jsonObject.getString("PreviousRefIndex");
            }
            String strLastRefField = "";
            if (jsonObject.has("LastRefField")) {
                strLastRefField = jsonObject.getString("LastRefField");
            }
            String refSortOrder = "";
            if (jsonObject.has("RefSortOrder")) {
                refSortOrder = jsonObject.getString("RefSortOrder");
            }
            String refBatchSize = "";
            if (jsonObject.has("NoOfReferenceToFetch")) {
                refBatchSize = jsonObject.getString("NoOfReferenceToFetch");
            }
            // A request that sets NoOfReferenceToFetch asks for the folder references too.
            if (!refBatchSize.equals("")) {
                includeReferences = "Y";
            }
            String metaDataAlsoFlag = "";
            if (jsonObject.has("MetaDataAlsoFlag")) {
                metaDataAlsoFlag = jsonObject.getString("MetaDataAlsoFlag");
            }
            String recordAlsoFlag = "";
            if (jsonObject.has("RecordAlsoFlag")) {
                recordAlsoFlag = jsonObject.getString("RecordAlsoFlag");
            }
            prevOrNext = "";
            if (jsonObject.has("BatchOption")) {
                prevOrNext = jsonObject.getString("BatchOption");
            }
            sortOrder = "";
            if (jsonObject.has("SortOrder")) {
                sortOrder = jsonObject.getString("SortOrder");
            }
            String RecursiveFlag = "";
            if (jsonObject.has("RecursiveFlag")) {
                RecursiveFlag = jsonObject.getString("RecursiveFlag");
            }
            // Maps the display field name to a numeric sort code, e.g. "Size" gives "11".
            // ModifiedDateTime and RevisedDateTime both give "5". A missing or unrecognised
            // OrderBy leaves orderBy empty, and it is sent empty.
            String orderBy = "";
            switch (orderByString) {
                case "Name":
                    orderBy = "2";
                    break;
                case "Owner":
                    orderBy = "3";
                    break;
                case "Type":
                    orderBy = "4";
                    break;
                case "ModifiedDateTime":
                    orderBy = "5";
                    break;
                case "RevisedDateTime":
                    orderBy = "5";
                    break;
                case "Size":
                    orderBy = "11";
                    break;
            }
            // A missing sort order falls back to ascending "A".
            if (EWUtility.isNullOrUndefinedConstant(sortOrder)) {
                sortOrder = "A";
            }
            // Works out the direction to send. An empty BatchOption reuses sortOrder. "Prev"
            // reverses it, e.g. sortOrder A with Prev sends D. "Next" sends A only when sortOrder
            // is A and otherwise sends D. Any other BatchOption value is sent unchanged.
            if (prevOrNext == null || prevOrNext.equals("")) {
                prevOrNext = sortOrder;
            } else {
                if (prevOrNext.equals("Prev")) {
                    if (sortOrder.equals("D")) {
                        prevOrNext = "A";
                    } else {
                        prevOrNext = "D";
                    }
                } else {
                    if (prevOrNext.equals("Next")) {
                        if (sortOrder.equals("A")) {
                            prevOrNext = "A";
                        } else {
                            prevOrNext = "D";
                        }

                    }
                }
            }
            prevOrNext1 = prevOrNext;
            // Both calls pass identical arguments except one flag, which is "Y" only when
            // RecursiveFlag is exactly "Y" and "N" otherwise, including when RecursiveFlag is
            // absent.
            if ("Y".equals(RecursiveFlag)) {
                inputXml = dmsInputXml.getGetDocumentListExtXml(this.sessionBean.getCabinetName(),
                        this.sessionBean.getUserDbId(),
                        this.sessionBean.getCurrentDateTime(), folderIndex, docIndex, prevIndex,
                        lastSortFld, "0", batchSize, orderBy, prevOrNext, "N",
                        strPrevRefIndex, strLastRefField, "2", refSortOrder, refBatchSize, "B", "Y", null, "N", "Y", "Y",
                        metaDataAlsoFlag, recordAlsoFlag);
            } else {
                inputXml = dmsInputXml.getGetDocumentListExtXml(this.sessionBean.getCabinetName(),
                        this.sessionBean.getUserDbId(),
                        this.sessionBean.getCurrentDateTime(), folderIndex, docIndex, prevIndex,
                        lastSortFld, "0", batchSize, orderBy, prevOrNext, "N",
                        strPrevRefIndex, strLastRefField, "2", refSortOrder, refBatchSize, "B", "N", null, "N", "Y",
                        "Y", metaDataAlsoFlag, recordAlsoFlag);
            }
        } catch (JSONException e) {
            // The parse error goes only to the debug log; the thrown IOException carries a fixed
            // message and not the original cause.
            EWNGLogger.debug("", e, this.sessionBean.getCabinetName());
            throw new IOException("Error parsing JSON request string");
        }
        String retXml = "";
        // Execute the document list request
        retXml = sessionBean.execute(inputXml);
        // Parsed once; the status check, both lists and all counts below read from this one
        // response.
        DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
        // Check whether the main code is 0 or not
        if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
            // On a non-"0" Status the caller gets only {"Status": <error text>}, with no counts or
            // documents.
            return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
        }
        DMSXmlList docsList = outputXml.createList("Documents", "Document");
        DMSXmlList refList = outputXml.createList("FolderReferences", "Reference");
        JSONObject resultObject = new JSONObject();
        // isAscending is false exactly when the direction sent and sortOrder are opposite, e.g.
        // sortOrder A with BatchOption Prev sends D and gives false. For any other sortOrder it
        // stays true. The same flag goes to every reInitialize, hasMoreElements and skip call on
        // both lists.
        boolean isAscending = true;
        if (prevOrNext1.equals("D") && sortOrder.equals("A")) {
            isAscending = false;
        }
        if (prevOrNext1.equals("A") && sortOrder.equals("D")) {
            isAscending = false;
        }
        JSONObject jsonObject1 = new JSONObject();
        // Counts are copied as the response's strings, without conversion.
        jsonObject1.put("TotalNoOfRecords", outputXml.getVal("TotalNoOfRecords"));
        jsonObject1.put("noOfRecordsFetched", outputXml.getVal("noOfRecordsFetched"));
        // When references were not requested, the reference counts are reported as "0" instead of
        // being read from the response.
        if (includeReferences.equalsIgnoreCase("Y")) {
            jsonObject1.put("NoOfReferenceFetched", outputXml.getVal("NoOfReferenceFetched"));
            jsonObject1.put("TotalNoOfReference", outputXml.getVal("TotalNoOfReference"));
        } else {
            jsonObject1.put("NoOfReferenceFetched", "0");
            jsonObject1.put("TotalNoOfReference", "0");
        }
        resultObject.put("DocumentListData", jsonObject1);
        JSONArray documentArray = new JSONArray();
        // refList is always built above, but it is walked and emitted only on this path, so
        // ReferenceFolders is absent from the result otherwise.
        if (includeReferences.equalsIgnoreCase("Y")) {
            JSONArray refFolderArray = new JSONArray();
            refList.reInitialize(isAscending);
            while (refList.hasMoreElements(isAscending)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("FolderIndex", refList.getVal("FolderIndex"));
                jsonObject.put("FolderName", refList.getVal("FolderName"));
                refFolderArray.put(jsonObject);
                refList.skip(isAscending);
            }
            resultObject.put("ReferenceFolders", refFolderArray);
        }
        // Builds one JSON object per document, in the traversal order chosen by isAscending.
        docsList.reInitialize(isAscending);
        while (docsList.hasMoreElements(isAscending)) {
            String docSize = docsList.getVal("DocumentSize");
            // The raw size is reformatted by EWUtility.size before it is output.
            docSize = EWUtility.size(docSize);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("DocumentName", docsList.getVal("DocumentName"));
            jsonObject.put("DocumentIndex", docsList.getVal("DocumentIndex"));
            jsonObject.put("RevisedDateTime", EWUtility.dateAndTimeWithOutMilliSec(docsList.getVal("RevisedDateTime"), dateFormat));
            jsonObject.put("DocumentSize", docSize);
            jsonObject.put("CreatedByAppName", docsList.getVal("CreatedByAppName"));
            jsonObject.put("NoOfPages", docsList.getVal("NoOfPages"));
            jsonObject.put("Owner", docsList.getVal("Owner"));
            jsonObject.put("DataDefName", docsList.getVal("DataDefName"));
            jsonObject.put("LoginUserRights", docsList.getVal("LoginUserRights"));
            jsonObject.put("CheckoutStatus", docsList.getVal("CheckoutStatus"));
            jsonObject.put("ReferenceFlag", docsList.getVal("ReferenceFlag"));
            jsonObject.put("DocVersion", docsList.getVal("DocumentVersionNo"));
            jsonObject.put("OrderNo", docsList.getVal("DocOrderNo"));
            jsonObject.put("UsefulInfo", docsList.getVal("UsefulInfo"));
            jsonObject.put("Annotated", docsList.getVal("AnnotationFlag"));
            jsonObject.put("Linked", docsList.getVal("LinkDocFlag"));
            jsonObject.put("ParentFolderIndex", docsList.getVal("ParentFolderIndex"));
            jsonObject.put("OwnerIndex", docsList.getVal("OwnerIndex"));
            jsonObject.put("CreationDateTime", EWUtility.dateAndTimeWithOutMilliSec(docsList.getVal("CreationDateTime"), dateFormat));
            jsonObject.put("ExpiryDateTime", EWUtility.dateAndTimeWithOutMilliSec(docsList.getVal("ExpiryDateTime"), dateFormat));
            jsonObject.put("ISSecureFlag", docsList.getVal("ISSecureFlag"));
            // Ownership is a case-insensitive match of the Owner value against the logged-in
            // user's name.
            String strIsOwner = "N";
            if (docsList.getVal("Owner").equalsIgnoreCase(this.sessionBean.getLoggedInUser().getUserName())) {
                strIsOwner = "Y";
            }
            jsonObject.put("IsOwner", strIsOwner);
            String strIsCheckoutBy = "";
            String strDocCheckoutBy = "";
            strDocCheckoutBy = docsList.getVal("CheckoutBy");
            strIsCheckoutBy = "N";
            // "Y" when the current user checked the document out or owns it. An owner therefore
            // gets "Y" even when someone else holds the checkout, and CheckoutStatus is not
            // consulted here.
            if (strDocCheckoutBy.equalsIgnoreCase(this.sessionBean.getLoggedInUser().getUserName()) || strIsOwner.equalsIgnoreCase("Y")) {
                strIsCheckoutBy = "Y";
            }
            jsonObject.put("IsCheckoutBy", strIsCheckoutBy);
            // The checkout holder's name is shown only when CheckoutStatus is "Y" (any case);
            // otherwise the literal "None" is shown.
            if (docsList.getVal("CheckoutStatus").equalsIgnoreCase("Y")) {
                jsonObject.put("CheckoutBy", docsList.getVal("CheckoutBy"));
            } else {
                jsonObject.put("CheckoutBy", "None");
            }
            jsonObject.put("DocumentType", docsList.getVal("DocumentType"));
            jsonObject.put("ISIndex", docsList.getVal("ISIndex"));
            jsonObject.put("DocumentVersionNo", docsList.getVal("DocumentVersionNo"));
            // Only an exact "Y" in RecordFlag marks a record; any other value, including empty,
            // gives "Document".
            if (docsList.getVal("RecordFlag").equals("Y")) {
                jsonObject.put("RecordStatus", "Record");
            } else {
                jsonObject.put("RecordStatus", "Document");
            }
            // MediaMetadata is itself an XML fragment, parsed into its own Fields/Field list for
            // this document.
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
                // A field named Duration, in any case, has its value converted by
                // EWUtility.convertDuration before output.
                if (metaDataFieldName.toUpperCase().equals("DURATION")) {
                    metaDataFieldValue = EWUtility.convertDuration(metaDataFieldValue);
                }
                // Keys carry the field's zero-based position, e.g. the first field gives
                // metaDataFieldName_0, metaDataFieldType_0 and MetadataValue_0. MediaMetadataCount
                // records how many were written, and it is 0 when there are no fields.
                jsonObject.put("metaDataFieldName_" + intMetaDataFieldCount, metaDataFieldName);
                jsonObject.put("metaDataFieldType_" + intMetaDataFieldCount, metaDataFieldType);
                jsonObject.put("MetadataValue_" + intMetaDataFieldCount, metaDataFieldValue);
                intMetaDataFieldCount++;
                metaDataFieldsList.skip();
            }
            jsonObject.put("MediaMetadataCount", intMetaDataFieldCount);
            documentArray.put(jsonObject);
            // Advances with the same flag used by reInitialize and hasMoreElements, so the loop
            // keeps one traversal direction.
            docsList.skip(isAscending);
        }
        resultObject.put("Documents", documentArray);
        return resultObject.toString();
    }

    /**
     * Only stores the three references; unlike getScannerProperty, it reads no OptionalParameters.
     */
    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean,
            HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }
}
