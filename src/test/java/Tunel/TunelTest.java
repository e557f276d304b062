/*
 * Runs the tunnel in-process against loopback servers to check two-way relaying, separation of
 * concurrent clients, and closing. startTunel starts main on a daemon thread and polls with probe
 * connections until one connects, and each probe also reaches the target. Client sockets get a
 * five-second read timeout, so a stalled relay fails the test instead of hanging.
 */
package Tunel;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class TunelTest {
	// a port the system handed out and that is free again
	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	// starts the tunnel to targetPort; returns its local port
	private static int startTunel(int targetPort) throws Exception {
		int port = freePort();
		Thread t = new Thread(() -> {
			try {
				Tunel.main(new String[] { "" + port, "127.0.0.1", "" + targetPort });
			} catch (IOException e) {}
		});
		t.setDaemon(true);
		t.start();
		// Up to 50 tries 100 ms apart, about five seconds; if none connects, the port is still
		// returned.
		for (int i = 0; i < 50; i++) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		return port;
	}

	private static Socket connect(int port) throws IOException {
		Socket s = new Socket("127.0.0.1", port);
		s.setSoTimeout(5000);
		return s;
	}

	@Test
	public void relaysEachClientBothWays() throws Exception {
		ServerSocket target = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread echo = new Thread(() -> {
			try {
				while (true) {
					Socket s = target.accept();
					new Thread(() -> {
						try {
							s.getInputStream().transferTo(s.getOutputStream());
						} catch (IOException e) {}
					}).start();
				}
			} catch (IOException e) {}
		});
		echo.setDaemon(true);
		echo.start();
		int port = startTunel(target.getLocalPort());
		Socket a = connect(port), b = connect(port);
		a.getOutputStream().write(new byte[] { 1, (byte) 200 });
		b.getOutputStream().write(new byte[] { 2, (byte) 255 });
		// b is read before a, although a wrote first, so replies sent to the wrong client or
		// queued behind the other client fail here.
		assertArrayEquals(new byte[] { 2, (byte) 255 }, b.getInputStream().readNBytes(2));
		assertArrayEquals(new byte[] { 1, (byte) 200 }, a.getInputStream().readNBytes(2));
		a.close();
		b.close();
		target.close();
	}

	@Test
	public void closesClientWhenTargetUnreachable() throws Exception {
		// The target port is closed, so the tunnel cannot reach it, and the client must see end of
		// stream (-1).
		Socket c = connect(startTunel(freePort()));
		assertEquals(-1, c.getInputStream().read());
	}

	@Test
	public void closesOneSideWhenTheOtherEnds() throws Exception {
		ServerSocket target = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		target.setSoTimeout(5000);
		int port = startTunel(target.getLocalPort());
		target.accept().close(); // the probe connection
		Socket c = connect(port);
		// Closing the target side must end the client side; the reverse case then closes the
		// client and expects the target to read -1.
		target.accept().close();
		assertEquals(-1, c.getInputStream().read());
		c = connect(port);
		Socket s = target.accept();
		s.setSoTimeout(5000);
		c.close();
		assertEquals(-1, s.getInputStream().read());
		target.close();
	}
}
