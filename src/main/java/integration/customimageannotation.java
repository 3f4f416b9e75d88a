/*
 * Saves image annotations, sent as text in the request body, to a document server. service reads
 * key=value parameters from the path info or query string into a table through getHashtable.
 * saveAnnotation then checks the server address, reads the body, cuts it into numbered groups and
 * turns each group into an XML element with access type, page number and escaped annotation
 * buffer. All groups go out in one set-annotations call through DMSCallBroker, and a
 * document-property call follows only when that call returns status 0.
 */
package integration;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.oaserver.util.oautility;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class customimageannotation extends HttpServlet
{

	public void service( HttpServletRequest req, HttpServletResponse resp )throws ServletException, IOException
	{	
		// Path info takes precedence over the query string and loses its leading slash, so
		// "/DocId=7&PageNo=1" parses the same as "?DocId=7&PageNo=1".
		String query = req.getPathInfo();
		if ( query != null )
			query = query.substring(1);
		else
			query = ( req.getQueryString() != null ) ? req.getQueryString() : "";

		Hashtable htDecoded = new Hashtable() ;
		getHashtable( htDecoded, query, "&" );

		try
		{
			// A FileNotFoundException is only logged and leaves the response untouched, while any
			// other exception is logged and answered with status 500.
			saveAnnotation( req, resp, htDecoded );
		}
		catch (FileNotFoundException fNF)
		{
				EWNGLogger.debug( "", fNF, "" );
		}
		catch (Exception e)
		{
			// Some exception occurred
			EWNGLogger.debug( "", e, "" );
			resp.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
		}
		finally
		{
			htDecoded = null;
		}
	}

	/**************************************************************************
	 * saveAnnotation
	 *
	 * Purpose: Saves the annotation
	 *
	 **************************************************************************/
	private void saveAnnotation( HttpServletRequest req, HttpServletResponse response, Hashtable ht )
	throws java.io.IOException
	{
		boolean J2EE = false;

		// Creating the session here lets the later getSession() call return it; the user database
		// id comes from the session, not from the parameters.
		req.getSession( true );
		String charSet = "ISO-8859-1" ;
		String JtsIp = "";
		String DocId = "";
		String PageNo = "";
		String CabinetName = "";
		String UserDbId = "";

		//set req char set
		req.setCharacterEncoding( charSet ) ;
		response.setContentType( "text/html;charset="+charSet ) ;

		JtsIp = (String)ht.get( "JtsIp" );
		DocId = (String)ht.get( "DocId" );
		PageNo = (String)ht.get( "PageNo" );
		CabinetName = (String)ht.get( "CabinetName" );
		UserDbId = (String)req.getSession().getAttribute( "userDbId" );
		String strJ2EE = (String)ht.get( "J2EE" );

		// Only the exact value "1" selects the second DMSCallBroker.execute form at each server
		// call below, and a missing or other value keeps the four-argument form.
		if ( "1".equals( strJ2EE ) )
			J2EE = true;

		// The port is held as a char and cast to int so the server check receives the text "3333".
		// That check must pass before the body is read, or an IOException ends the request.
		char srvPort = 3333;
		if ( ! oautility.isODJTSServer( JtsIp, String.valueOf( (int) srvPort ) ) )
			throw new IOException( "Not a document server of the cabinets: " + JtsIp );
		DMSInputXml ip = new DMSInputXml();
		String buff = "";
		DMSXmlResponse xmlOp = null;

		//Reading the body of the request
		BufferedReader dataStream = new BufferedReader( new InputStreamReader( req.getInputStream(), charSet ) );
		StringBuilder sbBodyText = new StringBuilder();
		String bodyText = "";

		// readLine strips line terminators, so each line is rejoined with a single "\n" and CRLF
		// endings arrive here as LF.
		String bodyTextLine = dataStream.readLine();
		while ( bodyTextLine != null )
		{
			sbBodyText.append( bodyTextLine + "\n" );
			bodyTextLine = dataStream.readLine();
		}
		dataStream.close();
		dataStream = null;

		bodyText = sbBodyText.toString();
		sbBodyText = null;

		// Getting group count
		String searchStr = "TotalGroups=";
		// The count is the text between "TotalGroups=" and the first "[Group". For
		// "[AnnotationGroupHeader]\nTotalGroups=2\n[Group1]..." that is "2\n", which trims to 2.
		int nGroupStart = bodyText.indexOf( searchStr );
		nGroupStart = nGroupStart + searchStr.length();
		// getting the index of first group
		searchStr = "[Group";
		int nNextGroup = bodyText.indexOf( searchStr );

		StringBuilder sbXmlText = new StringBuilder();

		// When no "[Group" marker follows position 0, only page number, limit and version elements
		// are sent.
		if ( nNextGroup > 0 )
		{
			String strGroupCount = bodyText.substring( nGroupStart, nNextGroup );
			int nGroupCount = 0;
			try
			{
				nGroupCount = Integer.parseInt( strGroupCount.trim() );
			}
			catch( Exception e )
			{
				EWNGLogger.debug( "", e, "" );
				throw new IOException( "Invalid group count" );
			}

			for ( int i = 1; i <= nGroupCount; i++ )
			{
				// Creating all group elements
				sbXmlText.append( "<AnnotationGroup>" );

				// Each group runs from its "[Groupi]" marker to the next one. The body is then cut
				// to start at that next marker, so later searches see only the remaining groups,
				// and the last group takes everything left.
				searchStr = "[Group" + i + "]";
				int nGroupIndexStart = bodyText.indexOf( searchStr );
				searchStr = "[Group" + ( i+1 ) + "]";
				int nGroupIndexEnd = bodyText.indexOf( searchStr );
				String strXmlGroupIndex = "";
				if ( nGroupIndexEnd > 0 )
				{
					strXmlGroupIndex = bodyText.substring( nGroupIndexStart, nGroupIndexEnd );
					bodyText = bodyText.substring( nGroupIndexEnd );
				}
				else
					strXmlGroupIndex = bodyText;

				// The name keeps the newline before "LoginUserRights=", so it is trimmed wherever
				// it is used.
				searchStr = "Name=";
				int nGroupNameStart = strXmlGroupIndex.indexOf( searchStr );
				nGroupNameStart = nGroupNameStart + searchStr.length();
				int nGroupNameEnd = strXmlGroupIndex.indexOf( "LoginUserRights=" );
				String strGroupName = strXmlGroupIndex.substring( nGroupNameStart, nGroupNameEnd );

				searchStr = "AnnotationGroupIndex=";
				nGroupNameStart = strXmlGroupIndex.indexOf( searchStr );
				nGroupNameStart = nGroupNameStart + searchStr.length();
				// The group index ends where the "[<name>AnnotationHeader]" marker starts, and the
				// annotation buffer begins right after that marker.
				searchStr = "[" + strGroupName.trim() + "AnnotationHeader]";
				nGroupNameEnd = strXmlGroupIndex.indexOf( searchStr );
				String strGroupIndex = strXmlGroupIndex.substring( nGroupNameStart, nGroupNameEnd );

				// Get group properties call for Access type
				if (!strGroupIndex.trim().equals( "0" ) )
				{
					String accessType = "I";
					String ipXml = ip.getGetAnnotationGroupPropertyXml( CabinetName, UserDbId, null, null, strGroupIndex.trim() );
					if ( ! J2EE )
						buff = DMSCallBroker.execute( ipXml, JtsIp, srvPort, 0 );
					else
						buff = DMSCallBroker.execute( ipXml, JtsIp, srvPort, "", 1, true );
					xmlOp = new DMSXmlResponse( buff );
					accessType = xmlOp.getVal( "AccessType" );
					sbXmlText.append( "<AccessType>" + accessType + "</AccessType>"  );
				}
				else
					sbXmlText.append( "<AccessType>I</AccessType>"  );

				// Creating strAnnotGroupData which contains the annotation buffer data
				String strAnnotGroupData = "";
				nGroupNameEnd = nGroupNameEnd + searchStr.length();
				strAnnotGroupData = strXmlGroupIndex.substring( nGroupNameEnd );

				// Because lines were rejoined with "\n" above, a buffer with no "\r\n" has every
				// "\n" turned back into "\r\n" before it is escaped and stored.
				if ( strAnnotGroupData.indexOf( "\r\n" ) == -1 )
					strAnnotGroupData = Replace( strAnnotGroupData, "\n", "\r\n" );

				// Storing all the elements per group
				sbXmlText.append( "<AnnotGroupIndex>" + strGroupIndex.trim() + "</AnnotGroupIndex>" );
				sbXmlText.append( "<AnnotGroupName>" + EWUtility.escapeHtml( strGroupName.trim() ) + "</AnnotGroupName>" );
				sbXmlText.append( "<AnnotationType>A</AnnotationType>" );
				sbXmlText.append( "<PageNo>" + PageNo + "</PageNo>" );
				sbXmlText.append( "<SupAutoVersion>Y</SupAutoVersion>" );
				sbXmlText.append( "<CreationDateTime> </CreationDateTime>" );
				sbXmlText.append( "<AnnotationBuffer>" + EWUtility.escapeHtml( strAnnotGroupData ) + "</AnnotationBuffer>" );
				sbXmlText.append( "</AnnotationGroup>" ) ;
			}

		}
		else
		{
			sbXmlText.append( "<PageNo>" + PageNo + "</PageNo>" );
			sbXmlText.append( "<LimitCount>100</LimitCount>" );
			sbXmlText.append( "<VersionNo>0.01</VersionNo>" );
		}

		// set image annotation input XML
		String ipXml = ip.getSetImageAnnotationsXml( CabinetName, UserDbId, DocId, sbXmlText.toString().trim() );

		if ( ! J2EE )
			buff = DMSCallBroker.execute( ipXml, JtsIp, srvPort, 0 );
		else
			buff = DMSCallBroker.execute( ipXml, JtsIp, srvPort, "", 1, true );

		sbXmlText = null;
		xmlOp = new DMSXmlResponse( buff );
		// Only status "0" from the set call leads to the document-property request, and any other
		// status ends the method without raising an error.
		if ( xmlOp.getVal( "Status" ).equals( "0" ) )
		{
			ipXml = ip.getGetDocumentPropertyXml( CabinetName, UserDbId, null, DocId, "N",null );
			if ( ! J2EE )
				buff = DMSCallBroker.execute( ipXml, JtsIp, srvPort, 0 );
			else
				buff = DMSCallBroker.execute( ipXml, JtsIp, srvPort, "", 1, true );

			xmlOp = new DMSXmlResponse( buff );
			xmlOp.getVal( "DocumentName" );
			xmlOp = null;
		}
		xmlOp = null;
	}


	/**************************************************************************
	 * getHashtable
	 *
	 * Purpose: Decodes the key=value input format and puts into the hashtable
	 *
	 **************************************************************************/
	private void getHashtable( Hashtable ht, String query, String separator )
	{
		// Tokens are split on the separator, and each token is split at its first "=". For
		// "DocId=7&PageNo=2=x&flag", the table gets DocId→7 and PageNo→"2=x", while "flag" and any
		// token starting with "=" are skipped. A repeated key keeps its last value.
		StringTokenizer strToken = new StringTokenizer( query, separator );
		StringTokenizer strValue;
		String pairName = null;

		while ( strToken.hasMoreElements() )
		{
			pairName = strToken.nextToken();
			int nEq = pairName.indexOf( "=" );
			if ( nEq > 0 )
				ht.put( pairName.substring( 0, nEq ), pairName.substring( nEq + 1 ) ); // save the key=value pair
			strValue = null;
		}
	}

	/**************************************************************************
	 * replace
	 *
	 * Purpose: to replace oldText with newText in the sText text
	 *
	 **************************************************************************/
	public String Replace(String sText, String oldText, String newText)
	{
		String tempStr = "";
		String finalStr = "";
		int tempPos = 0;
		int startPoint = 0;

		do
		{
			// Each match is replaced by rebuilding the string, and the search resumes just past
			// the inserted text, so a newText containing oldText is not matched again. For
			// example, Replace("a\nb", "\n", "\r\n") gives "a\r\nb", with startPoint moving from 0
			// to 3.
			tempPos = sText.indexOf(oldText, startPoint);
		    finalStr = null;
		    tempStr = null;

			if (tempPos != -1)
			{
				finalStr = sText.substring(0, tempPos);
				tempStr  = sText.substring(tempPos + oldText.length());
				sText   = finalStr;
				sText   += newText;
				sText   += tempStr;
				startPoint = tempPos + newText.length();
			}
		}
		while (tempPos != -1);

	return sText;
	}


}
