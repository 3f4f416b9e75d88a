// Stand-in for the image-server client (not available here): what goes with content added to the
// image server.
package ISPack.ISUtil;

/** The type (I image, N other), size and volume of a document added to the image server. */
public class JPDBRecoverDocData {
	public char m_cDocumentType = 'N';
	public int m_nDocumentSize;
	public short m_sVolumeId;
}
