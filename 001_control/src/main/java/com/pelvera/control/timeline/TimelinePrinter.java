package com.pelvera.control.timeline;

import com.pelvera.control.effect.Effect;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * TimelinePrinter handles printing the Timeline
 */
public class TimelinePrinter 
{
    protected LightSpeed LSApp;

    private PrintJob printJob;
    private FontMetrics fontMetrics;
    private int pageWidth, pageHeight;
    private int timelineWidth, timelineHeight;
    private int pageNumber;
    private String jobName;
    private Vector TimelineElements;
    private TimelinePanel timelinePanel;
    private int numCells;
    /**
     * Time span in milliseconds covered by one page column. endTime is the time at which painting
     * that page's time bar stopped.
     */
    private class Page
    {
    	long startTime;
    	long endTime;
    	Page( long st, long et )
		{
			startTime = st;
	    	endTime = et;
		}
    }
    /**
     * The group rows printed on the current row of pages run from this index to
     * groupColumnBottomIndex. Both are zero based and inclusive.
     */
    private int groupColumnTopIndex = 0;
    private int groupColumnHeight;		// Height of the group column in rows
    private int groupColumnBottomIndex;	// index of Bottom of Group Column in rows
    private long startTime;
    private Graphics printGraphics;
    private Vector Pages;
    private int minTimelineX, maxTimelineX;
    private int minTimelineY, maxTimelineY;
    private int xPages, yPages;

    private static final int PAGEMARGIN = 36;
    private static final int WHITESPACE = 4;	// between elements on row

    public TimelinePrinter( LightSpeed app ) 
	{
		LSApp = app;
	}

	private void setTitle()
	{
		jobName = "ColorPlay Timeline";
		if ( LSApp.currentFile != null ) 
			jobName = new StringBuffer( jobName ).append( " of " ).append( LSApp.currentFile.getName() ).toString();
	}

	/**
	 * Keeps fontMetrics matched to the graphics font, because printPageHeader measures text with
	 * fontMetrics.
	 */
	private void setFont( Graphics g, Font font )
	{
		g.setFont( font );
		fontMetrics = g.getFontMetrics();
	}

	private void buildEffectsList()
	{
		TimelineElements = new Vector();
		for ( Effect e = LSApp.theShow.getFirstEffect(); e != null; e = LSApp.theShow.getNextEffect() ) 
			TimelineElements.addElement( e );		    // Build a Vector of effects
	}

	private void checkBounds()
	{
		// These should be extremes for the page height and width
	    minTimelineX = 0;
		// The whole show in pixels at the panel's zoom, e.g. 60000 ms at 100 ms per pixel gives
		// 600. Each cast applies to its own operand before the division.
		maxTimelineX = ( int )LSApp.theShow.calcShowLength()/( int )timelinePanel.getMsecsPerPixel();
		minTimelineY = 8;
		// Each group row is 30 pixels high, with room for one row beyond the group cells.
		maxTimelineY = TimelinePanel.GROUP_ROW_HEIGHT*(numCells + 1);
		// The first page of each row also holds the group column, measured here in the font it is
		// printed in.
		timelineWidth = maxTimelineX - minTimelineX
			+ calculateGroupColumnWidth( new BufferedImage( 1, 1, BufferedImage.TYPE_INT_RGB ).getGraphics() );
		timelineHeight = maxTimelineY - minTimelineY;
		// Integer division plus one, e.g. 1000 pixels over 540 printable pixels gives 1 + 1 = 2
		// pages across. Down, each page holds as many group rows as doPrint gives it.
		xPages = (timelineWidth/( pageWidth - 2*PAGEMARGIN )) + 1;
		yPages = (( numCells - 1 )/(( pageHeight - 2*PAGEMARGIN )/TimelinePanel.GROUP_ROW_HEIGHT - 1 )) + 1;
	    startTime = 0;
		Pages = new Vector( xPages*yPages );
    }

