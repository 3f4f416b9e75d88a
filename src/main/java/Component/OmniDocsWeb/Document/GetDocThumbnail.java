/*
 * Servlet that answers a POST with a complete HTML page of page thumbnails for one document
 * version. It asks the DMS for the document's thumbnails and emits one clickable image block per
 * page, capped at 100 pages. Pages the reply does not carry inline are read from a multi-page TIF
 * thumbnail that fetchDocument loads from image storage. If no page yields image bytes, a "no
 * preview" graphic and label are written instead. When images exist, a script marks the clicked
 * image and sends its id to the parent document.
 */
package Component.OmniDocsWeb.Document;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.google.api.client.util.StringUtils;
import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.Base64;

@SuppressWarnings("serial")
public class GetDocThumbnail extends HttpServlet {
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		ResourceBundle webGenRSB = null;
		EWSessionBean sessionBean = null;
		HttpSession session = request.getSession(true);
		// webGenRSB follows the session's locale and supplies the visible labels, while genRSB is
		// always loaded in English and only supplies the Encoding setting that decides how inline
		// image data is decoded.
		webGenRSB = EWUtility.getResourceBundle(session, "odwebgen");
		String imageWidthAndHeight = "";
		int status = -1;
		int noOfPages = 1; // variable to store new value after checking limit
		DMSInputXml dmsInputXml = new DMSInputXml();
		String CabinetName = request.getParameter("cabinetName");
		String UserDbId = (String) session.getAttribute("userDbId");

		String documentindex = request.getParameter("documentIndex");
		String version = request.getParameter("versionNo");

		String noPages = request.getParameter("noPages");
		String thumbnailWidth = request.getParameter("thumbnailWidth");
		String thumbnailHeight = request.getParameter("thumbnailHeight");
		// Size attributes are added only when thumbnailWidth is non-empty; both values pass
		// through escapeHtml, so a missing height becomes the text "null", e.g. width="80"
		// height="null".
		if (thumbnailWidth != null && !"".equals(thumbnailWidth)) {
			imageWidthAndHeight = "width=\"" + escapeHtml(thumbnailWidth) + "\" " + "height=\""
					+ escapeHtml(thumbnailHeight) + "\"";
		}

		// This parse is outside the try block, so a missing or non-numeric noPages throws
		// NumberFormatException before any HTML is written.
		noOfPages = Integer.parseInt(noPages);
		String outputxml = null;
		String thmDocISIndex = "";
		RandomInputStreamSource riss = null;
		DMSXmlResponse xmlResponse = null;
		String ImageData = "";
		byte[] imageBytes = null;
		boolean thumbnailAvailable = false;
		ResourceBundle genRSB = ResourceBundle.getBundle("odwebgen", Locale.forLanguageTag("en"));
		String strEncoding = genRSB.getString("Encoding");
		String pageNumber = webGenRSB.getString("PAGE_NUMBER");

