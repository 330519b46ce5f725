package com.pelvera.control.effect;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.timeline.TimelineFixture;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class ShowTest extends TimelineFixture {

	private static String rgb(int[] data, int light) {
		return data[light * 3] + " " + data[light * 3 + 1] + " " + data[light * 3 + 2];
	}

	/** Job 34: each of the ten effects gives colours at any time, and its row holds the last. */
	public void testEveryEffectComputesAndRowHoldsLastColour() throws Exception {
		open(new String[0]);
		EffectLoader loader = new EffectLoader();
		assertTrue(loader.loadEffects());
		Vector names = loader.getEffectNames();
		assertEquals(10, names.size());
		final long dur = 2000050;
		int lit = 0;
		for (int i = 0; i < names.size(); i++) {
			final Effect e = (Effect) Class.forName((String) names.elementAt(i)).newInstance();
			e.setStartTime(1000);
			e.setDuration(dur);
			e.setGroupRow(0);
			edt(new Edt() {
				public void run() throws Exception {
					app.theShow.addEffect(e);
					for (long t = 1000; t < 1000 + dur; t += dur / 7)
						e.computeDMX(t, app.theTLGroups.getGroupDMXAddresses()[0], new DMXFrame(512));
				}
			});
			int[] last = frame(1000 + dur - 1);
			assertEquals(e.getName(), rgb(last, 0) + " " + rgb(last, 1), rgb(frame(1000 + dur), 0) + " " + rgb(frame(1000 + dur), 1));
			assertEquals(e.getName(), rgb(last, 0) + " " + rgb(last, 1), rgb(frame(9000000), 0) + " " + rgb(frame(9000000), 1));
			assertEquals(e.getName(), "0 0 0", rgb(frame(999), 0));
			if (!rgb(last, 0).equals("0 0 0") || !rgb(last, 1).equals("0 0 0"))
				lit++;
			edt(new Edt() {
				public void run() {
					app.theShow.deleteEffect(e);
				}
			});
		}
		assertTrue(lit >= 8);
	}

	/**
	 * After an effect ends, and at its very end, its rows hold its colour; a light's
	 * newer colour is not mixed with an older one held by its group.
	 */
	public void testRowsHoldColourAfterEffectEnds() throws Exception {
		open(new String[] { fixed(1000, 2000, 0, "255 0 0"), fixed(4000, 1000, 0, "0 255 0"),
			fixed(6000, 2000, 1, "0 0 255") });
		assertEquals("0 0 0", rgb(frame(500), 0));
		assertEquals("255 0 0", rgb(frame(3000), 1));
		assertEquals("255 0 0", rgb(frame(3500), 0));
		// L1 runs its own effect while its group Front holds green
		int[] both = frame(7000);
		assertEquals("0 0 255 0 255 0", rgb(both, 0) + " " + rgb(both, 1));
		both = frame(60000);
		assertEquals("0 0 255 0 255 0", rgb(both, 0) + " " + rgb(both, 1));
	}

	/**
	 * A partly transparent effect blends over the colour that an older effect holds under it; an
	 * effect on no row drives nothing.
	 */
	public void testPartlyTransparentEffectBlendsOverAnOlderColour() throws Exception {
		open(new String[] { fixed(1000, 1000, 0, "0 0 255"),
			"CrossFadeEffect \"Cross Fade\" 3000 2000 0 1 {0 0 0 1 0} {254 0 0 0 0}" });
		int[] half = frame(4000);
		assertEquals("63 0 127 0 0 255", rgb(half, 0) + " " + rgb(half, 1));

		final Effect unplaced = new FixedColorEffect();
		unplaced.setDuration(500);
		edt(new Edt() {
			public void run() {
				app.theShow.addEffect(unplaced);
			}
		});
		half = frame(4000);
		assertEquals("63 0 127 0 0 255", rgb(half, 0) + " " + rgb(half, 1));
	}

	/**
	 * The effect plug-ins on edge input: the end colour of a Color Wash not yet drawn, a Cross
	 * Fade image at a zoom where it spans a pixel and a half, a Custom Rainbow hold time while
	 * "0.5" is typed, and a slow Random Color drawn far into the show.
	 */
	public void testEffectsOnEdgeInput() throws Exception {
		open(new String[0]);
		edt(new Edt() {
			public void run() throws Exception {
				ColorWashEffect wash = new ColorWashEffect();
				wash.setDuration(wash.thePeriod);
				assertEquals(Color.red, wash.getEndColor());

				Graphics g = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB).getGraphics();
				CrossFadeEffect fade = new CrossFadeEffect();
				fade.setDuration(150);
				fade.drawTimelineImage(view, g, 0, 0, 5, 10, 0, 150, 100);

				CustomRainbowEffect rainbow = new CustomRainbowEffect();
				rainbow.setDuration(5000);
				rainbow.speedInput.setText("0");
				rainbow.computeDMX(2500, new int[] { 0 }, new DMXFrame(512));

				RandomColorEffect random = new RandomColorEffect();
				random.speedInput.setText("2");
				random.setDuration(3000000);
				random.drawTimelineImage(view, g, 0, 0, 20, 10, 2190000, 2200000, 100);
			}
		});
	}

	/** After File > New in the Timeline task the new show is joined to the timeline. */
	public void testNewShowJoinsTimeline() throws Exception {
		open(new String[0]);
		Show old = app.theShow;
		menu("New");
		assertNotSame(old, app.theShow);
		assertSame(task.timelinePanel, app.theShow.timelinePanel);
	}

	/** A Random Color effect's tool tip, and a pasted copy of a pale one. */
	public void testRandomColorToolTipAndPastedCopy() throws Exception {
		open(new String[] { "RandomColorEffect \"Random Color\" 3000 1000 0 1 300 0 {255 200 200 0 0} 0 12345" });
		final String[] tips = new String[1];
		edt(new Edt() {
			public void run() {
				tips[0] = view.getToolTipText(new MouseEvent(view, MouseEvent.MOUSE_MOVED, 0, 0,
					at(3500, 1).x, at(3500, 1).y, 0, false));
			}
		});
		String tip = tips[0];
		assertTrue(tip, tip.startsWith("Random Color S(255,200,200) E("));
		int[] end = frame(3999);
		assertTrue(tip, tip.endsWith(" E(" + end[0] + "," + end[1] + "," + end[2] + ")"));

		drag(at(3500, 1), at(3500, 1), 0);
		menu("Copy");
		menu("Paste");
		mouse(view, MouseEvent.MOUSE_PRESSED, at(6000, 2), 0, 1);
		assertEquals(5500, effectAt(6000, 2).getStartTime());
		int[] start = frame(5500);
		assertEquals(255, start[3]);
		assertTrue(rgb(start, 1), Math.abs(start[4] - 200) <= 2 && Math.abs(start[5] - 200) <= 2);
	}

	/** Loading: after Yes, lines that are no effect are skipped; OK truncates overlapped effects. */
	public void testLoadSkipsBadLinesAndTruncatesOverlaps() throws Exception {
		Thread error = answer("Error", null, "Yes");
		Thread overlap = answer("Overlapped Effects", null, "OK");
		open(new String[] { fixed(1000, 2000, 0, "255 0 0"), "Show \"x\" 0 10 0 1",
			"NoSuchEffect \"x\" 0 10 0 1", fixed(2000, 1000, 0, "0 255 0"),
			"FixedColorEffect \"Green Wash\" 5000 1000 0 0 {0 255 0 0 0}" });
		join(error);
		join(overlap);
		assertEquals(3, app.theShow.getNumEffects());
		assertEquals("Green Wash", effectAt(5500, 0).getName());
		assertEquals(1000, effectAt(1500, 0).getDuration());
		assertEquals(2000, effectAt(2500, 0).getStartTime());
	}
}
