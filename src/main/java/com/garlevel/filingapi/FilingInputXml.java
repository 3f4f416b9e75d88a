/*
 * Builds request XML strings for filing calls by appending to the single inputXml field. The
 * full-request methods start by assigning a header through appendStartCallName, add escaped value
 * tags, and close the root. The fragment methods reset the field themselves and build pieces such
 * as DataDefinitions or Field elements. Parameters like strDataClass, folderIndex and dataDefIndex
 * are spliced in raw, unescaped. Because every call rewrites the one field, two threads must not
 * use the same instance at once.
 */
package com.garlevel.filingapi;

public class FilingInputXml
{
	String inputXml;

	private void appendTagAndValue(String tagName, String tagValue)
	{
		// A null value omits the tag entirely, while an empty string still writes an empty element
		// such as "<UserDBId></UserDBId>".
		if(tagValue!=null)
			inputXml +="<"+tagName+">"+escapeXml(tagValue)+"</"+tagName+">";
	}

	private void appendTagAndXml(String tagName, String xmlFragment)
	{
		// The fragment is inserted unescaped, so it must already be well-formed XML.
		if(xmlFragment!=null)
			inputXml +="<"+tagName+">"+xmlFragment+"</"+tagName+">";
	}

	private static String escapeXml(String value)
	{
		// Example: "a<b & c" becomes "a&lt;b &amp; c"; all five predefined XML entities are
		// covered.
		StringBuilder sb = new StringBuilder(value.length());
		for(int i=0;i<value.length();i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void appendConnectInfo(String cabinetName,String userDbId)
	{
		appendTagAndValue("CabinetName",cabinetName);
		appendTagAndValue("UserDBId",userDbId);
	}

	private void appendStartCallName(String callName)
	{
		// Assignment, not append, discards earlier content; "NGORegisterAddon" gives the XML
		// declaration, then "<NGORegisterAddon_Input><Option>NGORegisterAddon</Option>".
		inputXml = "<?xml version=\"1.0\"?><"+callName+"_Input><Option>"+callName+"</Option>";
	}

	private void appendEndCallName(String callName)
	{
		inputXml += "</"+callName+"_Input>";
	}

	public String getFUClassifyDataDefXml(String cabinetName,String userDBId, String cabinetType,String folderClassIndex,String strDataClass, String ProcessType)
	{
		appendStartCallName("NGFUClassifyDataDef");
		appendConnectInfo(cabinetName, userDBId);
		appendTagAndValue("CabinetType", cabinetType);
		appendTagAndValue("FolderClassIndex", folderClassIndex);
		// Appended raw with no null check, so a null argument inserts the text "null".
		inputXml += strDataClass;
		appendTagAndValue("ProcessType", ProcessType);
		appendEndCallName("NGFUClassifyDataDef");

		return inputXml;
	}

	public String getDataClassIndexXml(String strDataClassIndex)
	{
		// The reset is needed because this fragment has no start call to overwrite the previous
		// content.
		inputXml = "";
		appendTagAndValue("DataClassIndex", strDataClassIndex);
		return inputXml;
	}

	public String getFUGetDataDefListExXml(String cabinetName,String userDBId, String cabinetType,String FDFlag,String FolderClassIndex)
	{
		appendStartCallName("NGFUGetDataDefListEx");
		appendConnectInfo(cabinetName, userDBId);
		appendTagAndValue("CabinetType", cabinetType);
		appendTagAndValue("FDFlag", FDFlag);
		appendTagAndValue("FolderClassIndex", FolderClassIndex);
		appendEndCallName("NGFUGetDataDefListEx");
		return inputXml;
	}

	public String getFUIsUpgradeDatabaseXml(String cabinetName, String userDBId, String UpgradeFlag,String CabinetType)
	{
		appendStartCallName("NGFUIsUpgradeDatabase");
		appendConnectInfo(cabinetName, userDBId);
		appendTagAndValue("UpgradeFlag", UpgradeFlag);
		appendTagAndValue("CabinetType", CabinetType);
		appendEndCallName("NGFUIsUpgradeDatabase");
		return inputXml;
	}

	public String getGetSearchFolderOnDocumentData(String cabinetName, String userDBId, String NoOfRecordsToFetch, String folderIndex,String dataDefIndex, String IncludeSubFolder, String IncludeExcludeFlag,String PreviousIndex, String LastSortField,String OrderBy,String SortOrder)
	{
		appendStartCallName("NGOSearchFolderOnDocumentData");
		appendConnectInfo(cabinetName, userDBId);
		appendTagAndValue("NoOfRecordsToFetch", NoOfRecordsToFetch);
		// Both are raw fragments of the shape getLookInFolderListXml and getDataDefinitionsXml
		// produce.
		inputXml += folderIndex;
		inputXml += dataDefIndex;
		appendTagAndValue("IncludeSubFolder", IncludeSubFolder);
		appendTagAndValue("IncludeExcludeFlag", IncludeExcludeFlag);	
		appendTagAndValue("PreviousIndex", PreviousIndex);
		appendTagAndValue("LastSortField", LastSortField);
		appendTagAndValue("OrderBy",OrderBy);
		appendTagAndValue("SortOrder", SortOrder);
		appendEndCallName("NGOSearchFolderOnDocumentData");
		return inputXml;
	}

	public String getLookInFolderListXml(String lookInFolderList)
	{
		inputXml = "";
		appendTagAndXml("LookInFolderList", lookInFolderList);
		return inputXml;
	}

	public String getDataDefinitionsXml(String DataDefIndex)
	{		
		inputXml = "";
		appendTagAndXml("DataDefinitions", DataDefIndex);
		return inputXml;
	}

	public String appendChangeDataDefinition(String dataDefIndex,String strDataDefName,String fieldList)
	{
		inputXml = "";
		// The wrapper is written even when every inner value is null.
		inputXml +="<DataDefinition>";		
		appendTagAndValue("DataDefIndex",dataDefIndex);
		appendTagAndValue("DataDefName",strDataDefName);
		appendTagAndXml("Fields",fieldList);
		inputXml +="</DataDefinition>";
		return inputXml;
	}

	public String getFUDataDefFieldXml(String indexId,String indexType,String indexValue)
	{
		// Starting with the tag instead of "" also clears any earlier content.
		inputXml = "<Field>";
		appendTagAndValue("IndexId", indexId);
		appendTagAndValue("IndexType", indexType);
		appendTagAndValue("IndexValue", indexValue);
		inputXml +="</Field>";
		return inputXml;
	}

	public String getRegisterAddon(String cabinetName, String userDBId, String configFile)
	{
		inputXml = "";
		appendStartCallName("NGORegisterAddon");
		appendConnectInfo(cabinetName, userDBId);
		appendTagAndValue("ConfigFile", configFile);
		appendEndCallName("NGORegisterAddon");

		return inputXml;
	}
}
