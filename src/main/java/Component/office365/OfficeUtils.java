/*
 * Serves form and rule requests by building request XML, sending it through the EJB client and
 * answering with a JSON status that carries a map of details. doPost chooses its work from the
 * "method" parameter: listing forms, writing form-buffer and variable-definition files, and saving
 * or deleting SharePoint rules. The "onSaveFormPostPook" path instead reads a per-user
 * userCustomXml.xml from the uploads folder, saves or updates the form, and then rewrites or
 * removes that user's folder. Every file is written under <config location>/uploads/<userDbId>/ by
 * writeIntoFile, which the builder methods share. The toEmailId and mailSubject fields on the
 * instance supply default values for the generated variable definition.
 */
package Component.office365;

import com.google.gson.Gson;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.ini.IniReader;
import com.garlevel.omni.jts.client.NGOEjbApi;
import com.garlevel.omni.jts.client.NGOEjbInterface;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

/**
 * Servlet handling Office 365 form and rule requests.
 */

public class OfficeUtils extends HttpServlet {
	/**
	 * Shared instance returned by getInstance; it is a different object from the instances the
	 * servlet container creates, so field values set on one are not seen by the other.
	 */
	private static OfficeUtils clientServInstance = new OfficeUtils();
	/**
	 * Used as the DefaultValue of any field listed under the data definition's ".senderMail"
	 * config key, but only when that definition's ".autofill" key is Y.
	 */
	public String  toEmailId = "";
	/**
	 * Used as the DefaultValue of any field listed under the ".subjectName" config key, under the
	 * same autofill rule as toEmailId.
	 */
	public String  mailSubject = "";

	
	/**
	 * GET requests take exactly the same path as POST.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	/**
	 * Only Detail is serialized into the response; result is set in two branches but only appears
	 * in a log line.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Map> result = null;
		String inputXml = "";
		String outputXml = "";
		// Scratch map reused for each entry; it is copied into a new HashMap before being stored
		// in Detail, so clearing it afterwards leaves the stored entries unchanged.
		Map<String, String> Details = new HashMap<String, String>();
		Map<String, Map> Detail = new HashMap<String, Map>();
		DMSXmlResponse formsListResponse = null;
		Office365ControlManager controlManager = new Office365ControlManager();
		String strUserDbId;
		// a rule that the server does not save or delete is answered as failed
		String msg = "success";
		
		// Every branch except the post-hook save reads the user id from the session; the post-hook
		// save takes it from the posted userCustomXml instead.
		if(!request.getParameter("method").equals("onSaveFormPostPook"))
	    { 
			strUserDbId = (String) request.getSession().getAttribute("userDbId");
			strUserDbId = CustomEncoder.encode(strUserDbId);
		    strUserDbId = CustomEncoder.decode(strUserDbId);
			String CabinetName = request.getParameter("CabinetName");
			String method = request.getParameter("method");
			EWNGLogger.debug("strUserDbId  -------------------" + strUserDbId + " " + CabinetName + " " +method, "");
			if(method.equals("getNGOGetFormsList")){
				String ObjectType = request.getParameter("ObjectType");
				String FormName = request.getParameter("FormName");
				String ObjectIndex = request.getParameter("ObjectIndex");
				String type = "";
				// ObjectType "2" or "3" adds a FormBufferType "sharepoint" filter to the list
				// request; for example, "2" sets type to "sharepoint", and getNGOGetFormsList then
				// appends that element.
				if("2".equals(ObjectType) || "3".equals(ObjectType)) {
					type = "sharepoint";
				}
				// The sentinel ObjectId makes getNGOGetFormsList return the request XML without
				// running it, so the call is made on the next line.
				inputXml =  getNGOGetFormsList(CabinetName, strUserDbId, "viewerCall_getNGOGetFormsList_zzz", ObjectType, FormName, ObjectIndex, type);
				outputXml = ngoaExecuteCall(inputXml);
				formsListResponse = new DMSXmlResponse(outputXml);
				String FormValues = formsListResponse.getVal("FormValues");
				int incrementform = 0;
				// The text before the first <FormValue> tag yields no FormId, so the emptiness
				// check below skips it.
				for(String FormValue : FormValues.split("<FormValue>")){
					if(!isNullOrEmpty(new DMSXmlResponse(FormValue).getVal("FormId"))){
						Details.clear();
						Details.put("FormId", new DMSXmlResponse(FormValue).getVal("FormId"));
						Details.put("ObjectId", new DMSXmlResponse(FormValue).getVal("ObjectId"));
						if("2".equals(ObjectType) || "3".equals(ObjectType)) {
							String fb = new DMSXmlResponse(FormValue).getVal("FormBuffer");
							DMSXmlResponse fbXML = new DMSXmlResponse(fb);
							String rule = fbXML.getVal("FormBufferData");
							// The rule is held base64-encoded in FormBufferData inside FormBuffer;
							// it is decoded here so the client receives plain text.
							Details.put("rule", Base64Decoder.decode(rule));
							// The counter suffix keeps SharePoint rules that share a form name
							// apart; two rules named "R" become "R_0" and "R_1". Other forms are
							// keyed by name alone, so a later duplicate replaces an earlier one.
							Detail.put(new DMSXmlResponse(FormValue).getVal("FormName") + "_" + incrementform, new HashMap<String, String>(Details));
						} else {
							Detail.put(new DMSXmlResponse(FormValue).getVal("FormName"), new HashMap<String, String>(Details));
						}
						EWNGLogger.debugxml("Detail" + Detail,"");
						incrementform++;
					}
				}
				result = Detail;
			} else if(method.equals("selectDataClass")){
				// Writes the decoded form buffer to formBuffer.xml and returns its path, or ""
				// when the form has no buffer data.
				String bufferPath = getNGORetrieveFormData(CabinetName, strUserDbId, request.getParameter("FormId"));
				// The ObjectId is passed as the data definition index; the data classes in the
				// buffer file pick which fields go into variableDefinition.xml.
				String processvariableData = getProcessvariableDataPath(CabinetName, strUserDbId, request.getParameter("ObjectId"), bufferPath, "", false, controlManager);
				Details.clear();
				// The client receives two entries, "processvariableData" and "formBuffer", each a
				// map holding one "path".
				Details.put("path", processvariableData);
				Detail.put("processvariableData", new HashMap<String, String>(Details));
				Details.clear();
				Details.put("path", bufferPath);
				Detail.put("formBuffer", new HashMap<String, String>(Details));
				result = Detail;
			} else if(method.equalsIgnoreCase("saveSharePointRule")){
				String isNewRule = request.getParameter("ruleType");
				String savedRuleJson = request.getParameter("rule");
				String isEncrypted = request.getParameter("isEncrypted");
				String ObjectType = request.getParameter("ObjectType");
				String siteName = request.getParameter("siteName");
				String ObjectIndex = request.getParameter("ObjectIndex");
				String formId = request.getParameter("formId");
				// ruleType "Y" creates a new record that uses siteName as FormName and type
				// "sharepoint"; any other value updates the existing formId, and
				// getNGOUpdateFormData always sends type "iform".
				if("Y".equalsIgnoreCase(isNewRule)){
					 inputXml = getNGOSetFormData(CabinetName, strUserDbId, siteName, savedRuleJson, ObjectType, ObjectIndex, isEncrypted, "sharepoint");
				}else{
					 inputXml = getNGOUpdateFormData(CabinetName, strUserDbId, formId, savedRuleJson);
				}
				outputXml = ngoaExecuteCall(inputXml);
				if (!"0".equals(new DMSXmlResponse(String.valueOf(outputXml)).getVal("Status")))
					msg = "failed";
			}else if(method.equalsIgnoreCase("deleteRule")){
				String formId = request.getParameter("formId");
				// getNGODeleteFormData runs the call itself, so its return value is already the
				// response XML.
				outputXml = getNGODeleteFormData(CabinetName, strUserDbId, formId);
				if (!"0".equals(new DMSXmlResponse(String.valueOf(outputXml)).getVal("Status")))
					msg = "failed";
			}
	     }
	     else 
	     {
	    	 // Post-hook save: the posted form XML is stored on the server using the settings that
	    	 // setUserCustomXml wrote earlier for this user.
	    	 String savedFormXML = request.getParameter("savedFormXML");
	    	 String userCustomXml = request.getParameter("userCustomXml");
	    	 XMLParser userCustomParser =  new XMLParser(userCustomXml);
	    	 strUserDbId = userCustomParser.getValueOf("userDbId");
		 	 strUserDbId = CustomEncoder.encode(strUserDbId);
		 	 strUserDbId = CustomEncoder.decode(strUserDbId);
		 	OmniConfigLocator omniConfigLocator = OmniConfigLocator.getInstance();
		 	String PropPath = omniConfigLocator.getLocation("Omni_Config_Location");
	    	 
	    	// With no configured location, paths resolve against the JVM working directory.
	    	if (PropPath == null || PropPath.trim().equalsIgnoreCase("")) {
	    		 PropPath = System.getProperty("user.dir");
	    	 }
	     	File uploadsDir = new File(PropPath + File.separator + "uploads");
	     	String userCustomXmlPath = PropPath + File.separator + "uploads" + File.separator + strUserDbId + File.separator + "userCustomXml.xml";
		  	File file = null;
			try {
				// The canonical path resolves ".." and links, so the check compares real
				// locations. A userDbId of "../x" resolves to <PropPath>/x, which is outside
				// <PropPath>/uploads/, so the file is set to null and treated as missing.
				file = new File(new File(userCustomXmlPath).getCanonicalPath());
				if (!isInsideFolder(uploadsDir, file)) {
					file = null;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			BufferedReader br = null;
			String st;
			String content = "";
			try {
				if (file == null) {
					// A missing or rejected file ends the request at the return below, before any
					// JSON is written.
					throw new FileNotFoundException(userCustomXmlPath);
				}
				br = new BufferedReader(new FileReader(file));
				while ((st = br.readLine()) != null) {
					// Lines are joined without newlines, which is enough for the tag lookups that
					// follow.
					content += st;
				}
			}  catch (FileNotFoundException e) {
				controlManager.writeErrorLog(strUserDbId, e.getMessage());
				e.printStackTrace();
				return;
			} catch (IOException e) {
				controlManager.writeErrorLog(strUserDbId, e.getMessage());
				e.printStackTrace();
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
					controlManager.writeErrorLog(strUserDbId, e.getMessage());
					e.printStackTrace();
				}
			}
			 // The user id, cabinet and data definition index are read again from the stored file,
			 // replacing the value taken from the posted XML; the tag names match those written by
			 // setUserCustomXml.
			 userCustomParser = new XMLParser(content);
			 strUserDbId = userCustomParser.getValueOf("UserDBId");
			 String CabinetName = userCustomParser.getValueOf("CabinetName");
			 String DataDefIndex = userCustomParser.getValueOf("DataDefIndex");
		     String isNewForm = "";
		     isNewForm = userCustomParser.getValueOf("isNewForm");
			 String ObjectType = "";
			 String FormName = "";
		     String isEncrypted = "";
			 // For a new form, DataDefIndex is sent as ObjectIndex; for an update, the same value
			 // is sent as the FormId to overwrite.
			 if(isNewForm.equals("Y")){
				 
				ObjectType = userCustomParser.getValueOf("ObjectType");
				FormName = userCustomParser.getValueOf("FormName");
				isEncrypted = userCustomParser.getValueOf("isEncrypted");
			    inputXml = getNGOSetFormData(CabinetName, strUserDbId, FormName, savedFormXML, ObjectType, DataDefIndex, isEncrypted, "iform");
				 
			 }else{
				 
				inputXml = getNGOUpdateFormData(CabinetName, strUserDbId, DataDefIndex, savedFormXML);
				 
			 }
			 outputXml = ngoaExecuteCall(inputXml);
			 // After a form is created, userCustomXml.xml is rewritten with the returned FormId as
			 // DataDefIndex and isNewForm "N", so the next save updates that form instead of
			 // creating another.
			 if(isNewForm.equals("Y")){
				userCustomParser = new XMLParser(outputXml);
				String newFormId = userCustomParser.getValueOf("FormId");
				setUserCustomXml(strUserDbId, CabinetName, newFormId, "", "", "", "N");
			 }
			 try {
				 File userDir = new File(new File(new File(PropPath + File.separator + "uploads" + File.separator + strUserDbId).getAbsolutePath()).getCanonicalPath());
				 // After an update, the user's folder is removed recursively, but only if it
				 // resolves inside uploads; after a create it is kept because it holds the
				 // rewritten settings file.
				 if (!isNewForm.equals("Y") && isInsideFolder(uploadsDir, userDir)) {
					 delete(userDir);
				 }
			} catch (IOException e) {
				e.printStackTrace();
			}
			 EWNGLogger.debugxml("--:: " + savedFormXML, "");
			 EWNGLogger.debug("--:: " + outputXml, "");
	     }
		 EWNGLogger.debugxml("doPost inputXml office365 ::" + inputXml, "");
		 EWNGLogger.debugxml("doPost outputXml office365 ::" + result, "");
		 
		 // Status code is 1 when msg is "success" and 0 otherwise; the detail map is empty for the
		 // save and delete branches.
		 StatusNGOGetFormsList status = new StatusNGOGetFormsList("success".equals(msg) ? 1 : 0, msg, Detail);
	     Gson gson = new Gson();
	     String json = gson.toJson(status);
  	    response.setContentType("application/json");
  	    response.setCharacterEncoding("UTF-8");
	     PrintWriter out = null;  
		 
		 try {
     		out = response.getWriter();
     	 } catch (IOException e) {
     		 controlManager.writeErrorLog(strUserDbId, e.getMessage());
     		 e.printStackTrace();
     	 } finally {
     		 out.print(json);
  	    	  out.flush();
     	 }
	    
	}
	
	/**
	 * Fetches the data definition, reads the form buffer file at bufferPath, and hands both to
	 * VariableDefinationXmlViewer; returns the path of the written file. An empty or unreadable
	 * bufferPath logs the error and leaves content empty, so no data classes match and the written
	 * file lists no fields.
	 */
	public String getProcessvariableDataPath(String strCabinetName, String strUserDbId, String DataDefIndex, String bufferPath, String componentType, boolean IsAddinsConfigPath, Office365ControlManager controlManager) {
		EWNGLogger.debug("Inside getNGOGetDataDefProperty Method", strCabinetName);
		XMLGenerator generator = new XMLGenerator();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"?><NGOGetDataDefProperty_Input><Option>NGOGetDataDefProperty</Option>");
		buffer.append(generator.writeValueOf("CabinetName", strCabinetName));
		buffer.append(generator.writeValueOf("UserDBId", strUserDbId));
		buffer.append(generator.writeValueOf("DataDefIndex", DataDefIndex));
		buffer.append("</NGOGetDataDefProperty_Input>");
		EWNGLogger.debugxml(buffer.toString(), "");
		String outputXml =  ngoExecuteCall(buffer.toString());
		
