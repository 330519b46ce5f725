package com.pelvera.control.mapping;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.effect.Show;
import com.pelvera.control.group.Group;
import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Swing panel that drives the show simulation. As a Runnable it is the body of the timer thread,
 * which steps show time every TIMER_RATE ms and pushes each computed frame to the lights.
 */
public class ControlPanel extends JPanel implements Runnable{
    
    protected LightSpeed LSApp;
    
    //update period of the timer thread, in ms
    public static final long TIMER_RATE=50;
    
    public SimulationTimeDisplayPanel simTimePanel=new SimulationTimeDisplayPanel();
    public SimulationControlPanel simControlPanel=new SimulationControlPanel(this);
    public SimulationLivePanel simLivePanel=new SimulationLivePanel(this);
    public MapControlsPanel toolPanel=new MapControlsPanel(this);
    public JScrollPane simulatePane;
    
    int lastInterface=0;
    
    long startTime=0,totalTime=0,nowTime=0;
    public long timeIncrement=2000;

    boolean runTimer=false;
    Thread timerThread;
    Runnable updateDisplay;
    Show show=null;
    private DMXFrame frame=null;
    
    boolean simRunning=false;
    boolean simPaused=false;
       
    public boolean diagnosticMode=false;
   
   /*
     The control panel handles the following events:
      - slider changes
      - button clicks (forward, reverse, etc)
      - timer thread events
    */  
    private int MAX_NUMBER_CHANNELS=512;
    public int frameSize=MAX_NUMBER_CHANNELS; //Default is one full DMX universe.
    
    public ControlPanel(LightSpeed app){
        super();
        
        // Set up sim panel
        LSApp = app;

        JPanel sPanel=new JPanel();
        TitledBorder tb=new TitledBorder(BorderFactory.createEtchedBorder(),"Simulation",TitledBorder.LEFT,TitledBorder.TOP);
        tb.setTitleColor(Color.black);
        sPanel.setBorder(tb);
        sPanel.setLayout(new BoxLayout(sPanel,BoxLayout.Y_AXIS));
        sPanel.add(simTimePanel);
        
        sPanel.add(simControlPanel);
        
        // Setup live panel
        JPanel controllerPanel = new JPanel();
        TitledBorder tb2=new TitledBorder(BorderFactory.createEtchedBorder(),"Live Play",TitledBorder.LEFT,TitledBorder.TOP);
        tb2.setTitleColor(Color.black);
        controllerPanel.setBorder(tb2);
        controllerPanel.add(simLivePanel);
               
        // Setup button panel
        JPanel buttonPanel=new JPanel();
        TitledBorder tb3=new TitledBorder(BorderFactory.createEtchedBorder(),"Map Controls",TitledBorder.LEFT,TitledBorder.TOP);
        tb3.setTitleColor(Color.black);
        buttonPanel.setBorder(tb3);
        buttonPanel.add(toolPanel);
        
        JPanel sizingPanel=new JPanel();
        sizingPanel.setLayout(new BoxLayout(sizingPanel,BoxLayout.X_AXIS));
        
        sizingPanel.add(Box.createHorizontalStrut(10));
        sizingPanel.add(buttonPanel);        
        sizingPanel.add(Box.createHorizontalStrut(10));
        sizingPanel.add(sPanel);
        sizingPanel.add(Box.createHorizontalStrut(10));
        sizingPanel.add(controllerPanel);
        sizingPanel.add(Box.createHorizontalGlue());
        
        // stack the empty space on top of the control panel
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        add(Box.createVerticalGlue());
        add(sizingPanel);
   
        // The timer thread runs this on the Swing event thread. It reads the frame field, which
        // the timer thread replaces just before each call. A call left queued by a thread that
        // stopPlay ended draws nothing.
        updateDisplay=new Runnable(){ public void run(){ 
            if(!timerThread.isAlive()) return;
            updateLights(frame); 
            simTimePanel.setDisplay(nowTime,totalTime);
            simControlPanel.setSliderTime(nowTime);
			}};
            
    }
       
    /**
     * Each light reads three consecutive channels from its DMX address as red, green and blue. For
     * example, address 10 uses data[10], data[11] and data[12]. Values outside 0-255 make Color
     * throw, as do channels past the end of the frame, so the error is printed and that light
     * keeps its previous color.
     */
    public void updateLights(DMXFrame frame){
        
        //get the data array
        int data[]=frame.getData();
        // a place to keep the current color
        Color c;
        // loop over all groups
        for(int i=0;i<LSApp.theGroups.size();i++){
            Group g=(Group)LSApp.theGroups.elementAt(i);
            if(g.isLight()){
                Light light=g.getLight();
                int address=light.getDMXAddr();
		try{                    
                    c=new Color(data[address],data[address+1],data[address+2]);
                    light.setSimulationColor(c);
		}catch (Exception e){
                    System.out.println("address = "+address);
                    System.out.println("invalid color data: "+e);
                }
            }
        }
        simLivePanel.updateLights(frame);
        simLivePanel.updateWYS(frame);
        LSApp.mappingTask.mapPanel.repaint();
        
    }
        
