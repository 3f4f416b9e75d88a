/*
 * Looks up the index of a named object under a parent and returns its status and ObjectIndex as
 * JSON. generateOutputParameterlist does all the work: it reads the request JSON, builds and
 * executes the lookup XML, and returns the result. For one named default document that is absent,
 * it instead creates the document through uploadDocument and reports the new index.
 * initializeObject stores the request objects and optional parameter names.
 */
package Component.OmniDocsWeb.Common;

import Component.ComponentBase;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetIdFromName extends ComponentBase
{

		
		
	public GetIdFromName()
	{
		super();
	}

	/**
	 * Left empty, because the lookup XML is built inside generateOutputParameterlist, which
	 * assigns inputXml itself.
	 */
	public void generateInputXml()  throws Exception
	{
		
	}

	public String generateOutputParameterlist()  throws Exception
	{
		DMSInputXml dmsInputxml = new DMSInputXml();
		StringBuffer sbInputXml = new StringBuffer();
		String inputxml = "";
		String opxml1 = "";
		String imageVolumeIndex = "";
		String instrumentDocID = "";
		org.json.JSONObject resultObject = new org.json.JSONObject();
		
		String line = null;
		StringBuffer inputJsonString = new StringBuffer();
		org.json.JSONObject jsonObject;
		// The JSON comes from the "JSONRequest" attribute when it is set. Otherwise the request
		// body is read line by line and joined without newlines.
		if (request.getAttribute("JSONRequest") != null)
		{
			jsonObject = new org.json.JSONObject(request.getAttribute("JSONRequest").toString());
		}
		else
		{
			try
			{
				BufferedReader reader = null;
				reader = request.getReader();
				while ((line = reader.readLine()) != null)
				{
					inputJsonString.append(line);
				}
			}
			catch (Exception e)
			{
				// Read errors are only printed, so partial or empty text still reaches the parser;
				// an empty string makes JSONObject raise JSONException.
				e.printStackTrace();
			}
			jsonObject = new org.json.JSONObject(inputJsonString.toString());
			// Reading consumes the body reader, so the raw text is stored as the attribute for any
			// later code that needs the request JSON.
			request.setAttribute("JSONRequest", inputJsonString.toString());
		}
		// All six keys are required. getString raises JSONException for any missing one before any
		// server call is made.
		String objectType =  jsonObject.getString("ObjectType");
		String objectName =  jsonObject.getString("ObjectName");
		String parentIndex =  jsonObject.getString("ParentIndex");
		String mainGroupId =  jsonObject.getString("MainGroupId");
		String strDocExt =  jsonObject.getString("DocExt");
		String strPageNo =  jsonObject.getString("PageNo");
		EWUtility.checkWhiteListing(jsonObject.toString(), request, "GetIdFromName");
		
		inputXml = dmsInputxml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), objectType, objectName, parentIndex, mainGroupId,strDocExt,strPageNo);
		
		String retXml2 = "";
		String curdir = "";
		curdir = System.getProperty("user.dir");
		DMSXmlResponse outputXml = null;
		String objectIndex="";
		
		try{
		retXml2 = sessionBean.execute(inputXml);
		outputXml = new DMSXmlResponse(retXml2);
		objectIndex = outputXml.getVal("ObjectIndex");
		}
		catch(EWException ex){
					// Only error -50023 for this exact name, compared without case, triggers the
					// fallback. Any other lookup error is passed on.
					if (ex.getErrorCode() == -50023 && objectName.equalsIgnoreCase("DefaultDocOmniProcessOPOD")){
						// The fallback uploads a copy of a text file of the configuration folder. It
						// then sets an ACL on the new document and changes its properties with
						// "S". The ObjectIndex reported is the new DocumentIndex.
						File templateFile = new File (new File(EWContext.getIniConfigurationPath()+"DefaultDocOmniProcessOPOD.txt").getCanonicalPath());
						// The template is copied to a temporary file because uploadDocument
						// deletes the file it uploads in its finally block. Passing the template
						// itself would remove it.
						File singleFileToUpload = File.createTempFile("DefaultDocOmniProcessOPOD", ".txt");
						Files.copy(templateFile.toPath(), singleFileToUpload.toPath(), StandardCopyOption.REPLACE_EXISTING);
						// Type "N" takes the branch of uploadDocument that does not fetch media
						// metadata.
						String docIndex = uploadDocument(singleFileToUpload, "DefaultDocOmniProcessOPOD", parentIndex,sessionBean.getImageVolId(),"N");
						
						inputxml = dmsInputxml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "D", docIndex, "X", dmsInputxml.getUserGroupACLList("1", null, "G","000111011"));
						opxml1 = sessionBean.execute(inputxml);
						outputXml = new DMSXmlResponse(opxml1);
						inputXml = dmsInputxml.getChangeDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getMainGroupId()+"", docIndex, null, null, null, null, null, null, "S", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);					
						opxml1 = sessionBean.execute(inputXml);
						outputXml = new DMSXmlResponse(opxml1);
						objectIndex = outputXml.getVal("DocumentIndex");
					}
					else throw ex;
		}
		// On the fallback path, Status comes from the change-property response, and ObjectIndex
		// holds that response's DocumentIndex rather than a looked-up index.
		resultObject.put("Status", outputXml.getVal("Status"));
		resultObject.put("ObjectIndex", objectIndex);
		return resultObject.toString();
	}
	/**
	 * Adds a file to a folder and returns the new DocumentIndex. For type "U" or "V", media
	 * metadata is read from the file and passed along; any other type uploads without it. Every
	 * failure is rethrown as an EWException built from the caught message.
	 */
	private String uploadDocument(File singleFileToUpload, String docFirstName, String foldIndex, String imageVolumeIndex,
			String docType) throws EWException {
		String retXml = null;
		try {
			String filepath = singleFileToUpload.getAbsolutePath();
			HashMap<String, String> metaDataList = null;
			if ((docType.equals("U")) || (docType.equals("V"))) {
				metaDataList = EWUtility.fetchMediaMetaData(filepath, docType);

				retXml = sessionBean.addDocumentToFolder(sessionBean.getImgSrvrCabName(), docFirstName, null,
						singleFileToUpload, foldIndex, "N", "", "", "1", null, null, null, imageVolumeIndex,
						metaDataList);
			} else {
				retXml = sessionBean.addDocumentToFolder(sessionBean.getImgSrvrCabName(), docFirstName, null,
						singleFileToUpload, foldIndex, "N", "", "", "1", null, null, null, imageVolumeIndex);
			}

		} catch (IOException e) {
			throw new EWException(e.getMessage());
		} catch (EWException e) {
			throw new EWException(e.getMessage());
		} catch (Exception e) {
			throw new EWException(e.getMessage());
		} finally {
			// Deletes the uploaded file whether the upload succeeded or threw, so callers must
			// pass a copy they can lose.
			if (singleFileToUpload != null) {
				singleFileToUpload.delete();
			}
		}

		DMSXmlResponse docXmlResponse = new DMSXmlResponse(retXml);
		// The response's Document value is parsed again as XML of its own, and DocumentIndex is
		// read from that.
		DMSXmlResponse docResponse = new DMSXmlResponse(docXmlResponse.getVal("Document"));
		return docResponse.getVal("DocumentIndex");
	}
	
	@Override
	
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
		
		// Comma-separated names are added in order, with empty tokens dropped. Null, empty or
		// "null" in any case adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			
			while(tokenizer.hasMoreElements())
			{
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}
}
