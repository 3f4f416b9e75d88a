// Stand-in for the image-server client (not available here): where content lies on the image
// server, asked of the image-server part of the document-server stand-in (standin.ImageCalls).
package ISPack;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

public class CPISReportTxn {
	/**
	 * The volume block path (the volume's label), the file name and the size of image document
	 * isIndex; the content starts at offset 0 of its file.
	 */
	public static void GetDocForRemoteAccess_MT(Object connection, String serverIp, short serverPort, String cabinetName,
			JPISIsIndex isIndex, JPDBString volBlockPath, JPDBString diskVolBlockPath, JPDBString fileName,
			JPDBInteger docSize, JPDBInteger docOffset) throws JPISException {
		JPDBString label = new JPDBString();
		CPISDocumentTxn.GetFileName_MT(connection, serverIp, serverPort, cabinetName, (short) 1, isIndex.m_sVolumeId,
				isIndex.m_nDocIndex, null, new JPDBString(), fileName, label, new JPDBShort());
		volBlockPath.value = label.value;
		diskVolBlockPath.value = label.value;
		docSize.value = CPISDocumentTxn.size(serverIp, serverPort, cabinetName, isIndex.m_sVolumeId, isIndex.m_nDocIndex);
		docOffset.value = 0;
	}
}
