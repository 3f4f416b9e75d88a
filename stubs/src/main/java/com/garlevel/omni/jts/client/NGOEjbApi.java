// Stand-in for the document server's client library (not available here). It sends each call
// over a socket, framed as a 4-byte big-endian length and the UTF-8 bytes, to the server at the
// system properties jts.host (default 127.0.0.1) and jts.port (default 3333), and reads the answer
// framed the same way.
package com.garlevel.omni.jts.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class NGOEjbApi implements NGOEjbInterface {
	public String ngoExecuteCall(String inputXml) throws IOException {
		try (Socket socket = new Socket(System.getProperty("jts.host", "127.0.0.1"),
				Integer.parseInt(System.getProperty("jts.port", "3333")))) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte[] request = inputXml.getBytes(StandardCharsets.UTF_8);
			out.writeInt(request.length);
			out.write(request);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] answer = new byte[in.readInt()];
			in.readFully(answer);
			return new String(answer, StandardCharsets.UTF_8);
		}
	}
}
