package com.pelvera.control.effect;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.timeline.TimelinePanel;

import java.awt.Color;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A Show contains a collection of {@link Effect}s which can be displayed and
 * manipulated in a {@link TimelinePanel}.
 */
public class Show {

    /**
     * Records one overlap found by verifyShow: the earlier effect's start and duration, plus
     * newend, the start of the effect overlapping it, where it would be truncated.
     */
    private class BrokenEffect {
	public long start;
	public long dur;
	public long newend;
	public Effect eff;
	public int row;

	public BrokenEffect(Effect eff, long start, long dur,
			    int row, long newend) {
	    this.start = start;
	    this.dur = dur;
	    this.eff = eff;
	    this.row = row;
	    this.newend = newend;
	}

	public String toString() {
	    // Milliseconds are shown as seconds, e.g. start 12500 and dur 2500 print as (12.5sec
	    // ,15.0sec).
	    return new String("Row "+row+" : "+eff.getName()+" ("+
			      (((double)start)/1000.0)+
			      "sec ,"+(((double)(start+dur))/1000.0)+
			      "sec)");
	}
    }

    /**
     * This class will sort a list of effects into descending order.
     * The order of two effects is based upon the time at which the
     * effects end: <code>(startTime + duration)</code>.
     */
    class DescendingEffectComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            Effect e1 = (Effect) o1;
            Effect e2 = (Effect) o2;

            // compare effect end times
            long e1Num = e1.getStartTime() + e1.getDuration();
            long e2Num = e2.getStartTime() + e2.getDuration();

