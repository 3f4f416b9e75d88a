/*
 * Builds the JSON data for printing a folder: optionally its properties and data-class fields,
 * followed by a record count and one page of its documents. initializeObject stores the request,
 * session bean and session. generateInputXml puts a folder-property request into inputXml only
 * when the folderProperty parameter is "true". generateOutputParameterlist executes that request
 * when present, then overwrites inputXml with a document-list request built from paging parameters
 * and executes that too. All results go into one JSON array whose entries are told apart only by
 * their position and keys.
 */
package Component.Folder;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PrintFolder extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		String folderIndex	= request.getParameter("folderIndex");
		String folderProperty = request.getParameter("folderProperty");
		// get folder property
		if ("true".equals(folderProperty)) {
			DMSInputXml dmsInputXml = new DMSInputXml();
			inputXml = dmsInputXml.getGetFolderPropertyXml(
										sessionBean.getCabinetName(), 
										sessionBean.getUserDbId(), 
										null, 
										folderIndex, 
										"Y");
		} 
	}

	@Override
	public String generateOutputParameterlist() throws Exception
	 {
		ResourceBundle genRSB = EWUtility.getResourceBundle(session,"odwebgen");
		JSONArray printFolderArray = new JSONArray();
		// Runs only when inputXml holds a request, which generateInputXml here sets only for
		// folderProperty "true"; in that case the array starts with the property object and then
		// one object per field.
		if (null != inputXml) {
			String retXml = sessionBean.execute(inputXml);
			DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
			
			String folderName	= outputXml.getVal("FolderName");
			String owner = outputXml.getVal("Owner");
			String noOfSubFold   = outputXml.getVal("NoOfSubFolders");
			String noOfDocuments = outputXml.getVal("NoOfDocuments");
			String creationDateTime = outputXml.getVal("CreationDateTime");
			String accessedDateTime = outputXml.getVal("AccessDateTime");
			String modifiedDateTime = outputXml.getVal("RevisedDateTime");
			String loginUserRights = outputXml.getVal("LoginUserRights");
            String strRights = "";
            
            //first character denotes Read permission, order is (Read, Write, Modify, Delete, Annotate, Manage Physical Folder,
            //Print and Download/Copy)
            if (loginUserRights.charAt(0) == '1') {
                strRights = genRSB.getString("Read_comma");
            }
            //second character denotes Write permission
            if (loginUserRights.charAt(1) == '1') {
                strRights = strRights + genRSB.getString("Write_comma");
            }
            //third character denotes Modify permission
            if (loginUserRights.charAt(2) == '1') {
                strRights = strRights + genRSB.getString("Modify_comma");
            }
            //fourth character denotes Delete permission
            if (loginUserRights.charAt(3) == '1') {
                strRights = strRights + genRSB.getString("Delete_comma");
            }
            //fifth character denotes Annotate permission
            if (loginUserRights.charAt(4) == '1') {
                strRights = strRights + genRSB.getString("Annotate_comma");
            }
            //sixth character denotes Manage Physical Folder 
            //seventh character denotes Print permission
            if ((loginUserRights.length() > 7)) {
                if (loginUserRights.charAt(6) == '1') {
                    if (loginUserRights.charAt(7) == '0') {
                        strRights = strRights + genRSB.getString("Print");
                    } else if (loginUserRights.charAt(7) == '1') {
                        strRights = strRights + genRSB.getString("Print_comma");
                    }
                }
            }
            //eighth character denotes Copy permission
            if ((loginUserRights.length() > 7)) {
                if (loginUserRights.charAt(6) == '1' && (loginUserRights.charAt(7) == '1')) {
                    strRights = strRights + genRSB.getString("Download")+"/"+genRSB.getString("Copy");
                }
            }
            
            String enableFTSFlag = outputXml.getVal("EnableFTSFlag");
            String comments		= outputXml.getVal("Comment");
            
            //Data Definition of the folder may be none or something else
            String dataClassIndex 	= outputXml.getVal("DataDefIndex");
            String dataClassName	= outputXml.getVal("DataDefName");
			
			JSONObject jsObj= new JSONObject();
			jsObj.put("FolderName", folderName);
			jsObj.put("Owner", owner);
			jsObj.put("NoOfSubFolder", noOfSubFold);
			jsObj.put("NoOfDocuments", noOfDocuments);
			jsObj.put("CreationDateTime", creationDateTime);
			jsObj.put("AccessedDateTime", accessedDateTime);
			jsObj.put("ModifiedDateTime", modifiedDateTime);
			jsObj.put("Rights", strRights);
			jsObj.put("EnableFTS", enableFTSFlag);
			jsObj.put("Comments", comments);
			// Index "0" means no data class, so the localized None text replaces the name; the raw
			// index is still sent under DataClassIndex.
			if (!"0".equals(dataClassIndex)) {
				jsObj.put("DataClassName",dataClassName);
			} else {
				jsObj.put("DataClassName", genRSB.getString("None"));
			}

			jsObj.put("DataClassIndex", dataClassIndex);

			printFolderArray.put(jsObj);
			
			jsObj = null;
			
			// Each Field element becomes its own array entry after the property object, and the
			// reply's pickable value is sent under the key ValueExist.
			DMSXmlList fieldsList = outputXml.createList("Fields", "Field");
			fieldsList.reInitialize();
			
			while (fieldsList.hasMoreElements()) {

				jsObj = new JSONObject();

				jsObj.put("IndexId", fieldsList.getVal("IndexId"));
				jsObj.put("IndexName", fieldsList.getVal("IndexName"));
				jsObj.put("IndexType", fieldsList.getVal("IndexType"));
				jsObj.put("IndexLength", fieldsList.getVal("IndexLength"));
				jsObj.put("IndexValue", fieldsList.getVal("IndexValue"));
				jsObj.put("IndexAttribute",
						fieldsList.getVal("IndexAttribute"));
				jsObj.put("IndexFlag", fieldsList.getVal("IndexFlag"));
				jsObj.put("ValueExist", fieldsList.getVal("pickable"));

				printFolderArray.put(jsObj);
				fieldsList.skip();
			}
		}

		// Absent or undefined paging values get defaults: prevIndex becomes "0", LastSortField
		// becomes empty and OrderBy becomes "5"; BatchSize is passed on exactly as given.
		String prevIndex = request.getParameter("prevIndex");
		if(EWUtility.isNullOrUndefinedConstant(prevIndex)){
			prevIndex = "0";
		}

		String lastSortFld = request.getParameter("LastSortField");
		if ((lastSortFld == null)||("undefined".equalsIgnoreCase(lastSortFld))) {
			lastSortFld = "";
		}
		String batchSize = request.getParameter("BatchSize");
		
		String orderBy = request.getParameter("OrderBy");
		if (EWUtility.isNullOrUndefinedConstant(orderBy)) {
			orderBy = "5";
		}

		String prevOrNext = request.getParameter("PrevOrNext");
		// The direction comes from PrevOrNext and the current SortOrder. A missing SortOrder gives
		// D. Prev reverses the order, so D gives A and anything else gives D. Next keeps A as A
		// and turns anything else into D. Any other PrevOrNext gives D. Example: "Prev" with
		// SortOrder "D" sends "A".
		String sortOrder = "";
		sortOrder = request.getParameter("SortOrder");
		if(EWUtility.isNullOrUndefinedConstant(sortOrder)) {
			prevOrNext = "D";
		} else if ("Prev".equals(prevOrNext)) {
			if ("D".equals(sortOrder))
				prevOrNext = "A";
			else
				prevOrNext = "D";
		} else if ("Next".equals(prevOrNext)) {
			if ("A".equals(sortOrder))
				prevOrNext = "A";
			else
				prevOrNext = "D";
		} else {
			prevOrNext = "D";
		}

		// folderIndex is read again here because the document list is fetched even when no
		// property request was built.
		String folderIndex = request.getParameter("folderIndex");

		String strPrevRefIndex = request.getParameter("PrevRefIndex");
		if(EWUtility.isNullOrUndefinedConstant(strPrevRefIndex)){
			strPrevRefIndex = "0";
		}
		// The reference list is always requested in ascending order from an empty last field, with
		// the batch size taken from the session bean.
		String refSortOrder = "A";
		String strLastRefField = "";
		DMSInputXml ipXml = new DMSInputXml();

		String refBatchSize = sessionBean.getDocBatchSize();
		
		// inputXml is overwritten here, so after this method it holds the document-list request
		// rather than the property request.
		inputXml = ipXml
				.getGetDocumentListExtXml(sessionBean.getCabinetName(),
						sessionBean.getUserDbId(),
						sessionBean.getCurrentDateTime(), folderIndex, "",
						prevIndex, lastSortFld, "0", batchSize, orderBy,
						prevOrNext, "N", strPrevRefIndex, strLastRefField, "2", refSortOrder,
						refBatchSize, "B", "N", null, "N", "Y", "Y");
		
		String retXml = sessionBean.execute(inputXml);

		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);

		// This entry sits between the property part and the documents; its TotalNoOfRecords key
		// carries the reply's NoOfRecordsFetched value.
		printFolderArray.put(new JSONObject().put("TotalNoOfRecords", outputXml.getVal("NoOfRecordsFetched")));
		
		DMSXmlList documentList = outputXml.createList("Documents", "Document");
		String docSize = "";			
		documentList.reInitialize();
		
		while (documentList.hasMoreElements()) {
			// Calling function to append file size with proper unit
			docSize = sessionBean.getSizeInKB(documentList.getVal("DocumentSize"));
			JSONObject jsObj = new JSONObject();
			// Document Name
			jsObj.put("DocumentName", documentList.getVal("DocumentName"));

			// Document Index
			jsObj.put("DocumentIndex", documentList.getVal("DocumentIndex"));

			// No Of Pages
			jsObj.put("NoOfPages", documentList.getVal("NoOfPages"));

			// DocumentSIze
			jsObj.put("DocumentSize", docSize);

			// Annotate Flag(Annotated or not)
			jsObj.put("Annotated", documentList.getVal("AnnotationFlag"));

			// Check Out Status(Checked out or not)
			if ("Y".equalsIgnoreCase(documentList.getVal("CheckoutStatus"))) {
				// Checked Out by
				jsObj.put("CheckOutBy", documentList.getVal("CheckOutBy"));
			}

			// Document Type
			jsObj.put("Type", documentList.getVal("DocumentType"));

			// Crated by Application Name
			jsObj.put("CreatedByApplication", documentList.getVal("CreatedByAppName").toUpperCase());

			// Linked Flag
			jsObj.put("Linked", documentList.getVal("LinkDocFlag"));

			// Access Date Time
			jsObj.put("ModifiedDate", documentList.getVal("AccessDateTime"));

			// Order No
			jsObj.put("OrderNo", documentList.getVal("DocOrderNo"));

			// Data Class
			if (!"0".equals(documentList.getVal("DataDefIndex"))) {
				jsObj.put("DataClassName", documentList.getVal("DataDefName"));
			} else {
				jsObj.put("DataClassName", genRSB.getString("None"));
			}

			jsObj.put("UsefulInfo", documentList.getVal("UsefulInfo"));

			// Image index is '#'-separated: image id, then volume index

			String imgIndex = null, imageId = null, volIndex = null;

			imgIndex = documentList.getVal("ISIndex");

			// ISIndex must contain at least one '#', or substring(0, -1) throws. Example: "12#3#x"
			// gives imageId "12" and volIndex "3". "12#3" also gives volIndex "3", because no
			// second '#' is found and the whole remainder is used.
			int pos = imgIndex.indexOf('#');
			imageId = imgIndex.substring(0, pos);
			imgIndex = imgIndex.substring(pos + 1, imgIndex.length());

			pos = imgIndex.indexOf('#');
			if (pos != -1) {
				volIndex = imgIndex.substring(0, pos);
			} else {
				volIndex = imgIndex;
			}
			
			jsObj.put("ImageId", imageId);
			jsObj.put("VolIndex", volIndex);
			printFolderArray.put(jsObj);
			// skip advances to the next Document element, and the loop ends when hasMoreElements
			// reports none left.
			documentList.skip();

		}
	
		
	// When folderProperty was not "true", the returned array starts with the record-count object.
	return printFolderArray.toString();

}
	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request
				.getParameter("OptionalParameters");
		// Null, empty or "null" in any case adds nothing; "a,,b" adds "a" and "b", since
		// StringTokenizer skips empty tokens.
		if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam)
				&& !"".equals(optionalParam)) {
			final StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}

	}
}