		File file = new File(bufferPath);
		BufferedReader br = null;
		String st;
		String content = "";
		try {
			br = new BufferedReader(new FileReader(file));
			while ((st = br.readLine()) != null) {
				content += st;
			}
		}  catch (FileNotFoundException e) {
			controlManager.writeErrorLog(strUserDbId, e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			controlManager.writeErrorLog(strUserDbId, e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				controlManager.writeErrorLog(strUserDbId, e.getMessage());
				e.printStackTrace();
			}
		}
		
		return VariableDefinationXmlViewer(outputXml, strUserDbId, strCabinetName, content, componentType, IsAddinsConfigPath);
	}
	/**
	 * Collects the data class names from the form buffer, keeps only definition fields whose
	 * IndexName is among them, and writes them as a WFGetProcessVariablesExt_Output document.
	 */
	private String VariableDefinationXmlViewer(String dataXml, String strUserDbId, String strCabinetName, String bufferContent, String componentType, boolean IsAddinsConfigPath){
		ArrayList<String> mapppedField = new ArrayList<String>();
		String tempVariableDefinitionPath = "variableDefinition.xml";
		EWNGLogger.debugxml(bufferContent.split("<DataClass Name=").toString(), "");
	
		if(bufferContent.split("<DataClass Name=").length > 1){
			for(int i = 1; i < bufferContent.split("<DataClass Name=").length; i++){
				// For a buffer containing <DataClass Name="Amount"/>, the chunk after the split
				// starts with "Amount"/>; cutting at "/>", trimming and removing quotes leaves
				// Amount.
				mapppedField.add(bufferContent.split("<DataClass Name=")[i].split("/>")[0].trim().replaceAll("\"", ""));
				EWNGLogger.debugxml(bufferContent.split("<DataClass Name=")[i].split("/>")[0].trim().getClass().getName(), "");
			}
		}
		EWNGLogger.debugxml(mapppedField.toString(), "");
		DMSXmlResponse dataDefResponse = null;
		dataDefResponse = new DMSXmlResponse(dataXml);
		String dataDefName = dataDefResponse.getVal("DataDefName");
		
		String autoFillFlag = "N"; 
		String senderEmailIdFileds = "";
		String subjectName = "";
		// Settings are looked up as "<DataDefName>.autofill", ".senderMail" and ".subjectName" in
		// the "configuration" section; sender and subject fields are read only when autofill is
		// "Y" in any letter case.
		if(!isNullOrEmpty(dataDefName)) {
			if(!isNullOrEmpty(IniReader.getIniValue(dataDefName + ".autofill", "configuration"))) {
				autoFillFlag = IniReader.getIniValue(dataDefName + ".autofill", "configuration");
			}
			if(autoFillFlag.equalsIgnoreCase("Y")) {
				if(!isNullOrEmpty(IniReader.getIniValue(dataDefName + ".senderMail", "configuration"))) {
					senderEmailIdFileds = IniReader.getIniValue(dataDefName + ".senderMail", "configuration");
				}
				if(!isNullOrEmpty(IniReader.getIniValue(dataDefName + ".subjectName", "configuration"))) {
					subjectName = IniReader.getIniValue(dataDefName + ".subjectName", "configuration");
				}
				
			}
		}
		// The settings are comma-separated field names; an empty setting splits into one empty
		// name, which can never match, because keys that reach the comparison are non-empty.
		String[] senderEmailIdFiledsArray = senderEmailIdFileds.split(",");
		String[] senderEmailSubjectFiledsArray = subjectName.split(",");
		String fields = dataDefResponse.getVal("Fields");
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"?><WFGetProcessVariablesExt_Output><Option>WFGetProcessVariablesExt</Option><Exception><MainCode>0</MainCode></Exception><Attributes>");

