/*
 * Rewrites the Log4j properties file at startup so that every file appender writes into a log
 * folder under the configuration root. The servlet's init() first settles that root: the Omni
 * configuration location when the locator reports success, otherwise the JVM working directory. It
 * then stores the root in EWContext. It reads the file named by the "log4j-init-file" init
 * parameter from that root and keeps only the file name of each appender A to Z. It points each
 * such name into Omnidocs_Logs/Web_Logs and saves the properties back over the same file.
 */
package com.garlevel.eworkstyle.init;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Servlet implementation for setting the log file path with respect to the OmniConfigLocator Path
 */
public class Log4JServlet extends HttpServlet {
	
	static final long serialVersionUID = 1L;
	
	public void init() throws ServletException {
		

        // Only log4jfile starts with a value; the others are filled in below, and PropPath falls
        // back to the working directory when the locator is not ready.
        String log4jfile = getInitParameter("log4j-init-file"),inipath=null,propfile=null,logDir=null,PropPath="";
        OmniConfigLocator configInstance = null;
        FileInputStream  in = null;
        
        configInstance =  OmniConfigLocator.getInstance();
        // loadProperty runs before getStatus is read, so the status reflects this load attempt.
        OmniConfigLocator.loadProperty();
        
        if(!configInstance.getStatus())
            PropPath=System.getProperty("user.dir");
        else
            PropPath=configInstance.getLocation("Omni_Config_Location");
        
        // The root is stored in EWContext and read back, so inipath is whatever EWContext returns
        // for it.
        EWContext.setIniConfigurationPath(PropPath);
        inipath=EWContext.getIniConfigurationPath();       
        
        // Without the init parameter, the configuration path is still set and nothing else
        // changes.
        if(log4jfile == null)
            return;
        
        // No separator is added between the root and the file name.
        propfile =inipath + log4jfile;
        logDir=	PropPath+ File.separator + "Omnidocs_Logs" + File.separator + "Web_Logs";
        
        Properties logProps = new Properties();
        try {
        	in=new FileInputStream(new File(propfile).getCanonicalPath());
        	logProps.load(in);
        	in.close();
			} catch (FileNotFoundException e) {
							e.printStackTrace();
			}catch (IOException ioe) {
				
				ioe.printStackTrace();
			}finally{
               try {
						if (in != null)
						in.close();
				} catch (IOException e) {}
			}
            
            
            String prop;          
            
            // The casts give appender names 'A' through 'Z'; appenders with other names are left
            // untouched.
            for(int i=65;i<91;i++){    
                prop = logProps.getProperty( "log4j.appender." + (char)i + ".File" );
                if(prop==null) continue;
					try{
						// Keeps the text after the last platform separator. For example,
						// "/var/x/web.log" on Unix becomes "web.log", which is then set to logDir
						// + "/web.log". A value with no separator is kept whole, because
						// lastIndexOf gives -1 and the substring starts at 0.
						prop = prop.substring( prop.lastIndexOf( File.separator ) + 1, prop.length() );
					}catch( StringIndexOutOfBoundsException sioobe ){}					
					
                logProps.setProperty( "log4j.appender." + (char)i + ".File"  ,  logDir + File.separator + prop );
            }              
            
			FileOutputStream fp = null;
            try{
            	fp = new FileOutputStream(new File(propfile).getCanonicalPath());          
            	// store writes the properties in their own order with a date header and drops the
            	// comments of the read file.
            	logProps.store(fp, "");            	
            }catch(IOException e){
            	e.printStackTrace();
            }finally{
	              try {
						if(fp != null)
							fp.close();
				  } catch (IOException e) {					
						e.printStackTrace();
				}
            }       
            
	}
	
}