	private void printPageHeader( Graphics g )
    {
	    // number the page
	    setFont( g, new Font( "Serif", Font.BOLD, 10 ));
	    // y 0 is the text baseline after the margin translate, so the title sits above the content
	    // area.
	    g.drawString( jobName, 0, 0 );							// position has been translated

		String pNum = new StringBuffer( "Page " ).append( Integer.toString( pageNumber ) ).toString();
		pNum = new StringBuffer( pNum ).append( " of " ).append( Integer.toString( xPages*yPages ) ).toString();
		int width = fontMetrics.stringWidth( pNum );
		g.drawString( pNum, pageWidth - 2*PAGEMARGIN - width, 0 );
	}

	// The first page of a row also prints the group column, whose width
	// is only known once the print graphics exist
	private void printFirstPageInRow( Graphics printGraphics, int x, int y, int width )
	{												// first page printed, so timebar is 0
		int TimeBarHeight =  timelinePanel.timelineBody.topControl.getHeight();
		try
		{
			// Width of TimeBar is variable. Find length of longest name in TimeStrip and groups
			int timeBarXStart = minTimelineX + calculateGroupColumnWidth( printGraphics ) - 1;				
			// Every row of pages restarts the time bar at 0 ms, just right of the group column, so
			// each row covers the same time spans.
			printTimeBar( printGraphics, timeBarXStart, width, 0L );			// first page of each row shares time bar
			timelinePanel.groupColumn.gbar.paintGroups( printGraphics, x, y + TimeBarHeight, 
							calculateGroupColumnWidth( printGraphics ), groupColumnTopIndex, groupColumnHeight, false );
			printGraphics.translate( timeBarXStart, y + TimeBarHeight );						// after ruler
			// Column 0 reads Pages element 0, the span starting at time 0.
			printPage( printGraphics, width - timeBarXStart, 0 );				// start (columnIndex) is zero on the first page
		}
		finally
		{
			// Disposing a PrintJob graphics sends the page to the printer, so this runs even when
			// drawing throws.
			printGraphics.dispose();
		}
	}

	private void printPageInRow( Graphics printGraphics, int x, int y, int width, int column )
	{
		try
		{
			// Continues the time bar from startTime, where the previous page's bar stopped, so the
			// pages of a row must be printed left to right.
			printTimeBar( printGraphics, x, width + x, startTime );
			printGraphics.translate( x, y + timelinePanel.timelineBody.topControl.getHeight() );	// after ruler
			printPage( printGraphics, width - x, column );
		}
		finally
		{
			printGraphics.dispose();
		}
	}

