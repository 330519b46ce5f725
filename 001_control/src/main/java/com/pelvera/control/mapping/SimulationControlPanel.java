/*
 * Builds the simulation transport controls: a seek slider, play, pause, stop, fast reverse and
 * fast forward buttons, plus Loop and Test Mode check boxes. Each control forwards to the parent
 * ControlPanel. The slider's 0 to 500 range is scaled to and from parent.totalTime in both
 * directions, and setSliderTime turns the change callback off while it moves the knob, so
 * programmatic updates do not seek. Holding an arrow button drives a Swing Timer that steps
 * repeatedly, raising parent.timeIncrement from the slow to the fast value after ten ticks. Test
 * Mode stops playback, pushes a new DMXFrame to the panels and disables the transport controls.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.util.IconButton;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SimulationControlPanel
    extends JPanel
{
  ControlPanel parent;

  IconButton playButton, stopButton, pauseButton;
  IconButton forwardButton, reverseButton;

  JCheckBox loopCheck = new JCheckBox("Loop", true);
  JCheckBox diagnosticCheck = new JCheckBox("Test Mode", false);

  /**
   * Slider resolution: the whole show maps onto 501 positions, 0 through 500.
   */
  private static final double MAX_SLIDER_VALUE = 500.0;

  public JSlider timeSlider = new JSlider(0, (int)MAX_SLIDER_VALUE);
  /**
   * Cleared only inside setSliderTime so the listener ignores its own setValue.
   */
  private boolean fireSliderChange = true;

  protected class SliderActionListener
      implements ChangeListener
  {
    public void stateChanged(ChangeEvent e)
    {
      if (fireSliderChange) {
        double pct = (double) timeSlider.getValue() / MAX_SLIDER_VALUE;
        // Example: slider 250 with totalTime 120000 gives pct 0.5 and value 60000.
        int value = (int) (pct * (double) parent.totalTime);

        parent.sliderChange(value);
      }
    }
  }

  ArrowButtonListener buttonListener;
  ScrollListener scrollListener;
  Timer scrollTimer;

  //Scroll time between ticks in ms
  static final int scrollSpeedThrottle = 60;

  //Scroll initial delay in ms
  static final int scrollInitialDelay = 300;

  //If we are scrolling faster that x times
  //speed up scroller
  private int scrollCounter = 0;
  /**
   * Tick count at which scrolling switches from slowScrollSpeed to fastScrollSpeed.
   */
  static final int SCROLL_SPEED_THRESHOLD = 10;

  /**
   * Values written into parent.timeIncrement, slow for the first ticks of a hold and fast after
   * the threshold.
   */
  static final long slowScrollSpeed = 2000L;
  static final long fastScrollSpeed = 60000L;

  static class ArrowButtonListener
      extends MouseAdapter
  {
    private final SimulationControlPanel panel;

    public void mousePressed(MouseEvent e)
    {
      boolean forward;

      //in case it's already on -- shouldn't be
      panel.scrollTimer.stop();

      // The forward button's enabled state gates both directions, since Test Mode disables them
      // together.
      if (panel.forwardButton.isEnabled()) {
        Object source = e.getSource();
        if (source == panel.forwardButton) {
          forward = true;
        } else if (source == panel.reverseButton) {
          forward = false;
        } else {
          return;
        }
        panel.scrollListener.setScrollDir(forward);
        // Each new press restarts at the slow increment with the tick count at zero.
        panel.scrollCounter = 0;
        panel.parent.timeIncrement = slowScrollSpeed;
        // A quick click shorter than 300 ms produces no timer tick; the action listener performs
        // that single step.
        panel.scrollTimer.setInitialDelay(scrollInitialDelay);
        panel.scrollTimer.start();
      }
    }

    public void mouseReleased(MouseEvent e)
    {
      panel.scrollTimer.stop();
    }

    ArrowButtonListener(SimulationControlPanel panel)
    {
      this.panel = panel;
    }
  }

  class ScrollListener
      implements ActionListener
  {
    boolean forward;

    public void setScrollDir(boolean f)
    {
      forward = f;
    }

    public void actionPerformed(ActionEvent e)
    {
      //stop the timer while stepping
      scrollTimer.stop();
      // The timer restarts only after the step, and start() then waits the throttle delay before
      // the next tick.
      if (forward) {
        parent.fastForwardPlay();
      } else {
        parent.fastReversePlay();
      }
      scrollCounter++;
      // Equality fires once, on the tenth tick, about 300 + 9 × 60 ms into a hold plus the time of
      // each step.
      if (scrollCounter == SCROLL_SPEED_THRESHOLD) {
        parent.timeIncrement = fastScrollSpeed;
      }
      scrollTimer.setInitialDelay(scrollSpeedThrottle);
      scrollTimer.start();
    }
  }

  class CheckBoxListener
      implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {

      if (diagnosticCheck.isSelected()) {
        parent.diagnosticMode = true;
        parent.stopPlay();
        // A new frame of the parent's frame size goes to the live panel, its WYS view and the
        // parent's lights.
        DMXFrame df = new DMXFrame(parent.frameSize);

        parent.simLivePanel.updateLights(df);
        parent.simLivePanel.updateWYS(df);
        parent.updateLights(df);
        enablePlay(false);
        enablePause(false);
        enableStop(false);
        enableForward(false);
        enableReverse(false);
        enableSlider(false);
        enableLoop(false);
        repaint();

      } else {
        // Unchecking re-enables only the Loop box; the other controls keep their state here.
        // diagnosticMode is cleared only after refreshUpdatedData, so that call still sees it set.
        enableLoop(true);
        parent.refreshUpdatedData();
        parent.diagnosticMode = false;

      }

    }

  }

  protected class ControlActionListener
      implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      // The cast holds because this listener is registered only on the five IconButtons.
      JButton b = (JButton) e.getSource();

      if (b == playButton) {
        // Each action is ignored while its button is disabled, matching the states set by the
        // enable methods.
        if (playButton.isEnabled())
          parent.startPlay();
      } else if (b == pauseButton) {
        if (pauseButton.isEnabled())
          parent.pausePlay();
      } else if (b == stopButton) {
        if (stopButton.isEnabled())
          parent.stopPlay();
      } else if (b == reverseButton) {
        if (reverseButton.isEnabled())
          parent.fastReversePlay();
      } else if (b == forwardButton) {
        if (forwardButton.isEnabled())
          parent.fastForwardPlay();
      }
    }
  }

  public SimulationControlPanel(ControlPanel parent)
  {
    this.parent = parent;
    playButton = new IconButton("Icons/simulate/Play.gif");
    stopButton = new IconButton("Icons/simulate/Stop.gif");
    pauseButton = new IconButton("Icons/simulate/Pause.gif");
    forwardButton = new IconButton("Icons/simulate/FF.gif");
    reverseButton = new IconButton("Icons/simulate/FR.gif");
    ControlActionListener controlAction = new ControlActionListener();

    playButton.addActionListener(controlAction);
    pauseButton.addActionListener(controlAction);
    stopButton.addActionListener(controlAction);
    reverseButton.addActionListener(controlAction);
    forwardButton.addActionListener(controlAction);
    timeSlider.addChangeListener(new SliderActionListener());

    CheckBoxListener cbl = new CheckBoxListener();

    diagnosticCheck.addActionListener(cbl);

    playButton.setToolTipText("Play the current show");
    stopButton.setToolTipText("Stop the current show");
    pauseButton.setToolTipText("Pause the current show");
    forwardButton.setToolTipText("Fast forward through the current show");
    reverseButton.setToolTipText("Fast reverse through the current show");
    loopCheck.setToolTipText("Restart current show when finished");
    diagnosticCheck.setToolTipText("Enable single light diagnostics");
    timeSlider.setToolTipText("Seek");

    buttonListener = new ArrowButtonListener(this);
    scrollListener = new ScrollListener();
    // Ticks repeat every 60 ms after the first 300 ms delay; ScrollListener re-arms the timer
    // after each step.
    scrollTimer = new Timer(scrollSpeedThrottle, scrollListener);
    scrollTimer.setInitialDelay(scrollInitialDelay);
    // The arrow buttons also carry the ControlActionListener, so a click steps once and a hold
    // steps repeatedly.
    forwardButton.addMouseListener(buttonListener);
    reverseButton.addMouseListener(buttonListener);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(timeSlider);
    JPanel buttonPanel = new JPanel();

    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 10));
    buttonPanel.add(playButton);
    buttonPanel.add(Box.createHorizontalStrut(5));
    buttonPanel.add(pauseButton);
    buttonPanel.add(Box.createHorizontalStrut(5));
    buttonPanel.add(stopButton);
    buttonPanel.add(Box.createHorizontalStrut(5));
    buttonPanel.add(reverseButton);
    buttonPanel.add(Box.createHorizontalStrut(5));
    buttonPanel.add(forwardButton);
    buttonPanel.add(Box.createHorizontalStrut(30));
    buttonPanel.add(loopCheck);
    buttonPanel.add(Box.createHorizontalStrut(30));
    buttonPanel.add(diagnosticCheck);
    add(buttonPanel);

    //setup initial button status
    pauseButton.setEnabled(false);
    stopButton.setEnabled(false);
    playButton.setEnabled(true);
    forwardButton.setEnabled(true);
    reverseButton.setEnabled(true);
    timeSlider.setEnabled(true);
  }

  public boolean isLoop()
  {
    return loopCheck.isSelected();
  }

  public void enableLoop(boolean state)
  {
    loopCheck.setEnabled(state);
  }

  public void enablePlay(boolean state)
  {
    playButton.setEnabled(state);
  }

  public void enablePause(boolean state)
  {
    pauseButton.setEnabled(state);
  }

  public void enableStop(boolean state)
  {
    stopButton.setEnabled(state);
  }

  public void enableReverse(boolean state)
  {
    reverseButton.setEnabled(state);
  }

  public void enableForward(boolean state)
  {
    forwardButton.setEnabled(state);
  }

  public void enableSlider(boolean state)
  {
    timeSlider.setEnabled(state);
  }

  public void setSliderTime(long ms)
  {
    fireSliderChange = false;

    // Example: ms 30000 of totalTime 120000 gives 0.25, which becomes slider value 125.
    double pct = (double) ms / (double) parent.totalTime;
    int value = (int) (pct * MAX_SLIDER_VALUE);

    timeSlider.setValue(value);
    fireSliderChange = true;

  }

}
