package com.pelvera.control.lightspeed;

import com.pelvera.control.AppFixture;
import com.pelvera.control.light.Light;

import java.util.Vector;

import javax.swing.JLabel;

import junit.framework.TestCase;

public class LightSpeedTest extends TestCase {

	public void testStartShowsTheThreeTasksWithTheirPlugIns() throws Exception {
		LightSpeed app = AppFixture.start();

		assertEquals(3, app.allTasks.length);
		assertEquals("Mapping", app.allTasks[0].getName());
		assertSame(app.allTasks[0], app.currTask);
		assertTrue(app.allTasks[0].isShowing());
		assertEquals(16, Light.lightLoader.getLightNames().size());

		Vector labels = AppFixture.find(app.timelineTask, JLabel.class);
		int effects = 0;
		for (int i = 0; i < labels.size(); i++) {
			String text = ((JLabel) labels.elementAt(i)).getText();
			if ("Fixed Color".equals(text) || "Strobe".equals(text) || "Random Color".equals(text))
				effects++;
		}
		assertEquals(3, effects);
	}
}
