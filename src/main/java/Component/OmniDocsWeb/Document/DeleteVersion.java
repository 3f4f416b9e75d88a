/*
 * Deletes one version of a document and then removes that version's image from the image server.
 * The DocId and VersionNo come from the "deleteVersion" object of the JSON request attribute. On a
 * delete status of "0", the document's properties are fetched to write an audit entry and to find
 * its image volume. The image file is then deleted using the index returned by the delete. The
 * JSON reply carries only the Status and Error of the version delete, and initializeObject must
 * run first because it supplies request and sessionBean.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeleteVersion extends ComponentBase 
{
	DMSInputXml dmsInputXml;
	@Override
	public void generateInputXml() throws Exception {
		

		
	}
	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		String retXml="";
		String strXml="";
		String docId="";
		String versionNo="";
		String line=null;
		DMSInputXml dmsInputXml=new DMSInputXml();
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());	
		// A missing key leaves the value as an empty string, which is still sent in the delete
		// request, but a missing "deleteVersion" object makes getJSONObject throw.
		if(inputJson.getJSONObject("deleteVersion").has("DocId")){
			docId=inputJson.getJSONObject("deleteVersion").getString("DocId");
		}
		if(inputJson.getJSONObject("deleteVersion").has("VersionNo")){
			versionNo=inputJson.getJSONObject("deleteVersion").getString("VersionNo");
		}
		strXml = dmsInputXml.getDeleteDocumentVersionXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), docId,versionNo,"N");
		retXml=sessionBean.execute(strXml);
		DMSXmlResponse xmlResponse=new DMSXmlResponse(retXml);

		//Audit Trail
		
		if(xmlResponse.getVal("Status").equalsIgnoreCase("0"))
		{
			String actionId="308";
			// The properties are read after the version is gone, and only their name and ISIndex
			// are used, for the audit text and the volume id.
			strXml = dmsInputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, docId, "Y", null);
			retXml=sessionBean.execute(strXml);
			DMSXmlResponse docPropXmlResponse=new DMSXmlResponse(retXml);
			String docName=docPropXmlResponse.getVal("DocumentName");
			String isId=docPropXmlResponse.getVal("ISIndex");
			// The audit name carries the version in front, so version "2" of "Report" is logged as
			// "2|Report".
			docName=versionNo+"|"+docName;
			String isImgIndex="";
			// The image index comes from the delete response, while the volume is taken from the
			// document's own ISIndex.
			isImgIndex=xmlResponse.getVal("ISIndex");
			sessionBean.generateAuditTrail(actionId, "D" , docId , "D" , "-1" ,"", docName);

			//now to delete document from Image Server
			String imgDocId = null;
			String imgVolId = null;
			StringTokenizer st = null;
			JPISIsIndex isIndex = null;
			// The port is parsed outside the try, so a non-numeric value throws out of the method
			// before the image step.
			short jtsPortNo = (short)Integer.parseInt(sessionBean.getJtsPort());
			if((isImgIndex != null) && (! isImgIndex.equalsIgnoreCase("")))
			{
				// This keeps the text before the first "#", so "1234#5" gives "1234", and a value
				// with no "#" throws here, outside the try.
				imgDocId = isImgIndex.substring(0,isImgIndex.indexOf("#"));
				// A failure in this block is swallowed, so the reply still reports the version
				// delete as it was.
				try
				{
					isIndex = new JPISIsIndex();
					 st = new StringTokenizer(isId, "#");
					
					 // The volume id is the second "#"-separated token of the document's own
					 // ISIndex ("image#volume").
					 st.nextToken();
					 imgVolId = st.nextToken();
					isIndex.m_sVolumeId = (short)Integer.parseInt(imgVolId);
					isIndex.m_nDocIndex = new Integer(imgDocId);
					
					
					CPISDocumentTxn.DeleteDoc_MT(null, sessionBean.getJtsIpAddress(), jtsPortNo, sessionBean.getImgSrvrCabName(), isIndex);
					
					isIndex = null;
					imgDocId = null;
				}
				catch(JPISException je)
				{
					isIndex = null;
					imgDocId = null;
				}
				catch(Exception e)
				{
					isIndex = null;
					imgDocId = null;
				}
			}
		}
		
		JSONObject resultObj=new JSONObject();
		resultObj.put("Status", xmlResponse.getVal("Status"));
		resultObj.put("Error", xmlResponse.getVal("Error"));
		return resultObj.toString();
	
	}
	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
		
	}

}
