// Stand-in for the WYSIWYG viewer program that goes with the controller library (no hardware here).
package com.pelvera.viewer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Talks to the program's WYSIWYG server (util/WYSIWYGServer) on this machine: sends "Request"
 * to UDP port 4224 until "Alive" comes back, sends "Start", prints the first channels of each
 * frame arriving on port 4225 ('>' then 512 channel bytes), and sends "Stop" at the end.
 *
 * Usage: java -cp controller.jar com.pelvera.viewer.WYSIWYGViewer [seconds [channels]]
 * (default 10 seconds, 16 channels).
 */
public class WYSIWYGViewer
{
	private static final int QUERY_PORT = 4224;
	private static final int DATA_PORT  = 4225;
	private static final int FRAME_LEN  = 513;

	private static DatagramSocket querySocket;
	private static InetAddress    host;
	private static boolean        started = false;

	public static void main(String[] args)
	{
		int seconds = 10;
		int shown = 16;
		try {
			if (args.length > 0) seconds = Integer.parseInt(args[0]);
			if (args.length > 1) shown = Integer.parseInt(args[1]);
		}
		catch (NumberFormatException e) {
			System.err.println("usage: WYSIWYGViewer [seconds [channels]]");
			System.exit(2);
		}
		if (shown < 1) shown = 1;
		if (shown > FRAME_LEN - 1) shown = FRAME_LEN - 1;

		DatagramSocket dataSocket;
		try {
			host = InetAddress.getLocalHost();
			querySocket = new DatagramSocket();
			dataSocket = new DatagramSocket(DATA_PORT);
		}
		catch (IOException e) {
			System.err.println("viewer: cannot open UDP sockets (is another viewer running?): " + e.getMessage());
			System.exit(1);
			return;
		}

		// Ctrl-C still tells the program to stop sending
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				sendStop();
			}
		});

		long end = System.currentTimeMillis() + seconds * 1000L;
		int frames = 0;
		try {
			System.out.println("viewer: asking " + host + " port " + QUERY_PORT + " for the WYSIWYG server");
			if (!waitForServer(end)) {
				System.out.println("viewer: no answer from the program within " + seconds + " s");
				System.exit(1);
			}
			System.out.println("viewer: server alive, starting");
			send("Start");
			started = true;

			byte[] buf = new byte[FRAME_LEN];
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			long left;
			while ((left = end - System.currentTimeMillis()) > 0) {
				dataSocket.setSoTimeout((int) Math.min(left, 500));
				packet.setLength(buf.length);
				try {
					dataSocket.receive(packet);
				}
				catch (SocketTimeoutException e) {
					continue;
				}
				if (packet.getLength() < 1 || buf[0] != '>') continue;
				frames++;
				StringBuffer sb = new StringBuffer("frame " + frames + ":");
				int n = Math.min(shown, packet.getLength() - 1);
				for (int i = 1; i <= n; i++) {
					sb.append(' ').append(buf[i] & 0xff);
				}
				System.out.println(sb.toString());
			}
		}
		catch (IOException e) {
			System.err.println("viewer: " + e.getMessage());
		}
		finally {
			sendStop();
			dataSocket.close();
		}
		System.out.println("viewer: " + frames + " frames received, stopped");
		System.exit(0);
	}

	/** Sends Request once a second until Alive comes back or the time is up. */
	private static boolean waitForServer(long end) throws IOException
	{
		byte[] buf = new byte[64];
		DatagramPacket reply = new DatagramPacket(buf, buf.length);
		while (System.currentTimeMillis() < end) {
			send("Request");
			querySocket.setSoTimeout(1000);
			try {
				reply.setLength(buf.length);
				querySocket.receive(reply);
				if (new String(buf, 0, reply.getLength(), "US-ASCII").startsWith("Alive")) return true;
			}
			catch (SocketTimeoutException e) {
			}
		}
		return false;
	}

	private static void send(String command) throws IOException
	{
		byte[] b = command.getBytes("US-ASCII");
		querySocket.send(new DatagramPacket(b, b.length, host, QUERY_PORT));
	}

	private static synchronized void sendStop()
	{
		if (!started) return;
		started = false;
		try {
			send("Stop");
		}
		catch (IOException e) {
			System.err.println("viewer: cannot send Stop: " + e.getMessage());
		}
	}
}
