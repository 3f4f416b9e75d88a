/*
 * Builds the list of searchable fields for a cabinet. doPost first asks the DMS broker for the
 * cabinet's data definitions, then makes one property call per definition to fetch its fields. It
 * flattens all of them into one "jsonDCList" array of entries with key, value, displayName and
 * groupName. A failed definition is skipped, but a failure of the first call or of the request
 * parsing yields HTTP 500 if nothing has been sent yet.
 */
package com.garlevel.easysearch;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataDefinitionAndFieldList  extends HttpServlet{

	private static final long serialVersionUID = 1L;
	   
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        res.setContentType("text/html");
        
        PrintWriter out = res.getWriter();

            // This servlet reads only the request body and has no request-attribute fallback.
            StringBuilder sb=new StringBuilder();  
            BufferedReader br = req.getReader();
            
            String str = null;
            String userdbId=null;
            
            while ((str = br.readLine()) != null) {
            	sb.append(str);
            }
    			
			JSONObject jsonDCList = new JSONObject();
			DMSXmlResponse xmlDataClassResponse = null;

			try {
				JSONObject jObj = new JSONObject(sb.toString());
				String cabinetName = jObj.getString("cabinetName");
		
				// Without UserDBId, the id comes from the session attribute "userdbId", which the
				// search servlets store; a missing session gets 401.
				if (jObj.has("UserDBId")) {
					userdbId = jObj.getString("UserDBId");
				} else {
					HttpSession session = req.getSession(false);				
					if (session == null) {
						res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
						return;
					}
					userdbId = (String) session.getAttribute("userdbId");
				
				}
				
				
				
				DMSInputXml inDataClassListXml = new DMSInputXml();
				// The list request uses fixed arguments and is made once, so only the definitions
				// returned by that single call are processed.
				String ipXml = inDataClassListXml
						.getGetDataDefListExtXml(cabinetName, userdbId,
								"2", "", "0", "", "100","G","0");
				
				String retDataClassListXml = DMSCallBroker.execute(ipXml,
						"127.0.0.1", 3333, "UTF-8", 0, true);
				xmlDataClassResponse = new DMSXmlResponse(
						retDataClassListXml);

				DMSXmlList dmsXmlDataClassList = xmlDataClassResponse
						.createList("DataDefinitions", "DataDefinition");
				
				JSONArray dcDropDown = new JSONArray();
				
			
				String dcName="";
				
				dmsXmlDataClassList.reInitialize(false);
				while (dmsXmlDataClassList.hasMoreElements(false)) {
					dcName = dmsXmlDataClassList.getVal("DataDefName");
					
					DMSInputXml inDataFieldsXml = new DMSInputXml();
					
					DMSXmlResponse xmlDataFieldsResponse = null;
					 
					// Each definition has its own try, so a failed property call is printed and
					// the loop moves on; entries already added for that definition remain.
					try {
						String DataField = inDataFieldsXml
								.getGetDataDefPropertyXml(cabinetName, userdbId,
										dmsXmlDataClassList.getVal("DataDefIndex"));
						
						
						String retDataClassXml = DMSCallBroker.execute(DataField,
								"127.0.0.1", 3333, "UTF-8", 0, true);
						
						xmlDataFieldsResponse = new DMSXmlResponse(
								retDataClassXml);

						DMSXmlList dmsXmlDataFieldList = xmlDataFieldsResponse
								.createList("Fields", "Field");
						
						String dfName = "";
						dmsXmlDataFieldList.reInitialize(false);
						while (dmsXmlDataFieldList.hasMoreElements(false)) {
							JSONObject dfJson = new JSONObject();
							dfName = dmsXmlDataFieldList.getVal("IndexName");
							// Builds a key from the definition name, the field name and a flag;
							// for example, definition "Invoice", field "Amount" and Pickable "y"
							// give "Invoice.Amount.P", and any other Pickable value gives ".N".
							String dcdfKey=dcName+"."+dfName;
							
							if(dmsXmlDataFieldList.getVal("Pickable").equalsIgnoreCase("Y")){
								dcdfKey+="."+"P";
							}else{
								dcdfKey+="."+"N";
							}
							
							dfJson.put("key", dcdfKey);
							dfJson.put("value", "");
							dfJson.put("displayName",dfName);
							dfJson.put("groupName",dcName);
							dcDropDown.put(dfJson);
							dmsXmlDataFieldList.skip(false);
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
					// The outer skip sits outside the inner try, so the definition loop advances
					// even after that definition's fields failed.
					dmsXmlDataClassList.skip(false);
				}
				
				jsonDCList.put("jsonDCList", dcDropDown);
				
				out.print(jsonDCList.toString());
			}
			catch(Exception e){
				e.printStackTrace();
				// If output has already been committed, the error status cannot be sent and only
				// the stack trace is printed.
				if (!res.isCommitted()) {
					res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
    }
	
	
}
