/*
 * Tests the simulation controls of the Mapping task on a one-light show written to the working
 * directory. The transport buttons and the time slider set the show time, and the light's
 * simulation colour follows the show's only effect. Once a controller is selected, frames are also
 * written to a file that the tests read back. setUp starts the program on that show for each test,
 * and tearDown disposes any dialogs left showing.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.AppFixture;
import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import junit.framework.TestCase;

public class SimulationTest extends TestCase {

	/** Light A at DMX 1 is red from 1 s to 3 s. */
	public static final String[] SHOW = {
		"colorplay_version = 1.8.4",
		"file_version = 1",
		"dmx_light_count = 1",
		"num_lights = 1",
		"com.pelvera.control.light.C30Light \"A\" 0 0 76 76 0.0 1.0 1",
		"num_groups = 1",
		"\"A\" 0",
		"timeline_groups = \"A\"",
		"num_effects = 1",
		"com.pelvera.control.effect.FixedColorEffect \"Fixed Color\" 1000 2000 0 0 {255 0 0 0 0}",
		"iplayer_comment = \"\""
	};

	LightSpeed app;
	ControlPanel cp;
	SimulationControlPanel sc;
	/**
	 * The show's only light, found by name through its group.
	 */
	Light a;

	protected void setUp() throws Exception {
		app = AppFixture.start(new String[] {MapFixture.showFile("simulation.show", SHOW)});
		cp = app.mappingTask.controlPanel;
		sc = cp.simControlPanel;
		a = MapFixture.light("A");
	}

	protected void tearDown() throws Exception {
		MapFixture.closeDialogs();
	}

	/** Moves the slider to that many 500ths of the show. */
	void slide(final int value) throws Exception {
		AppFixture.onEdt(new Runnable() {
			public void run() {
				// The slider spans the 3 s show in 500 steps, so a value of 100 is 100/500 × 3000
				// = 600 ms, shown as "0.600".
				sc.timeSlider.setValue(value);
			}
		});
	}

	void waitFor(boolean running, long below) throws Exception {
		// Polls at most 100 times, 50 ms apart (about 5 s), until the running flag matches and
		// nowTime is below the bound. Only the flag is asserted, so the time bound just decides
		// when to stop waiting.
		for (int i = 0; i < 100 && !(cp.simRunning == running && cp.nowTime < below); i++)
			Thread.sleep(50);
		AppFixture.idle();
		assertEquals(running, cp.simRunning);
	}

	void selectController() throws Exception {
		MapFixture.press(cp.simLivePanel, "Select Controller");
		// OK accepts the controller the dialog offers, which must tick the live-output box.
		MapFixture.press(MapFixture.dialog("Select a Controller"), "OK");
		assertTrue(cp.simLivePanel.doLiveCheck.isSelected());
	}

	/** The live frame the controller stand-in was given last: its header and first channels. */
	String[] live() throws Exception {
		BufferedReader in = new BufferedReader(new FileReader(new File("controller/usb1/live.txt")));
		// The first line is the frame header carrying a frame counter; the second lists the values
		// from channel 1 onward.
		String[] lines = {in.readLine(), in.readLine()};
		in.close();
		return lines;
	}

	public void testTransportShowsTheTimesAndTheLightsTakeTheShowsColours() throws Exception {
		// The total is 3.000 because the effect ends at 3 s. Across the steps below, the light is
		// red inside the effect's span, including exactly 3.000, and black outside it.
		assertEquals("3.000", cp.simTimePanel.totalDisplay.getText());
		MapFixture.press(sc.forwardButton);
		assertEquals("2.000", cp.simTimePanel.elapsedDisplay.getText());
		assertEquals(Color.red, a.getSimulationColor());
		MapFixture.press(sc.forwardButton);
		assertEquals("0.000", cp.simTimePanel.elapsedDisplay.getText());
		assertEquals(Color.black, a.getSimulationColor());
		MapFixture.press(sc.reverseButton);
		assertEquals("3.000", cp.simTimePanel.elapsedDisplay.getText());
		assertEquals(Color.red, a.getSimulationColor());
		slide(100);
		assertEquals("0.600", cp.simTimePanel.elapsedDisplay.getText());
		assertEquals(Color.black, a.getSimulationColor());

		// With Loop ticked play starts again at the end; pause holds the time, stop ends play.
		slide(450);
		MapFixture.press(sc.playButton);
		// Play starts at 450/500 of the show, i.e. 2.7 s. Waiting for a time below 2700 while
		// still running means play has passed the end and started over.
		waitFor(true, 2700);
		MapFixture.press(sc.pauseButton);
		long paused = cp.nowTime;
		Thread.sleep(300);
		assertEquals(paused, cp.nowTime);
		MapFixture.press(sc.stopButton);
		waitFor(false, 1);
		assertEquals("0.000", cp.simTimePanel.elapsedDisplay.getText());

		// Pressing Loop unticks it. From 480/500 (2.88 s) play then runs to the end and stops by
		// itself, enabling the play button again.
		MapFixture.press(sc, "Loop");
		slide(480);
		MapFixture.press(sc.playButton);
		waitFor(false, 1);
		assertTrue(sc.playButton.isEnabled());
	}

	public void testTestModeLightsAClickedLightWhiteAndSendsItLive() throws Exception {
		selectController();
		MapFixture.press(sc, "Test Mode");
		// Test mode disables play. A press on a light paints it white and sends it out at once, so
		// its values appear on the first channel line.
		assertFalse(sc.playButton.isEnabled());
		MapFixture.mouse(a, MouseEvent.MOUSE_PRESSED, 10, 10, InputEvent.BUTTON1_DOWN_MASK, 1);
		assertEquals(Color.white, a.getSimulationColor());
		assertTrue(live()[1].startsWith("  1: 255 255 255 0 "));
		MapFixture.press(sc, "Test Mode");
		assertTrue(sc.playButton.isEnabled());
	}

	public void testLivePlaySendsEveryFrameToTheController() throws Exception {
		selectController();
		assertEquals("Trigger Controller #1 on USB", cp.simLivePanel.interLabel.getText());
		// 250/500 is 1.5 s, inside the effect, and 100/500 is 0.6 s, before it, so the first
		// channel line changes between the two reads.
		slide(250);
		String[] frame = live();
		assertTrue(frame[1].startsWith("  1: 255 0 0 0 "));
		slide(100);
		assertTrue(live()[1].startsWith("  1: 0 0 0 "));
		// Splitting the header on spaces and commas leaves the frame number in the third token.
		// Each slider move sends exactly one frame, so the latest header must carry that number
		// plus one.
		int count = Integer.parseInt(frame[0].split("[ ,]")[2]);
		assertEquals("live frame " + (count + 1) + ",", live()[0].substring(0, live()[0].indexOf(',') + 1));
	}
}
