/*
 * Prepares shared application state when the servlet starts, and offers helpers for Google Drive
 * access and XML reading. init resolves the configuration folder into the static PropPath, loads
 * the iText license, and caches resource bundles for each supported locale in the servlet context.
 * It then stores per-locale hook message JSON there as well. authorize and getDriveService build
 * their file paths from PropPath, which stays "" until init has run. The HTTP transport and
 * data-store factory are static and are replaced on each authorize call, so all callers share
 * them.
 */
package com.garlevel.startup;

import org.json.JSONObject;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.drive.Drive;
import com.itextpdf.license.LicenseKey;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.UTF8Control;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.CustomEncoder;

public class SetContext extends HttpServlet implements Servlet 
{
	 /**
	  * Set by init and read by authorize. Being static, it is shared by every instance of this
	  * servlet.
	  */
	 static String PropPath="";
	private static final long serialVersionUID = 1L;
    private static final String APPLICATION_NAME = "Drive API Java Quickstart";
	/**
	 * Stays null until authorize succeeds in creating it.
	 */
	private static FileDataStoreFactory DATA_STORE_FACTORY = null;

    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    private static HttpTransport HTTP_TRANSPORT;


    private static final List<String> SCOPES =
        Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive"});
    /**
     * A public static map, shared by all code in the class loader that can reach this class.
     */
    public static HashMap<String, String> WEBAPI_CONFIGURATION=new HashMap<String,String>();
	
