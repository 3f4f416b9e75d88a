/*
 * Servlet that saves one posted slice of document data to a file under the server's working
 * directory and answers with a JSON status, handling GET as POST. The folder is
 * uploads/<userDbId>, taken from the session and created if missing. The file name is the last
 * element of fileOrder, three underscores, then the user id. A missing docSlicesData gets a 400
 * response, but only after the folder step has run.
 */
package Component.office365;

import com.google.gson.Gson;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

public class CreateSlices extends HttpServlet {
	Office365ControlManager controlManager = new Office365ControlManager();
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		System.out.println("inside TestServlet doGet ************ ");
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		System.out.println("inside TestServlet do post -----------     ");
		System.out.println(" do post -----------  1111   ");
		String strUserDbId = (String) request.getSession().getAttribute("userDbId");
		String fileOrder = request.getParameter("fileOrder");
		fileOrder = CustomEncoder.encode(fileOrder);
		// Example: a fileOrder of ../../x/3 is shortened below to 3, so for user 7 the slice is
		// written to uploads/7/3___7.
		fileOrder = CustomEncoder.decode(fileOrder);
		// keep only the last path element so the slice stays inside the upload folder
		String safeFileOrder = fileOrder == null ? null : new File(fileOrder).getName();
		String docSlicesData = request.getParameter("docSlicesData");
		EWNGLogger.debug("strUserDbId  strUserDbIdstrUserDbId -------------------" + strUserDbId, "");
		boolean dirFlag = false;
		// A missing userDbId attribute becomes the text null in both the folder and the file name,
		// through string concatenation.
		File fileDir = new File(System.getProperty("user.dir") + File.separator + "uploads" + File.separator + strUserDbId + File.separator);
		try {
			if (fileDir.exists() && fileDir.isDirectory()) {
				dirFlag = true;
			} else {
				dirFlag = fileDir.mkdirs();
			}
			System.out.println("directory created directory in bin uploads");
		} catch (SecurityException Se) {
			controlManager.writeErrorLog(strUserDbId, Se.getMessage());
			System.out.println("Error while creating directory in Java:" + Se);
		}
		if (docSlicesData == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		FileOutputStream fos = null;
		try {
			// FileOutputStream replaces any existing file of that name, so sending the same slice
			// again overwrites it.
			fos = new FileOutputStream(System.getProperty("user.dir") + System.getProperty("file.separator") + "uploads" + System.getProperty("file.separator") + strUserDbId + System.getProperty("file.separator")
					+ System.getProperty("file.separator") + safeFileOrder + "___" + strUserDbId);
			// getBytes uses the platform default charset, so non-ASCII text is stored in that
			// encoding.
			byte[] byteDocdataSlices = docSlicesData.getBytes();
			fos.write(byteDocdataSlices);
			fos.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}


		System.out.println("my code here :");
        // The status echoes fileOrder as received, not the shortened name used for the file.
        Status status = new Status(1,"success",fileOrder);
        Gson gson = new Gson();
        String json = gson.toJson(status);
        System.out.println(json);

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        out.print(json);
        out.flush();
	}

}
