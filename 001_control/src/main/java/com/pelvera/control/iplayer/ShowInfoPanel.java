/*
 * Lays out a read-only information column for the current show, plus a frame-rate input and a
 * comment area, inside a lowered-bevel panel. The five info labels are public and get no text
 * here, so other code fills them in. Each insert or removal in the rate field restarts a one-shot
 * 500 ms timer. When typing pauses, the timer copies the entered value into task.rate and calls
 * task.computeSizePercent() once, instead of once per keystroke.
 */
package com.pelvera.control.iplayer;

import com.pelvera.control.util.IntegerInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ShowInfoPanel extends JPanel
{
/**
 * The task receives the debounced rate; it is set once by the constructor and used by the timer
 * listener.
 */
private IPlayerTask task;

	public JLabel totalTimeLabel = new JLabel();
	public JLabel maxRateLabel = new JLabel();
	public JLabel minRateLabel = new JLabel();
	public JLabel channelsLabel = new JLabel();
	public JLabel memoryLabel = new JLabel();
	public IntegerInput inputRate = new IntegerInput(0,4);
	public JTextArea commentField = new JTextArea(4, 20);
	public JScrollPane cfScroll;
	/**
	 * A non-repeating timer, so each burst of edits ends in exactly one rate update.
	 */
	public Timer rateTimer;
	
	protected class rateTimerListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			//apply the entered frame rate and recompute the size percentage
			task.rate = inputRate.getValue();
			task.computeSizePercent();
		}
	}
	
//	set up the listener for the frame rate panel
	protected class rateDocumentListener implements DocumentListener
	{
		public void	insertUpdate(DocumentEvent e)
		{
			// Stop followed by start restarts the full 500 ms delay. For example, typing "2" then
			// "4" within half a second applies 24 once, never the intermediate 2.
			rateTimer.stop();
			rateTimer.start();
		}
		public void removeUpdate(DocumentEvent e)
		{
			rateTimer.stop();
			rateTimer.start();
		}
		/**
		 * Plain-text documents do not fire attribute changes, so only inserts and removals restart
		 * the timer.
		 */
		public void changedUpdate(DocumentEvent e){}
	}
	
	public ShowInfoPanel(IPlayerTask task)
	{
		this.task = task;

		rateTimerListener rtl = new rateTimerListener();
		// The timer must exist before the document listener is added at the end of the
		// constructor, because each edit calls stop and start on it.
		rateTimer = new Timer(500,rtl);
		rateTimer.setRepeats(false);

//		set up tool tips
		inputRate.setToolTipText("Set the frame rate");
		commentField.setToolTipText("Enter comments to save with this show");
		
		commentField.setLineWrap(true);
		cfScroll = new JScrollPane(commentField,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
// make a panel for full information
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		// A 450-pixel strut gives the vertical column a minimum width, so the short rows do not
		// shrink the panel.
		p.add(Box.createHorizontalStrut(450));
// make panel for totalTime 
		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		p1.add(totalTimeLabel);
		p.add(p1);
		
// make panel for channels
		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));
		p2.add(channelsLabel);
		p.add(p2);

//	make panel for the max and min rates
		JPanel p3 = new JPanel();
		p3.setLayout(new FlowLayout(FlowLayout.LEFT));
		p3.add(maxRateLabel);
		p.add(p3);
		
		JPanel minRatePanel = new JPanel();
		minRatePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		minRatePanel.add(minRateLabel);
		p.add(minRatePanel);
		
// make panel for rate input
		JPanel p4 = new JPanel();
		JLabel rateLabel = new JLabel();
		JLabel rateLabel2 = new JLabel();

		p4.setLayout(new FlowLayout(FlowLayout.LEFT));
		rateLabel.setText("Rate = ");
		rateLabel.setForeground(Color.black);
		p4.add(rateLabel);
		p4.add(inputRate);
		rateLabel2.setText(" frames / sec");
		rateLabel2.setForeground(Color.black);
		p4.add(rateLabel2);
		p.add(p4);


//	make a panel for the user comments
		JPanel pComment = new JPanel();
		pComment.setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel sComment = new JLabel("Show Comments: ");
		sComment.setForeground(Color.black);
		pComment.add(sComment);
		pComment.add(cfScroll);
		p.add(pComment);
		
//	add in memory indicator panel
		JPanel p5 = new JPanel();
		p5.setLayout(new FlowLayout(FlowLayout.LEFT));
		p5.add(memoryLabel);
		p.add(p5);
		
//		finally, setup this panel
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setBorder(BorderFactory.createLoweredBevelBorder());
		// Indents the info column 20 pixels from the bevel border.
		add(Box.createHorizontalStrut(20));
		add(p,BorderLayout.EAST);
		

		maxRateLabel.setForeground(Color.black);
		minRateLabel.setForeground(Color.black);
		memoryLabel.setForeground(Color.black);
		totalTimeLabel.setForeground(Color.black);
		channelsLabel.setForeground(Color.black);

		DocumentListener dl = new rateDocumentListener();
		// Registered last, so building the panel never triggers a rate update.
		inputRate.getDocument().addDocumentListener(dl);
		
	}

}
