// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.rmsapi.fileplan;

import com.garlevel.rms.RMCall;
import com.garlevel.rms.session.RMSSession;

public class RMClass extends RMCall {
	public RMClass(RMSSession session) {
		super(session);
	}

	public String getM_strBox() { return s("Box"); }
	public String getM_strComment() { return s("Comment"); }
	public String getM_strDispAuthority() { return s("DispAuthority"); }
	public String getM_strFileCategory() { return s("FileCategory"); }
	public String getM_strFolderName() { return s("FolderName"); }
	public String getM_strOwnerName() { return s("OwnerName"); }
	public String getM_strPhysicalLocation() { return s("PhysicalLocation"); }

	/** The properties of a class of the file plan. */
	public int NGRM_GetClassProperties(int index) {
		return properties("NGRM_GetClassProperties", tag("FolderIndex", String.valueOf(index)));
	}

}
