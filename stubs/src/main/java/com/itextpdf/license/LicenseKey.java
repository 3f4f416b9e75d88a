// Stand-in for the PDF library's licence loader (not available here): it refuses every licence.
package com.itextpdf.license;

import java.io.IOException;
import java.io.InputStream;

public class LicenseKey {
	public static void loadLicenseFile(InputStream licence) throws IOException {
		throw new IOException("Licence refused: no licence can be loaded here.");
	}
}
