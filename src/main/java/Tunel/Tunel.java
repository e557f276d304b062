/*
 * Accepts clients forever on the first argument's port and runs each on its own thread with the
 * target host and port; accept blocks, so main never returns normally.
 */
package Tunel;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/*
 * Start: listens on a local port and hands each client to a MakeTunel
 */
public class Tunel {
	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.out.println("Usage: Tunel <localPort> <toAddress> <toPort>");
			System.exit(1);
		}
		int toPort = Integer.parseInt(args[2]);
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("Listening on " + server.getLocalPort() + ", redirecting to " + args[1] + ":" + toPort);
		while (true) {
			Socket client = server.accept();
			new Thread(new MakeTunel(client, args[1], toPort)).start();
		}
	}
}
