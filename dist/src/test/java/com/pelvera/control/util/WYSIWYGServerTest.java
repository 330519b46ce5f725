/*
 * Acts as a viewer over UDP against a started app: commands go as ASCII to port 4224 on the local
 * host, replies come back on the sending socket and frames on port 4225, and the server's state is
 * read from the simulation panel. The test walks Request, Start and Stop, checking the state after
 * each and the frames sent as the time slider moves.
 */
package com.pelvera.control.util;

import com.pelvera.control.AppFixture;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.mapping.MapFixture;
import com.pelvera.control.mapping.SimulationTest;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

import javax.swing.JLabel;

import junit.framework.TestCase;

/** Talks to the program as the viewer stand-in (com.pelvera.viewer.WYSIWYGViewer) does. */
public class WYSIWYGServerTest extends TestCase {

	LightSpeed app;
	DatagramSocket query;

	String state() throws Exception {
		AppFixture.idle();
		// The state is the label found right after the one reading "WYSIWYG State:  ", trailing
		// spaces included; null if that caption is absent.
		Vector labels = AppFixture.find(app.mappingTask.controlPanel.simLivePanel, JLabel.class);
		for (int i = 0; i < labels.size(); i++)
			if ("WYSIWYG State:  ".equals(((JLabel) labels.elementAt(i)).getText()))
				return ((JLabel) labels.elementAt(i + 1)).getText();
		return null;
	}

	void send(String command) throws Exception {
		byte[] b = command.getBytes("US-ASCII");
		query.send(new DatagramPacket(b, b.length, InetAddress.getLocalHost(), 4224));
	}

	void slide(final int value) throws Exception {
		AppFixture.onEdt(new Runnable() {
			public void run() {
				app.mappingTask.controlPanel.simControlPanel.timeSlider.setValue(value);
			}
		});
	}

	void waitForState(String s) throws Exception {
		// Polls about 5 s (50 × 100 ms) and then asserts, so a timeout reports the last state
		// seen.
		for (int i = 0; i < 50 && !s.equals(state()); i++)
			Thread.sleep(100);
		assertEquals(s, state());
	}

	public void testAViewerAsksForFramesAndReceivesEveryFrame() throws Exception {
		String show = MapFixture.showFile("wysiwyg.show", SimulationTest.SHOW);
		app = AppFixture.start(new String[] {show});
		// Another program on this machine may hold the port for a while.
		for (int i = 0; i < 180 && "socket unavailable".equals(state()); i++) {
			Thread.sleep(1000);
			app = AppFixture.start(new String[] {show});
		}
		waitForState("listening");
		query = new DatagramSocket();
		// A 2 s timeout makes a missing reply fail the test instead of hanging it.
		query.setSoTimeout(2000);
		DatagramSocket data = new DatagramSocket(4225);
		data.setSoTimeout(2000);
		byte[] buf = new byte[513];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		send("Request");
		query.receive(p);
		assertEquals("Alive", new String(buf, 0, p.getLength(), "US-ASCII"));
		send("Start");
		waitForState("active");

		int[] at = {250, 100};
		for (int i = 0; i < at.length; i++) {
			slide(at[i]);
			// receive shrinks the packet length to what arrived, so it is reset before each read.
			p.setLength(buf.length);
			data.receive(p);
			assertEquals(513, p.getLength());
			assertEquals('>', buf[0]);
			assertEquals(i == 0 ? 255 : 0, buf[1] & 0xff);
			assertEquals(0, buf[2]);
		}
		send("Stop");
		waitForState("listening");
		data.close();
		query.close();
	}
}
