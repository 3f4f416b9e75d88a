/*
 * Checks whether every file of a restored document can be read back from image storage and reports
 * the outcome as JSON. The work happens in generateOutputParameterlist, which reads the
 * RestoredDocument object from the request, fetches each file in turn and records the names of
 * files that fail. initializeObject must run first to supply the request and session bean;
 * generateInputXml does nothing.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import org.json.JSONArray;
import org.json.JSONObject;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetDocumentLocation extends ComponentBase {
	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		JSONArray jsonArray = new JSONArray();
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		
		// Image-server cabinet, host and port come from the session bean; jtsPort must parse as a
		// short or the Short constructor throws NumberFormatException.
		String imgCabinetName = sessionBean.getImgSrvrCabName();
		String jtsIpAdd = sessionBean.getJtsIpAddress();
		String jtsPort = sessionBean.getJtsPort();

		String DocIndex = inputJson.getJSONObject("RestoredDocument").getString("DocIndex");
		String DocFileName = inputJson.getJSONObject("RestoredDocument").getString("DocFileName");
		String imageId = inputJson.getJSONObject("RestoredDocument").getString("ImageId");
		String userId = inputJson.getJSONObject("RestoredDocument").getString("UserId");
		String docVolId = inputJson.getJSONObject("RestoredDocument").getString("VolId");
		String DocNames = "";
		String isDocAvailable = "Y";

		JPDBString siteName = new JPDBString();
		int iSiteId = sessionBean.getPrefSiteId();
		// A preferred site id of zero or below falls back to site 1.
		if (iSiteId <= 0) {
			iSiteId = 1;
		}
		int siteId = iSiteId;
		DMSXmlResponse xmlResponse = new DMSXmlResponse();
		xmlResponse = null;
		JSONObject jsonobjectant = new JSONObject();
		JSONObject json = new JSONObject();

		// image ids, volume ids and file names are '#'-separated lists
		StringTokenizer st1 = new StringTokenizer(imageId, "#");
		StringTokenizer st2 = new StringTokenizer(docVolId, "#");
		StringTokenizer st3 = new StringTokenizer(DocFileName, "#");
		String imgId = "";
		String vlId = "";
		String fileName = "";

		// The loop is driven by ImageId tokens; VolId and DocFileName must have at least as many
		// tokens, because an extra image id makes nextToken throw NoSuchElementException, which
		// this catch does not handle.
		while (st1.hasMoreTokens()) {
			try {
				imgId = st1.nextToken();
				vlId = st2.nextToken();
				fileName = st3.nextToken();
				ByteArrayOutputStream boutStream = null;
				// The fetched bytes are not kept; only whether each fetch throws JPISException
				// affects the result.
				boutStream = new ByteArrayOutputStream();
				CPISDocumentTxn.GetDocInFile_MT(null, jtsIpAdd, new Short(jtsPort).shortValue(), imgCabinetName,
						new Short((short) siteId).shortValue(), new Short(vlId).shortValue(),
						new Integer(imgId).intValue(), userId,
						boutStream, siteName);

			} catch (JPISException ex) {
				ex.printStackTrace();
				// A failed file is recorded and the loop moves on, so every failure is listed:
				// with files "a#b" where only b fails, DocNames becomes "b~!".
				isDocAvailable = "N";
				DocNames = DocNames + fileName + "~!";

			}
		}

		// Any single failure gives Status "-1" with the failed names; otherwise Status "0" and the
		// siteName value left by the last fetch.
		if ("N".equalsIgnoreCase(isDocAvailable)) {
			json.put("DocNames", DocNames);
			json.put("Status", "-1");
		} else {
			json.put("siteName", siteName.value);
			json.put("Status", "0");
		}

		return json.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Fills requiredParameters from comma-separated OptionalParameters, ignoring null, "null"
		// and empty input.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}
}
