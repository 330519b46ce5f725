package com.pelvera.control.dmx;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/** This class represents one DMX frame.  An effect can write its data into
	this class, and it handles getting the data in the right format to be passed to the
	outputter.
*/

public class DMXFrame implements Cloneable {


	/**
	 * Snapshot of one effect's contribution. The constructor copies all three arrays, so later
	 * changes to the caller's arrays do not alter what was added; a null array throws
	 * NullPointerException here.
	 */
	class EffectInfo {
		/** Holds data, addresses, and transparency value for one effect at one
			point in time. This class is used to keep track of all the active effects
			and enable them to be merged together to get a single data frame.
		*/
		public long time;
		public int[] data;
		public int[] addresses;
		public int priority;
	    public double[] transparency;
		public boolean[] covered;

		public EffectInfo(long time, int[] data, int[] addresses, int priority, double[] transparency) {
			this.time = time;
			this.priority = priority;
			this.data = (int[]) data.clone();
			this.addresses = (int[]) addresses.clone();
			this.transparency = (double[]) transparency.clone();
		}

		/**
			Returns info about the current effect. Used for debugging.
		*/
		public String toString() {
			String out;
			out = "EI: t = " + time + ", p = " + priority + ", data[0] = " + data[0];
			return out;
		}
	}

	/**
	 * Sorts the latest time first. With equal times, lower priority comes first, and since
	 * Collections.sort is stable, equal time and priority keep insertion order.
	 */
	class DescendingEffectComparator implements Comparator {
		/** Comparator class that determines which effect will appear first in the list.
			An effect with a higher time will be first. When equal the one with a lower
			priority comes first.
		*/
		public int compare(Object o1, Object o2) {
			EffectInfo e1 = (EffectInfo) o1;
			EffectInfo e2 = (EffectInfo) o2;
			long e1Time = e1.time;
			long e2Time = e2.time;
			if (e1Time == e2Time) {
				int e1Pri = e1.priority;
				int e2Pri = e2.priority;
				if (e1Pri == e2Pri) {
					return 0;
				} else {
					if (e1Pri > e2Pri)
						return 1;
					else
						return -1;
				}
			} else {
				if (e1Time > e2Time)
					return -1;
				else
					return 1;
			}
		}
	}


	protected int size; /**< holds size of the complete dmx address space to maintain */
	protected Vector effectVector; /**< holds array of data from all the effects */
	protected int[] outputData; /**< output data array for return to effect */
	/**
	 * Once getData has run, later calls return the cached array, and effects added afterwards are
	 * never merged.
	 */
	protected boolean outputDataFilled = false;


	public DMXFrame(int size) {
		/**
			Constructor for DMXFrame. Initializes data members and sets
			aside space to keep track of all effect data sent to the frame.
		*/
		this.size = size;
		this.effectVector = new Vector();
		this.outputData = new int[this.size];
	}


	public int getSize() {
		return size;
	}