    /**
     * Sets only this light's three channels to 255 (full white) and leaves the rest of the frame
     * untouched. Errors from addEffectData are ignored and the display is refreshed anyway.
     */
    public void doDiagnostics(Light l){
        // create a frame and load a dmx address with all of the data on ffffff
        DMXFrame df=new DMXFrame(frameSize);
        // get data array
        int[] data=new int[df.getSize()];
        int addresses[] = new int[1];
        int address = l.getDMXAddr();
        addresses[0]=address;
        data[address]=255;
        data[address+1]=255;
        data[address+2]=255;
        try{
            df.addEffectData(0,data,addresses,1);
        }
        catch (Exception e){
        }	//now update the display
        updateLights(df);
    }

    public void enableLights(){
        for(int i=0;i<LSApp.theGroups.size();i++){
            Group g=(Group)LSApp.theGroups.elementAt(i);
            if(g.isLight()){
                Light light=g.getLight();
                light.setDisplaySimulationColor(true);
            }
        }        
    }

    public void disableLights(){
        for(int i=0;i<LSApp.theGroups.size();i++){
            Group g=(Group)LSApp.theGroups.elementAt(i);
            if(g.isLight()){
                Light light=g.getLight();
                light.setDisplaySimulationColor(false);
            }
        }        
    }
    
    public void enterTask(){
        // put your startup stuff in here //
        simLivePanel.enterTask(LSApp);
        refreshUpdatedData();
        // Diagnostic mode disables every playback control and shows a fresh frame, so only
        // doDiagnostics sets light colors.
        if(diagnosticMode){
            simControlPanel.enablePlay(false);
            simControlPanel.enablePause(false);
            simControlPanel.enableStop(false);
            simControlPanel.enableForward(false);
            simControlPanel.enableReverse(false);
            simControlPanel.enableLoop(false);
            simControlPanel.enableSlider(false);
            DMXFrame df=new DMXFrame(frameSize);
            updateLights(df);
        }
        nowTime = 0;
        simControlPanel.setSliderTime(0);
        enableLights();
    }
    
    public void exitTask(){
        // put your shutdown stuff in here //
        stopPlay();
        frame=null;
        simLivePanel.exitTask();
        disableLights();
    }
    
   
    /**
     * Playback is stopped first so the timer thread is not computing frames while show, totalTime
     * and frame are replaced. A show of length 0 leaves play, step and slider disabled.
     */
    public void refreshUpdatedData(){
        stopPlay();
        show = LSApp.theShow;
        totalTime=show.calcShowLength(LSApp.theTLGroups.getGroupDMXAddresses());
        frame = new DMXFrame(frameSize);
        simTimePanel.setDisplay(0,totalTime);
        if(totalTime==0){
            simControlPanel.enablePlay(false);
            simControlPanel.enableForward(false);
            simControlPanel.enableReverse(false);
            simControlPanel.enableSlider(false);
        }else{
            simControlPanel.enablePlay(true);
            simControlPanel.enableForward(true);
            simControlPanel.enableReverse(true);
            simControlPanel.enableSlider(true);
        }
        revalidate();
        repaint();
    }
  
    public void startPlay(){
        enableLights();
        // If the thread is already alive and only paused, it just clears the pause flag. The
        // thread re-anchors startTime itself.
        if(!simRunning){
            simRunning=true;
            simPaused=false;
            simControlPanel.enablePlay(false);
            simControlPanel.enableForward(false);
            simControlPanel.enableReverse(false);
            simControlPanel.enableSlider(false);
            simControlPanel.enablePause(true);
            simControlPanel.enableStop(true);
            System.gc();
            // startTime is backdated by nowTime so playback resumes from the slider position. With
            // nowTime 3000 at clock 10000, startTime is 7000, and a tick at 10050 computes 3050.
            startTime=System.currentTimeMillis()-nowTime;
            runTimer=true;
            // start timer thread
            timerThread=new Thread(this);
            timerThread.setPriority(Thread.MIN_PRIORITY);
            timerThread.start();
        }else{
            simPaused=false;
            simControlPanel.enablePause(true);
            simControlPanel.enableStop(true);
            simControlPanel.enableSlider(false);
            simControlPanel.enablePlay(false);
        }
    }
    
    /**
     * Clears runTimer and waits at most 2 s for the timer thread to finish its current tick. The
     * thread is interrupted, so it does not wait for this event thread to draw its frame. It
     * then shows a fresh frame.
     */
    public void stopPlay(){
        runTimer=false;
        simPaused=false;
        if(timerThread!=null){
            timerThread.interrupt();
            try{
                timerThread.join(2000);
            }catch (InterruptedException e){
                    System.out.println("Simulate: interrupted while waiting for timerThread.join().");
            }
        }
        DMXFrame df=new DMXFrame(frameSize);
        updateLights(df);
    }
    
