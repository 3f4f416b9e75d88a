/*
 * Applies an edited data class definition on the server and reports the result as JSON.
 * generateOutputParameterlist reads the class id, name, comment and type and an encoded field list
 * from the request. It turns each field into field XML through DMSInputXml, wraps the fields in a
 * change-definition request and runs that through the session bean. On status "0" it writes an
 * audit entry and a localized success message. initializeObject must run first, because it stores
 * the request, session bean and session that this method reads.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class ChangeDataClassProperty extends ComponentBase
{
	/**
	 * Builds nothing; the change request is assembled in generateOutputParameterlist once the
	 * field list has been parsed.
	 */
	@Override
	public void generateInputXml() throws Exception
	{

	}

	public String generateOutputParameterlist() throws Exception
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		String strDataDefId = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("DataDefIndex"));
		String strDataDefName = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("DataDefName"));
		String strDataDefComment = request.getParameter("Comment");
		strDataDefComment =  CustomEncoder.TO_SANITIZE_STRING(strDataDefComment);
		String dataDefType = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("DataclassType"));
		// Line breaks in the comment become spaces; after that, a null, empty or literal "null"
		// comment is sent as an empty string.
		if(strDataDefComment!=null){
			strDataDefComment = sessionBean.Replace(strDataDefComment, "\r\n", " ");
		}
		if(strDataDefComment == null || strDataDefComment.equals("null") || strDataDefComment.equals(""))
		{
			strDataDefComment = "";
		}

		String strFieldValue  = request.getParameter("FieldValue");
		String usefulInfo = "";
		String val = "";
		String indexId = "";
		String indexName = "";
		String indexType = "";
		String indexLength = "";
		String indexFlag = "";
		String valueExist = "";
		String PCIEnableFlag = "";
		String index = "";
		String indexAttribute = "";
		String fieldXml = "";
		// Fields are separated by '@', the properties of a field by '$'
		StringTokenizer fieldTokens = new StringTokenizer(strFieldValue,"@");
		while(fieldTokens.hasMoreTokens())
		{
			index = fieldTokens.nextToken();
			StringTokenizer itemTokens = new StringTokenizer(index,"$");
			while(itemTokens.hasMoreTokens())
			{
				val = itemTokens.nextToken();
				int code = Integer.parseInt(val);
				// The last digit of the code sets usefulInfo ("1" gives "Y", "0" gives "N"). The
				// three digits before it set indexAttribute, with the first weighing 1, the second
				// 2 and the third 4. So 1011 gives "5"/"Y", and 110, read as 0110, gives "6"/"N".
				// Codes not in the table leave both values as earlier fields set them.
				switch (code) 
				{
				case 0:
					indexAttribute = "0";
					usefulInfo = "N";
					break;
				case 1:
					indexAttribute = "0";
					usefulInfo = "Y";
					break;
				case 10:
					indexAttribute = "4";
					usefulInfo = "N";
					break;
				case 11:
					indexAttribute = "4";
					usefulInfo = "Y";
					break;
				case 100:
					indexAttribute = "2";
					usefulInfo = "N";
					break;
				case 101:
					indexAttribute = "2";
					usefulInfo = "Y";
					break;
				case 110:
					indexAttribute = "6";
					usefulInfo = "N";
					break;
				case 111:
					indexAttribute = "6";
					usefulInfo = "Y";
					break;
				case 1000:
					indexAttribute = "1";
					usefulInfo = "N";
					break;
				case 1001:
					indexAttribute = "1";
					usefulInfo = "Y";
					break;
				case 1010:
					indexAttribute = "5";
					usefulInfo = "N";
					break;
				case 1011:
					indexAttribute = "5";
					usefulInfo = "Y";
					break;
				case 1100:
					indexAttribute = "3";
					usefulInfo = "N";
					break;
				case 1101:
					indexAttribute =  "3";
					usefulInfo = "Y";
					break;
				case 1110:
					indexAttribute = "7";
					usefulInfo = "N";
					break;
				case 1111:
					indexAttribute =  "7";
					usefulInfo = "Y";
					break;
				default:
					break;
				}	
				// A field needs at least seven '$' tokens. With fewer, nextToken throws
				// NoSuchElementException, which propagates out of this method.
				indexId = itemTokens.nextToken();
				indexName = itemTokens.nextToken();
				indexType = itemTokens.nextToken();
				// The type label is compared case-insensitively with the localized names in the
				// odadmingen bundle and reduced to a one-letter code. A label that matches none is
				// passed on unchanged.
				ResourceBundle adminGenRSB=EWUtility.getResourceBundle(session,"odadmingen");
				if(indexType.equalsIgnoreCase(adminGenRSB.getString("Integer_type")))
				{
					indexType="I";
				}
				else if(indexType.equalsIgnoreCase(adminGenRSB.getString("Date_Type")))
				{
					indexType="D";
				}
				else if(indexType.equalsIgnoreCase(adminGenRSB.getString("Float_Type")))
				{
					indexType="F";
				}
				else if(indexType.equalsIgnoreCase(adminGenRSB.getString("Long_Type")))
				{
					indexType="L";
				}
				else if(indexType.equalsIgnoreCase(adminGenRSB.getString("Text_Type")))
				{
					indexType="S";
				}
				indexLength = itemTokens.nextToken();
				indexFlag = itemTokens.nextToken();
				valueExist = itemTokens.nextToken();
				// The PCI flag is optional. When it is absent it stays null, and the shorter
				// getDataDefFieldXml overload is used below.
				PCIEnableFlag = itemTokens.hasMoreTokens() ? itemTokens.nextToken() : null;
			}
			// Only the first character of the flag token is sent. StringTokenizer never yields
			// empty tokens, so a flag that was read has at least one character.
			indexFlag = CustomEncoder.TO_SANITIZE_STRING(indexFlag.substring(0, 1));
			indexId = CustomEncoder.TO_SANITIZE_STRING(indexId);
			indexName = CustomEncoder.TO_SANITIZE_STRING(indexName);
			indexType = CustomEncoder.TO_SANITIZE_STRING(indexType);
			indexLength = CustomEncoder.TO_SANITIZE_STRING(indexLength);
			valueExist = CustomEncoder.TO_SANITIZE_STRING(valueExist);
			if(PCIEnableFlag != null){
				// Field XML is appended in request order, with "255" and an empty string passed as
				// fixed arguments for every field.
				fieldXml += dmsInputXml.getDataDefFieldXml(indexId, indexName, indexType, indexLength, indexAttribute, usefulInfo, "255", indexFlag, "",valueExist,CustomEncoder.TO_SANITIZE_STRING(PCIEnableFlag));
			}else{
				fieldXml += dmsInputXml.getDataDefFieldXml(indexId, indexName, indexType, indexLength, indexAttribute, usefulInfo, "255", indexFlag, "",valueExist);
			}
		}
		inputXml = dmsInputXml.getChangeDataDefinitionXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), strDataDefId, strDataDefName, strDataDefComment, dataDefType, null, null, fieldXml, null);
		ResourceBundle adminGenRSB=EWUtility.getResourceBundle(session,"odadmingen");
		JSONObject jsonObject = new JSONObject();
		String retChangeDataDefinitionXml = "";
		try
		{
			// If execution throws, Status holds the exception text and the response below is built
			// from the empty string.
			retChangeDataDefinitionXml = sessionBean.execute(inputXml);
		}
		catch (Exception e)
		{
			jsonObject.put("Status", e.getMessage()); 
		}

		DMSXmlResponse xmlChangeDataDefinitionResponse = new DMSXmlResponse(retChangeDataDefinitionXml);

		// Only Status "0" triggers the audit entry and replaces Status with the localized success
		// text. Otherwise the JSON keeps the exception text, or is "{}" if nothing was thrown.
		if(xmlChangeDataDefinitionResponse.getVal("Status").equals("0"))
		{
			// The audit entry uses the raw DataDefIndex and DataDefName parameters, not the
			// sanitized copies.
			sessionBean.generateAuditTrail("112", "C", request.getParameter("DataDefIndex"), "D", "-1", "", request.getParameter("DataDefName"));

			jsonObject.put("Status", adminGenRSB.getString("DataClass_Modified_Successfully")); 
		}

		return jsonObject.toString();

	}

	/**
	 * Stores the request, session bean and session in inherited fields, then adds each
	 * comma-separated OptionalParameters entry to requiredParameters. For example, "a,b" adds "a"
	 * then "b", while null, empty or "null" adds nothing.
	 */
	public void initializeObject(
			HttpServletRequest request, EWSessionBean sessionBean,
			HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (!(optionalParam == null || optionalParam
				.equalsIgnoreCase("null") || optionalParam.equals("")))
		{
			StringTokenizer optionalTokens = new StringTokenizer(optionalParam,
					",");
			while (optionalTokens.hasMoreElements())
				this.requiredParameters.add((String) optionalTokens
						.nextElement());
		}

	}

}