	public void init() throws ServletException 
	{
		String context = getServletContext().getRealPath("/");
		EWContext.setContextPath(context);
		// If the locator reports a false status, the working directory of the JVM is used as the
		// configuration path.
		OmniConfigLocator configInstance =OmniConfigLocator.getInstance();
		OmniConfigLocator.loadProperty();
		if (!configInstance.getStatus())
		{
			PropPath = System.getProperty("user.dir");
		} 
		else
		{
			PropPath = configInstance.getLocation("Omni_Config_Location");
		}
		EWContext.setIniConfigurationPath(PropPath);

		// load the iText license
    	ByteArrayInputStream byteStream = null;
		try {
			// If the UTF-8 conversion fails, byteStream stays null, and the license call below
			// receives null.
			byteStream = new ByteArrayInputStream(NIPLJ.getITextDetails().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
	        // Any failure here is only printed, and init carries on to the locale setup.
	        LicenseKey.loadLicenseFile(byteStream);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String locales = EWSessionBean.getIniValue("", "SupportedLocales", "");
		// The default list names the resource bundles to load. Each one is cached once per locale
		// and once for the default locale.
		String resources = EWSessionBean.getIniValue("", "LocaleResourceFiles", "odadmingen,odadmintext,odwebgen,odwebtext,odauditlog");// names of the resource bundles
		String[] resourceArr = resources.split(",");
		// An empty SupportedLocales value splits into one empty string. That becomes the root
		// locale, which is stored in the list as "".
		String[] localeArr = locales.split(",");
		ResourceBundle resourceBundle = null;
		Locale objLocale = null;
		
		ArrayList<String> arrayList = new ArrayList<String>();
		
		for (String key : localeArr) 
		{
			objLocale = new Locale(key);
			// Locale lowercases the language, so "EN" is stored as "en". This normalized form is
			// the one used for the context keys and the hook message files.
			arrayList.add(objLocale.toString());
			for (String key1 : resourceArr) 
			{
				// For locales "en,fr", this stores attributes such as odwebgen_en and odwebgen_fr.
				// A bundle that cannot be found throws MissingResourceException, which init does
				// not catch.
				resourceBundle = ResourceBundle.getBundle(key1, objLocale, new UTF8Control());
				getServletContext().setAttribute(key1 + "_" + objLocale, resourceBundle);
	
			}

		}
	
		for (String key1 : resourceArr) 
		{
			// Without a locale argument, getBundle uses the JVM default locale. The result is
			// stored under the bundle name followed by a bare underscore.
			resourceBundle = ResourceBundle.getBundle(key1, new UTF8Control());
			getServletContext().setAttribute(key1 + "_", resourceBundle);
		}
		
		getServletContext().setAttribute("SupportedLocales",arrayList);
		 
		// A failure while reading hook messages is only printed. Locales after the failing one get
		// no HookMessages attribute.
		try {
			loadHookMessagesTranslationsIntoContext(arrayList);
		} catch (Exception e1) {
			e1.printStackTrace();
			
		}
		
	}
	/**
	 * Files are read from PropPath\ngdbini\odwebini with backslash separators. A missing
	 * client_secret.json throws before any setup. Transport and data-store setup failures are
	 * logged and rethrown as IOException.
	 */
	public static Credential authorize() throws IOException 
	{
	        // The backslash separators are fixed, so the credential store and client_secret.json
	        // must sit under PropPath in ngdbini\odwebini.
	        java.io.File DATA_STORE_DIR = new java.io.File(PropPath+"\\ngdbini\\odwebini\\"+"credentials");
	        InputStream in = new FileInputStream(PropPath+"\\ngdbini\\odwebini\\"+"client_secret.json");
	        Credential credential =null;
	        try {
	        	// Each call replaces the shared transport and factory. getDriveService then uses
	        	// whatever transport the latest successful call left behind.
	        	HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
	        	DATA_STORE_FACTORY = new FileDataStoreFactory(DATA_STORE_DIR);
	        	}catch (Throwable t) 
	        	{
	    		EWNGLogger.debug("",t,"");
	    		// The stream is closed here because this path throws before the finally block
	    		// below is reached.
	    		in.close();
	    		throw new IOException(t);
	    	}
	        // Load client secrets.
	        GoogleClientSecrets clientSecrets;
	        try {
	        	// The reader uses the platform default charset to parse the client secrets JSON.
	        	clientSecrets = GoogleClientSecrets.load(JSON_FACTORY, new InputStreamReader(in));
	        } finally {
	        	in.close();
	        }
	        // Build flow and trigger user authorization request.
	        
	        GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(
	                HTTP_TRANSPORT, JSON_FACTORY, clientSecrets, SCOPES)
	                .setDataStoreFactory(DATA_STORE_FACTORY)
	                .setAccessType("offline")
	                .build();
	         // If the data store already holds a credential for "user", the library reuses it.
	         // Otherwise it starts a local receiver and waits for the browser consent flow to
	         // return a code. The offline access type set above asks Google for a refresh token.
	         credential = new AuthorizationCodeInstalledApp(flow, new LocalServerReceiver()).authorize("user");
	        return credential;
	    }

	/**
	 * An authorization failure is only logged. The Drive client is then built with a null
	 * credential, and with a null transport if authorize never got that far.
	 */
	public Drive getDriveService(){
        Credential credential = null;
		try {
			credential = authorize();
		} catch (IOException e) {
			EWNGLogger.debug("",e,"");
		}
        return new Drive.Builder(
                HTTP_TRANSPORT, JSON_FACTORY, credential)
                .setApplicationName(APPLICATION_NAME)
                .build();
	}
	/**
	 * Returns the trimmed text of the first child of the first descendant element with the given
	 * tag name, or "" when there is no such element or its first child has no value. For example,
	 * the tag "name" on a node holding <name> x </name> gives "x". rootNode must be an Element, or
	 * the cast throws ClassCastException.
	 */
	public String getTagValue(Node rootNode,String tagValue){
		String sTagValue="";
		Element eleName = (Element) rootNode;
	     if(eleName.getElementsByTagName(tagValue).item(0)!=null)
	     {
		 NodeList nlList= eleName.getElementsByTagName(tagValue);
		 Element NameElement = (Element) nlList.item(0);
		 NodeList textNameList = NameElement.getChildNodes();
		 if(textNameList.item(0)!=null && textNameList.item(0).getNodeValue()!=null)
		 sTagValue=textNameList.item(0).getNodeValue().trim();
	     }
		return sTagValue;
		
	}
	/**
	 * Stores the hook message JSON for each locale as a string attribute named HookMessages_
	 * followed by the locale. A read error is thrown to init, which stops the loop at that locale.
	 */
	private void loadHookMessagesTranslationsIntoContext(ArrayList<String> arrayLocales) throws IOException 
	{
		OmniConfigLocator.loadProperty();
		String webPage="AdminWeb";// page name used in the hook message file names
		//for each supported locale, read its json file and store it in context

		for (int i = 0; i < arrayLocales.size(); i++) 
		{
			String language = arrayLocales.get(i);	
			System.out.println("loadHookMessagesTranslationsIntoContext::" + language);
			
			// The names are joined with no separator, so the configuration path must already end
			// with one. For "fr", this gives <path>OmniAdminWeb_fr.json.
			String filePath = EWContext.getIniConfigurationPath() + "Omni" + webPage + "_" + language + ".json";
			
			System.out.println("Path for language "+language+":: "+filePath);
			
			File file = new File(filePath);
			String content="";
			if (file.exists()) 
			{
				System.out.println("loadHookMessagesTranslationsIntoContext::File exists");
				// Read as UTF-8.
				content = FileUtils.readFileToString(file, "UTF-8");
			} 
			else 
			{
				System.out.println("loadHookMessagesTranslationsIntoContext::File does not exist");
				// A missing file yields the empty JSON object "{}", so every locale still gets an
				// attribute.
				content = new JSONObject().toString();
			} 
			
			// The content is passed through CustomEncoder.TO_SANITIZE_STRING before it is stored.
			content=CustomEncoder.TO_SANITIZE_STRING(content);
			getServletContext().setAttribute("HookMessages_" + language, content);
			
		}
	}

	

	
}
