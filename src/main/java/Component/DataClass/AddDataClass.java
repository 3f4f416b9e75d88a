/*
 * Creates a data class from plain request parameters. initializeObject stores the request and
 * session and appends any OptionalParameters names to the inherited requiredParameters.
 * generateOutputParameterlist splits FieldValue into field records separated by '@', with each
 * record's parts separated by '$', and turns every record into field XML. It then sends an
 * add-data-definition request and writes an audit trail on success. The result is always a JSON
 * object with one "Status" string.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddDataClass extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception {

		this.request= request;
		this.sessionBean=sessionBean;
		this.session=session;
		String optionalParam= this.request.getParameter("OptionalParameters");
		// optional parameters, if any, arrive as a comma separated list
		if (optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")){
			StringTokenizer optionalTokenizer= new StringTokenizer(optionalParam,",");
			while (optionalTokenizer.hasMoreElements()){
				// Each comma-separated name is appended as it stands, and an empty value or the
				// literal "null" adds nothing.
				requiredParameters.add((String) optionalTokenizer.nextElement());	
			}
		}


	}


	@SuppressWarnings("deprecation")
	@Override
	public String generateOutputParameterlist() throws Exception {

		DMSInputXml dmsInputXml= new DMSInputXml();
		DMSInputXml dix = new DMSInputXml();

		String strPickable="";

		String retCreateDataDefinitionXml = "";
		JSONObject statusMessage= new JSONObject();
		String strDataDefName =request.getParameter("DataDefName");
		String strDataDefComment =request.getParameter("Comment");
		String strFieldValue = request.getParameter("FieldValue");
		String type1=request.getParameter("DataclassType");
		String  mandatory= "", unique= "", usefulInfo="",val="", indexId ="", indexName="", indexType = "", indexLength = "",indexFlag="",value="",strPciDss="";
		String index="";
		String indexAttribute="";
		String fieldXml="";

		// A missing FieldValue makes the StringTokenizer constructor throw NullPointerException;
		// each record reads flags$id$name$type$length$flag$pickable with an optional eighth pciDss
		// part.
		StringTokenizer fieldTokenizer= new StringTokenizer(strFieldValue,"@");

		while(fieldTokenizer.hasMoreTokens()) {

			val= fieldTokenizer.nextToken();
			StringTokenizer valueTokenizer=new StringTokenizer(val,"$");

			// One pass reads a whole record, so any further tokens in the same '@' segment are
			// read as another record that overwrites these values, and only the last one reaches
			// fieldXml.
			while (valueTokenizer.hasMoreTokens()) {

				value=valueTokenizer.nextToken();

				// The flag token is read as a decimal number, so "0101" becomes 101; for example
				// 1011 maps to attribute 1+4=5 with useful info "Y". A value with no case, such as
				// 2, leaves indexAttribute and usefulInfo from the previous record, or "" for the
				// first record.
				int token=Integer.parseInt(value);
				switch(token) {

				// the first three digits are attribute flags worth 1, 2 and 4,
				// the last digit is the useful-info flag

				case 0 :
					indexAttribute="0";
					usefulInfo="N";
					break;

				case 1 :
					indexAttribute="0";
					usefulInfo="Y";
					break;

				case 10 :
					indexAttribute="4";
					usefulInfo="N";
					break;

				case 11 :
					indexAttribute="4";
					usefulInfo="Y";
					break;

				case 100 :
					indexAttribute="2";
					usefulInfo="N";
					break;
				case 101:
					indexAttribute="2";
					usefulInfo="Y";
					break;
				case 110:
					indexAttribute="6";
					usefulInfo="N";
					break;
				case 111:
					indexAttribute="6";
					usefulInfo="Y";
					break;
				case     1000:
					indexAttribute="1";
					usefulInfo="N";
					break;
				case     1001:
					indexAttribute="1";
					usefulInfo="Y";
					break;
				case     1010:
					indexAttribute="5";
					usefulInfo="N";
					break;
				case     1011:
					indexAttribute="5";
					usefulInfo="Y";
					break;
				case     1100:
					indexAttribute="3";
					usefulInfo="N";
					break;
				case     1101:
					indexAttribute="3";
					usefulInfo="Y";
					break;
				case     1110:
					indexAttribute="7";
					usefulInfo="N";
					break;
				case     1111:
					indexAttribute="7";
					usefulInfo="Y";
					break;

				} // end of switch

				// The id, name and type follow the flag token in a fixed order, and a record with
				// too few parts makes nextToken throw NoSuchElementException.
				indexId = valueTokenizer.nextToken();
				indexName = valueTokenizer.nextToken();
				indexType = valueTokenizer.nextToken();

				// The type label is compared, ignoring case, with the localized names in the
				// "odadmingen" bundle and replaced by a one-letter code; a label that matches none
				// is passed on unchanged.
				if(indexType.equalsIgnoreCase(EWUtility.getResourceBundle(session, "odadmingen").getString("Integer_type")))
				{
					indexType = "I";

				}

				else if(indexType.equalsIgnoreCase(EWUtility.getResourceBundle(session, "odadmingen").getString("Date_Type")))
				{ 
					indexType = "D";
				}

				else if(indexType.equalsIgnoreCase(EWUtility.getResourceBundle(session, "odadmingen").getString("Float_Type")))
				{
					indexType = "F";
				}

				else if(indexType.equalsIgnoreCase(EWUtility.getResourceBundle(session, "odadmingen").getString("Long_Type")))
				{
					indexType = "L";
				}

				else if(indexType.equalsIgnoreCase(EWUtility.getResourceBundle(session, "odadmingen").getString("Text_Type")))
				{
					indexType = "S";
				}

				indexLength = valueTokenizer.nextToken();
				indexFlag = valueTokenizer.nextToken();
				strPickable= valueTokenizer.nextToken();
				// When the optional pciDss part is present it selects the longer
				// getDataDefFieldXml overload below.
				strPciDss = valueTokenizer.hasMoreTokens()?valueTokenizer.nextToken():null;
			}// end of all tokens

			// Only the first character of the flag is kept, so "Yes" becomes "Y".
			indexFlag = indexFlag.substring(0,1);

			if (strPciDss != null) {
				fieldXml += dix.getDataDefFieldXml(indexId,indexName, indexType,indexLength, indexAttribute, usefulInfo, "255", indexFlag,null,strPickable,strPciDss);
			} else {
				fieldXml += dix.getDataDefFieldXml(indexId,indexName, indexType,indexLength, indexAttribute, usefulInfo, "255", indexFlag,strPickable);
			}

		}//end of main token

		this.inputXml = dmsInputXml.getAddDataDefinitionXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				null, strDataDefName, strDataDefComment, null, type1, null, null, fieldXml);



		DMSXmlResponse xmlAddDataClassResponse;

		// Any exception from execute or from parsing is returned as {"Status": message} instead of
		// being thrown.
		try{
			retCreateDataDefinitionXml = sessionBean.execute(inputXml);
			xmlAddDataClassResponse = new DMSXmlResponse(retCreateDataDefinitionXml);
		}catch (Exception e){
			statusMessage.put("Status",e.getMessage());
			return statusMessage.toString();
		}

		if (xmlAddDataClassResponse.getVal("Status").equals("0")){
			// The audit trail is written only when Status is "0", and the returned status then
			// reads, for example, "Success,Index=42".
			sessionBean.generateAuditTrail("110", "C",  xmlAddDataClassResponse.getVal("DataDefIndex")+"", "D", "-1",
					"", xmlAddDataClassResponse.getVal("DataDefName")+"");
			statusMessage.put("Status", "Success,Index="+xmlAddDataClassResponse.getVal("DataDefIndex"));
		}
		else {
			statusMessage.put("Status", xmlAddDataClassResponse.getVal("Error"));
		}
		return statusMessage.toString();
	}

}
