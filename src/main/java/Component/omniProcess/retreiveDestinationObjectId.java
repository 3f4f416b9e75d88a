/*
 * Resolves a slash-separated folder path to a folder index. The first segment must equal the
 * session's cabinet name, ignoring case, and each later segment is looked up by name under the
 * index found for the one before, starting from the session's start folder. When a lookup fails
 * with -50017, the missing folder is created in the parent's image volume if EnableFolderCreation
 * is "true". Otherwise the walk stops and the response reports the parent index and the segment
 * name where it stopped. initializeObject must run first to set the request, sessionBean and
 * session fields.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

/***
 * This component is used to get FolderId for Folder path
 * **/
public class retreiveDestinationObjectId extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		/*
		 * Not required
		 */

	}

	/***
	 * This function is used to get Folder id for given folder name under the
	 * parent folder
	 ***/
	private String getFolderIndexForName(String folderName, String parentIndex) throws Exception {

		// Looks up a folder ("F") by name directly under parentIndex. The caller relies on execute
		// throwing an EWException with -50017 when no such folder exists.
		DMSInputXml dmsInputXml = new DMSInputXml();
		String ipxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
				folderName, parentIndex, "", "", "");
		String outputXml = "";
		outputXml = sessionBean.execute(ipxml);

		DMSXmlResponse xmlResp = new DMSXmlResponse(outputXml);
		return xmlResp.getVal("ObjectIndex");
	}

	/**
	 * Fetches a folder's properties and returns the parsed response. addFolder uses it only to
	 * read ImageVolumeIndex.
	 */
	private DMSXmlResponse getFolderProperty(String folderIndex) throws Exception {

		DMSInputXml inFolderPropXml = new DMSInputXml();
		String ipXml = inFolderPropXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				null, folderIndex, "Y");
		String retFolderPropXml = sessionBean.execute(ipXml);
		return new DMSXmlResponse(retFolderPropXml);
	}

	/**
	 * Creates folderName under parentFolderIndex in the parent's image volume, passing the
	 * logged-in user's index. Returns the new FolderIndex so the path walk can continue below it.
	 */
	private String addFolder(String parentFolderIndex, String folderName) throws Exception {

		DMSXmlResponse xmlResp = getFolderProperty(parentFolderIndex);
		String volIndex = xmlResp.getVal("ImageVolumeIndex");

		DMSXmlResponse xmlAddFolderResponse = null;
		DMSInputXml inAddFolderXml = new DMSInputXml();

		String ipXml = inAddFolderXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				parentFolderIndex, folderName, null, null, volIndex, null, null, null, null, "",
				sessionBean.getLoggedInUser().getUserIndex() + "", null, null, "", null, "", null, null, null, null);

		String retAddFolderXml = sessionBean.execute(ipXml);
		xmlAddFolderResponse = new DMSXmlResponse(retAddFolderXml);
		return xmlAddFolderResponse.getVal("FolderIndex");
	}

	/***
	 * This component decodes path of destination folder by keeping / as
	 * delimiter and returns folder Id, or the last folder id and name reached
	 * when a folder is missing
	 ***/
	@Override
	public String generateOutputParameterlist() throws Exception {

		String destinationFolderPath = request.getParameter("folderPath");
		destinationFolderPath = CustomEncoder.encode(destinationFolderPath);
		destinationFolderPath = CustomEncoder.decode(destinationFolderPath);
		destinationFolderPath = EWUtility.decode(destinationFolderPath);
		// StringTokenizer skips empty segments, so "Cab//A/" yields Cab and A. A path made only of
		// slashes, or an empty one, makes the first nextToken throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer(destinationFolderPath, "/");
		// Holds the index of the deepest folder resolved so far. If the path has only the cabinet
		// segment, the start folder id itself is returned as ObjectIndex.
		String previousIndex = sessionBean.getStartFolderId() + "";
		String lastObjectName = "";
		String lastObjectIndex = "";
		String cabinetName = st.nextToken();
		cabinetName = cabinetName.trim();
		String folderCreation = request.getParameter("EnableFolderCreation");
		boolean flag = false;
		if (cabinetName.equalsIgnoreCase(sessionBean.getCabinetName())) {
			while (st.hasMoreTokens()) {
				String objectName = "";
				// The current parent is saved before the lookup so that, on failure, the reply
				// names the folder under which objectName was missing.
				lastObjectIndex = previousIndex;
				objectName = st.nextToken();
				objectName = objectName.trim();
				lastObjectName = objectName;
				try {
					previousIndex = getFolderIndexForName(objectName, previousIndex);
				} catch (EWException ex) {
					// Example: for "Cab/A/B" where A resolves to 10 and B is missing, with
					// creation off, the walk stops and returns
					// {"Failure":"yes","LastObjectIndex":"10","LastObjectName":"B"}. With creation
					// on, B is added under 10 and the walk continues.
					if (ex.getErrorCode() == -50017) {
						if ("true".equalsIgnoreCase(folderCreation)) {
							previousIndex = addFolder(previousIndex, objectName);
							flag = false;
						} else {
							flag = true;
							break;
						}
					} else {
						// Any error code other than -50017 aborts the whole walk.
						throw ex;
					}
				} catch (IOException ioe) {
					EWNGLogger.debug("", ioe, "");
					throw ioe;
				}
			}
			// Success and stopped-walk results are one-object arrays, but a cabinet mismatch
			// returns a bare object.
			JSONArray array = new JSONArray();
			if (flag) {
				JSONObject object = new JSONObject();
				object.put("Failure", "yes");
				object.put("LastObjectIndex", lastObjectIndex);
				object.put("LastObjectName", lastObjectName);
				array.put(object);
			} else {
				JSONObject object = new JSONObject();
				object.put("Success", "yes");
				object.put("ObjectIndex", previousIndex);
				array.put(object);
			}
			return array.toString();
		} else {
			return new JSONObject().put("Failure", "Invalid Input Path").toString();
		}
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Appends comma-separated OptionalParameters to requiredParameters, skipping the value
		// when it is absent, empty, or "null" in any case.
		String optionalParam = this.request.getParameter("OptionalParameters");

		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {

			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");

			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}

}
