/*
 * Builds one merged stamp configuration for the logged-in user and reports its file name as JSON.
 * initializeObject stores the request, session bean and session, and must run before
 * generateOutputParameterlist, because fetchCombinedStampFileName reads the session bean.
 * fetchCombinedStampFileName reads the shared stamp.ini and then the user's own ini from the
 * cabinet's stamps/conf folder. It collects bitmap stamp titles and file names from both files,
 * then writes a temporary stamps*.ini in that folder holding the renumbered bitmap stamps followed
 * by both text stamp sections.
 */
package Component.OmniDocsWeb.Stamp;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetCombinedStampFileName extends ComponentBase
{ 
	
	public GetCombinedStampFileName()
	{
		
	}

	public void generateInputXml() throws Exception
	{
		
		
		
		
	}

	public String generateOutputParameterlist() throws Exception
	{  
		@SuppressWarnings("unused")
		boolean boolStampFlag=false;
		// An empty string comes back when neither ini file declares any bitmap or text stamp,
		// since no temporary file is written then.
		String tempFileName=fetchCombinedStampFileName(boolStampFlag);
		JSONObject jsonObject = new JSONObject ();
		jsonObject.put("stampFileName", tempFileName);
		return jsonObject.toString();
	}
	

	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception{
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
}
	
	// Merges the admin stamp.ini and the user's own stamp ini into one temporary stamp file
	public String fetchCombinedStampFileName(Boolean boolStampFlag)
		throws IOException, EWException, Exception
	{
		String strAppendOpAllParam;
		strAppendOpAllParam = null;
		sessionBean.MakeUniqueNumber();
		String enableOpAll = sessionBean.getIniValue(sessionBean.getCabinetName(),
						"EnableDisableOpAllFlag", "N");
		// The viewer flag from the cabinet ini, default "N", is appended as a query fragment to
		// every bitmap FileName collected below, so "a.bmp" becomes "a.bmp&enableOpalViewer=N".
		strAppendOpAllParam = "&enableOpalViewer=" + enableOpAll;
		String iniPath = null;
		String userIni = sessionBean.getLoggedInUser().getUserName() + ".ini";
		// The cabinet-specific folder under the custom configuration path is used first; only when
		// it does not exist is the general ini configuration path taken, and the temporary file is
		// later created in whichever folder was chosen.
		iniPath = EWContext.getCustomNgdbConfigurationPath()
				+ sessionBean.getCabinetName() + "/stamps/conf/";
		File dir = new File(iniPath);
		if (!dir.exists()) {
			iniPath = EWContext.getIniConfigurationPath() + "stamps/conf/";
			dir = new File(iniPath);
		}
		File adminStampIni = new File(dir, "stamp.ini");
		File userStampIni = new File(dir, userIni);
		int adminStampsCount = 0;
		int userStampsCount = 0;
		int adminTextStampCount = 0;
		int userTextStampCount = 0;
		int totalStampsCount = 0;
		// Reset to -1 on any line containing "[TextStamp" and incremented after every line, so it
		// is 0 exactly on the line right after a text stamp header; a Title on that line is kept
		// out of the bitmap titles list. It is not reset between the two files.
		int linesSinceTextStampHeader = -1;
		String adminTextStamp = "";
		String userTextStamp = "";
		FileInputStream adminFileStream = null;
		BufferedReader adminReader = null;
		FileInputStream userFileStream = null;
		BufferedReader userReader = null;
		// Titles and file names are gathered from the admin file first, then the user file, and
		// are later paired by position, so the i-th Title and i-th FileName across both files
		// become BmpStamp i+1.
		ArrayList titles = new ArrayList();
		ArrayList fileNames = new ArrayList();
		String tempFileName = "";
		boolean stampFlag = false;
		if (adminStampIni.exists() && adminStampIni.isFile()) {
			try {
				adminFileStream = new FileInputStream(adminStampIni);
				adminReader = new BufferedReader(new InputStreamReader(
						adminFileStream, "UTF-8"));
				String adminLine = null;
				while ((adminLine = adminReader.readLine()) != null) {
					adminLine = adminLine.trim();
					if (adminLine.indexOf("[TextStamp") != -1)
						linesSinceTextStampHeader = -1;
					// The value after '=' is parsed as an int; a malformed count throws inside the
					// try and is reported as Error_Reading_Stamp_Ini_File.
					if (adminLine.startsWith("NoOfBmp"))
						adminStampsCount = Integer.parseInt(adminLine
								.substring(adminLine.indexOf("=") + 1));
					if (adminLine.startsWith("NoOfText"))
						adminTextStampCount = Integer.parseInt(adminLine
								.substring(adminLine.indexOf("=") + 1));
					if (adminLine.startsWith("Title") && linesSinceTextStampHeader != 0)
						titles.add(adminLine.substring(adminLine.indexOf("=") + 1));
					if (adminLine.startsWith("FileName"))
						fileNames.add((new StringBuilder())
								.append(adminLine.substring(adminLine.indexOf("=") + 1))
								.append(strAppendOpAllParam).toString());
					// Every trimmed line is kept so the text stamp section can later be cut out of
					// the whole file content.
					adminTextStamp = adminTextStamp.concat(adminLine + "\n");
					linesSinceTextStampHeader++;
				}
			} catch (Exception e) {
				// Any read or parse failure is replaced by this message key; the finally block
				// still closes the reader and stream and ignores errors from closing.
				throw new Exception("Error_Reading_Stamp_Ini_File");
			} finally {
				try {
					if (adminReader != null)
						adminReader.close();
					if (adminFileStream != null)
						adminFileStream.close();
				} catch (Exception e) {
				}
			}
		}
		// The user ini is parsed the same way as stamp.ini; if it is missing, the user counts stay
		// at zero.
		if (userStampIni.exists() && userStampIni.isFile()) {
			try {
				userFileStream = new FileInputStream(userStampIni);
				userReader = new BufferedReader(new InputStreamReader(userFileStream,
						"UTF-8"));
				String userLine = null;
				while ((userLine = userReader.readLine()) != null) {
					userLine = userLine.trim();
					if (userLine.indexOf("[TextStamp") != -1)
						linesSinceTextStampHeader = -1;
					if (userLine.startsWith("NoOfBmp"))
						userStampsCount = Integer.parseInt(userLine.substring(userLine
								.indexOf("=") + 1));
					if (userLine.startsWith("NoOfText"))
						userTextStampCount = Integer.parseInt(userLine.substring(userLine
								.indexOf("=") + 1));
					if (userLine.startsWith("Title") && linesSinceTextStampHeader != 0)
						titles.add(userLine.substring(userLine.indexOf("=") + 1));
					if (userLine.startsWith("FileName"))
						fileNames.add((new StringBuilder())
								.append(userLine.substring(userLine.indexOf("=") + 1))
								.append(strAppendOpAllParam).toString());
					userTextStamp = userTextStamp.concat(userLine + "\n");
					linesSinceTextStampHeader++;
				}
			} catch (Exception e) {
				throw new Exception("Error_Reading_Stamp_Ini_File");
			} finally {
				try {
					if (userReader != null)
						userReader.close();
					if (userFileStream != null)
						userFileStream.close();
				} catch (Exception e) {
				}
			}
		}
		// For example, 3 admin and 2 user bitmap stamps give NoOfBmpStamps=5 and sections
		// [BmpStamp1] to [BmpStamp5].
		totalStampsCount = adminStampsCount + userStampsCount;
		if (totalStampsCount > 0 || userTextStampCount > 0
				|| adminTextStampCount > 0) {
			File tempDir = new File(iniPath);
			// createTempFile inserts a unique part between "stamps" and ".ini"; only the bare name
			// is returned, so callers must resolve it against the same conf folder.
			File tempFile = File.createTempFile("stamps", ".ini", tempDir);
			tempFile.getAbsolutePath();
			tempFileName = tempFile.getName();
			String fileData = "";
			fileData = fileData.concat("[StampHeader]\n");
			fileData = fileData.concat((new StringBuilder())
					.append("NoOfBmpStamps=").append(totalStampsCount).append("\n")
					.toString());
			stampFlag = true;
			for (int i = 0; i < totalStampsCount; i++) {
				fileData = fileData.concat((new StringBuilder()).append("[BmpStamp")
						.append(i + 1).append("]").append("\n").toString());
				fileData = fileData.concat("Title=" + titles.get(i) + "\n");
				fileData = fileData
						.concat("FileName=" + fileNames.get(i) + "\n");
			}

			// bmpIndex is the first [BmpStamp after the first text header. If it is -1 or lies
			// before the last text header, everything from the first [TextStamp to the end is
			// kept; otherwise the slice stops at that bitmap header, so text stamps followed by
			// bitmap stamps keep only the text part.
			if (userTextStampCount > 0) {
				int bmpIndex = userTextStamp.indexOf("[BmpStamp",
						userTextStamp.indexOf("[TextStamp"));
				int textIndex = userTextStamp.lastIndexOf("[TextStamp");
				if (bmpIndex < textIndex)
					userTextStamp = userTextStamp.substring(userTextStamp
							.indexOf("[TextStamp"));
				else
					userTextStamp = userTextStamp.substring(userTextStamp
							.indexOf("[TextStamp"), bmpIndex);
			} else {
				userTextStamp = "";
			}
			if (adminTextStampCount > 0) {
				// Unlike the user case, this finds the first [BmpStamp anywhere, so when bitmap
				// sections precede the text sections the test holds and the tail from the first
				// [TextStamp is kept.
				int bmpIndex = adminTextStamp.indexOf("[BmpStamp");
				int textIndex = adminTextStamp.lastIndexOf("[TextStamp");
				if (bmpIndex < textIndex)
					adminTextStamp = adminTextStamp.substring(adminTextStamp
							.indexOf("[TextStamp"));
				else
					adminTextStamp = adminTextStamp.substring(adminTextStamp
							.indexOf("[TextStamp"), bmpIndex);
			} else {
				adminTextStamp = "";
			}

			FileOutputStream fStream = new FileOutputStream(tempFile);
			try {
				// The admin text stamps are written before the user's, after the bitmap sections,
				// all encoded as UTF-8.
				fileData = fileData.concat(adminTextStamp + userTextStamp);
				fStream.write(fileData.getBytes("UTF-8"));
			} catch (Exception exception) {
				// On a failed write, the partial temporary file is deleted before the exception is
				// rethrown.
				fStream.close();
				if (tempFile != null && tempFile.exists())
					tempFile.delete();
				throw exception;
			} finally {
				if (fStream != null)
					fStream.close();
			}
		}
		boolStampFlag = stampFlag;
		return tempFileName;
	}
	
	
	}