            // return the result of the comparison
            if ( e1Num == e2Num ) {
                return(0);
            } else if ( e1Num > e2Num ) {
                return(-1);
            } else {
                return(1);
            }
        }
    }

    /**
     * This class will sort a list of effects into ascending order.
     * The order of two effects is based upon absolute start time of
     * the effects into the Show: <code>(getStartTime)</code>.
     */
    class AscendingEffectComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            Effect e1 = (Effect) o1;
            Effect e2 = (Effect) o2;

            // compare effect start times
            long e1Num = e1.getStartTime();
            long e2Num = e2.getStartTime();

            // return the result of the comparison
            if ( e1Num == e2Num ) {
                // Equal start times return 0, so Collections.sort keeps their existing order.
                return(0);
            } else if ( e1Num < e2Num ) {
                return(-1);
            } else {
                return(1);
            }
        }
    }

    /**
     * The effectVector is a vector of objects which jointly define the
     * effects which take place in the show.  Each effect object contains
     * it's type, start time, duration, and any other effect-type specific
     * parameters.
     */
    private Vector effectVector = new Vector();

    /**
     * This index is used by {@link #getFirstEffect()} and {@link #getNextEffect()} there
     * will only be a single user of this index at a time.
     */
    private int index;

    /**
     * The dirty flag indicates whether or not the current state of the show
     * has been saved to a file or not.
     */
    private boolean dirty;

    /**
     * The length of the show at the last time {@link #calcShowLength()}
     * was called.  This value of this variable is returned by {@link
     * #getShowLength()}.
     */
    private long showLength = 0;

    /**
     * A reference to the {@link TimelinePanel} that is displaying this Show
     */
    protected TimelinePanel timelinePanel = null;

    /**
     * Creates an empty Show. After creating a Show, the caller must use
     * {@link #setTimelinePanel(TimelinePanel)} to attach a Timeline to the Show.
     * Without a Timeline some operations on the Show will not work properly.
     */
    public Show() {
        index = 0;
        dirty = false;
    }

    public void setTimelinePanel(TimelinePanel tlp) {
       timelinePanel = tlp;
    }

    /**
     * Returns the number of Effects in this Show.
     */
    public int getNumEffects() {
	return effectVector.size();
    }

    /**
     * Adds an Effect to the show
     */
    public void addEffect(Effect eff) {
        dirty = true;
        // Back-reference to the owning show. There is no duplicate check, so adding the same
        // effect twice stores it twice.
        eff.ourShow = this;
        effectVector.addElement(eff);
    }

    /** Deletes an effect from the Show */
    public void deleteEffect(Effect eff) {
        effectVector.removeElement(eff);
        dirty = true;
        // Pulls the cursor back so a getNextEffect walk does not skip the element that shifts into
        // the freed slot when the removed effect lay before it.
        index--;
    }

    /**
     * Returns the first Effect in the Show.  The Effects are sorted in
     * ascending order before being returned.
     */
    public Effect getFirstEffect() {
        index = 0;
        // This sorts effectVector itself, which changes the order saveToFile writes and the tie
        // order seen by computeDMX. index is shared, so interleaved walks over
        // getFirstEffect/getNextEffect disturb each other; verifyShow uses this walk.
        Collections.sort(effectVector, new AscendingEffectComparator());
        return(getNextEffect());
    }

    /**
     * Returns the next Effect in the Show after {@link #getFirstEffect()}
     * has been called. A value of null is returned when the end of the
     * Show has been reached.
     */
    public Effect getNextEffect() {
        if (effectVector.size()>index)
            return (Effect)effectVector.elementAt(index++);
        else
            return null;
    }

    /** Refreshes the contents of the attached Timeline */
    public void redrawTimeline() {
        if (timelinePanel != null)
            timelinePanel.redrawTimeline();
    }

    /**
     * Returns the number of milliseconds from the beginning to the
     * end of the show. This value has been calculated and stored previously via
     * calls to {@link #calcShowLength()}. This method can be useful to quickly
     * obtain the length of a Show without having to recalculate it.
     */
    public long getShowLength() {
	return(showLength);
    }

    /**
     * Sets the {@link #showLength} instance variable by stepping through
     * all of the effects and looking for the latest stop time.<p>
     * The duration of the show is returned by the {@link #getShowLength()}
     * method.
     */
    public long calcShowLength() {
        // An empty show has length 0.
        long length = 0;
        for (int i=0;i<effectVector.size();i++) {
            Effect eff = (Effect)effectVector.elementAt(i);
            long effEnd = eff.getStartTime() + eff.getDuration();
            if (effEnd > length) {
                length = effEnd;
            }
        }

	showLength = length;
        return length;
    }

    /**
     * Calculates how long the show would take to run if it were sent
     * out over OutputConections with the specified group addresses
     */
    public long calcShowLength(int[][] groupAddrs) {
        long length = 0;
        for (int i=0;i<effectVector.size();i++) {
            Effect eff = (Effect)effectVector.elementAt(i);
            long effEnd = eff.getStartTime() + eff.getDuration();
            int row = eff.getGroupRow();
            // Only effects on rows that have a group address entry count. Unlike calcShowLength(),
            // this leaves showLength unchanged.
            if ((effEnd > length)&&(row >= 0) && (row < groupAddrs.length) )
                length = effEnd;
        }

        return length;
    }

    /**
     * Calculates the highest DMX channel used by this Show if it were sent
     * out over OutputConnections with the specified group addresses
     */
    public int calcMaxDMXChannel(int[][] groupAddrs) {
        int maxDMX = 0;

        for (int i=0;i<effectVector.size();i++) {
            Effect eff = (Effect)effectVector.elementAt(i);
            int row = eff.getGroupRow();

            // Effects on rows without an entry drive no channels; the result is 0 when none has
            // one.
            if ((row < 0) || (row >= groupAddrs.length))
                continue;

            int[] addrs = groupAddrs[row];

            for (int j=0;j<addrs.length;j++)
                if (addrs[j] > maxDMX)
                    maxDMX = addrs[j];
        }

        return maxDMX;
    }

    /**
     * Computes the color values for the given point in time and
     * stores the channel data in the given DMXFrame(s) according to the
     * given group addresses.
     * It also calls {@link Effect#computeDMX} for Effects that
     * failed to intersect this time.
     */
    public void computeDMX(long time, int[][] groupAddrs, DMXFrame masterFrame) {
        int numRows = groupAddrs.length;
        int effectVectorSize = effectVector.size();

        // Collection of 'previous effects'.
        Vector previousEffects = new Vector(effectVectorSize);
        // seenRow is indexed directly by group row, so rows must stay below 2048.
        int maxSeen = 512 * 4;
	boolean[] seenRow = new boolean[maxSeen];
	int i;
	for (i=0;i<maxSeen;i++) seenRow[i] = false;

        for (i=0;i<effectVectorSize;i++) {
            Effect eff = (Effect)effectVector.elementAt(i);
            int row = eff.getGroupRow();

            // Rows outside the given group addresses have no output channels and are skipped.
            if (row >= 0 && row < numRows)  { // If they have defined group for that row.

                long startTime = eff.getStartTime();
                long endTime = startTime + eff.getDuration();

                // The end is exclusive, as in every effect's computeDMX, so an effect that has
                // ended by time (endTime <= time) is gathered for the held colour. Effects starting
                // after time are ignored.
                if ((startTime<=time) && (endTime>time)) {
                try {
                    eff.computeDMX(time, groupAddrs[row], masterFrame);
                    // A row is marked only when computeDMX succeeds, so a row whose current effect
                    // throws can still receive the held color of an earlier effect.
                    seenRow[row] = true;
                } catch (Exception intExcep) {
                        System.out.println("Error computing intersecting DMX: "+
                                           intExcep.getMessage());
                        intExcep.printStackTrace();
                }
                } else if (endTime <= time) { // collect previous effects.
                    previousEffects.addElement(eff);
                }
            }
        }

        // if effect is not the first thing to show up in this row, make the
	// color the same as the last thing in here.

        previousEffects = prunePreviousEffects(previousEffects, seenRow);
        // traverse any remaining previous effects
        for (i=0;i<previousEffects.size();i++) {
            Effect eff = (Effect)previousEffects.elementAt(i);
            int row = eff.getGroupRow();

            // evaluate the effect at its last millisecond, the last time it gives a colour
            time = eff.getStartTime() + eff.getDuration() - 1;

            // compute the DMX portion of the effect
            try {
                eff.computeDMX(time, groupAddrs[row], masterFrame);
            } catch (Exception prevExcep) {
                System.out.println("Error computing previous DMX: "+
                                   prevExcep.getMessage());
                prevExcep.printStackTrace();
            }
        }
    }

    /**
     * Prune all but the last effects on a row from the given vector
     * of previous effects, and return the remaining effects.<br>
     * For example, suppose there are effects with the following start and end
     * times on given rows in the show:<br>
     * 35s - 40s on row 1<br>
     * 39s - 42s on row 1<br>
     * 40s - 45s on row 1.<br>
     * For a given time 46s, all three effects could be added to the vector
     * before pruning.<br>
     * After pruning, only the 'last' effect will be left for row 1; in this case,
     * the effect running from 40s to 45s.
     *
     * @param previousEffects Unsorted vector of possibly multiple effects on
     * a given row
     * @param seenRow Used internally to make sure only one effect per rows is
     * triggered
     *
     */
    private Vector prunePreviousEffects(Vector previousEffects, boolean []seenRow) {
        Vector lastEffects = new Vector();

        // sort remaining effects
        Collections.sort(previousEffects, new DescendingEffectComparator());

        // for each effect, see if it is the first seen on a row
        Iterator itr = previousEffects.iterator();

        while ( itr.hasNext() ) {
            Effect eff = (Effect) itr.next();
            int row = eff.getGroupRow();

            if ( seenRow[row] == false ) {
                seenRow[row] = true;
                lastEffects.addElement(eff);
            }
        }
        return(lastEffects);
    }

    /**
     * Returns whether or not the state of the show has changed since it was
     * last saved
     */
    public boolean isDirty() {
        return(dirty);
    }

    /**
     * Mark the state of the Show as changed via the {@link #dirty} variable.<p>
     * This method should be called whenever the state of the Show is
     * changed such as adding or removing an {@link Effect}.
     */
    public void makeDirty() {
        dirty = true;
    }

    /**
     * Unmarks the Show as changed.<p>
     * When a Show is reloaded from a file, this method should be called
     * to assert that a newly reloaded Show is always in an clean state.
     */
    public void unsetDirty() {
        dirty = false;
    }

    /**
     * Creates a new effect from the given string and returns the new
     * effect object.
     */
    public Effect createEffectFromString(String str) throws IOException {
	Effect eff = null;
	StreamTokenizer tokens =
            new StreamTokenizer(new StringReader(str));
        tokens.nextToken();

        if (tokens.ttype!=tokens.TT_WORD)
            throw new IOException("Error parsing effect class name");
        try {
            // initialize is false so static initializers do not run before the class is confirmed
            // as an Effect. The check precedes newInstance, so no other class is instantiated.
            Class cl = Class.forName(tokens.sval, false,
                                     Show.class.getClassLoader());
            if (!Effect.class.isAssignableFrom(cl))
                throw new IOException(tokens.sval + " is not an effect class");
            eff = (Effect) cl.newInstance();
        } catch (Exception e) {
            // Every failure, including the check above, is rethrown as an IOException carrying
            // only the message.
            throw new IOException(e.getMessage());
        }

	// The tokenizer sits just past the class name; the effect reads its own parameters from the
	// rest of the line.
	eff.inputState(tokens);
	return eff;
    }

    /**
     * Verifies that no effects overlap in time on any timeline, and if they
     * do, offer to fix the problem by truncating the overlapped Effects
     * at the start of the overlapping Effect.
     */
    public void verifyShow() {
        Vector badApples = new Vector();
        // Requires timelinePanel to be attached, as the constructor comment asks.
        int numGroups = timelinePanel.task.LSApp.theTLGroups.size();
        for (int i=0;i<numGroups;i++) {

            // Sort out the effects for this group from the list of effects.
            Effect eff_to_scan = getFirstEffect();
            Effect lastEffect = null;
            while (eff_to_scan != null) {
                if (eff_to_scan.getGroupRow() == i) {
                    lastEffect = eff_to_scan;
                    break;
                }
                eff_to_scan = getNextEffect();
            }

            // Compare all effects to the one immediately preceding
            eff_to_scan = getNextEffect();
            while (eff_to_scan != null) {
                if (eff_to_scan.getGroupRow() == i) {
                    // Strictly less than, so an effect starting exactly when the previous one ends
                    // is not an overlap. Only the immediately following effect is recorded: A at
                    // 10000–20000 with B at 12000 and C at 15000 gives one entry truncating A at
                    // 12000, which also clears C.
                    if (eff_to_scan.getStartTime() < (lastEffect.getStartTime() +
                                                  lastEffect.getDuration()))
                        badApples.addElement(new BrokenEffect(lastEffect,
                                                              lastEffect.getStartTime(),
                                                              lastEffect.getDuration(),
                                                              i,
                                                              eff_to_scan.getStartTime()));
                    lastEffect = eff_to_scan;
                }
                eff_to_scan = getNextEffect();
            }
        }

        if (badApples.size() != 0) {
            Object[] buttons = {"OK", "Cancel"};
            JPanel p = new JPanel();
            JLabel lab = new JLabel("There are effects that are overlapped in the timeline:");
            JLabel lab2 = new JLabel("Should they be truncated?");
            lab.setForeground(Color.black);
            lab2.setForeground(Color.black);

            StringBuffer effs = new StringBuffer();
            for (int i=0;i<badApples.size();i++)
                effs.append(badApples.elementAt(i)+"\n");

            JTextArea jta = new JTextArea(effs.toString(), 4, 15);
            jta.setEditable(false);
            JScrollPane jsp = new JScrollPane(jta);

            p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
            p.add(lab);
            p.add(Box.createVerticalStrut(10));
            p.add(jsp);
            p.add(Box.createVerticalStrut(10));
            p.add(lab2);

            int result =
                JOptionPane.showOptionDialog(timelinePanel.task.LSApp,
                                             p,
                                             "Overlapped Effects",
                                             JOptionPane.DEFAULT_OPTION,
                                             JOptionPane.WARNING_MESSAGE,
                                             null,
                                             buttons,
                                             buttons[0]);

            // showOptionDialog returns the index of the chosen button, so "OK" at index 0 matches
            // OK_OPTION. Cancel or closing the dialog leaves the show unchanged.
            if (result == JOptionPane.OK_OPTION) {
		makeDirty();
                for (int i=0;i<badApples.size();i++) {
                    BrokenEffect apple = (BrokenEffect)badApples.elementAt(i);
                    // Example: start 10000 and newend 12000 give 2000 ms. Zero means both effects
                    // start together, so the earlier one in sort order is deleted rather than left
                    // with no length.
                    long newdur = apple.newend - apple.start;
                    if (newdur == 0) {
                        System.out.println("Fixing: "+apple.eff.getName()+
                                           " - deleting");
                        deleteEffect(apple.eff);
                    } else {
                        apple.eff.setDuration(newdur);
                        System.out.println("Fixing: "+apple.eff.getName()+
                                           " - New duration: "+newdur);
                    }
                }
            }
	}
    }

    /**
     * Loads the state of the Show from the given <code>BufferedReader</code>,
     * one effect per line.
     */
    public void loadFromFile(BufferedReader in, int file_version, Component parent)
        throws IOException {
	boolean seenError = false;
	String nums = in.readLine();
	if (nums == null) throw new IOException("Premature end of file reading num_effects");
	StreamTokenizer tokens =
            new StreamTokenizer(new StringReader(nums));
        int num_effects;

	// StreamTokenizer does not treat '_' as a word character by default; without this,
	// "num_effects" would split into separate tokens.
	tokens.wordChars('_', '_');
        tokens.nextToken();
        if ((tokens.ttype!=tokens.TT_WORD) ||
            !tokens.sval.equals("num_effects"))
            throw new IOException("Error parsing \"num_effects\"");

        // Skips the '=' in the "num_effects = N" line written by saveToFile.
        tokens.nextToken();
        tokens.nextToken();
        if (tokens.ttype==tokens.TT_NUMBER) {
            Double val = new Double(tokens.nval);
            // The count is parsed as a double and truncated, so zero or a negative value reads no
            // effect lines.
            num_effects = val.intValue();

            for (int i=0;i<num_effects;i++) {
                Effect eff = null;
		String effectStr = in.readLine();
		if (effectStr== null) throw new IOException("Premature end of file reading effects");
                try {
                    eff = createEffectFromString(effectStr);
		} catch (IOException e) {
		    // Only the first bad line asks the user. After a Yes, later bad lines are skipped
		    // silently, leaving eff null so nothing is added.
		    if (!seenError) {
			seenError = true;
                        String[] mess = new String[8];
                        mess[0] = "Error reading effect from show file";
                        mess[1] = "Offending line: ";
                        mess[2] = effectStr;
                        mess[3] = "Unknown command: ";
                        mess[4] = e.getMessage();
                        mess[5] = " ";
                        mess[6] = "You may need an updated version of ColorPlay to use this show file.";
                        mess[7] = "Do you want to continue reading from the file?";

			int result = JOptionPane.showConfirmDialog(parent, mess,
								   "Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
			if (result != JOptionPane.YES_OPTION) {
			    throw new IOException("Error parsing effect");
			}
		    }
		}
                if (eff != null) {
                    addEffect(eff);
                }
            }
        } else {
            throw new IOException("Expecting integer value");
        }

        // addEffect marked the show dirty for every loaded effect, so a freshly loaded show is
        // reset to unchanged here.
        dirty = false;
    }

    /**
     * Saves the state of the Show to the given {@link java.io.PrintWriter}.
     */
    public void saveToFile(PrintWriter pw) throws IOException {
	int i;
	// Writes the header, then one outputState line per effect in current vector order, the layout
	// loadFromFile reads.
	pw.println("num_effects = "+effectVector.size());

	for (i=0;i<effectVector.size();i++) {
	    Effect eff = (Effect)effectVector.elementAt(i);
	    pw.println(eff.outputState());
	}

	dirty = false;
    }

    /**
     * Creates a duplicate Show from this
     * Show.
     */
    public Show duplicate() {
	Show newShow = new Show();
        // The timeline is shared, while each effect is rebuilt and repointed at the new show.
        // Effects bypass addEffect, so the copy keeps the original's dirty flag; showLength stays
        // 0 until calcShowLength is called.
        newShow.timelinePanel = timelinePanel;
	newShow.dirty = dirty;

	for (int i=0;i<effectVector.size();i++) {
	    Effect eff = (Effect)effectVector.elementAt(i);
	    Effect newEff = eff.newInstance();
	    newEff.copyEffectParams(eff);
            newEff.ourShow = newShow;
	    newShow.effectVector.addElement(newEff);
	}
	return newShow;
    }
}
