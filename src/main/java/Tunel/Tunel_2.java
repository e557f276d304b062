/*
 * Copies bytes from one socket to another, one byte at a time, until either socket closes or a
 * read fails, then closes both sockets. Two instances with the sockets swapped, each on its own
 * thread, carry traffic in both directions.
 */
package Tunel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

public class Tunel_2 implements Runnable {
	private Socket inSocket;
	private Socket outSocket;
	
	public Tunel_2 (Socket inSocket, Socket outSocket) {
		this.inSocket = inSocket;
		this.outSocket = outSocket;
	}
	
	public void run() {
		try {
			DataInputStream in = new DataInputStream(inSocket.getInputStream());
			DataOutputStream out = new DataOutputStream(outSocket.getOutputStream());
			byte b;
			while (!inSocket.isClosed() && !outSocket.isClosed() && inSocket.isConnected() && outSocket.isConnected()) {
				try {
					b = in.readByte();
					out.write(b);
				} catch (EOFException e) {
					System.out.println("tunel: EOF - exiting");
					break;
				} catch (IOException e) {
					System.out.println("tunel: connection closed - exiting");
					break;
				}
			}
			// Closing both sockets makes the blocked read in the opposite-direction copy throw, so
			// that thread stops too.
			if (!inSocket.isClosed())
				inSocket.close();
			if (!outSocket.isClosed())
				outSocket.close();
		} catch (IOException e1) {
			return;
		}
	}
}
