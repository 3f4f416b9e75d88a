/*
 * Builds the URL a client uses to play or download a stored document and returns it as JSON.
 * initializeObject must run first, because it sets the request, session bean and session that
 * generateOutputParameterlist reads. That method takes document ids from the request's JSONRequest
 * attribute and returns a getdocstream servlet URL when streaming is off. Otherwise it asks the
 * storage layer for the file's storage type and may build an Azure CDN URL with a SAS token, a
 * CloudFront-signed HLS URL plus cookies, or stage the file into a local temp folder. The reply
 * echoes the input fields with URL, EncodedURL and Success, or only a Status of "URL Not Found".
 */
package Component.OmniDocsWeb.Wowza;

import Component.ComponentBase;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import org.json.JSONException;
import org.json.JSONObject;

import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import com.amazonaws.services.cloudfront.CloudFrontCookieSigner;
import com.amazonaws.services.cloudfront.CloudFrontUrlSigner;
import com.amazonaws.services.cloudfront.util.SignerUtils;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.SharedAccessBlobPermissions;
import com.microsoft.azure.storage.blob.SharedAccessBlobPolicy;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.time.DateUtils;

public class GetWowzaURL extends ComponentBase{

	/**
	 * Left empty: the input is read inside generateOutputParameterlist from the JSONRequest
	 * request attribute.
	 */
	@Override
	public void generateInputXml() throws Exception {
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		// Stays null unless every step up to the encoding succeeds, and that null is what selects
		// the "URL Not Found" reply at the end.
		String encodeUrl=null;
		String url="";
		JSONObject jsonObject=new JSONObject();
		try
		{
			// A missing JSONRequest attribute throws NullPointerException here, which the generic
			// catch logs, so the caller gets "URL Not Found".
			jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			JPDBString siteName= new JPDBString();
			
			String docExt="";
			// Each optional key defaults to an empty string; getString throws JSONException if the
			// value is not a string, and that is rethrown as IOException below.
			if(jsonObject.has("docExt"))
			{
				docExt=jsonObject.getString("docExt");
			}
			
			String docId="";
			if(jsonObject.has("docId"))
			{
				docId=jsonObject.getString("docId");
			}
			
			String folderId="";
			if(jsonObject.has("folderId"))
			{
				folderId=jsonObject.getString("folderId");
			}
			
			String docType="";
			if(jsonObject.has("docType"))
			{
				docType=jsonObject.getString("docType");
			}
			
			String ImgCabinetName=sessionBean.getImgSrvrCabName();
			 
			String VolId="";
			if(jsonObject.has("VolId"))
			{
				VolId=jsonObject.getString("VolId");
			}
			
			String ImageId="";
			if(jsonObject.has("ImageId"))
			{
				ImageId=jsonObject.getString("ImageId");
			}
			
			
			int SiteId=sessionBean.getPrefSiteId();
			// A stored site preference of zero or less is replaced by site 1.
			if (SiteId <= 0)
		    {
		      SiteId = 1;
		    }

			EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),	"VideoStreamingProtocol", "rtmp");
			EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "VideoStreamingIP", "127.0.0.1");
			EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "VideoStreamingPort", "1935");
			
			String videoStreaming = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "VideoStreaming", "N");
			
			JPDBString oSiteName = new JPDBString();
			JPDBString fileName = new JPDBString();
			JPDBString label = new JPDBString();
			JPDBShort smsType = new JPDBShort();
			
			// Only the exact value "N" turns streaming off; any other value, including "n", takes
			// the storage-lookup branch.
			if ("N".equals(videoStreaming))
			{
				url  = sessionBean.getProtocol() +"://" + request.getServerName()+":" + request.getServerPort() 
						+ "/" + EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "ContextName", "omnidocs") 
						+ "/servlet/getdocstream;jsessionid="+session.getId()+ "?";
				
				
				url += "ImgCabinetName="+ImgCabinetName+"&JtsIpAdd="+sessionBean.getJtsIpAddress()+"&JtsPort="+sessionBean.getJtsPort()+
						"&VolId="+VolId+"&SiteId="+SiteId+"&ImageId="+ImageId+"&DocId="+docId+"&docExt="+docExt+"&Option=DocView"+
						"&PageNo=1&FolderId="+folderId+"&J2EE="+EWSuperSessionBean.getIniValue("J2EE")+"&bAllow=true&bAssembly=false&bPrinting=false&docType="+docType+"&#toolbar=0&navpanes=";
						
			}
			else
			{
				String awsStreamingUrl = null,awsStreamingUrlTmp=null,awsCookieUrl=null;
				String azureUrl=null;
				// Fills the four out-parameters (site name, stored file name, label, storage type)
				// for the image. An empty or non-numeric VolId or ImageId throws
				// NumberFormatException, which ends in "URL Not Found".
				CPISDocumentTxn.GetFileName_MT(null, sessionBean.getJtsIpAddress(),Short.parseShort(sessionBean.getJtsPort()), ImgCabinetName,
						new Short(Short.parseShort(SiteId + "")),new Short(Short.parseShort(VolId)), Integer.valueOf(ImageId), "",
						oSiteName, fileName, label, smsType);
				
				// The storage type is echoed to the client so it can tell which kind of URL it
				// received.
				jsonObject.put("SMSType", smsType.value);
				if (smsType.value == 4)
				{
					String azureFilename = fileName.value;
					String azureAcountName = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"azureAcountName","");
					String azureAcountKey = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"azureAcountKey","");
					String azureBlobContainer = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"azureBlobContainer","");
					String azureVideoLength = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"azureVideoLength","");
					String endpointName = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"endpointName","");
					// All five Azure settings must be non-empty; if any is missing, or getAzureUrl
					// returns null, the servlet URL below is used instead.
					if(!azureAcountName.equals("")&&!azureAcountKey.equals("")&&!azureBlobContainer.equals("")&&!azureVideoLength.equals("")&&!endpointName.equals("")) {
					azureUrl = getAzureUrl(azureFilename,azureAcountName,azureAcountKey,azureBlobContainer,azureVideoLength,endpointName);
					}
					if (azureUrl==null)
					{
						azureUrl  = sessionBean.getProtocol() +"://" + request.getServerName()+":" + request.getServerPort() 
							+ "/" + EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "ContextName", "omnidocs") 
							+ "/servlet/getdocstream;jsessionid="+session.getId()+ "?";
						
						
						azureUrl += "ImgCabinetName="+ImgCabinetName+"&JtsIpAdd="+sessionBean.getJtsIpAddress()+"&JtsPort="+sessionBean.getJtsPort()+
								"&VolId="+VolId+"&SiteId="+SiteId+"&ImageId="+ImageId+"&DocId="+docId+"&docExt="+docExt+"&Option=DocView"+
								"&PageNo=1&FolderId="+folderId+"&J2EE="+EWSuperSessionBean.getIniValue("J2EE")+"&bAllow=true&bAssembly=false&bPrinting=false&docType="+docType+"&#toolbar=0&navpanes=";
					}
				}
				// Types 2 and 3 go through this block; type 2 with a configured CloudFront domain
				// gets a signed URL, and every other case stages a local copy.
				if (smsType.value > 1 && smsType.value < 4)
                {
					
                  try
					{	
					    
					    File strTempFile=null;
						EWSessionBean sessionBean = this.sessionBean;
						String strWowzaTempS3 = EWSessionBean.getIniValue(sessionBean.getCabinetName(),"ObjectStoragePath", "Temp");
						EWSessionBean sessionBean2 = this.sessionBean;
						// Read twice: awsStreamingUrl is later overwritten with the full playlist
						// URL, while awsStreamingUrlTmp keeps the bare domain that the signers
						// need.
						awsStreamingUrl = EWSessionBean.getIniValue(sessionBean.getCabinetName(),"AwsStreamingUrl",null);
						EWSessionBean sessionBean3 = this.sessionBean;
						 awsStreamingUrlTmp = EWSessionBean.getIniValue(sessionBean.getCabinetName(),"AwsStreamingUrl",null);
						 
						 EWSessionBean sessionBean4 = this.sessionBean;
						 awsCookieUrl = EWSessionBean.getIniValue(sessionBean.getCabinetName(),"AwsCookieUrl",null);
					
							if(awsStreamingUrl!=null && !"".equals(awsStreamingUrl) && smsType.value==2){
								EWSessionBean sessionBean5 = this.sessionBean;	
								String awsprotocolused=EWSessionBean.getIniValue(sessionBean.getCabinetName(),"AWSProtocol","http");
								// The CloudFront URL and cookies use http unless AWSProtocol is
								// "https" in any letter case.
								SignerUtils.Protocol protocol = SignerUtils.Protocol.http;
								if(awsprotocolused.equalsIgnoreCase("https")){
								 protocol = SignerUtils.Protocol.https;
								}
								 
								EWSessionBean sessionBean6 = this.sessionBean;
								String AwsCloudFrontKeyPairID=EWSessionBean.getIniValue(sessionBean.getCabinetName(),"AwsCloudFrontKeyPairID","");
								
								EWSessionBean sessionBean7=this.sessionBean;
								File privateKeyFile = new File( EWSessionBean.getIniValue(sessionBean.getCabinetName(),"AwsCloudFrontPrivateKeyPath",""));
						 
								// Strips the extension, e.g. "abc.mp4" gives "abc"; a name without
								// a dot makes substring throw, which the catch at the end of this
								// block logs.
								String s3ObjectKey = fileName.value.substring( 0, fileName.value.lastIndexOf(".") );
								
								EWSessionBean sessionBean8=this.sessionBean;
								EWSessionBean.getIniValue(sessionBean.getCabinetName(),"AwsUrlValidityInMiliSeconds","43200000");
								EWSessionBean sessionBean9=this.sessionBean;
								String AwsRestrictToClientIP=EWSessionBean.getIniValue(sessionBean.getCabinetName(),"AwsRestrictToClientIP","N");
								Date currentTime = new Date();
								// 43200000 ms is 12 hours, so the signature is valid from 12 hours
								// before now until 12 hours after now.
								Date dateGreaterThan=new Date(currentTime.getTime() - (43200000));
								Date dateLessThan=new Date(currentTime.getTime() + (43200000));
								String ipRange = "0.0.0.0/0";
								if(AwsRestrictToClientIP.equalsIgnoreCase("Y")){
									ipRange=EWUtility.getClientIpAddr( request );
									ipRange=ipRange+"/32";
								}
								
								// The cookie policy uses a prefix wildcard, e.g. "abc*", so it
								// covers the playlist and any other object path starting with
								// "abc".
								String policyfortheobject =new String( s3ObjectKey+"*");
								// The playlist key becomes folder/name.m3u8, e.g. "abc" becomes
								// "abc/abc.m3u8".
								s3ObjectKey = s3ObjectKey +"/"+s3ObjectKey+"."+"m3u8";
								
								awsStreamingUrl = protocol + "://" + awsStreamingUrl +"/"+s3ObjectKey;
								
								// This signed URL is only used to probe that CloudFront can serve
								// the playlist; the client is given the unsigned awsStreamingUrl
								// plus the cookies.
								String urlOfTheVideoFile = CloudFrontUrlSigner.getSignedURLWithCustomPolicy(
										   protocol,awsStreamingUrlTmp,
						                   privateKeyFile,s3ObjectKey,
						                   AwsCloudFrontKeyPairID,
						                   dateLessThan,dateGreaterThan,ipRange);
									
								CloudFrontCookieSigner.CookiesForCustomPolicy cookies = CloudFrontCookieSigner.getCookiesForCustomPolicy(protocol, awsStreamingUrlTmp, privateKeyFile, policyfortheobject, AwsCloudFrontKeyPairID, dateLessThan, dateGreaterThan, ipRange);
								
								HttpURLConnection urlConnection = null;
								try {
									
									
									urlConnection = (HttpURLConnection) (
							                new URL(urlOfTheVideoFile).openConnection());
									urlConnection.setInstanceFollowRedirects(true);
						            // This static setter changes the redirect default for every
						            // HttpURLConnection created afterwards in the JVM, not just
						            // this one.
						            HttpURLConnection.setFollowRedirects(true);
						            boolean isConnected=false;
					            	try{
						            	int response=urlConnection.getResponseCode();
							            EWNGLogger.debug("Response from cloudfront : "+response, sessionBean.getCabinetName());
										// Only HTTP 200 counts as reachable; any other status or a
										// connection error leads to the servlet fallback with
										// awsurl "N".
										if(response==HttpURLConnection.HTTP_OK){
											isConnected = true;
										}
								   }
								  catch(Exception e){
									  EWNGLogger.debug("GetWowzaerror:Error in connection",e,sessionBean.getCabinetName());
									  System.out.println( "Error in connection : "+ e.getMessage() );
								  }
					            	
					            //check for connection.
					            if(isConnected){
					            	jsonObject.put("awsurl", "Y");
					            	try{
										jsonObject.put("CloudFront-Signature",cookies.getSignature().getValue());
										jsonObject.put("CloudFront-Key-Pair-Id",cookies.getKeyPairId().getValue());
										jsonObject.put("CloudFront-Policy", cookies.getPolicy().getValue());
										// The client needs these three cookie values and the
										// cookie domain to send the signed cookies with its
										// playlist and segment requests.
										jsonObject.put("domain", awsCookieUrl);
					            	}
					            	catch(Exception e){
					            		EWNGLogger.debug("GetWowzaerror",e,sessionBean.getCabinetName());
					            	}
					            }
					            else{
					            	jsonObject.put("awsurl", "N");
					            	awsStreamingUrl  = sessionBean.getProtocol() +"://" + request.getServerName()+":" + request.getServerPort() 
											+ "/" + EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "ContextName", "omnidocs") 
											+ "/servlet/getdocstream;jsessionid="+session.getId()+ "?";
									
									
					            	awsStreamingUrl += "ImgCabinetName="+ImgCabinetName+"&JtsIpAdd="+sessionBean.getJtsIpAddress()+"&JtsPort="+sessionBean.getJtsPort()+
											"&VolId="+VolId+"&SiteId="+SiteId+"&ImageId="+ImageId+"&DocId="+docId+"&docExt="+docExt+"&Option=DocView"+
											"&PageNo=1&FolderId="+folderId+"&J2EE="+EWSuperSessionBean.getIniValue("J2EE")+"&bAllow=true&bAssembly=false&bPrinting=false&docType="+docType+"&#toolbar=0&navpanes=";
					            }
					            
								} catch (IOException e) 
								{
									EWNGLogger.debug("GetWowzaerror",e,"");
								}
								catch (Exception e)
								{
									EWNGLogger.debug("GetWowzaerror",e,"");
								}
								finally 
								{
									// Disconnecting in finally releases the connection whether the
									// probe, the cookie step or the fallback ran.
									if (urlConnection != null) {
										urlConnection.disconnect();
										urlConnection = null;
									}
						        }
							}else{
								// The staged copy is named VolId_docId.docExt inside the
								// ObjectStoragePath folder, e.g. "Temp/3_45.mp4".
								strTempFile = new File(strWowzaTempS3+File.separator+VolId+"_"+docId+"."+docExt);
								// Request values are part of the file name, so a name that
								// resolves outside the storage folder, such as one containing
								// "..", is refused.
								if (!isInsideFolder(new File(strWowzaTempS3), strTempFile))
								{
									throw new IOException("Invalid document path");
								}
								 
								   // The label becomes the last path segment of the storage
								   // folder, e.g. "Temp" for "/data/Temp".
								   label.value = strWowzaTempS3.substring(strWowzaTempS3.lastIndexOf(File.separator)+1,
										   strWowzaTempS3.length());
								   fileName.value = VolId+"_"+docId+"."+docExt;
								   
								   
								   // An existing copy is reused as is, so each document is fetched
								   // from storage only once.
								   if (!strTempFile.exists())
								   {
								     strTempFile.createNewFile();
								     FileOutputStream strTmpFos = new FileOutputStream(strTempFile);
								     // A fetch that fails leaves no file behind, so the next request fetches again.
								     boolean fetched = false;
								     try {
								     CPISDocumentTxn.GetDocInFile_MT(null, sessionBean.getJtsIpAddress(),
								        Short.parseShort(sessionBean.getJtsPort()),
								        ImgCabinetName, new Short(Short.parseShort(SiteId + ""))
								        .shortValue(), new Short(VolId).shortValue(),
								        new Integer(ImageId).intValue(), sessionBean.getLoggedInUser().userIndex
								        + "", strTmpFos, siteName);
								     fetched = true;
								     } finally {
								        strTmpFos.close();
								        if (!fetched)
								           strTempFile.delete();
								     }
                            
								   }
							}
                    	
                	}
                  catch(Exception ex){
                	  // Any failure in the type 2 or 3 handling is logged here and does not stop
                	  // URL selection below.
                	  EWNGLogger.debug("GetWowzaerror:Error at WOWZA",ex,"");
                  }
                }
				
				// Priority is the CloudFront URL or its fallback, then the Azure URL, then a
				// servlet URL built below.
				if(awsStreamingUrl != null)url = awsStreamingUrl;
				else if(azureUrl!=null) url =  azureUrl;
				else {
					// Both branches build the same servlet URL; the extension check changes
					// nothing in the result.
					if (("flv".equals(docExt)) || ("FLV".equals(docExt)))
					{
						 
						url  = sessionBean.getProtocol() +"://" + request.getServerName()+":" + request.getServerPort() + "/" 
								+EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "ContextName", "omnidocs")
								+ "/servlet/getdocstream;jsessionid="+session.getId()+ "?";
								
						url += "ImgCabinetName="+ImgCabinetName+"&JtsIpAdd="+sessionBean.getJtsIpAddress()+"&JtsPort="+sessionBean.getJtsPort()+
								"&VolId="+VolId+"&SiteId="+SiteId+"&ImageId="+ImageId+"&DocId="+docId+"&docExt="+docExt+"&Option=DocView"+
								"&PageNo=1&FolderId="+folderId+"&J2EE="+EWSuperSessionBean.getIniValue("J2EE")+"&bAllow=true&bAssembly=false&bPrinting=false&docType="+docType+"&#toolbar=0&navpanes=";
								
					}
					else
					{
						 
						url  = sessionBean.getProtocol() +"://" + request.getServerName()+":" + request.getServerPort() + "/" 
								+EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "ContextName", "omnidocs")
								+ "/servlet/getdocstream;jsessionid="+session.getId()+ "?";
								
						url += "ImgCabinetName="+ImgCabinetName+"&JtsIpAdd="+sessionBean.getJtsIpAddress()+"&JtsPort="+sessionBean.getJtsPort()+ 
								"&VolId="+VolId+"&SiteId="+SiteId+"&ImageId="+ImageId+"&DocId="+docId+"&docExt="+docExt+"&Option=DocView"+
								"&PageNo=1&FolderId="+folderId+"&J2EE="+EWSuperSessionBean.getIniValue("J2EE")+"&bAllow=true&bAssembly=false&bPrinting=false&docType="+docType+"&#toolbar=0&navpanes=";
								
					}
				}
			}
			// Form-encodes the whole URL, e.g. ":" becomes "%3A", "/" becomes "%2F" and "&"
			// becomes "%26", so it can be sent as one parameter value.
			encodeUrl=URLEncoder.encode(url);
		}
		catch (JSONException e)
		{
			EWNGLogger.debug("GetWowzaerror",e,"");
			throw new IOException("Error parsing JSON request string");
		}
		catch (JPISException e)
		{ 
			EWNGLogger.debug("GetWowzaerror",e,"");
		}
		catch (Exception ex)
		{
			EWNGLogger.debug("GetWowzaerror",ex,"");
		} 
		 
		// Any failure before the encoding step, other than a JSON parse error, reaches here with
		// encodeUrl still null.
		if(encodeUrl == null)
			return new JSONObject().put("Status", "URL Not Found").toString();
		
		// The reply is the parsed request object plus the fields added above, so client inputs
		// such as docId come back unchanged.
		jsonObject.put("Success", "Success");
		jsonObject.put("URL", url);
		jsonObject.put("EncodedURL", encodeUrl);
		
		return jsonObject.toString();
	}

	
	/**
	 * Checks containment on canonical paths, which resolve ".." and symbolic links before
	 * comparing.
	 */
	private static boolean isInsideFolder(File baseFolder, File file) throws IOException
	{
		String basePath = baseFolder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator stops a sibling folder from matching by prefix, e.g.
		// "/data/Temp2/x" against base "/data/Temp".
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return filePath.startsWith(basePath);
	}

	/**
	 * Returns a time-limited, read-only Azure CDN URL for one blob, or null if any step fails,
	 * which the caller treats as "use the servlet URL".
	 */
	private String getAzureUrl(String fileName,String azureAcountName, String azureAcountKey,String azureBlobContainer,String azureVideoLength, String endpointName)
	{
		String sasToken=null,azureUrl=null;
		String connectingString="";
		// The stored account key is decrypted before it goes into the storage connection string.
		azureAcountKey=DataEncryption.decrypt(azureAcountKey);
		try {
			 
			connectingString="DefaultEndpointsProtocol=https;AccountName="+azureAcountName+";AccountKey="+azureAcountKey;
		    CloudStorageAccount account = CloudStorageAccount.parse(connectingString);
		    CloudBlobClient blobClient = account.createCloudBlobClient();
		    CloudBlobContainer container = blobClient.getContainerReference(azureBlobContainer);
		    // azureVideoLength is read as minutes, e.g. "30" gives a token that expires 30 minutes
		    // from now; a non-numeric value throws and the method returns null.
		    Date expirationTime = DateUtils.addMinutes(Calendar.getInstance().getTime(), Integer.parseInt(azureVideoLength));
		    SharedAccessBlobPolicy sharedAccessPolicy = new SharedAccessBlobPolicy();
		    sharedAccessPolicy.setPermissions(EnumSet.of(SharedAccessBlobPermissions.READ));
		    sharedAccessPolicy.setSharedAccessStartTime(new java.util.Date());
		    sharedAccessPolicy.setSharedAccessExpiryTime(expirationTime);
		    // A null policy identifier means the token carries its permissions and times itself
		    // instead of pointing to a stored container policy.
		    sasToken = container.generateSharedAccessSignature(sharedAccessPolicy, null);
		    azureUrl="https://"+endpointName+".azureedge.net/"+azureBlobContainer+"/"+fileName+"?"+sasToken;
		  
		}
		catch (InvalidKeyException in) 
		{
			 
			EWNGLogger.debug("InvalidKeyException azure - "+in,""); 
		   
		} 
		catch (URISyntaxException ur) 
		{
			EWNGLogger.debug("URISyntaxException azure - "+ur,"");
		}
		catch (StorageException se) 
		{
			EWNGLogger.debug("StorageException azure - "+se,"");
		}
		catch (Exception ex) 
		{
			EWNGLogger.debug("Exception azure - "+ex,"");
		}
		
		return azureUrl;
	}
	  
	
	@Override
	public void initializeObject(HttpServletRequest request,	EWSessionBean sessionBean, HttpSession session) throws Exception 
	{
		// These three fields are read by generateOutputParameterlist, so this method must run
		// before it.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
		//Initialize the Optional Parameter List
		 String optionalParam = this.request.getParameter("OptionalParameters");
		 // An absent value, the text "null" in any case, or an empty string adds no optional
		 // parameters.
		 if(optionalParam != null && optionalParam.equalsIgnoreCase("null") == false && optionalParam.equals("") == false)
		 {
			 // Splits on commas; StringTokenizer skips empty tokens, so "a,,b" adds only "a" and
			 // "b".
			 StringTokenizer str = new StringTokenizer(optionalParam, ",");
			 while(str.hasMoreElements())
			 {
				 requiredParameters.add((String)str.nextElement());
			 }
		 }
	}


}