	/**
	 * Returns the internal array itself, not a copy. Processed effects are removed from
	 * effectVector, so the frame can only be computed once.
	 */
	public int[] getData() {
	   /**
			Called by the effects when it wants to get out the data.
		*/
		if (outputDataFilled) {
			return outputData;
		} else {
			outputDataFilled = true;
		}

		// integer array for holding the priority of the output
		int[] priority = new int[size];

		// and to hold the number of effect that contribute at each point, before averaging
		int[] count = new int[size];

		// structure to keep track of the effects that are transparent
		Vector transparentVector = new Vector();

		int z;
		// clear output data and count, and mark every priority as unset
		for (z = 0; z < size; ++z) {
			outputData[z] = 0;
			count[z] = 0;
			priority[z] = -1; // so that an effect with priority 0 still wins
		}

		// 1. sort the list of effects by decreasing frame time
		Collections.sort(effectVector, new DescendingEffectComparator());

		// 1b. create a boolean array to hold the status of all addresses
		// Either partcipating in an effect (false), or empty
		boolean[] hasData = makeAddressArray();

		boolean nextEffectHasSameEndTime = false;
		boolean[] covered = null;
		// Parsed as flag || (nonEmpty && incomplete). The flag forces every effect sharing the
		// last processed time to be merged, even once all addresses are covered. It is only set
		// when the vector is non-empty, so elementAt(0) cannot fail.
		while (nextEffectHasSameEndTime || !effectVector.isEmpty() && !addressArrayComplete(hasData)) {
			// 2. process the first effect
			EffectInfo eff = (EffectInfo) effectVector.elementAt(0);
			effectVector.removeElementAt(0);
			long endTime = eff.time;

			// Addresses covered by an effect of a later time keep its data, so only effects of
			// the same time are merged together, e.g. a group's held colour does not mix into a
			// light running a newer effect.
			if (!nextEffectHasSameEndTime)
				covered = (boolean[]) hasData.clone();

			// for each address in the effect
			// if address pri > framed then frame = eff && framed = eff pri
			// if address pri < framed then frame = frame
			// if address pri = framed then merge frame and avg with count[]
			mergeData(outputData, priority, count, eff, transparentVector, covered);

			// update addr array
			updateAddressArray(hasData, eff);

			// 3. process next effect(s) with the same end time
			nextEffectHasSameEndTime = false;
			if (!effectVector.isEmpty()) {
				EffectInfo nextEffect = (EffectInfo) effectVector.elementAt(0);
				long nextEffectEndTime = nextEffect.time;

				if (nextEffectEndTime == endTime) {
					nextEffectHasSameEndTime = true;
				}
			}

		} // while having similar times

		// 4. average the frame
		averageData(outputData, count);

		// 5. merge transparency as needed
		mergeTransparency(outputData, priority, count, transparentVector);

		return outputData;
	}


	/**
	 * The table has a fixed 2048 slots regardless of size; an address outside 0..2047 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boolean[] makeAddressArray() {
		int z;
		boolean[] tmpArray;
		int arraySize = 2048;
		tmpArray = new boolean[arraySize];
		for (z = 0; z < arraySize; ++z) {
			tmpArray[z] = true;
		}

		for (z = 0; z < effectVector.size(); ++z) {
			EffectInfo ei = (EffectInfo) effectVector.elementAt(z);
			int[] addrs = ei.addresses;
			for (int a = 0; a < addrs.length; ++a) {
				tmpArray[addrs[a]] = false;
			}
		}
		return tmpArray;
	}


	private boolean addressArrayComplete(boolean[] addressArray) {
		for (int z = 0; z < addressArray.length; ++z) {
			if (! addressArray[z])
				return false;
		}
		return true;
	}


	/**
		Update addressArray to note non-transparent effects
	*/
	private void updateAddressArray(boolean[] addressArray, EffectInfo ei) {
		for (int z = 0; z < ei.addresses.length; ++z) {
			int idx = ei.addresses[z];
			// Only an opaque channel counts as covered. Transparent and partly transparent
			// addresses stay open, so older effects keep being processed.
			if (ei.transparency[idx] == 0.0) {
				addressArray[idx] = true;
			}
		}
	}


	/**
	 * Each address is the base of three consecutive channels (base, base+1, base+2), so base+2
	 * must be below size. Priority is tracked only at the base.
	 */
	private void mergeData(int[] data, int[] priority, int[] count, EffectInfo ei, Vector transparentVector, boolean[] covered) {
		for (int z = 0; z < ei.addresses.length; ++z) {
			int baseAddress = ei.addresses[z];
			for (int a = 0; a < ei.transparency.length; ++a) {
				// Any nonzero transparency on any channel defers the whole effect. The return
				// leaves the method, so the effect is queued once and none of its addresses merge
				// here. An effect with no addresses is never queued.
				if (ei.transparency[a] != 0.0) {
					ei.covered = covered; // a newer effect keeps these addresses
					transparentVector.addElement(ei); // only add this effect once
					return; // don't merge now if transparency is involved
				}
			}
			if (covered[baseAddress])
				continue;

			// A higher priority replaces the values and resets the counts to 1. An equal priority
			// sums the values for averaging, e.g. reds 100 and 200 give 300 with count 2. A lower
			// priority is ignored.
			if (ei.priority > priority[baseAddress]) {
				data[baseAddress] = ei.data[baseAddress];
				data[baseAddress + 1] = ei.data[baseAddress + 1];
				data[baseAddress + 2] = ei.data[baseAddress + 2];
				priority[baseAddress] = ei.priority;
				count[baseAddress] = 1;
				count[baseAddress + 1] = 1;
				count[baseAddress + 2] = 1;

			} else if (ei.priority == priority[baseAddress]) {
				data[baseAddress] += ei.data[baseAddress];
				data[baseAddress + 1] += ei.data[baseAddress + 1];
				data[baseAddress + 2] += ei.data[baseAddress + 2];
				count[baseAddress]++;
				count[baseAddress + 1]++;
				count[baseAddress + 2]++;
			}
		}
	}


