package orgserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A plain stand-in for an institution's (org's) server, which can't be had here. It listens on
 * loopback at the port given as its argument; for each connection it reads the request to the
 * end of the caller's output and answers with the same bytes.
 */
public class OrgServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("OrgServer listening on " + server.getLocalSocketAddress());
			while (true) {
				try (Socket socket = server.accept()) {
					byte[] request = socket.getInputStream().readAllBytes();
					socket.getOutputStream().write(request);
				} catch (IOException e) {
					System.err.println("OrgServer: " + e);
				}
			}
		}
	}
}