		response.setContentType("text/html;charset=UTF-8");
		PrintWriter writer = response.getWriter();
		writer.write(
				"<html><head><style>.image-container{margin-top:16px;margin-bottom:16px;text-align:center;cursor:pointer}.no-preview-label,.label {display:flex;font-size:12px;justify-content:center;margin-top:8px; }.img-border{border:4px solid #666}.nopreview{text-align:center;}.nopreviewsvg{width:10rem;height:7rem;}.setThumbnailsize{width:8rem;height:10rem;}</style></head><body>");
		try {

			String inputXml = dmsInputXml.getThumbnail(CabinetName, UserDbId, documentindex, "", version);
			DMSCallBroker impl=new DMSCallBroker();
			// The thumbnail request goes to a fixed host, port and UTF-8 encoding through
			// DMSCallBroker rather than through the session bean.
			outputxml = impl.execute(inputXml, "127.0.0.1", 3333, "UTF-8",0, true);
			xmlResponse= new DMSXmlResponse(outputxml);

			DMSXmlList thumbList = xmlResponse.createList("ThumbNails", "Thumbnail");
			
			int thumbnailfileLimit = 100;
			// Caps the page count at 100, e.g. noPages=150 renders at most 100 blocks, while
			// noPages=0 renders none and leads straight to the no-preview output.
			if (noOfPages > thumbnailfileLimit) {
				noOfPages = thumbnailfileLimit;
			} 
			thmDocISIndex = xmlResponse.getVal("ThumbNailISIndex"); // IS index of the TIF thumbnail
			int idNumber;
			// The TIF thumbnail is fetched only when the reply names an index and more than one
			// page is asked for; otherwise riss stays null.
			if (!"".equals(thmDocISIndex)) {
				if (noOfPages > 1) {
					thmDocISIndex = xmlResponse.getVal("ThumbNailISIndex");
					if (thmDocISIndex != null && !thmDocISIndex.equals("")) {
						ByteArrayOutputStream baos = fetchDocument(thmDocISIndex, CabinetName);
						riss = new RandomInputStreamSource(baos.toByteArray());
					}
				}
			}
			for (int i = 1; i <= noOfPages; i++) {
				if (thumbList.hasMoreElements()) {

					ImageData = thumbList.getVal("ImageData");

					// Inline ImageData is taken as raw ISO-8859-1 bytes when Encoding says so; any
					// other setting decodes it through EncodeImage.
					if (strEncoding.equalsIgnoreCase("ISO-8859-1"))
						imageBytes = ImageData.getBytes("ISO-8859-1");
					else
						imageBytes = EncodeImage.decodeImageData(ImageData);

					thumbList.skip();
				} else {
					imageBytes = null;
					// remaining pages are read from the TIF thumbnail document
					try {
						// Page i of the TIF is read by index; if riss is null or the read fails,
						// the exception is printed and imageBytes stays null, so that page adds no
						// block.
						imageBytes = Tif6.isTifJpegCompressed(riss.getStream(), i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (imageBytes != null && imageBytes.length > 0) {

					String base64Data = "data:image/png;base64,"
							+ StringUtils.newStringUtf8(Base64.encode(imageBytes));
					ByteArrayInputStream bis = new ByteArrayInputStream(imageBytes);
					BufferedImage image = ImageIO.read(bis);
					int imageHeigt = image.getHeight();
					int imageWidth = image.getWidth();
					// i starts at 1, so ids are zero-based: page 3 gives div_2 and img_2 with the
					// label "3"; the else branch is never taken within this loop.
					if (i > 0) {
						idNumber = (i - 1);
					} else {
						idNumber = 0;
					}
					// The whole image is embedded as a data URI, so the page size grows with every
					// thumbnail.
					writer.write("<div class=\"image-container\" id=div_" + idNumber + " (onclick)=onClick("
							+ idNumber + ")><img class=\"setThumbnailsize\" " + imageWidthAndHeight + " id='img_"
							+ idNumber + "'" + " src='");
					writer.write(base64Data);
					writer.write("' /><div class=\"label\">" + pageNumber + " " + (idNumber + 1)
							+ "</div>" + "</div>");
					thumbnailAvailable = true;
				}
			}

			// thumbnailAvailable is set only when at least one page produced non-empty bytes.
			if (!thumbnailAvailable) {
				writer.write("<div class=\"nopreview\">");
				writer.write(
						"<svg class=\"nopreviewsvg\" xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 121 80\"><defs><style>.cls-1{fill:#ccc;}.cls-2{fill:#f2f2f2;}</style></defs><title>No preview available</title><rect class=\"cls-1\" x=\"0.33\" y=\"0.33\" width=\"120.67\" height=\"79.33\" rx=\"8.33\" ry=\"8.33\"/><circle class=\"cls-2\" cx=\"25.67\" cy=\"21.67\" r=\"9.5\"/><path class=\"cls-2\" d=\"M115.19,75.67H12.93a1.56,1.56,0,0,1-1.22-2.54L35.9,43a1.56,1.56,0,0,1,2.33-.12L57,61.95a1.56,1.56,0,0,0,2.42-.25L80.46,29.2A1.56,1.56,0,0,1,83,29.11l33.42,44.05A1.56,1.56,0,0,1,115.19,75.67Z\"/></svg>");
				writer.write("</div>" + "<div class='no-preview-label'>"
						+ webGenRSB.getString("NO_PREVIEW_AVAILABLE") + "</div>");
			}
			writer.write("</body>");
			if (thumbnailAvailable) {
				// highlights the clicked thumbnail and notifies the parent page
				writer.write(
						"<script type=\"text/javascript\">var prevSelected = -1;document.getElementsByTagName('body')[0].addEventListener('click', function(event) {var index = event.target.id;var customEvent = document.createEvent('CustomEvent');customEvent.initCustomEvent('thumbnailPageClick', true, true, { index: index });parent.document.dispatchEvent(customEvent);"
								+ "function onClick(pageNo) { parent.ChangeView(pageNo); }"
								+ "document.getElementById(index).classList.add('img-border');"
								+ "if(prevSelected == -1) {prevSelected = index;} else {document.getElementById(prevSelected).classList.remove('img-border');prevSelected=index;}}); </script>");
			}
			writer.write("</html>");

		} catch (JPISException e) {
			// A JPISException only prints its trace, so the client keeps whatever HTML was already
			// written, without the closing tags.
			e.printStackTrace();
		} catch (Exception e) {
			// Other failures send a 500 error only if nothing has been committed yet; once output
			// has been flushed, the partial page stands.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Some Error occured. Please contact administrator");
			}
			e.printStackTrace();
		}
	}

	/**
	 * String.valueOf turns null into "null" before escaping; ampersands are replaced first so the
	 * entities added afterwards are not escaped twice.
	 */
	private static String escapeHtml(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

	public ByteArrayOutputStream fetchDocument(String thumbnailISIndex, String cabinetName) throws NumberFormatException, JPISException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// index format: imageIndex#volumeIndex[#]
		String imageIndex = thumbnailISIndex.substring(0, thumbnailISIndex.indexOf('#'));
		String volumeIndex = "";
		if (thumbnailISIndex.endsWith("#")) {
			volumeIndex = thumbnailISIndex.substring(thumbnailISIndex.indexOf('#') + 1, thumbnailISIndex.lastIndexOf('#'));
		} else {
			volumeIndex = thumbnailISIndex.substring(thumbnailISIndex.indexOf('#') + 1);
		}
		JPDBString siteName = new JPDBString();
		// Reads the whole stored file into baos from a fixed host and port with site 1; siteName
		// is filled by the call but not used here.
		CPISDocumentTxn.GetDocInFile_MT(null, "127.0.0.1", (short) 3333, cabinetName, (short) 1, Short.parseShort(volumeIndex),
				Integer.parseInt(imageIndex), null, baos, siteName);
		return baos;
	}
}
