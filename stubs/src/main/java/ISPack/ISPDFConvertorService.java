// Stand-in for the image-server client (not available here): the interface a cabinet's own PDF
// conversion class (setting CustomPDFConversionClass) implements.
package ISPack;

import java.io.ByteArrayOutputStream;

public interface ISPDFConvertorService {
	/** The document (its bytes and extension) converted to PDF. */
	ByteArrayOutputStream convertToPDF(byte[] document, String extension) throws Exception;
}
