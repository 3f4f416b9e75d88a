/*
 * Sends a non-image document to the browser, and does so only for requests whose session carries a
 * session bean. PDFs are copied from the session's image server straight into the response. Other
 * types go through an EWClientSocket to the host and port that the cabinet's ini values give for
 * the chosen view option. After a socket path finishes, the response is closed, document
 * properties are read, and a view audit request is sent. Failures in that later part are only
 * logged.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWClientSocket;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.CustomEncoder;

/**
 * The getnonimgdocstream class sends to the client all the non-image type documents by writing document data to servlet output stream. First of all it reads all the conditional query parameter. Then it specifies the Content-Type to the header of servlet response. If the file is pdf then it retrieves it from the image server, otherwise it fetches the document through the Inso or pull-print server. 
 * It then reads the document data according to the type of document retrieving and send to the client by writing to servlet output stream. 
 */
public class getnonimgdocstream extends HttpServlet 
{
	/**
	 * This method accepts the servlet request and writes the document to servlet output stream.
	 * @param request HttpServletRequest object
	 * @param response HttpServletResponse object
	 * @throws ServletException 
	 * @throws IOException 
	 * @returns void 
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		ServletOutputStream oStream = response.getOutputStream();
		
		HttpSession session1 = request.getSession(true);
		EWSessionBean sessionBean = (EWSessionBean) session1.getAttribute("sessionBean");

	 	// Without a session bean, an error page is written with the default content type and
	 	// nothing else runs.
	 	if(sessionBean==null)
	 	{
			oStream.println(EWSessionBean.getErrorPage("You are not authorized to view the document."));
			oStream.close();
			return;
		}
		String imgCabinetName = sessionBean.getImgSrvrCabName();
		String jtsCabName = request.getParameter("JtsCabName");
		jtsCabName = CustomEncoder.TO_SANITIZE_STRING(jtsCabName);
		String docName = request.getParameter("DocName");
		docName = CustomEncoder.TO_SANITIZE_STRING(docName);
		String docId = request.getParameter("DocId");
		docId = CustomEncoder.TO_SANITIZE_STRING(docId);
		String siteId = request.getParameter("SiteId");
		siteId = CustomEncoder.TO_SANITIZE_STRING(siteId);
		String volId = request.getParameter("VolId");
		volId = CustomEncoder.TO_SANITIZE_STRING(volId);
		String imageId = request.getParameter("ImageId");
		imageId = CustomEncoder.TO_SANITIZE_STRING(imageId);
		String pageNo = request.getParameter("PageNo");
		pageNo = CustomEncoder.TO_SANITIZE_STRING(pageNo);
		String docExt = request.getParameter("docExt");
		docExt = CustomEncoder.TO_SANITIZE_STRING(docExt);
		String isDocReady = request.getParameter("DocStatus");
		isDocReady = CustomEncoder.TO_SANITIZE_STRING(isDocReady);
		String zoomPercentage = request.getParameter("zoomPercentage");
		zoomPercentage = CustomEncoder.TO_SANITIZE_STRING(zoomPercentage);
		String strDocViewOpt = request.getParameter("ElectronicDocViewOption");
		
		// Only "pdf" in any letter case gets application/pdf; every other extension is served as
		// text/html.
		if(docExt.equalsIgnoreCase("pdf"))
			response.setContentType("application/pdf"); 
		else
			response.setContentType("text/html"); 

		if (docExt.equalsIgnoreCase("pdf"))
		{
			try 
			{				
				String jtsIpAdd = sessionBean.getImgSrvrIP();
				// The port is turned into a String and parsed back as a short, so a port above
				// 32767 throws NumberFormatException and reaches the generic catch.
				String jtsPort = String.valueOf(sessionBean.getImgSrvrPort());
				String volIndex = request.getParameter("VolId");
				String docIndex = request.getParameter("ImageId");
				JPDBString siteName = new JPDBString();
				// The document bytes go directly into the response, so an error page printed by
				// the catches below may follow partial content.
				CPISDocumentTxn.GetDocInFile_MT (null, jtsIpAdd, Short.valueOf(jtsPort).shortValue(), 
					imgCabinetName, Short.valueOf(siteId).shortValue(),
					Short.valueOf(volIndex).shortValue(), Integer.valueOf(docIndex).intValue(), 
					null, oStream, siteName);
			}		
			catch (JPISException ex) 
			{
				EWNGLogger.debug("",ex,"");
				oStream.println(EWSessionBean.getErrorPage("Some error occured at server end. If problem persists,  please contact Administrator."));
			}
			catch (Exception ex) 
			{
				EWNGLogger.debug("",ex,"");
				oStream.println(EWSessionBean.getErrorPage("Some error occured at server end. If problem persists,  please contact Administrator."));
			}
			finally
			{
				// Closes the stream both on success and after either error page.
				oStream.close();
			}
		}
		else
		 {
			 EWClientSocket soc = null;
			 String strPort="";
			 String strIP="";
			 String strFilePath ="";	
			 
			 // "inso" in any case selects the InsoServerIp and InsoServerPort keys with built-in
			 // defaults; any other value uses the pullprinthost and pullprintport keys, whose
			 // defaults are empty.
			 if(strDocViewOpt.equalsIgnoreCase("inso"))
			 {
				 strIP=EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"InsoServerIp","192.168.5.239");
			 	 strPort=EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"InsoServerPort","1008");
			 }
			 else
			 {
				 strIP=EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"pullprinthost","");
			 	 strPort=EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"pullprintport","");
			 }
			 
			 try 
			 {
				 // Only an IOException while connecting is answered here, with the Error Code 2
				 // page and an early return.
				 soc = new EWClientSocket(InetAddress.getByName(strIP), Integer.parseInt(strPort));
			 }
			 catch (IOException ex) 
			 {
				 EWNGLogger.debug("",ex,"");
				 oStream.println(EWSessionBean.getErrorPage("This Service is Currently Unavailable. Please try after some Time[Error Code 2]"));
				 oStream.close();
				 return;
			 }
			 try 
			{
				if(strDocViewOpt.equalsIgnoreCase("inso"))
				{
					String strTemp=soc.GetDocumentFromInso(oStream,imageId,siteId,volId,isDocReady, imgCabinetName, docName, pageNo,docId,jtsCabName,zoomPercentage,docExt,CustomEncoder.TO_SANITIZE_STRING(request.getParameter("ImgSvrName")),CustomEncoder.TO_SANITIZE_STRING(request.getParameter("ImgSvrIPAddress")),CustomEncoder.TO_SANITIZE_STRING(request.getParameter("ImgSvrPortNo")));
					
					// "Fail" yields the unavailable page; any other result is taken as a file path
					// under the InsoPath folder.
					if(strTemp.equals("Fail"))
					{
						oStream.println(EWSessionBean.getErrorPage("This Service is Currently Unavailable. Please try after some Time[Error Code 2]"));
					}
					else
					{
						 String strServerName=request.getServerName();
						 InetAddress inetServer=InetAddress.getByName(strServerName);
						 strServerName=inetServer.getHostAddress(); 
									
						 strFilePath = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "Protocol","http") + "://" +	strServerName + "/" + EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "InsoPath","insoimages") + "/";
						 strFilePath += strTemp + "?rid=" + EWUtility.MakeUniqueNumber();
						 response.sendRedirect(strFilePath);
					}
				}
				else
				{
					// The pull-print path writes the document into the response through the socket
					// helper.
					soc.getDocumentFromPS(oStream,imageId,siteId,volId,isDocReady, imgCabinetName, docName, pageNo,docId,jtsCabName,zoomPercentage);
				}
				// The response is closed before the audit steps, so nothing after this line
				// reaches the client.
				oStream.close();

				DMSInputXml ipXml = new DMSInputXml();

				// Document properties are fetched through the session before the audit request is
				// built.
				String inputXml = ipXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),null,docId,"N", null);
				String retXml = sessionBean.execute(inputXml);		
				DMSXmlResponse xmlResponse = new DMSXmlResponse(retXml);

				// audit trail entry for viewing the document
				inputXml = ipXml.getGenerateAuditTrailXml(imgCabinetName,sessionBean.getUserDbId(),"301","D",docId,"D","-1","",docName);


				// The audit request goes to the server named in the JtsIpAdd and JtsPort request
				// parameters, not the session's image server, and a non-numeric JtsPort throws
				// here.
				retXml = DMSCallBroker.execute(inputXml,CustomEncoder.TO_SANITIZE_STRING(request.getParameter("JtsIpAdd")),Integer.parseInt(request.getParameter("JtsPort")), 0);

			}
			catch (IOException ex) 
			{
				EWNGLogger.debug("",ex,"");
			}
			catch (Exception ex) 
			{
				// Failures after the response is closed cannot reach the user, so they are only
				// logged.
				EWNGLogger.debug("",ex,"");
			}
		}
	}

}
