// Stand-in for Apple's binary push gateway: a TLS server on port 2195, keyed by stubs/gateway.p12,
// that prints the token in hex and the payload of each notification it receives.
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

public class ApnsGateway {

	public static void main(String[] args) throws Exception {
		System.setProperty("javax.net.ssl.keyStore", "stubs/gateway.p12");
		System.setProperty("javax.net.ssl.keyStorePassword", "gateway");
		ServerSocket server = SSLServerSocketFactory.getDefault().createServerSocket(2195);
		System.out.println("listening on port 2195");
		while (true) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				for (int command = in.read(); command >= 0; command = in.read()) {
					if (command == 1) {
						in.skipBytes(8); // identifier and expiry
					}
					byte[] token = new byte[in.readUnsignedShort()];
					in.readFully(token);
					byte[] payload = new byte[in.readUnsignedShort()];
					in.readFully(payload);
					System.out.println(String.format("%0" + token.length * 2 + "x", new BigInteger(1, token)) + " " + new String(payload, "UTF-8"));
				}
			} catch (IOException e) {
				System.err.println(e);
			}
		}
	}
}