		for(String field : fields.split("<Field>")){
			String key = new DMSXmlResponse(field).getVal("IndexName");
			if(!isNullOrEmpty(key) && mapppedField.contains(key.trim())){
				String str = "";
				
				String defaultValue = "";
				if(autoFillFlag.equalsIgnoreCase("Y")) {
					for(String values : senderEmailIdFiledsArray) {
						if(values.trim().equalsIgnoreCase(key.trim())) {
							defaultValue = toEmailId;
						}
					}
					
					// The subject check runs after the sender check, so a field named in both
					// lists gets mailSubject.
					for(String values : senderEmailSubjectFiledsArray) {
						if(values.trim().equalsIgnoreCase(key.trim())) {
							defaultValue = mailSubject;
						}
					}
				}
				
				
				
				// Each element is named Field_<IndexId>, and the default value appears both as an
				// attribute and as the element text.
				str = "<Field_" + new DMSXmlResponse(field).getVal("IndexId")+" DefaultValue=\""+ defaultValue +"\" EntityName=\"\" ";
				
				// Type "F" fields get a fixed length of 15 and precision 4; all others use the
				// definition's IndexLength.
				if("F".equals(new DMSXmlResponse(field).getVal("IndexType"))){
					str = str + "Length=\"15\" ";
					str = str + "VarPrecision=\"4\"";
				} else {
					str = str + "Length=\"" + new DMSXmlResponse(field).getVal("IndexLength")+"\"";
				}
				str = str + " SystemDefinedName=\"" + key + "\" ";
				str = str + "Type=\"" + VariableTypeView(new DMSXmlResponse(field).getVal("IndexType"))+"\"";
				str = str + " Unbounded=\"N\" VarFieldId=\"0\" ";
				str = str + "VariableId=\"" + new DMSXmlResponse(field).getVal("IndexId") +"\"";
				buffer.append(str);
				buffer.append(" >"+ defaultValue + "</Field_" + new DMSXmlResponse(field).getVal("IndexId") + ">");	
			}
		}
		buffer.append("</Attributes></WFGetProcessVariablesExt_Output>");
		// A non-empty componentType moves the file into that subfolder of the user folder; for
		// example, "X" gives X/variableDefinition.xml.
		if(!componentType.equals("")) {
			tempVariableDefinitionPath = componentType + File.separator + "variableDefinition" + ".xml";
		}
		return writeIntoFile (strUserDbId, tempVariableDefinitionPath, buffer.toString(), IsAddinsConfigPath);
	}
	
	/**
	 * Maps an index type letter to the code placed in the Type attribute; "S" and "T" share a
	 * code, and an unknown letter returns null, which string concatenation renders as "null".
	 */
	private String VariableTypeView(String iType){
		Map <String, String> IndexType = new HashMap<String, String>();
		IndexType.put("I", "22322");
		IndexType.put("L", "22422");
		IndexType.put("F", "22622");
		IndexType.put("D", "22822");
		IndexType.put("S", "22222");
		IndexType.put("T", "22222");
		return IndexType.get(iType);		
	}
	
	public static OfficeUtils getInstance(){
		return clientServInstance;
	}

	/**
	 * A new client is created for every call; any exception is logged and the method returns null.
	 */
	public String ngoExecuteCall(String inputXML) {
		EWNGLogger.debug("Inside ngoExecuteCall Method", "");
		String result = null;
		NGOEjbInterface ejbclientObj = null;
		try {
			if (ejbclientObj == null) {
				ejbclientObj = new NGOEjbApi();
			}
			result = ejbclientObj.ngoExecuteCall(inputXML);
		} catch (Exception ex) {
			EWNGLogger.debug("Exception in  ngoExecuteCall office 365 ::: ", ex, "");
			ex.printStackTrace();
		}
		return result;
	}	

	/**
	 * Behaves exactly like ngoExecuteCall; the form list, retrieve, save and delete calls use this
	 * one.
	 */
	public String ngoaExecuteCall(String inputXML) {
		EWNGLogger.debug("Inside ngoaExecuteCall Method", "");
		String result = null;
		NGOEjbInterface ejbclientObj = null;
		try {
			if (ejbclientObj == null) {
				ejbclientObj = new NGOEjbApi();
			}
			result = ejbclientObj.ngoExecuteCall(inputXML);
		} catch (Exception ex) {
			EWNGLogger.debug("Exception in  ngoExecuteCall office 365 ::: ", ex, "");
			ex.printStackTrace();
		}
		return result;
	}
	
	
	
	/**
	 * Fetches the data definition, writes it to variableDefinition.xml in the <VariableDefination>
	 * format, and returns the definition's DataDefName.
	 */
	public String getNGOGetDataDefProperty(String strCabinetName, String strUserDbId, String DataDefIndex) {
		EWNGLogger.debug("Inside getNGOGetDataDefProperty Method", strCabinetName);
		XMLGenerator generator = new XMLGenerator();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"?><NGOGetDataDefProperty_Input><Option>NGOGetDataDefProperty</Option>");
		buffer.append(generator.writeValueOf("CabinetName", strCabinetName));
		buffer.append(generator.writeValueOf("UserDBId", strUserDbId));
		buffer.append(generator.writeValueOf("DataDefIndex", DataDefIndex));
		buffer.append("</NGOGetDataDefProperty_Input>");
		EWNGLogger.debug(buffer.toString(), "");
		return VariableDefinationXml(ngoExecuteCall(buffer.toString()), strUserDbId, strCabinetName);
	}
	
	private String VariableDefinationXml(String dataXml, String strUserDbId, String strCabinetName){
		DMSXmlResponse dataDefResponse = null;
		dataDefResponse = new DMSXmlResponse(dataXml);
		String fields = dataDefResponse.getVal("Fields");
		StringBuffer buffer = new StringBuffer();
		buffer.append("<VariableDefination>");
		for(String field : fields.split("<Field>")){
			String IndexName = new DMSXmlResponse(field).getVal("IndexName").toString();
			// Fields whose names are empty or contain a character rejected by isValidField are
			// left out of the file.
			if(isValidField(IndexName)){
				buffer.append("<Variable");
				buffer.append(" VariableName=\"" + IndexName + '"');
				buffer.append(" VariableId=\"" + new DMSXmlResponse(field).getVal("IndexId") + '"');
				buffer.append(" VariableType=\"" + VariableType(new DMSXmlResponse(field).getVal("IndexType")) + '"');
			
				// Fields whose IndexType maps to code "6" (type "F") get a fixed length of 15 and
				// precision 4 instead of IndexLength.
				if("6".equals(VariableType(new DMSXmlResponse(field).getVal("IndexType")))){
					buffer.append(" VariableLength=\"15\"");
					buffer.append(" VarPrecision=\"4\"");
				} else {
					buffer.append(" VariableLength=\"" + new DMSXmlResponse(field).getVal("IndexLength") + '"');
				}
				buffer.append(" Unbounded=\"N\"");
				buffer.append(" />");
			}
		}
		buffer.append("</VariableDefination>");

		writeIntoFile (strUserDbId, "variableDefinition.xml", buffer.toString(), false);
		
		EWNGLogger.debugxml(buffer.toString(), "");
		return dataDefResponse.getVal("DataDefName");
	}
	/**
	 * Returns false for null, for empty, or for any name containing |, :, <, >, * or ?.
	 */
	private boolean isValidField(String field) {
		String restrictKey[] = {"|" , ":" , "<" , ">" , "*" , "?"};
		if(field != null && !field.isEmpty() && !"".equals(field)){
			for(String key : restrictKey){
				if(field.contains(key))
					return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Writes the settings as bare tags with no root element; doPost reads them back by tag name
	 * with XMLParser. Returns the file path.
	 */
	public String setUserCustomXml(String strUserDbId, String strCabinetName, String DataDefIndex, String FormName, String ObjectType, String isEncrypted, String isNewForm) {
		EWNGLogger.debug("Inside setUserCustomXml Method", strCabinetName);
		XMLGenerator generator = new XMLGenerator();
		StringBuffer buffer = new StringBuffer();
		buffer.append(generator.writeValueOf("CabinetName", strCabinetName));
		buffer.append(generator.writeValueOf("UserDBId", strUserDbId));
		buffer.append(generator.writeValueOf("DataDefIndex", DataDefIndex));
		buffer.append(generator.writeValueOf("FormName", FormName));
		buffer.append(generator.writeValueOf("ObjectType", ObjectType));
		buffer.append(generator.writeValueOf("isEncrypted", isEncrypted));
		buffer.append(generator.writeValueOf("isNewForm", isNewForm));
		EWNGLogger.debugxml(buffer.toString(), "");
		return writeIntoFile(strUserDbId, "userCustomXml.xml", buffer.toString(), false);
	}
	
	/**
	 * The base folder is the configured Omni location, or the working directory. When
	 * IsAddinsConfigPath is true, "configPath" from the "AddinsPath" ini section replaces it, with
	 * a fallback to the base when that value is null. The file is written under
	 * uploads/<userDbId>/, replacing any earlier content, and the path is returned, or "" if
	 * writing or closing fails.
	 */
	public String writeIntoFile(String strUserDbId, String fileName, String content, boolean IsAddinsConfigPath) {
		String addinsConfigPath = "";
		String ADDINSPATH_INI = "AddinsPath";
		Office365ControlManager controlManager = new Office365ControlManager();
		OmniConfigLocator omniConfigLocator = OmniConfigLocator.getInstance();
     	String PropPath = omniConfigLocator.getLocation("Omni_Config_Location");
 		 if (PropPath == null || PropPath.trim().equalsIgnoreCase("")) {
 			PropPath = System.getProperty("user.dir");
 	    }
 		 if(IsAddinsConfigPath) { //add-ins common location check
 			addinsConfigPath = IniReader.getIniValue("configPath",ADDINSPATH_INI);
 			if(addinsConfigPath == null) {
 				addinsConfigPath = PropPath;
 			}
 		  } else { //omni common location check
 			  addinsConfigPath = PropPath;
 		  }
		 // The user folder is created whenever it is missing or is not a directory; mkdirs also
		 // creates uploads if needed.
		 if(!(new File(addinsConfigPath + File.separator + "uploads" + File.separator + strUserDbId + File.separator).exists()) || !(new File(addinsConfigPath + File.separator + "uploads" + File.separator + strUserDbId + File.separator).isDirectory())){
			
			try {
				new File(new File(addinsConfigPath + File.separator + "uploads" + File.separator + strUserDbId + File.separator).getCanonicalPath()).mkdirs();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		BufferedWriter bwr = null;
		String filePath = "";
		try {
		
			filePath = addinsConfigPath + File.separator + "uploads" + File.separator + strUserDbId + File.separator + fileName;
			bwr = new BufferedWriter(new FileWriter(filePath));    
		    bwr.write(content);   
		} catch (IOException e) {
			controlManager.writeErrorLog(strUserDbId, e.getMessage());
			// An empty path tells callers the write failed; getNGORetrieveFormData and the
			// variable-definition builders pass it on unchanged.
			filePath = "";
			e.printStackTrace();
		} finally {
			try {
				if (bwr != null) {
					bwr.flush();
					bwr.close();
				}
			} catch (IOException e) {
				controlManager.writeErrorLog(strUserDbId, e.getMessage());
				filePath = "";
				e.printStackTrace();
			}
		}
		
		return filePath;
	}
	
	/**
	 * Deletes depth-first. A directory is removed only if its listing is empty after its children
	 * are processed, and the result of File.delete is not checked.
	 */
	public static void delete(File file) throws IOException{
		if (file.isDirectory()) {
			if (file.list().length == 0) {
				file.delete();
				EWNGLogger.debug("Directory has deleted : " + file.getAbsolutePath(), "");
			} else {
				
				String files[] = file.list();
	
				for (String temp : files) {
					
					File fileDelete = new File(file, temp);
					
					delete(fileDelete);
				}
				if (file.list().length == 0) {
					file.delete();
					EWNGLogger.debug("Directory has been deleted : " + file.getAbsolutePath(), "");
				}
			}
		} else {
			file.delete();
			EWNGLogger.debug("File has been deleted : " + file.getAbsolutePath(), "");
		}
			
	}
	
	/**
	 * Only builds the request; the caller runs it. The form body is base64-encoded into
	 * FormBufferData, nested with its FormBufferType inside FormBuffer.
	 */
	public String getNGOSetFormData(String strCabinetName, String strUserDbId, String FormName, String FormBuffer, String ObjectType, String ObjectIndex, String isEncrypted, String FormBufferType) {
		EWNGLogger.debug("Inside getNGOSetFormData Method", strCabinetName);
		EWNGLogger.debug("office 365 :: Inside getNGOSetFormData Method", "");
		XMLGenerator generator = new XMLGenerator();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"?><NGOSetFormData_Input><Option>NGOSetFormData</Option>");
		buffer.append(generator.writeValueOf("CabinetName", strCabinetName));
		buffer.append(generator.writeValueOf("UserDBId", strUserDbId));
		buffer.append(generator.writeValueOf("FormName", FormName));
		buffer.append("<FormBuffer>");
		buffer.append(generator.writeValueOf("FormBufferData", Base64Encoder.encode(FormBuffer)));
		buffer.append(generator.writeValueOf("FormBufferType", FormBufferType));
		buffer.append("</FormBuffer>");
		buffer.append(generator.writeValueOf("ObjectType", ObjectType));
		buffer.append(generator.writeValueOf("ObjectIndex", ObjectIndex));
		buffer.append(generator.writeValueOf("isEncrypted", isEncrypted));
		buffer.append("</NGOSetFormData_Input>");
		EWNGLogger.debugxml(buffer.toString(), "");
		return buffer.toString();
	}
	
	/**
	 * Runs the retrieve call, decodes the base64 FormBufferData, and writes it to formBuffer.xml;
	 * it returns that path, or "" when the response has no buffer data.
	 */
	public String getNGORetrieveFormData(String strCabinetName, String strUserDbId, String FormId) {
		EWNGLogger.debug("Inside getNGORetrieveFormData Method", strCabinetName);
		XMLGenerator generator = new XMLGenerator();
		String results = "";
		String content = "";
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"?><NGORetrieveFormData_Input><Option>NGORetrieveFormData</Option>");
		buffer.append(generator.writeValueOf("CabinetName", strCabinetName));
		buffer.append(generator.writeValueOf("UserDBId", strUserDbId));
		buffer.append(generator.writeValueOf("FormId", FormId));
		buffer.append("</NGORetrieveFormData_Input>");
		results = ngoaExecuteCall(buffer.toString());
		EWNGLogger.debugxml("results ::: " + results,"");
		DMSXmlResponse formDataResponse = null;
		formDataResponse = new DMSXmlResponse(results);
		String FormBuffer = formDataResponse.getVal("FormBufferData");
		if(FormBuffer != null && !FormBuffer.trim().equals("")) {
			content = Base64Decoder.decode(FormBuffer);
			return writeIntoFile (strUserDbId, "formBuffer.xml", content, false);
		} else {
			return "";
		}
		
	}
	
	/**
	 * Only builds the request; the body is base64-encoded, and the buffer type is always "iform".
	 */
	public String getNGOUpdateFormData(String strCabinetName, String strUserDbId, String FormId, String FormBuffer) {
		EWNGLogger.debug("Inside getNGOUpdateFormData Method", strCabinetName);
		XMLGenerator generator = new XMLGenerator();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"?><NGOUpdateFormData_Input><Option>NGOUpdateFormData</Option>");
		buffer.append(generator.writeValueOf("CabinetName", strCabinetName));
		buffer.append(generator.writeValueOf("UserDBId", strUserDbId));
		buffer.append(generator.writeValueOf("FormId", FormId));
		buffer.append("<FormBuffer>");
		buffer.append(generator.writeValueOf("FormBufferData", Base64Encoder.encode(FormBuffer)));
		buffer.append(generator.writeValueOf("FormBufferType", "iform"));
		buffer.append("</FormBuffer>");
		buffer.append("</NGOUpdateFormData_Input>");
		EWNGLogger.debugxml(buffer.toString(), "");
		return buffer.toString();
	}
	
	/**
	 * Optional filters are added only when non-empty. With the sentinel ObjectId, it returns the
	 * request XML unrun; otherwise it runs the list and returns the FormId of the first entry
	 * whose ObjectId matches, or "" when none does.
	 */
	public String getNGOGetFormsList(String strCabinetName, String strUserDbId, String ObjectId, String ObjectType, String FormName, String ObjectIndex, String FormBufferType) {
		EWNGLogger.debug("Inside getNGOGetFormsList Method", strCabinetName);
		XMLGenerator generator = new XMLGenerator();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"?><NGOGetFormsList_Input><Option>NGOGetFormsList</Option>");
		buffer.append(generator.writeValueOf("CabinetName", strCabinetName));
		buffer.append(generator.writeValueOf("UserDBId", strUserDbId));
		if(!isNullOrEmpty(ObjectType)) {
			buffer.append(generator.writeValueOf("ObjectType", ObjectType));
		}
		if(!isNullOrEmpty(FormName)) {
			buffer.append(generator.writeValueOf("FormName", FormName));
		}
		if(!isNullOrEmpty(ObjectIndex)) {
			buffer.append(generator.writeValueOf("ObjectIndex", ObjectIndex));
		}
		if("sharepoint".equals(FormBufferType)) {
			buffer.append(generator.writeValueOf("FormBufferType", FormBufferType));
		}
		buffer.append("</NGOGetFormsList_Input>");
		EWNGLogger.debugxml(buffer.toString(), "");
		if(ObjectId.equals("viewerCall_getNGOGetFormsList_zzz")) {
			return buffer.toString();
		} else {
			String output = ngoaExecuteCall(buffer.toString());
			XMLParser userCustomParser =  new XMLParser(output);
			String FormValues = userCustomParser.getValueOf("FormValues");
			String[] FormValueList = FormValues.split("<FormValue>");
			String formId = "";
			// Starting at 1 skips the text before the first <FormValue> tag.
			for(int i = 1; i < FormValueList.length; i++) {
				userCustomParser =  new XMLParser(FormValueList[i].split("</FormValue>")[0]);
				if (userCustomParser.getValueOf("ObjectId").equals(ObjectId)){
					formId = userCustomParser.getValueOf("FormId");
					break;
				}
			}
			return formId;
		}	
	}
	
	/**
	 * Unlike the other builders, this one runs the request and returns the response XML.
	 */
	public String getNGODeleteFormData(String strCabinetName, String strUserDbId, String FormId) {
		EWNGLogger.debug("Inside getNGODeleteFormData Method", strCabinetName);
		XMLGenerator generator = new XMLGenerator();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"?><NGODeleteFormData_Input><Option>NGODeleteFormData</Option>");
		buffer.append(generator.writeValueOf("CabinetName", strCabinetName));
		buffer.append(generator.writeValueOf("UserDBId", strUserDbId));
		buffer.append(generator.writeValueOf("FormId", FormId));
		buffer.append("</NGODeleteFormData_Input>");
		EWNGLogger.debugxml(buffer.toString(), "");
		return ngoaExecuteCall(buffer.toString());
	}
	
	/**
	 * Whitespace-only strings count as non-empty.
	 */
	private boolean isNullOrEmpty(String str){
		if(str != null && !str.isEmpty())
			return false;
		return true;
	}
	
	/**
	 * A trailing separator is added so that a sibling such as uploads2 does not match uploads/;
	 * the base folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Maps an index type letter to a variable type code; unlike VariableTypeView there is no "T"
	 * entry, so "T" and unknown letters return null.
	 */
	private String VariableType(String iType){
		Map <String, String> IndexType = new HashMap<String, String>();
		IndexType.put("I", "3");
		IndexType.put("L", "4");
		IndexType.put("F", "6");
		IndexType.put("D", "8");
		IndexType.put("S", "10");
		return IndexType.get(iType);		
	}
}
