/*
 * Reads the annotation groups of one document page from a document server and writes them to the
 * response as bracketed text in the group format that customimageannotation parses. service runs
 * viewAnnotation inside a JSP page context, which it always releases, and logs any exception,
 * sending status 500 if the response is not yet committed. viewAnnotation sends one group-list
 * request, keeps only groups of type A, numbers them from 1 and prefixes a group-count header.
 */
package integration;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.oaserver.util.oautility;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import util.CustomEncoder;

public class customviewimageannotation extends HttpServlet
{
	public void service( HttpServletRequest req, HttpServletResponse resp )throws ServletException, IOException
	{
		JspFactory _jspxFactory = JspFactory.getDefaultFactory();
		PageContext pageContext = _jspxFactory.getPageContext( this, req, resp,  "/errorpage.jsp", true, 8192, true );

		try
		{
			viewAnnotation( pageContext, req, resp );
		}
		catch(Exception e)
		{
			EWNGLogger.debug( "", e, "" );
			// Output written before a failure may already have committed the response, and then no
			// error status can be sent.
			if ( !resp.isCommitted() )
				resp.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
		}
		finally
		{
			_jspxFactory.releasePageContext( pageContext );
		}

	}

	/**************************************************************************
	 * viewAnnotation
	 *
	 * Purpose: Gets all the annotation from the DMS.
	 *
	 **************************************************************************/
	private void viewAnnotation( PageContext pageContext, HttpServletRequest req, HttpServletResponse response )
	throws java.io.IOException, com.garlevel.eworkstyle.supportbeans.EWException
	{
		req.getSession( true );
		String charSet = "ISO_8859-1" ;
		String JtsIp = "";
		char srvPort = 3333;
		String buff = "";
		String annotationType = "";

		//set req char set
		req.setCharacterEncoding( charSet ) ;
		response.setContentType( "text/html;charset="+charSet ) ;

		JtsIp = req.getParameter( "JtsIp" );
		JtsIp = CustomEncoder.TO_SANITIZE_STRING( JtsIp );
		String docIndex = req.getParameter( "DocId" );
		String pageNo = req.getParameter( "PageNo" );
		String annotVersion = req.getParameter( "Version" );
		annotVersion = CustomEncoder.TO_SANITIZE_STRING( annotVersion );
		String strCabName = req.getParameter( "CabinetName" );
		String userDbId = (String) req.getSession().getAttribute("userDbId");
		String strJ2EE = req.getParameter( "J2EE" );

		boolean bJ2EE = false;
		if ( strJ2EE.equals("1") )
			bJ2EE = true;

		// Creating document XML string
		DMSInputXml ip = new DMSInputXml();
		// annotation group list input XML
		String ipXml = ip.getGetAnnotationGroupListXml( strCabName, userDbId, docIndex, pageNo, "0", annotVersion, "255", "A", "A" );
		// The server check runs before the list request is sent, and failing it throws an
		// IOException that service reports as status 500.
		if ( ! oautility.isODJTSServer( JtsIp, String.valueOf( (int) srvPort ) ) )
			throw new IOException( "Not a document server of the cabinets: " + JtsIp );
		if ( ! bJ2EE )
			buff = DMSCallBroker.execute( ipXml, JtsIp, srvPort, 0 );
		else
			buff = DMSCallBroker.execute( ipXml, JtsIp, srvPort, "",  1, true );
		DMSXmlResponse xmlOp = new DMSXmlResponse( buff );
		// A non-zero status becomes an EWException carrying the server's Error value.
		if ( xmlOp.getVal("Status").equals( "0" ) )
		{
			DMSXmlList xmlList = xmlOp.createList( "AnnotationGroups","AnnotationGroup" );

			StringBuilder sbXmlList = new StringBuilder();
			String annotationGroupBuffer = "";
			String annotationGroups = "";
			String annotHeader = "";
			int nGroupCount = 0;

			for ( xmlList.reInitialize( true ); xmlList.hasMoreElements( true ); xmlList.skip( true ) )
			{
				annotationType = xmlList.getVal( "AnnotationType" );

				// Groups of other types are skipped without advancing the counter, so the numbers
				// stay consecutive and customimageannotation can find each group's end at the next
				// "[Groupi+1]" marker.
				if ( annotationType.equalsIgnoreCase( "A" ) )
				{
					nGroupCount++;
					sbXmlList.append( "\n[Group"+nGroupCount+"]\n" );
					sbXmlList.append( "Name=" + xmlList.getVal( "AnnotGroupName" ) + "\n" );
					String strAccessType = xmlList.getVal( "LoginUserRights" ) + "00000";
					sbXmlList.append( "LoginUserRights=" + xmlList.getVal( "LoginUserRights" ) + "\n" );
					String annotGroupIndex = xmlList.getVal( "AnnotGroupIndex" );
					sbXmlList.append( "AnnotationGroupIndex=" + annotGroupIndex + "\n" );
					// The buffer follows the "[<name>AnnotationHeader]" marker directly, the
					// marker saveAnnotation uses to end the group index and start the buffer.
					sbXmlList.append( "[" + xmlList.getVal( "AnnotGroupName" ) + "AnnotationHeader]" );
					sbXmlList.append( xmlList.getVal( "AnnotationBuffer" ) );
				}
			}
			annotationGroupBuffer = sbXmlList.toString();
			// With no type A groups, the output is a blank annotation with no group header. With
			// two groups it begins "[AnnotationGroupHeader]\nTotalGroups=2\n[Group1]\nName=...",
			// the newline coming from the group marker.
			if ( annotationGroupBuffer.equals( "" ) )
				annotationGroupBuffer = "[AnnotationHeader]\nTotalAnnotations=0"; // blank annotation
			else
				annotHeader = "[AnnotationGroupHeader]\nTotalGroups=" + nGroupCount;
			annotationGroups = annotHeader + annotationGroupBuffer;

			// writing to stream
			BufferedWriter bw = new BufferedWriter( new OutputStreamWriter(response.getOutputStream(),charSet) );
			String output = annotationGroups;
			bw.write( output,0,output.length() );
			bw.close();
			bw = null;
			sbXmlList = null;
			annotationGroups = null;
			xmlList = null;
		}
		else
		{
			throw new EWException( xmlOp.getVal("Error") );
		}

		xmlOp = null;
		ip = null;
	}
}
