/*
 * Streams DMX frames as UDP packets to the local host once a peer asks for them. A low-priority
 * thread reads text commands on the query port: "Request" is answered with "Alive" to the sender,
 * "Start" turns streaming on and "Stop" turns it off, each change being reported to the parent as
 * a state string on the Swing event thread. sendFrame sends nothing until a Start has arrived.
 */
package com.pelvera.control.util;

import com.pelvera.control.dmx.DMXFrame;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.SwingUtilities;

public class WYSIWYGServer implements Runnable {
	private WYSIWYGParent parent;

	private Thread socketThread;
	private volatile boolean runThread;
	DatagramSocket querySocket;
	/**
	 * Bound to any free local port; it is used only to send frames to the data port.
	 */
	DatagramSocket dataSocket;
	private volatile boolean wysActive = false;
	
	// these port numbers are fixed
	
	private final int QUERY_PORT = 4224;
	private final int DATA_PORT = 4225;
	
	/**
	 * Shared by the socket thread and the event thread: the thread writes stateString and then
	 * queues updateDisplay, which reads it.
	 */
	Runnable updateDisplay;
	String stateString;
	
	/**
	 * One marker byte plus 512 channel bytes.
	 */
	private int outputBufLen = 513;
	private byte[] outputBuf = new byte[outputBufLen];
	
	public WYSIWYGServer (WYSIWYGParent parent) {
		this.parent = parent;
		
		try {
			querySocket = new DatagramSocket (QUERY_PORT);
		} catch (Exception e) {
			System.out.println ("error creating query socket");
			parent.updateState ("socket unavailable");
			// If either socket fails the constructor returns before the thread starts, so no
			// commands are read and sendFrame stays idle because wysActive is still false.
			return;
		}
		
		try {
			dataSocket = new DatagramSocket();
		} catch (Exception e) {
			System.out.println ("error creating query socket");
			parent.updateState ("socket unavailable");
			return;
		}
		
		// passes the current state string to the parent on the Swing event thread
		
		updateDisplay = new Runnable() {
			public void run() {
				doUpdateState(stateString);
			}
		};
		
		runThread = true;
		
		socketThread = new Thread (this);
		socketThread.setPriority (Thread.MIN_PRIORITY);
		socketThread.start();
	}
	
	public void doUpdateState(String state) {
		parent.updateState(state);
	}

	public void sendFrame (DMXFrame frame) {		
		if (wysActive) {
			int[] data = frame.getData();
			outputBuf[0] = '>';
			// Reads data[0] to data[511], so the frame's array needs at least 512 entries; the
			// byte cast keeps the low eight bits, so 255 goes out as 0xFF.
			for (int i=1;i<outputBufLen;i++) {
				outputBuf[i] = (byte) data[i-1];
			}
			DatagramPacket p;
			
			try {
				p = new DatagramPacket (outputBuf, outputBufLen, InetAddress.getLocalHost(), DATA_PORT);
			} catch(Exception e) {
				System.out.println("wys: error creating packet");
				return;
			}
			
			try {
				dataSocket.send(p);
			} catch (IOException e) {
				System.out.println ("wys: error sending frame");
				return;
			}
		}
	}
	
	public void shutdown() {
		runThread = false;
		wysActive = false;
		if (socketThread != null) {
			try {
				// receive blocks until a packet arrives, so without traffic the join runs its full
				// two seconds; closing the socket afterwards makes the pending receive throw, and
				// the loop then sees runThread false and ends.
				socketThread.join(2000); // block here until socketThread is done, for max of 2s
			} catch (InterruptedException e) {
				System.out.println("WYSServer: interrupted while waiting for timerThread.join().");
			}
		}
		if (querySocket != null)
			querySocket.close();
	}
	
	public void run() {
		int bufferLength = 64;
		byte[] packetBuffer = new byte[bufferLength];
		DatagramPacket packet = new DatagramPacket (packetBuffer, bufferLength);
		String requestStr = new String ("Request"); 
		String startStr = new String ("Start");
		String stopStr = new String ("Stop");
		
		stateString = new String ("listening");
		SwingUtilities.invokeLater (updateDisplay);
	
		while (runThread) {
			try {
				querySocket.receive(packet);
			} catch (IOException e) {
				stateString = "socket error";
				SwingUtilities.invokeLater (updateDisplay);
				System.out.println ("wys:error receiving packet");
				continue;
			}
			
			String packetString = new String (packet.getData(), 0, packet.getLength());
	
			// Matching is by prefix, so "Request" followed by any other bytes also counts.
			if (packetString.startsWith (requestStr)) {
				int bufLen = 5;
				byte[] replyBuf = new byte[bufLen];
				replyBuf[0] = 'A';
				replyBuf[1] = 'l';
				replyBuf[2] = 'i';
				replyBuf[3] = 'v';
				replyBuf[4] = 'e';
				
				DatagramPacket replyPacket = new DatagramPacket (replyBuf, bufLen, packet.getAddress(), packet.getPort());
				
				try {
					querySocket.send (replyPacket);
				} catch (IOException e) {
					System.out.println ("error sending reply packet");
				}
				
				stateString = new String ("request");
				SwingUtilities.invokeLater (updateDisplay);
			}
			else if (packetString.startsWith (startStr)) {
				wysActive = true;
				stateString = new String ("active");
				SwingUtilities.invokeLater (updateDisplay);
			}
			else if (packetString.startsWith (stopStr)) {
				wysActive = false;
				stateString = new String ("listening");
				SwingUtilities.invokeLater (updateDisplay);
			}
		}
	}
}
