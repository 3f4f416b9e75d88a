// Stand-in for the document server's client library (not available here): the call interface.
package com.garlevel.omni.jts.client;

import java.io.IOException;

public interface NGOEjbInterface {
	String ngoExecuteCall(String inputXml) throws IOException;
}
