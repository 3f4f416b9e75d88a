/*
 * Serves the annotation groups of one document page as INI-style text. viewAnnotation builds an
 * annotation-group-list request from request parameters and the session, runs it through the
 * session bean or, without one, a broker call to a local address. It rewrites each group of type A
 * into a numbered section with its name, the viewer's rights, its index and its stored annotation
 * buffer. service wraps this so that any failure becomes a 500 if the response is not yet
 * committed.
 */
package com.garlevel.annotations;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

public class viewimageannotation extends HttpServlet 
{
	static final long serialVersionUID = 1L;
	
	public void service (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			viewAnnotation(request,response);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Once the response is committed its status can no longer change, so the error is only
			// printed.
			if(!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/** Writes the annotation groups of the requested document page to the response.
	 * @throws IOException
	 * @throws EWException
	 */
	private void viewAnnotation(HttpServletRequest request,HttpServletResponse response) throws IOException, EWException 
	{
		HttpSession session=request.getSession(true);
        // This one encoding is used for request parameters, the content type and the output
        // writer, so all three agree.
        String strEncoding = EWUtility.getResourceBundle(session, "odwebgen").getString("Encoding");
		request.setCharacterEncoding(strEncoding);
		response.setContentType("text/html;charset="+strEncoding);
		// May be null; it is checked before the request is executed and again before rights are
		// decided.
		EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
		
		//Get The Input From The Request Start
		String docIndex = request.getParameter("DocId");
		String pageNo = request.getParameter("PageNo");
		String versionNo = request.getParameter("Version");
		// Only the version is sanitized; the other parameters and the session's userDbId go into
		// the request as received.
		versionNo = CustomEncoder.TO_SANITIZE_STRING(versionNo);
		String cabinetName = request.getParameter("CabinetName");
		String userDbId = (String)session.getAttribute("userDbId");
		//Get The Input From The Request. End
		
		String inputXml;
		DMSInputXml ipXml = new DMSInputXml();
		inputXml = ipXml.getGetAnnotationGroupListXml(cabinetName, userDbId, docIndex, pageNo, "0", versionNo,
				"255", "A", "A");
		
		String retXml = "";
		
		if(sessionBean != null)
			retXml = sessionBean.execute(inputXml);
		else
			retXml = DMSCallBroker.execute(inputXml, "127.0.0.1", 3333, "UTF-8", 0, true);
		
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		
		// Any Status other than "0" aborts with the response's Error text, which service turns
		// into a 500.
		if(!"0".equals(outputXml.getVal("Status")))
			throw new EWException(outputXml.getVal("Error"));
		
		DMSXmlList annotList = outputXml.createList("AnnotationGroups","AnnotationGroup");
		
		//Variable Declaration...
		StringBuilder strAnnotBuffer = new StringBuilder();
		String strAnnotType = "";
		String strAnnotIndex = "";
		int count = 0;		
		annotList.reInitialize(true);
		
		//Loop through the annotation groups and collect those of type A...
		while(annotList.hasMoreElements(true))
		{			
			strAnnotType = annotList.getVal("AnnotationType");
			if("A".equalsIgnoreCase(strAnnotType))
			{
				// count numbers the sections from 1 and becomes TotalGroups; groups of other types
				// are not counted.
				count++;
				strAnnotBuffer.append("\r\n["+"Group"+count+"]"+"\r\n");
				strAnnotBuffer.append("Name=" + annotList.getVal("AnnotGroupName") + "\r\n");
				//Login User rights: V for others' groups, VM for admins and owners; V without a session bean, whose user is not known
				if(sessionBean != null)
				{
					// Owner is compared trimmed and ignoring case with the logged-in user's name;
					// an admin gets VM for every group.
					if(!sessionBean.getIsAdmin() && !annotList.getVal("Owner").trim().equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()))
						strAnnotBuffer.append("LoginUserRights=V"+"\r\n");
					else
						strAnnotBuffer.append("LoginUserRights=VM"+"\r\n");
				}
				else
				{
					strAnnotBuffer.append("LoginUserRights=V"+"\r\n");
				}
				strAnnotIndex = annotList.getVal("AnnotGroupIndex");
				strAnnotBuffer.append("AnnotationGroupIndex="+strAnnotIndex + "\r\n");
				//Annotation header of the group, named after the group
				strAnnotBuffer.append("["+annotList.getVal("AnnotGroupName")+ "AnnotationHeader]"+"\r\n");
				
				String strGrpAnnoBuff ="";
				// The group's stored annotation buffer is appended unchanged after its header
				// line.
				strGrpAnnoBuff = annotList.getVal("AnnotationBuffer");
				strAnnotBuffer.append(strGrpAnnoBuff);				
			}
			annotList.skip(true);
		}
		String strFinal = strAnnotBuffer.toString();
		
		// An empty buffer means no type-A groups; with two groups the text reads the header,
		// TotalGroups=2, then the [Group1] and [Group2] sections.
		if("".equals(strFinal))
		{
			// With no groups the header reports TotalAnnotations=0 instead of TotalGroups.
			strFinal = "[AnnotationGroupHeader]"+"\r\n"+"TotalAnnotations=0";	
		}
		else
		{
			strFinal = "[AnnotationGroupHeader]"+"\r\n"+"TotalGroups="+count+strFinal;
		}
			

		// The writer encodes with the charset named in the content type; closing it flushes the
		// text into the response stream.
		BufferedWriter oStream = new BufferedWriter(new OutputStreamWriter(response.getOutputStream(),strEncoding));
		oStream.write(strFinal,0,strFinal.length());		
		oStream.close();
		
		oStream = null;
		strAnnotBuffer = null;
		strFinal = null;		
		annotList = null;
		outputXml = null;		
		ipXml = null;
	}
}