	private void printPage( Graphics printGraphics, int Pwidth, int ColumnIndex )
    {
	    int xOffset = 0;
		boolean MarkStart = false;
		boolean MarkEnd = false;
		Page p = ( Page )Pages.elementAt( ColumnIndex );
		printGrid( printGraphics, p.startTime, p.endTime, Pwidth );
	    for ( int i = 0; i < TimelineElements.size(); i++ ) 
		{
			Effect e = ( Effect )TimelineElements.elementAt( i );
			long EffectStartTime = e.getStartTime();
			long EffectEndTime = e.getStartTime() + e.getDuration();
			// Only effects in the group rows assigned to this row of pages are drawn.
			if ( ( e.getGroupRow() >= groupColumnTopIndex ) && ( e.getGroupRow() <= groupColumnBottomIndex ) ) 
			{
				int yOffset = ( e.getGroupRow() - groupColumnTopIndex )*TimelinePanel.GROUP_ROW_HEIGHT;
				// There are three cases: the effect starts on the page, ends on it, or spans it.
				// Effects wholly outside are skipped. The name appears only where the start is
				// drawn.
				if (( EffectStartTime >= p.startTime ) && ( EffectStartTime <= p.endTime )) 
				{
					// Example: a start of 2500 ms on a page starting at 1000 ms, at 100 ms per
					// pixel, gives x 15.
					xOffset =( int )( EffectStartTime - p.startTime )/( int )timelinePanel.getMsecsPerPixel();
					MarkStart = true;
					int width;
					if (( EffectEndTime > p.endTime )) 
					{
						width = ( int )( p.endTime - EffectStartTime )/( int )timelinePanel.getMsecsPerPixel();
						MarkEnd = false;
					} else 
					{
						width = ( int )( EffectEndTime - EffectStartTime )/( int )timelinePanel.getMsecsPerPixel();
						MarkEnd = true;
					}
					printEffect( printGraphics, e.getName(), xOffset, yOffset, width, MarkStart, MarkEnd );
				} else if (( EffectEndTime <= p.endTime ) && ( EffectEndTime >= p.startTime )) 
				{
					int width = ( int )( EffectEndTime - p.startTime )/( int )timelinePanel.getMsecsPerPixel();
					MarkEnd = true;
					MarkStart = false;
					xOffset = 0;
					printEffect( printGraphics, e.getName(), xOffset, yOffset, width, MarkStart, MarkEnd );
				} else if (( EffectStartTime < p.startTime ) && ( EffectEndTime > p.endTime )) 
				{
					int width =( int )( p.endTime - p.startTime )/( int )timelinePanel.getMsecsPerPixel();
					MarkEnd = false;
					MarkStart = false;
					xOffset = 0;
					printEffect( printGraphics, e.getName(), xOffset, yOffset, width, MarkStart, MarkEnd );
				}
			}
		}
	}

    public void printGrid( Graphics g, long StartTime, long EndTime, int Pwidth )
    {
    	int numGroupCells = 0;
    	numGroupCells = groupColumnBottomIndex - groupColumnTopIndex + 1;
		int timeStep = ( int )timelinePanel.getTimeStep();
		int width = ( int )( EndTime - StartTime )/( int )timelinePanel.getMsecsPerPixel();
		int height = numGroupCells*TimelinePanel.GROUP_ROW_HEIGHT;
		g.setColor( Color.lightGray );
		// Steps by the panel's time step but draws only at whole seconds, e.g. a step of 250 gives
		// lines at 1000, 2000 and so on. The line at x 0 of the first page is skipped.
		for ( long i = 0; i < EndTime - StartTime; i += timeStep) 
		{
			if (( StartTime != 0 ) ||  ( i != 0 )) 
				if ((( StartTime + i )%1000 == 0 ))
					g.drawLine(( int )i/( int )timelinePanel.getMsecsPerPixel(), 0, 
						( int )i/( int )timelinePanel.getMsecsPerPixel(), height );	//vertical
		}
		for ( int y = 0; y <= numGroupCells ; y++ )
		{
			g.drawLine( 1, y*TimelinePanel.GROUP_ROW_HEIGHT, width, y*TimelinePanel.GROUP_ROW_HEIGHT ); // horizontal
		}
		g.setColor( Color.black ); 
	}

	public void printEffect( Graphics g, String name, int x, int y, int width, boolean mStart, boolean mEnd )
	{
		int height = TimelinePanel.GROUP_ROW_HEIGHT;
		g.drawLine( x, y, x + width, y ); // horizontal
		g.drawLine( x, y + height, x + width, y + height ); // horizontal
        if ( mStart ) 
		{
			g.drawLine( x, y, x, y + height ); // verticle
            g.setFont( new Font( "dialog", Font.PLAIN, 10 ));
            int fontHeight = g.getFontMetrics().getAscent();
            g.setColor( Color.black );
            // Centres the baseline in the 30 pixel row, e.g. ascent 10 gives (30 - 12)/2 + 10 = 19
            // below the top edge.
            g.drawString( name, x + 4, y + (( height - ( 2 + fontHeight ))/2 + fontHeight )); 
		}
		if ( mEnd ) 
		{
			g.drawLine( x + width, y, x + width, y + height ); // verticle
		}
	}

