/*
 * Static helpers that build a request with DMSInputXml, send it through the session bean's
 * execute, wrap the reply in DMSXmlResponse and return a list read from it. Record counts go back
 * to the caller through the two JPDBInteger holders, by setting their value field. getFolderList
 * normally reads the reply to the getGetFolderListExtXml request. When a property index other than
 * "-1" is passed, it sends a second request and reshapes that reply so the same "Folders"/"Folder"
 * list can be read from it.
 */
package com.garlevel.dmsobjectlist;

import Jdts.DataObject.JPDBInteger;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

public class ObjectListUtility {

	public static DMSXmlList getFolderList(EWSessionBean ewsbObject, 

	String sParentFolderIndex, String tcnFlag, String sortOrder, String sFilter, 

	JPDBInteger iNoOfRecordsFetched, JPDBInteger iTotalNoOfRecords, 

	String sFolderType, String strFolderPropertyIndex,String searchPattern,String profileIndex) throws Exception 
	{ 
		DMSXmlResponse ngoXmlResponse = null; 
		DMSInputXml aInXml = new DMSInputXml();

		String inputXml = aInXml.getGetFolderListExtXml(ewsbObject.getCabinetName(), 
		ewsbObject.getUserDbId(), ewsbObject.getCurrentDateTime(), sParentFolderIndex, "", "", 
		"", "2", "N", "N", sortOrder, sFilter, "G"); 

		String outputXml = ewsbObject.execute(inputXml); 
		ngoXmlResponse = new DMSXmlResponse(outputXml); 
		// With a real property index the first reply is not used, and the result comes from the
		// property request alone.
		if(!"-1".equals(strFolderPropertyIndex))
		{
			DMSInputXml aInXml2 = new DMSInputXml();

			String inputXml2 = aInXml2.getGetFolderPropertyXml(ewsbObject.getCabinetName(), 
			ewsbObject.getUserDbId(), ewsbObject.getCurrentDateTime(), 
								strFolderPropertyIndex, "N"); 
			String outputXml2 = ewsbObject.execute(inputXml2);
			StringBuilder sbuilder=new StringBuilder(outputXml2);
			// Wrapping the output body in Folders/Folder lets createList("Folders", "Folder") at
			// the end read this single-object reply as a one-record list.
			sbuilder.insert(sbuilder.indexOf("<NGOGetFolderProperty_Output>")+"<NGOGetFolderProperty_Output>".length(), "<Folders><Folder>");
			sbuilder.insert(sbuilder.indexOf("</NGOGetFolderProperty_Output>")-1, "</Folder></Folders>");
			outputXml2=sbuilder.toString();
			ngoXmlResponse = new DMSXmlResponse(outputXml2); 
			// Counts are fixed at 1 because the reshaped reply holds exactly one record.
			iNoOfRecordsFetched.value = 1;
			iTotalNoOfRecords.value = 1;	
		}
		else
		{
			ngoXmlResponse = new DMSXmlResponse(outputXml); 
			// Counts come from the reply's NoOfRecordsFetched and TotalNoOfRecords fields; a
			// missing or non-numeric field makes parseInt fail.
			iNoOfRecordsFetched.value = JPDBInteger.parseInt(ngoXmlResponse.getVal("NoOfRecordsFetched")).value; 
			iTotalNoOfRecords.value = JPDBInteger.parseInt(ngoXmlResponse.getVal("TotalNoOfRecords")).value; 
		}
		return ngoXmlResponse.createList("Folders", "Folder"); 
	} 

	public static DMSXmlList getActionItemList(EWSessionBean ewsbObject, 

	String strGetDataDefListExtOption, String strDataDefName, 

	String strParentObjectIndex, String sortCriteria, 

	JPDBInteger iNoOfRecordsFetched, JPDBInteger iTotalNoOfRecords) throws Exception { 

		String strDataDefOptions = ""; 

		strDataDefOptions = "ACT";//Action Items 
		// The ini "version" decides the option: 352 sends null and 353 sends "ACT". A non-numeric
		// value throws out of the method.
		if(Integer.parseInt(EWSessionBean.getIniValue("version"))<353)
			strDataDefOptions = null;
		DMSXmlResponse ngoXmlResponse = null; 
		DMSInputXml aInXml = new DMSInputXml(); 
		String inputXml = aInXml.getGetDataDefListExtXml(ewsbObject.getCabinetName(), 
		ewsbObject.getUserDbId(), "2", sortCriteria, strParentObjectIndex, strDataDefName, 
		strGetDataDefListExtOption, strDataDefOptions, Long.toString(ewsbObject.getGroupIndex())); 

		String outputXml = ewsbObject.execute(inputXml); 

		ngoXmlResponse = new DMSXmlResponse(outputXml); 
		iNoOfRecordsFetched.value = JPDBInteger.parseInt(ngoXmlResponse.getVal("NoOfRecordsFetched")).value; 
		iTotalNoOfRecords.value = JPDBInteger.parseInt(ngoXmlResponse.getVal("TotalNoOfRecords")).value; 

		// Records are read from DataDefinition elements under DataDefinitions, not from Folder
		// elements.
		return ngoXmlResponse.createList("DataDefinitions", "DataDefinition"); 
	}

}
