package Tunel;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/*
 * Class makes tunnel for single client
 */
public class MakeTunel implements Runnable {
	private Socket clSocket;  // client socket
	private Socket srSocket;  //server socket
	
	// address to which we should redirect (pass) all packets
	private String toAddress;
	private int toPort;
	
	// Constructor
	// Create object, pass client connection and address to redirect to
	public MakeTunel(Socket clientSocket, String address, int port) {
		this.clSocket = clientSocket;
		this.toAddress = address;
		this.toPort = port;
	}
	
	public void run() {
		System.out.print("Thread makeTunel " + clSocket.getInetAddress().getHostName() + ":" +
				clSocket.getPort());
		System.out.println(" -> " + toAddress + ":" + toPort + " started.");

		// Open connection to remote server
		System.out.println("Connecting to " + toAddress + ":" + toPort);
		try {
			srSocket = new Socket(toAddress, toPort);
		} catch (UnknownHostException e) {
			System.out.println("Unknown host");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// srSocket stays null when either catch above ran, so this is the test for a failed
		// connect.
		if (srSocket != null && srSocket.isConnected()) {
			System.out.println("maketunel: Server connected");
			
			// Connected.
			// Client connection: clSocket
			// Server connection: srSocket
			// clientdata -> tunel -> srData
			
			Tunel_2 tunelin = new Tunel_2(clSocket, srSocket);
			// One thread per direction; each closes both sockets when its side ends, which stops
			// the other thread too.
			Tunel_2 tunelout = new Tunel_2(srSocket, clSocket);
			Thread tinth = new Thread(tunelin);
			Thread toutth = new Thread(tunelout);
			tinth.start();
			toutth.start();
			
			System.out.println("maketunel: Tunnel threads started");
		} else {
			System.out.println("maketunel: Connection to host failed");
			// Close the client here, since no relay thread exists to close it.
			try {
				clSocket.close();
			} catch (IOException e) {}
			System.out.println("maketunel: Client connection closed");
		}
	}
}