	private void printOnePage( int columnIndex, int width, int height )		// printable width & height of the page
	{
		// Each getGraphics call starts a new page. On null, nothing is drawn and pageNumber stays
		// the same.
		printGraphics = printJob.getGraphics();
		if ( printGraphics == null ) 
			return;
		printGraphics.setColor( Color.black );
		printGraphics.translate( PAGEMARGIN, PAGEMARGIN );							// Move to top left corner of margin
		printPageHeader( printGraphics );
		if ( columnIndex == 0 ) 
			printFirstPageInRow( printGraphics, minTimelineX, minTimelineY, width );
		else 
			printPageInRow( printGraphics, minTimelineX, minTimelineY, width, columnIndex );
		pageNumber++;
	}

	// Print the current time Bar. 
	private void printTimeBar( Graphics g, int x, int width, long st )
	{
		// paintTimeBar returns the time where painting ended, which becomes the start of the next
		// page in the row.
		startTime = timelinePanel.timelineBody.topControl.paintTimeBar( g, x, width, st );
		Page p = new Page( st, startTime );
		if ( !Pages.contains( p )) 
			Pages.addElement( p );
	}


	// Width of the widest group name plus the light icon
	private int calculateGroupColumnWidth( Graphics g )
	{
		int w = 0;
		setFont( g , new Font("Serif", Font.PLAIN, 9));

		for( int i= timelinePanel.getGroupTopIndex(); i <timelinePanel.getNumGroupCells(); i++ )
		{
			String cellTitle = timelinePanel.getGroupCellName( i );
			int groupNameWidth = g.getFontMetrics().stringWidth( cellTitle );
			// Adds 8 pixels of padding plus the light icon, e.g. a 60 pixel name with a 16 pixel
			// icon gives 84.
			int offset = 8 + timelinePanel.groupColumn.getLightIconWidth();
	
			if (( groupNameWidth + offset) > w )
				w = groupNameWidth + offset;
		}
		return w;
	}

	/**
	 * Do printing. Easy to get very confused by all these pieces if top and bottom rows
	 * are not lined up.
	 */
	public void doPrint( TimelinePanel timelinePanel )
	{
		// An empty show prints nothing and opens no print dialog.
		if ( LSApp.theShow.getNumEffects() == 0 ) 
			return;
		this.timelinePanel = timelinePanel;
		numCells = timelinePanel.getNumGroupCells();
		buildEffectsList();
		setTitle();
		Toolkit tk = Toolkit.getDefaultToolkit();
		// Shows the print dialog. Null means the user cancelled, and nothing is printed.
		printJob = tk.getPrintJob( LSApp, jobName, null );
		if ( printJob == null ) 
			return;
	    Dimension dim = printJob.getPageDimension();			// in pixels
	    pageWidth = dim.width;
		pageHeight = dim.height;
		checkBounds();
		int width = pageWidth - ( 2*PAGEMARGIN );
		int height = pageHeight - ( 2*PAGEMARGIN );
		// One fewer row than fits in the printable height, e.g. 720 / 30 - 1 = 23.
		groupColumnHeight = ( height/TimelinePanel.GROUP_ROW_HEIGHT -1 );
		groupColumnTopIndex = 0;
		if ( numCells < groupColumnHeight )
			groupColumnBottomIndex = numCells -1;						// index is zero based
		else
			groupColumnBottomIndex = groupColumnHeight - 1;			//Should be (index of last row) 
		pageNumber = 1;
		int startY = minTimelineY;
		for ( int y = 0; y < yPages; y++ ) 
		{
			int startX = minTimelineX;
			for ( int x = 0; x < xPages; x++ ) 
			{
				printOnePage( x, width, height );
				startX += width;
			}
			groupColumnTopIndex += groupColumnHeight;
			if ( numCells <= groupColumnBottomIndex + groupColumnHeight )
				groupColumnBottomIndex = numCells - 1;
			else
				groupColumnBottomIndex += groupColumnHeight;
			startY += height;
        }
		printJob.end();
	}
}