    public void pausePlay(){
        simPaused=true;
        simControlPanel.enablePause(false);
        simControlPanel.enablePlay(true);
        simControlPanel.enableStop(true);
        simControlPanel.enableSlider(true);
    }
    
    
    public void sliderChange(int ms){
        simTimePanel.setDisplay(ms,totalTime);  //update time display
        nowTime=ms;
        // The show is evaluated 1 ms before its end, as the timer thread does. The display still
        // shows totalTime.
        if(ms==totalTime){
            ms--;
        }
        
        DMXFrame df=new DMXFrame(frameSize);
        show.computeDMX(ms,LSApp.theTLGroups.getGroupDMXAddresses(),df);
        updateLights(df);
    }
    
    public void fastForwardPlay(){
        // Stepping past the end wraps to 0. With totalTime 5000, 4000 + 2000 gives 0. Landing
        // exactly on 5000 is kept and evaluated at 4999.
        nowTime+=timeIncrement;
        if(nowTime>totalTime) nowTime=0;
        simControlPanel.setSliderTime(nowTime);
        simTimePanel.setDisplay(nowTime,totalTime);
        long tmpNowTime=nowTime;
        if(tmpNowTime==totalTime){
            tmpNowTime-=1;
        }
        DMXFrame df=new DMXFrame(frameSize);
        show.computeDMX(tmpNowTime,LSApp.theTLGroups.getGroupDMXAddresses(),df);
        updateLights(df);
    }

    public void fastReversePlay(){
        // Stepping below 0 wraps to the end of the show, which is then evaluated at totalTime - 1.
        nowTime-=timeIncrement;
        if(nowTime<0) nowTime=totalTime;
        simControlPanel.setSliderTime(nowTime);
        simTimePanel.setDisplay(nowTime,totalTime);
        long tmpNowTime=nowTime;
        if(tmpNowTime==totalTime){
            tmpNowTime-=1;
        }

        DMXFrame df=new DMXFrame(frameSize);
        show.computeDMX(tmpNowTime,LSApp.theTLGroups.getGroupDMXAddresses(),df);
        updateLights(df);
    }

    public void run(){
        long sleepTime,now;
        while(runTimer){
            if(!simPaused){
                now=System.currentTimeMillis();
                // Show time comes from the wall clock rather than by counting ticks, so slow ticks
                // skip ahead instead of drifting.
                nowTime=now-startTime;
                if(nowTime>totalTime){
                    // time to loop, or stop?
                    if(simControlPanel.isLoop()){
                        // reset and continue
                        startTime=System.currentTimeMillis();
                        // Looping re-anchors startTime to now so the next tick starts from 0.
                        nowTime=0;
                    }else{
                        // stop, showing the end of the show
                        runTimer=false;
                        nowTime=totalTime;
                    }
                }
                // clamp to just before the end of the show
                long tmpNowTime=nowTime;
                if(tmpNowTime==totalTime){
                    tmpNowTime-=1;
                }
                
                // get the current frame of data
                frame=new DMXFrame(frameSize);
                show.computeDMX(tmpNowTime,LSApp.theTLGroups.getGroupDMXAddresses(),frame);
                // invokeAndWait blocks until the event thread has drawn this frame, so frames
                // never queue up behind slow painting. Failures are dropped.
                try{
                    // update the display
                    SwingUtilities.invokeAndWait(updateDisplay);
                }catch (Exception e){
                };
                //get the time that this took
                sleepTime=TIMER_RATE-(System.currentTimeMillis()-now);
                // Sleep only for whatever remains of the period. A 20 ms tick sleeps 30 ms, and a
                // tick over 50 ms does not sleep.
                if(sleepTime<0) sleepTime=0;
                try{
                    Thread.sleep(sleepTime);
                }catch (InterruptedException e){};
            }else{
                // paused - just fiddle
                try{
                    Thread.sleep(100);
                    // While paused, startTime is moved forward every 100 ms so resuming continues
                    // from nowTime instead of jumping ahead by the paused time.
                    startTime=System.currentTimeMillis()-nowTime;
                }catch (InterruptedException e){};
            }
            Thread.yield();
        }
        // reset the buttons to default state
        nowTime=0;
        simControlPanel.setSliderTime(nowTime);
        simTimePanel.setDisplay(nowTime,totalTime);
        // Diagnostic mode keeps the playback controls disabled after the thread ends.
        if(!diagnosticMode){
            simControlPanel.enablePlay(true);
            simControlPanel.enableSlider(true);
            simControlPanel.enableForward(true);
            simControlPanel.enableReverse(true);
            simControlPanel.enableStop(false);
            simControlPanel.enablePause(false);
        }
        repaint();
        // Cleared only after the controls are reset, so startPlay creates a new thread only once
        // this one has finished its cleanup.
        simRunning=false;
    }
}
