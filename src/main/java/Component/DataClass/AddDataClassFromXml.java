/*
 * Imports selected data classes from a definitions file held in the session as a DMSXmlResponse
 * under "DataClassXmlFile". generateOutputParameterlist reads the comma-separated ImportIds and,
 * for each id, scans every DataDefinition entry of that file. It passes each matching entry to
 * addDataClassInSystem and collects one JSON result per import attempt. When the session holds no
 * file, it returns {"Message":"Not Ready"}. initializeObject stores the request and session and
 * adds OptionalParameters exactly as AddDataClass does.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddDataClassFromXml extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {}


	/**
	 * Creates the dataclass in the repository
	 * @param dataDefInfoxml List xml containing the xml of the dataclass to be imported
	 * @return the output of the dataclass addition
	 * @throws IOException
	 * @throws EWException
	 */
	private String addDataClassInSystem(DMSXmlList dataDefInfoxml) throws IOException, EWException {

		String strDataDefName = "";
		String strComment = "";
		String cEnableLogFlag = "";
		String type = "";
		String groupId = "";
		String fieldList = "";
		String extra = "";


		strDataDefName = dataDefInfoxml.getVal("DataDefName");
		strComment = dataDefInfoxml.getVal("Comment");
		cEnableLogFlag = dataDefInfoxml.getVal("EnableLogFlag");
		type = dataDefInfoxml.getVal("Type");
		groupId = dataDefInfoxml.getVal("GroupId");
		fieldList = dataDefInfoxml.getVal("Fields");
		// Every numeric IndexId in the field XML is reset, so <IndexId>17</IndexId> becomes
		// <IndexId>0</IndexId> and the ids from the file are not sent.
		fieldList = fieldList.replaceAll("<IndexId>\\d+</IndexId>", "<IndexId>0</IndexId>");

		DMSInputXml ipXml = new DMSInputXml();
		String checkExistenceOnly = "Y";
		String outputXml="";
		String inputXml = ipXml.getAddDataDefinitionXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),checkExistenceOnly, strDataDefName,
				strComment, cEnableLogFlag, type, groupId, extra, fieldList);

		// EWException from execute is not caught here; the caller turns it into a result entry for
		// this data class.
		outputXml=sessionBean.execute(inputXml);
		return outputXml;

	}

	@Override
	public String generateOutputParameterlist() throws Exception {


		String dataDefIndexes = request.getParameter("ImportIds");
		DMSXmlResponse xmlResp= (DMSXmlResponse)session.getAttribute("DataClassXmlFile");

		DMSXmlList xmlListFromFile = null;
		if (xmlResp != null) {
			xmlListFromFile = xmlResp.createList("DataDefinitions","DataDefinition");
		}

		if (xmlListFromFile != null) {
			// When a file is present, a missing ImportIds parameter makes this constructor throw
			// NullPointerException.
			StringTokenizer ids = new StringTokenizer(dataDefIndexes,",");
			JSONArray jsonArray = new JSONArray();

			while (ids.hasMoreTokens()) {
				String DataDefIndex = ids.nextToken();
				String dataClassInformation="";
				// The list is rewound for every id, so results follow the ImportIds order, a
				// repeated id is imported again, and every entry that shares a DataDefIndex is
				// imported.
				xmlListFromFile.reInitialize();
				while (xmlListFromFile.hasMoreElements()) { 
					if (DataDefIndex.equals(xmlListFromFile.getVal("DataDefIndex"))) {

						try {
							
							String outputXml = addDataClassInSystem(xmlListFromFile);
							DMSXmlResponse xmlresp= new DMSXmlResponse(outputXml);
							String status = xmlresp.getVal("Status");
							String message = xmlresp.getVal("Error");
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("DataDefName", xmlListFromFile.getVal("DataDefName")); 
							jsonObject.put("DataDefIndex", xmlListFromFile.getVal("DataDefIndex"));
							jsonObject.put("Status", status); 
							jsonObject.put("Message", message);
							jsonArray.put(jsonObject);
											
						} catch (EWException e) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("DataDefName", xmlListFromFile.getVal("DataDefName")); 
							jsonObject.put("DataDefIndex", xmlListFromFile.getVal("DataDefIndex"));
							jsonObject.put("Status", e.getErrorCode()); 
							jsonObject.put("Message", e.getMessage());
							jsonArray.put(jsonObject);

						}
					}
					xmlListFromFile.skip();
				}

			}
			return jsonArray.toString();

		}
		else{
			JSONObject notReady= new JSONObject();
			notReady.put("Message","Not Ready");
			return notReady.toString();
		}

	}














	@Override     
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {

		this.request= request;
		this.sessionBean=sessionBean;
		this.session=session;
		String optionalParam= this.request.getParameter("OptionalParameters");
		// optional parameters, if any, arrive as a comma separated list
		if (optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")){
			StringTokenizer optionalTokenizer= new StringTokenizer(optionalParam,",");
			while (optionalTokenizer.hasMoreElements()){
				requiredParameters.add((String) optionalTokenizer.nextElement());	
			}
		}


	}

}
