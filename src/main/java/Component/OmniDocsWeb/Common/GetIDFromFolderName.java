/*
 * Checks whether a folder path already exists by resolving it one name at a time. Each lookup uses
 * the index found for the previous level as its parent. Only generateOutputParameterlist does any
 * work: it reads the JSON from the "JSONRequest" attribute and returns a small JSON status object.
 */
package Component.OmniDocsWeb.Common;

import Component.ComponentBase;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetIDFromFolderName extends ComponentBase {
	
@Override
	
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}
	public GetIDFromFolderName(){
	}

	@Override
	public void generateInputXml() throws Exception {
		
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		String parentIndex ="";
		try
		{
		org.json.JSONObject objectStatus = new org.json.JSONObject();
		jsonObject=new org.json.JSONObject(request.getAttribute("JSONRequest").toString());
		String parentFolderIndex ="";
		if (jsonObject.has("ParentFolderIndex"))
		{
			parentFolderIndex = jsonObject.getString("ParentFolderIndex");
		}	
		String folderName ="";
		folderName = jsonObject.getString("FolderName");
		
		// Backslashes become slashes so that both separators split the path, e.g. "A\\B/C" gives
		// ["A","B","C"]. A leading slash yields an empty first name.
		folderName = folderName.trim().replace("\\", "/");
		
		String[] folderArray = folderName.split("/");
		parentIndex=parentFolderIndex;
			for(int i=0;i<folderArray.length;i++)
			{
				String folderXml="";
				DMSInputXml dmsInputXml = new DMSInputXml();		
				folderXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",folderArray[i], parentIndex);
		
						String retXml = sessionBean.execute(folderXml);
						DMSXmlResponse xmlResponse = new DMSXmlResponse(retXml);
						// Only the last level can report FOLDER_ALREADY_EXIST. For earlier levels
						// the returned ObjectIndex becomes the parent of the next lookup. If the
						// loop ends without that match, the result is "{}".
						if(xmlResponse.getVal("Status").equalsIgnoreCase("0") && i==folderArray.length-1)
						{
							objectStatus.put("status", xmlResponse.getVal("Status"));
							objectStatus.put("description", "FOLDER_ALREADY_EXIST");
						}
						else
							{
								parentIndex=xmlResponse.getVal("ObjectIndex");
							}
			}		
			return objectStatus.toString();
	}catch (EWException e) 
	{
		// Codes -50017 and -50074 map to FOLDER_NOT_FOUND, and -50018 maps to the
		// insufficient-rights description. Any other code is returned with its status only.
		int ErrorCode = e.getErrorCode();
		org.json.JSONObject objectStatus = new org.json.JSONObject();
		objectStatus.put("status", ErrorCode);
		if(ErrorCode == -50017 || ErrorCode == -50074)
		{
			objectStatus.put("description", "FOLDER_NOT_FOUND");
		}
		if(ErrorCode == -50018)
		{
			objectStatus.put("description", "INSUFFICIENT_RIGHTS_FOR_THE_CURRENT_OPERATION");
		}
		 return objectStatus.toString();
	}
	}
	
}
