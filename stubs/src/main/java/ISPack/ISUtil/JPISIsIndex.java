// Stand-in for the image-server client (not available here): the address of content on the image server.
package ISPack.ISUtil;

/** A document on the image server (volume and index) and what a restore request answered for it. */
public class JPISIsIndex {
	public int m_nDocIndex;
	public short m_sVolumeId;
	/** 1 when the content lies in cold storage and must be restored first. */
	public int m_nS3Glacier;
	/** 1 when a restore of the content was requested. */
	public int m_nRequestRestoreFile;
	/** Hours until restored content is available. */
	public int m_nHourRestoration;
}
