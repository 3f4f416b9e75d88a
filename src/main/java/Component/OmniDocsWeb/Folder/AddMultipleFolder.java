/*
 * Creates one or more folder paths under a parent folder, reusing folders that already exist and
 * adding only the missing ones. The parent's properties are read once, and its full-text-search
 * flag and image volume index are applied to every folder the method adds. Each array entry is
 * either one whole name or, by default, a "/"-separated chain that is walked down level by level.
 * The JSON reply carries the DMS error text, a success message, or a duplicate message when
 * nothing was added; initializeObject must run first because it sets request, sessionBean and
 * session.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddMultipleFolder extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONObject jsonObject = new JSONObject();
		DMSXmlResponse xmlResponse = null;
		// Reset to true for each entry. Once a lookup misses, it stays false for the rest of that
		// path, so lookups stop and every later segment is created under the folder just added.
		boolean isFolderExist = true;
		try {
			// The caller must store the raw JSON under the request attribute "JSONRequest"; any
			// JSONException raised in this try block is rethrown as an IOException.
			jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			String parentFolderIndex = "";
			// Without ParentFolderIndex the empty string is passed to the property, lookup and add
			// calls.
			if (jsonObject.has("ParentFolderIndex"))
				parentFolderIndex = jsonObject.getString("ParentFolderIndex");
			JSONArray arrayOfFolder = null;
			if (jsonObject.has("ArrayOfFolders"))
				arrayOfFolder = jsonObject.getJSONArray("ArrayOfFolders");
			if (arrayOfFolder == null)
				throw new JSONException("ArrayOfFolders is missing");

			// get the parent folder properties for the FTS flag and image volume index
			DMSInputXml inputXml = new DMSInputXml();
			// The parent's properties are fetched once, before the loop, rather than for each
			// folder added.
			String folderPropertyXml = inputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), parentFolderIndex, "Y");
			String returnXml = sessionBean.execute(folderPropertyXml);
			DMSXmlResponse xmlResponseParent = new DMSXmlResponse(returnXml);
			String enableFts = xmlResponseParent.getVal("EnableFTSFlag");
			String parentFolderImageVolumeIndex = xmlResponseParent.getVal("ImageVolumeIndex");

			// parse the foldername string
			for (int j = 0; j < arrayOfFolder.length(); j++) {
				String folderName = arrayOfFolder.getString(j);
				folderName = folderName.trim();
				// Backslashes become forward slashes, so "a\b" is treated like "a/b", which the
				// split branch turns into two nested folders.
				folderName = folderName.replace("\\", "/");

				String parentIndex = parentFolderIndex;
				String retXml = null;
				isFolderExist = true;
				// The ini value is read again for each entry. When it is "Y", the whole name,
				// slashes included, is looked up or added as a single folder directly under the
				// parent.
				if ("Y".equals(EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),
						"allowForwardSlashInFolderName", "N"))) {
					if (folderName == null || folderName.equals("")) {
						// empty folder names are skipped
					} else {
						String currentFolderId = "";
						if (isFolderExist) {
							currentFolderId = getIDforName(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
									folderName, parentIndex);
							// getIDforName returns "-1" on lookup errors, so a failed lookup
							// counts as a missing folder, just like a null or empty index.
							if (currentFolderId != null && !"-1".equals(currentFolderId) && !"".equals(currentFolderId)) {
								isFolderExist = true;
								parentIndex = currentFolderId;
							} else
								isFolderExist = false;
						}
						if (!isFolderExist) {
							retXml = sessionBean.execute(inputXml.getAddFolderXml(sessionBean.getCabinetName(),
									sessionBean.getUserDbId(), parentIndex, folderName, null, "I",
									parentFolderImageVolumeIndex, "G", "", "G", null, "",
									sessionBean.getLoggedInUser().getUserIndex() + "", "N", "", "", "Y", enableFts,
									null, null, null, null));
							xmlResponse = new DMSXmlResponse(retXml);
							// A non-zero Status returns at once with the Error text, and folders
							// added by earlier entries or segments are kept.
							if (!xmlResponse.getVal("Status").equalsIgnoreCase("0"))
								return new JSONObject().put("Status", xmlResponse.getVal("Error")).toString();
							// The new folder's index becomes the parent for any later segment of
							// the same path.
							parentIndex = xmlResponse.getVal("FolderIndex");
						}
					}
				} else {
					// For "a//b/", split gives ["a", "", "b"] because trailing empty strings are
					// dropped; the empty middle segment is skipped below.
					String[] folderArray = folderName.split("/");

					parentIndex = parentFolderIndex;
					retXml = null;
					isFolderExist = true;
					for (int i = 0; i < folderArray.length; i++) {

						if (folderArray[i] == null || folderArray[i].equals("")) {
							// empty path segments are skipped
						} else {
							String currentFolderId = "";
							if (isFolderExist) {
								currentFolderId = getIDforName(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
										"F", folderArray[i], parentIndex);
								// For path "a/b/c" where only "a" exists: "a" resolves to its
								// index, "b" misses and is added under "a", and "c" is added under
								// "b" without a lookup.
								if (currentFolderId != null && !"-1".equals(currentFolderId) && !"".equals(currentFolderId)) {
									isFolderExist = true;
									parentIndex = currentFolderId;
								} else
									isFolderExist = false;
							}
							if (!isFolderExist) {
								retXml = sessionBean.execute(inputXml.getAddFolderXml(sessionBean.getCabinetName(),
										sessionBean.getUserDbId(), parentIndex, folderArray[i], null, "I",
										parentFolderImageVolumeIndex, "G", "", "G", null, "",
										sessionBean.getLoggedInUser().getUserIndex() + "", "N", "", "", "Y", enableFts,
										null, null, null, null));
								xmlResponse = new DMSXmlResponse(retXml);
								if (!xmlResponse.getVal("Status").equalsIgnoreCase("0"))
									return new JSONObject().put("Status", xmlResponse.getVal("Error")).toString();
								parentIndex = xmlResponse.getVal("FolderIndex");
							}
						}
					}
				}
			}

		} catch (JSONException e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());

			throw new IOException("Error parsing JSON request string");
		}
		// xmlResponse holds only the most recent add response and stays null when no folder was
		// added in any entry, for example when every path already existed or every name was empty.
		if (xmlResponse != null) {
			if (!xmlResponse.getVal("Status").equalsIgnoreCase("0")) {
				return new JSONObject().put("Status", xmlResponse.getVal("Error")).toString();
			} else {
				// The success reply is the request JSON with a "Success" key added.
				jsonObject.put("Success", "Folder structure created Successfully");
				return jsonObject.toString();
			}
		}else {
			jsonObject.put("Success", "Duplicate Folder is not allowed");
			return jsonObject.toString();
		}

		
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// OptionalParameters is a comma-separated list added to requiredParameters; the literal
		// "null" and the empty string are ignored.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements())
				requiredParameters.add((String) tokenizer.nextElement());
		}
	}

	/**
	 * Asks the DMS for the index of the named object under parentIndex and returns its
	 * ObjectIndex. An EWException with code -50017 and every other EWException both yield "-1",
	 * and so does an IOException; only the non-50017 EWException and the IOException print a stack
	 * trace.
	 */
	public String getIDforName(String cabinetName, String userDbId, String objectType, String folderName,
			String parentIndex) {
		try {

			String getIdXml = "";

			DMSInputXml dmsInputXml = new DMSInputXml();
			getIdXml = dmsInputXml.getGetIDFromNameXml(cabinetName, userDbId, objectType, folderName, parentIndex);
			String returnXml = sessionBean.execute(getIdXml);

			DMSXmlResponse xmlResponse = new DMSXmlResponse(returnXml);
			return xmlResponse.getVal("ObjectIndex");
		} catch (EWException e) {
			int ErrorCode = e.getErrorCode();
			String message = "";
			if (ErrorCode == -50017) {
				return "-1";
			} else {
				e.printStackTrace();
				return "-1";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "-1";
		}
	}
}
