// Stand-in for Netscape's messaging SDK (not served anywhere): what MIMEHelper tells of a file,
// its content type (a MIMEBasicPart type), subtype, name without folders and transfer encoding.
package netscape.messaging.mime;

public class fileMIMEType {
	public int content_type;
	public String content_subtype;
	public String file_shortname;
	public int mime_encoding;
}
