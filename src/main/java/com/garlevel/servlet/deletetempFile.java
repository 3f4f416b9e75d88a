/*
 * Deletes one named file from a stamps configuration directory: the cabinet's own directory under
 * the custom configuration path when it exists, otherwise the one under the INI configuration
 * path; nothing is written to the response.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class deletetempFile extends HttpServlet {
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

	HttpSession session = request.getSession (true);
	EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
	String fileName = request.getParameter("fileName");

		String fileLocation = "";

		try {
			fileLocation = EWContext.getCustomNgdbConfigurationPath()+ sessionBean.getCabinetName()+"/stamps/conf";
			File dir = new File(fileLocation);
	    	if (!dir.exists()){
	    		fileLocation = EWContext.getIniConfigurationPath()+"stamps/conf";
	    	}
		} catch (EWException e) {
			EWNGLogger.debug("", e, "");
		}
		File dir = new File(fileLocation);
		// check if the file exists; only files inside the stamps directory may be deleted
    	File stampIni = new File(dir, fileName);
    	// Comparing canonical paths rejects a name such as ../x that leaves the directory, and the
    	// trailing separator keeps a sibling such as conf2 from matching conf.
    	if (stampIni.exists()
    			&& stampIni.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
    		stampIni.delete();
    	}

    }
}
