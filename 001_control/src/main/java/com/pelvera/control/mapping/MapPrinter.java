/*
 * Prints every light in the group list as its icon, with its name and 1-based DMX address beneath.
 * doPrint gathers the lights and their bounding box, opens an AWT print job, and splits the box
 * into a grid of printable areas, one per page, taken row by row. A map that fits on one page is
 * centred instead. Font metrics, page size and page counts are fields set by doPrint's steps, so
 * the private methods rely on being called in doPrint's order.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.group.Group;
import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.ImageIcon;

public class MapPrinter {

	protected LightSpeed LSApp;
	private PrintJob printJob;
	private FontMetrics fontMetrics;
	private int pageWidth;
	private int pageHeight;
	private int mapWidth;
	private int mapHeight;
	private int pageNumber;
	private String jobName;
	private Vector mapElements;
	private int minMapX, maxMapX, minMapY, maxMapY;
	private int xPages, yPages;
	private final static int PAGEMARGIN = 36; // 1/2 inch

	private class MapElement {
		ImageIcon icon;
		int x;
		int y;
		String name;
		int dmxAddr;

		void plot(Graphics g, int offsetX, int offsetY) {
			g.drawImage(icon.getImage(), offsetX+x, offsetY+y, icon.getImageObserver());
			int w = fontMetrics.stringWidth(name);
			g.drawString(name, offsetX+x + (icon.getIconWidth() / 2) - w/2, offsetY+y + icon.getIconHeight() + 10);
			// The stored address is 0-based and printed plus one, so address 0 shows as DMX #1.
			String s = "DMX #" + Integer.toString(dmxAddr+1);
			w = fontMetrics.stringWidth(s);
			g.drawString(s, offsetX+x + (icon.getIconWidth() / 2) - w/2, offsetY+y + icon.getIconHeight() + 20);
		}
	}

	public MapPrinter(LightSpeed app) {
		LSApp = app;
	}

	private void setTitle() {
		jobName = "ColorPlay Map";
		if (LSApp.currentFile != null) {
			jobName += " of " + LSApp.currentFile.getName();
		}
	}

	private void setFont(Graphics g, Font font) {
		g.setFont(font);
		fontMetrics = g.getFontMetrics();
	}

	private void buildElementList() {
		mapElements = new Vector();
		// Mins start at MAX_VALUE and maxes at MIN_VALUE, so the first light sets all four bounds;
		// the max edges add icon width and height so the box covers whole icons.
		minMapY = Integer.MAX_VALUE;
		minMapX = Integer.MAX_VALUE;
		maxMapY = Integer.MIN_VALUE;
		maxMapX = Integer.MIN_VALUE;

		for (int i=0; i<LSApp.theGroups.size(); i++) {
			Group g = (Group)LSApp.theGroups.elementAt(i);
			if (g.isLight()) {
				Light light = g.getLight();
				MapElement elem = new MapElement();
				elem.icon = (ImageIcon)light.getLightIcon();
				Point pos = light.getLightPosition();
				elem.x = pos.x;
				elem.y = pos.y;
				elem.name = light.getLightName();
				elem.dmxAddr = light.getDMXAddr();
				mapElements.addElement(elem);
				int x = elem.x;
				if (x < minMapX) minMapX = x;
				x += elem.icon.getIconWidth();
				if (x > maxMapX) maxMapX = x;
				int y = elem.y;
				if (y < minMapY) minMapY = y;
				y += elem.icon.getIconHeight();
				if (y > maxMapY) maxMapY = y;
			}
		}
	}

	private void checkBounds() {
		mapWidth = maxMapX - minMapX;
		mapHeight = maxMapY - minMapY;
		// Integer division plus one: a 1000-wide map on a 612-wide page has 540 printable, giving
		// 1000/540 + 1 = 2 pages across.
		xPages = mapWidth/(pageWidth-(PAGEMARGIN*2)) + 1;
		yPages = mapHeight/(pageHeight-(PAGEMARGIN*2)) + 1;
	}

	private void printPageHeader(Graphics g) {
		setFont(g, new Font("Serif", Font.BOLD, 10));
		g.drawString(jobName, 0, 0);
		String pNum = "Page "+Integer.toString(pageNumber);
		pNum = pNum + " of "+Integer.toString(xPages * yPages);
		int width = fontMetrics.stringWidth(pNum);
		// The page label is right-aligned to the printable width; baseline 0 is the top margin
		// line after the translate.
		g.drawString(pNum, pageWidth-(PAGEMARGIN*2) - width, 0);
	}

	private void printOnePage(int startX, int startY, int width, int height) {
		Graphics printGraphics = printJob.getGraphics();
		if (printGraphics==null) {
			return;
		}

		printGraphics.setColor(Color.black);
		printGraphics.translate(PAGEMARGIN, PAGEMARGIN);
		int offsetX = -startX;
		int offsetY = -startY;
		if (xPages==1 && yPages==1) {
			// For a single page the box is centred: a map from x 100 to 300 on a 612-wide page
			// gives offsetX = -100 + 270 - 100 = 70, so it is drawn at 170..370, centred in the
			// 540-wide area.
			offsetX = -minMapX + (pageWidth/2-PAGEMARGIN) - ((maxMapX-minMapX)/2);
			offsetY = -minMapY + (pageHeight/2-PAGEMARGIN) - ((maxMapY-minMapY)/2);
		}
		try {
			printPageHeader(printGraphics);
			setFont(printGraphics, new Font("Serif", Font.PLAIN, 9));
			for (int i=0; i < mapElements.size(); i++) {
				MapElement elem = (MapElement)mapElements.elementAt(i);
				// Elements are picked by their top-left corner only, so an icon near an edge is
				// drawn on the page holding its corner.
				if (elem.x >= startX &&
					elem.x <= startX+width &&
					elem.y >= startY &&
					elem.y <= startY+height)
					{
					elem.plot(printGraphics, offsetX, offsetY);
				}
			}
		} finally {
			// Disposing the Graphics in finally ends the page even if drawing throws.
			printGraphics.dispose();
		}
	}

	public void doPrint() {
		setTitle();
		buildElementList();
		// An empty map returns before any print job is requested.
		if (mapElements.size()==0)
			return;
		Toolkit tk = Toolkit.getDefaultToolkit();
		printJob = tk.getPrintJob(LSApp, jobName, null);
		// A null job, as when the print dialog is cancelled, ends printing with no pages.
		if (printJob==null) {
			return;
		}
		Dimension dim = printJob.getPageDimension();
		pageWidth = dim.width;
		pageHeight = dim.height;
		checkBounds();
		pageNumber = 1;
		int width = pageWidth -(PAGEMARGIN*2);
		int height = pageHeight -(PAGEMARGIN*2);
		int startY = minMapY;
		for (int y=0; y<yPages; y++) {
			int startX = minMapX;
			for (int x=0; x<xPages; x++) {
				printOnePage(startX, startY, width, height);
				startX += width;
				pageNumber++;
			}
			startY += height;
		}
		printJob.end();
	}
}