	/**
	 * Blends as old*t + new*(1-t), truncated, e.g. t=0.25, old 200, new 100 gives 50+75 = 125. It
	 * applies where the effect's priority is at least the recorded priority and no newer effect
	 * covered the address. Transparent effects never update priority or count, so they never
	 * block each other.
	 */
	private void mergeTransparency(int[] data, int[] priority, int[] count, Vector transparentVector) {
		for (int evIdx = 0; evIdx < transparentVector.size(); ++evIdx) {
			EffectInfo ei = (EffectInfo) transparentVector.elementAt(evIdx);
			for (int addr = 0; addr < ei.addresses.length; ++addr) {
				int baseAddress = ei.addresses[addr];

				if (ei.priority >= priority[baseAddress] && !ei.covered[baseAddress]) {
					data[baseAddress] = (int) (data[baseAddress] * ei.transparency[baseAddress]
												 + ei.data[baseAddress] * (1.0 - ei.transparency[baseAddress]) );
					baseAddress++;
					data[baseAddress] = (int) (data[baseAddress] * ei.transparency[baseAddress]
												 + ei.data[baseAddress] * (1.0 - ei.transparency[baseAddress]) );
					baseAddress++;
					data[baseAddress] = (int) (data[baseAddress] * ei.transparency[baseAddress]
												 + ei.data[baseAddress] * (1.0 - ei.transparency[baseAddress]) );
				}
			}
		}
	}


	/**
	 * Integer division truncates, e.g. 255+254 = 509 over 2 gives 254. The count is reset to 1 so
	 * a second pass leaves the data unchanged.
	 */
	private void averageData(int[] data, int[] count) {
		for (int i = 0; i < data.length; ++i) {
			if (count[i] > 1) {
				data[i] = data[i] / count[i];
				count[i] = 1;
			}
		}
	}


	/**
		Called by the effect when it wants insert some data into the frame. Assumes
		that all the colors in the data vector are right next to each other in address space.
	*/
	public void addEffectData(long time, int[] data, int[] addresses, int priority, double[] transparency)
			throws Exception {
		// check data to make sure it is valid
		if (data == null || data.length != size)
			throw new Exception("Data array null or wrong number of channels.");

		// Both checks are inclusive: data must be 0..255 and transparency 0.0..1.0. Addresses are
		// not checked here.
		for (int i = 0; i < data.length; ++i) {
			if (data[i] < 0 || data[i] > 255)
				throw new Exception("Data value " + i + " = " + data[i] + " out of range.");
		}

		if (transparency == null || transparency.length != size) {
			throw new Exception ("Transparency array null or wrong number of channels");
		}

		for (int x = 0; x < transparency.length; ++x) {
			if (transparency[x] < 0.0 || transparency[x] > 1.0)
				throw new Exception("Transparency not in range (0,1).");
		}

		EffectInfo ei = new EffectInfo(time, data, addresses, priority, transparency);
		effectVector.addElement(ei);
	}


	/**
		Called by the effect when it wants insert some data into the frame, using
		the same transparency for every channel.
	*/
	public void addEffectData(long time, int[] data, int[] addresses, int priority, double transparency) throws Exception {
		// Uses data.length before validation, so null data throws NullPointerException here rather
		// than the checked Exception.
		double[] t = new double[data.length];
		for (int i = 0; i < data.length; ++i)
			t[i] = transparency;
		addEffectData(time, data, addresses, priority, t);
	}


	/**
	   Called by the effect when it doesn't want transparency.
	 */
	public void addEffectData(long time, int[] data, int[] addresses, int priority) throws Exception {
		// Transparency 0.0 makes the effect opaque, so mergeData merges it directly.
		addEffectData(time, data, addresses, priority, 0.0);
	}
}
