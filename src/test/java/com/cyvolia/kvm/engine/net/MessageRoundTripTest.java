/*
 * Round-trips one Message2 through SocketConnection and a loopback echo server. The message is
 * framed with toByteArray, sent, echoed byte for byte, and handed back through the listener as a
 * Packet whose fields read back in the order written. The listener's thread and the test thread
 * share only the blocking queue.
 */
package com.cyvolia.kvm.engine.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MessageRoundTripTest {

	@Test
	public void messageIsFramedSentAndReadBackAsAPacket() throws Exception {
		// Port 0 takes any free port, read back later with getLocalPort; a backlog of 1 is enough
		// for the single client.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Echoes every byte it gets, so the client reads back exactly the frame it wrote.
		Thread echo = new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					byte[] buf = new byte[256];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						out.flush();
					}
				} catch (Exception e) {
				}
			}
		};
		echo.start();

		final BlockingQueue packets = new ArrayBlockingQueue(4);
		SocketConnection connection = new SocketConnection("test");
		assertTrue(connection.connect(new ConnectionListener() {
			public void onMessage(Packet packet) {
				packets.add(packet);
			}

			public void onError(Exception e, int type, int msgId, String progress) {
			}
		}, "127.0.0.1", server.getLocalPort()));

		Message2 message = new Message2(7801);
		message.writeInt(-42);
		message.writeUtf("骑士 knight");
		// 1L << 40 is 1099511627776, past int range, so all eight bytes must survive the trip.
		message.writeLong(1L << 40);
		message.writeBoolean(true);
		message.writeUtf("");
		byte[] frame = message.toByteArray();
		// int length (type byte + id short + body), then the type and the id, big-endian.
		assertEquals(frame.length - 4, ((frame[0] & 0xFF) << 24) | ((frame[1] & 0xFF) << 16) | ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF));
		connection.send(message);

		// Waits up to 10 seconds; a timeout yields null and the next line fails.
		Packet packet = (Packet) packets.poll(10, TimeUnit.SECONDS);
		assertEquals(2, packet.getType());
		assertEquals(7801, packet.getId());
		// Each read takes the next field, so the read order must match the writes above.
		assertEquals(-42, packet.readInt());
		assertEquals("骑士 knight", packet.readUtf());
		assertEquals(1L << 40, packet.readLong());
		assertTrue(packet.readBoolean());
		assertEquals("", packet.readUtf());
		connection.close();
		server.close();
	}
}
