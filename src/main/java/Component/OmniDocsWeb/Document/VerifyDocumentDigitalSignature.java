/*
 * Reads the properties of the requested document version to find its image-server location and its
 * author. It downloads the content into memory through CPISDocumentTxn.GetDocInFile_MT, opens it
 * as a PDF and copies each signature's details into a JSON object. The DocId and VersionNo request
 * parameters pass through CustomEncoder.TO_SANITIZE_STRING before use. The byte stream is closed
 * in a finally block on every path out of the download step, including the early non-PDF return.
 * initializeObject only stores the request, session bean and session.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.niplj.codec.pdf.DigitalSignatureDetails;
import com.garlevel.niplj.codec.pdf.PDF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

import util.CustomEncoder;

/**
 * Fetches one version of a document from the image server and lists each PDF digital signature as
 * a JSON object. Errors are logged and rethrown to the caller, so an empty array means no
 * signatures.
 */
public class VerifyDocumentDigitalSignature extends ComponentBase {

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

	}

	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		String docId = null;
		String imageId = null;
		String volIndex = null;
		String userId = null;
		int iSiteId;
		// The array is declared outside the try blocks so that the early non-PDF return and the
		// final return share it.
		JSONArray jsonArray = new JSONArray();
		try {

			docId = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("DocId"));
			String versionNum = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("VersionNo"));
			DMSInputXml dmsInputXml = new DMSInputXml(); 
			// The "N" flag and the requested version select the properties of that version.
			// ISIndex and AuthorInfo are read from the reply.
			inputXml = dmsInputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					null, docId, "N", versionNum);
			String retXml = sessionBean.execute(inputXml);
			DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
			// ISIndex holds the image id and the volume id separated by "#". For example, "125#3#"
			// gives image 125 on volume 3. Without a "#", the index below throws, and the outer
			// catch logs and rethrows it.
			imageId = outputXml.getVal("ISIndex").trim().split("#")[0];
			volIndex = outputXml.getVal("ISIndex").trim().split("#")[1];
			// AuthorInfo holds nested XML, which is parsed again to read the author's Index; the
			// download call receives that Index as its user id.
			DMSXmlResponse authorInfoXmlResp = new DMSXmlResponse(outputXml.getVal("AuthorInfo"));
			userId = authorInfoXmlResp.getVal("Index");
			iSiteId = sessionBean.getPrefSiteId();
			// Site ids of zero or below fall back to site 1, so for example 0 becomes 1.
			if (iSiteId <= 0)
				iSiteId = 1;

			ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
			JPDBString siteName = new JPDBString();

			try {

				// The whole document is written into boutStream, and siteName is not read
				// afterwards. Short.valueOf throws NumberFormatException for text that is
				// non-numeric or out of range, such as "40000", and the inner catch logs and
				// rethrows it.
				CPISDocumentTxn.GetDocInFile_MT(null, sessionBean.getImgSrvrIP(), sessionBean.getImgSrvrPort(),
						sessionBean.getImgSrvrCabName(), Short.valueOf(String.valueOf(iSiteId)).shortValue(),
						Short.valueOf(volIndex).shortValue(), Integer.valueOf(imageId), userId,
						boutStream, siteName);

				PDF verifyPDF;
				try {
					verifyPDF = PDF.getPDFInReadMode(boutStream.toByteArray(), "");
				} catch (IOException notPdf) {
					// Content that is not a PDF has no signatures: the empty array is returned.
					return jsonArray.toString();
				}
				// An empty list leaves jsonArray empty, and the same empty array is then returned.
				List<DigitalSignatureDetails> sigList = verifyPDF.getDigitalSignatureDetails(true);
				for (DigitalSignatureDetails signatureDetails : sigList) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("isSignatureCoversWholeDocument",
							signatureDetails.isSignatureCoversWholeDocument());
					// Most keys are named after the getter that fills them.
					jsonObj.put("getSignerName", signatureDetails.getSignerName());
					// If any of these getters returns null, the toString call throws. The inner
					// catch logs and rethrows it.
					jsonObj.put("getValidNotBefore", signatureDetails.getValidNotBefore().toString());
					jsonObj.put("getValidNotAfter", signatureDetails.getValidNotAfter().toString());
					jsonObj.put("getReason", signatureDetails.getReason());
					jsonObj.put("getIssuerDN", signatureDetails.getIssuerDN().toString());
					jsonObj.put("getSubjectDN", signatureDetails.getSubjectDN().toString());
					jsonObj.put("isFillInAllowed", signatureDetails.isFillInAllowed());
					jsonObj.put("isAnnotationsAllowed", signatureDetails.isAnnotationsAllowed());
					jsonObj.put("getFilterSubtype", signatureDetails.getFilterSubtype().toString());
					jsonObj.put("getEncryptionAlgorithm", signatureDetails.getEncryptionAlgorithm());
					jsonObj.put("getHashAlgorithm", signatureDetails.getHashAlgorithm());
					jsonObj.put("isVerifyIntegrity", signatureDetails.isVerifyIntegrity());
					// The value of getSignDate().getTime() is stored as text, not as a number.
					jsonObj.put("getSignDate", signatureDetails.getSignDate().getTime().toString());
					jsonObj.put("getTotalRevisions", signatureDetails.getTotalRevisions());
					jsonObj.put("getRevision", signatureDetails.getRevision());
					jsonObj.put("getLeft", signatureDetails.getLeft());
					jsonObj.put("getRight", signatureDetails.getRight());
					jsonObj.put("getTop", signatureDetails.getTop());
					jsonObj.put("getBottom", signatureDetails.getBottom());
					// getRevision, getTotalRevisions and isVerifyIntegrity are put a second time
					// with the same values. Each later put replaces the earlier one, so every key
					// appears once.
					jsonObj.put("getRevision", signatureDetails.getRevision());
					jsonObj.put("getTotalRevisions", signatureDetails.getTotalRevisions());
					jsonObj.put("isVerifyIntegrity", signatureDetails.isVerifyIntegrity());
					jsonObj.put("getValidity", signatureDetails.getValidity().toString());
					jsonObj.put("isCertification", signatureDetails.isCertification());
					jsonObj.put("isVerifyTimestampImprint",
							signatureDetails.isVerifyTimestampImprint());
					jsonObj.put("isVerifyCertificateAgainstKeyStore",
							signatureDetails.isVerifyCertificateAgainstKeyStore());
					jsonObj.put("getFieldLocks", signatureDetails.getFieldLocks().toString());
					jsonObj.put("getVerifyCertificate",
							signatureDetails.getVerifyCertificate().toString());
					// fullName is the one key not named after its getter; it holds the signature
					// name.
					jsonObj.put("fullName", signatureDetails.getSignatureName());
					jsonArray.put(jsonObj);
				}
			} catch (JPISException je) {
				// The image fetch and PDF errors are logged and rethrown.
				EWNGLogger.debug("JPISException occurred while verifying digital signat;ure" +  je, "");
				// A JPISException is rethrown as a plain Exception that carries only its message.
				throw new Exception(je.getMessage());
			} catch (Exception e) {
				EWNGLogger.debug("Exception occurred while verifying digital signature" + e, "");
				// Other exceptions are rethrown unchanged, and the outer catch then logs each
				// failure a second time.
				throw e;
			} finally {
				if (boutStream != null) {
					// Closing a ByteArrayOutputStream does not affect bytes that were already
					// read, so this close has no effect on the results.
					boutStream.close();
				}
			}

		} catch (Exception e) {
			EWNGLogger.debug("Exception occurred while verifying digital signature" + e, "");
			throw e;
		}
		// The returned string is a JSON array with one object per signature, in the order the PDF
		// reports them.
		return jsonArray.toString();
	}

}
