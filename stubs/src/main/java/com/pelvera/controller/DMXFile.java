// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UTFDataFormatException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads and writes .dmx show files. The format is this stand-in's own; the controller stores
 * its shows in the same format. All numbers are big-endian (DataOutputStream):
 *
 * <pre>
 *  offset  size  field
 *   0      4     magic "DMXS"
 *   4      4     format version, 1
 *   8      4     flags: 0x01 constantFrameRate, 0x02 loopShow, 0x04 frame data deflated
 *  12      8     date (ms since 1970)
 *  20      4     frameRate (frames per second)
 *  24      4     numberChannels (1..512)
 *  28      4     totalFrames: -1 while the file is written, set to the real count on close
 *  32      -     show name, then commentField (each DataOutputStream.writeUTF)
 *  then the frames, through java.util.zip deflate when flag 0x04 is set. Each frame is
 *  startCode (1 byte), timeCode (4 bytes), then numberChannels values of 1 byte each.
 * </pre>
 *
 * Channel values outside 0..255 are clamped. One DMXFile handles one open file at a time.
 */
public class DMXFile
{
	static final int    FORMAT_VERSION = 1;
	static final int    MAX_CHANNELS   = 512;

	private static final byte[] MAGIC = { 'D', 'M', 'X', 'S' };
	private static final int    FLAG_CONSTANT_RATE = 0x01;
	private static final int    FLAG_LOOP          = 0x02;
	private static final int    FLAG_DEFLATED      = 0x04;
	private static final int    TOTAL_FRAMES_OFFSET = 28;

	private File             file;      // file being written or read; null when only measuring
	private ByteCounter      counter;   // bytes that reach the file, after deflating
	private DataOutputStream out;       // frame writer, null unless writing
	private DataInputStream  in;        // frame reader, null unless reading
	private int              channels;
	private int              totalFrames;
	private int              frames;    // frames written or read so far

	public DMXFile() throws DevException
	{
	}

	// ***************************************************************
	/**
	 * Creates (or replaces) the file at path and writes its header. fileVersion must be 1;
	 * compress deflates the frame data. header.totalFrames is not trusted: the file records
	 * the number of frames actually written once closeDMXFile is called.
	 */
	public void createDMXFile(String path, String showName, DMXFileHeader header,
	                          int fileVersion, boolean compress) throws DevException
	{
		if (path == null) throw new DevException(DevException.INVALID, "no file name");
		checkCanWrite(header);
		if (fileVersion != FORMAT_VERSION) {
			throw new DevException(DevException.INVALID, "unsupported DMX file version " + fileVersion);
		}
		File f = new File(path);
		File dir = f.getAbsoluteFile().getParentFile();
		if (dir == null || !dir.isDirectory()) {
			throw new DevException(DevException.NO_FILE, "no such folder: " + dir);
		}
		OutputStream fos;
		try {
			fos = new BufferedOutputStream(new FileOutputStream(f));
		}
		catch (IOException e) {
			throw new DevException(DevException.IO_ERROR, "cannot create " + path + ": " + e.getMessage());
		}
		startWriting(fos, showName, header, compress);
		file = f;
	}

	// ***************************************************************
	public void writeDMXFrame(DMXFrame frame) throws DevException
	{
		if (out == null) throw new DevException(DevException.NOT_OPEN, "no DMX file open for writing");
		if (frame == null || frame.dmxData == null || frame.dmxData.length != channels) {
			throw new DevException(DevException.INVALID, "frame must hold " + channels + " channels");
		}
		try {
			out.writeByte(frame.startCode);
			out.writeInt(frame.timeCode);
			for (int i = 0; i < channels; i++) {
				int v = frame.dmxData[i];
				if (v < 0) v = 0;
				if (v > 255) v = 255;
				out.writeByte(v);
			}
			frames++;
		}
		catch (IOException e) {
			throw new DevException(DevException.IO_ERROR, "write failed: " + e.getMessage());
		}
	}

	// ***************************************************************
	/**
	 * Finishes a file being written (flushes the frames and records their number in the header)
	 * or releases a file being read.
	 */
	public void closeDMXFile() throws DevException
	{
		if (in != null) {
			InputStream s = in;
			in = null;
			file = null;
			try {
				s.close();
			}
			catch (IOException e) {
				throw new DevException(DevException.IO_ERROR, "close failed: " + e.getMessage());
			}
			return;
		}
		if (out == null) throw new DevException(DevException.NOT_OPEN, "no DMX file open");

		DataOutputStream s = out;
		out = null;
		try {
			s.close(); // finishes the deflater and closes the file
			if (file != null) {
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				try {
					raf.seek(TOTAL_FRAMES_OFFSET);
					raf.writeInt(frames);
				}
				finally {
					raf.close();
				}
			}
		}
		catch (IOException e) {
			throw new DevException(DevException.IO_ERROR, "close failed: " + e.getMessage());
		}
		finally {
			file = null;
		}
	}

	// ***************************************************************
	/**
	 * Opens the file at path for reading, fills header (totalFrames is -1 if the file was
	 * never closed) and returns the show name stored in it.
	 */
	public String openDMXFile(String path, DMXFileHeader header) throws DevException
	{
		if (in != null || out != null) throw new DevException(DevException.BUSY, "a DMX file is already open");
		if (path == null || header == null) throw new DevException(DevException.INVALID, "no file name or header");
		File f = new File(path);
		if (!f.isFile()) throw new DevException(DevException.NO_FILE, "no such file: " + path);

		InputStream bin;
		try {
			bin = new BufferedInputStream(new FileInputStream(f));
		}
		catch (IOException e) {
			throw new DevException(DevException.IO_ERROR, "cannot open " + path + ": " + e.getMessage());
		}
		try {
			DataInputStream hin = new DataInputStream(bin);
			byte[] magic = new byte[MAGIC.length];
			hin.readFully(magic);
			for (int i = 0; i < MAGIC.length; i++) {
				if (magic[i] != MAGIC[i]) throw new DevException(DevException.INVALID, "not a DMX show file: " + path);
			}
			if (hin.readInt() != FORMAT_VERSION) {
				throw new DevException(DevException.INVALID, "unsupported DMX file version: " + path);
			}
			int flags = hin.readInt();
			long date = hin.readLong();
			int rate = hin.readInt();
			int numChannels = hin.readInt();
			int total = hin.readInt();
			String showName = hin.readUTF();
			String comment = hin.readUTF();
			if (numChannels < 1 || numChannels > MAX_CHANNELS || total < -1) {
				throw new DevException(DevException.INVALID, "damaged DMX file header: " + path);
			}

			header.constantFrameRate = (flags & FLAG_CONSTANT_RATE) != 0;
			header.loopShow = (flags & FLAG_LOOP) != 0;
			header.date = date;
			header.frameRate = rate;
			header.numberChannels = numChannels;
			header.totalFrames = total;
			header.commentField = comment;

			InputStream frameIn = bin;
			if ((flags & FLAG_DEFLATED) != 0) frameIn = new InflaterInputStream(bin);
			in = new DataInputStream(frameIn);
			file = f;
			channels = numChannels;
			totalFrames = total;
			frames = 0;
			return showName;
		}
		catch (IOException e) {
			try { bin.close(); } catch (IOException x) { }
			throw new DevException(DevException.INVALID, "damaged DMX file header: " + path);
		}
		catch (DevException e) {
			try { bin.close(); } catch (IOException x) { }
			throw e;
		}
	}

	// ***************************************************************
	/**
	 * Reads the next frame into frame (dmxData is reused when it has the file's channel count,
	 * otherwise replaced). Returns 0 when a frame was read and 2 at the end of the show.
	 */
	public int readDMXFrame(DMXFrame frame) throws DevException
	{
		if (in == null) throw new DevException(DevException.NOT_OPEN, "no DMX file open for reading");
		if (frame == null) throw new DevException(DevException.INVALID, "no frame");
		if (totalFrames >= 0 && frames >= totalFrames) return 2;
		try {
			int start = in.read();
			if (start == -1) {
				// A file that was never closed ends wherever its data ends
				if (totalFrames == -1) return 2;
				throw new DevException(DevException.INVALID, "DMX file ends after " + frames + " of " + totalFrames + " frames");
			}
			int time = in.readInt();
			if (frame.dmxData == null || frame.dmxData.length != channels) frame.dmxData = new int[channels];
			for (int i = 0; i < channels; i++) {
				frame.dmxData[i] = in.readUnsignedByte();
			}
			frame.startCode = start;
			frame.timeCode = time;
			frames++;
			return 0;
		}
		catch (EOFException e) {
			if (totalFrames == -1) return 2;
			throw new DevException(DevException.INVALID, "DMX file ends inside frame " + (frames + 1));
		}
		catch (IOException e) {
			throw new DevException(DevException.INVALID, "damaged DMX file: " + e.getMessage());
		}
	}

	// ***************************************************************
	public int getLibraryMajorRevision() throws DevException
	{
		return 1;
	}

	public int getLibraryMinorRevision() throws DevException
	{
		return 0;
	}

	public int getLibraryBuildRevision() throws DevException
	{
		return 0;
	}

	// ***************************************************************
	// Used by CKController, which stores its shows in this format.

	/**
	 * Starts a file that is only measured: the bytes are counted, nothing is stored.
	 * closeDMXFile ends it and getSize gives the size the file would have.
	 */
	void createMeasure(String showName, DMXFileHeader header, boolean compress) throws DevException
	{
		checkCanWrite(header);
		startWriting(null, showName, header, compress);
	}

	/**
	 * Bytes written so far (after deflating), header included. Deflated data arrives in
	 * bursts, so the figure is exact only once the file is closed.
	 */
	long getSize()
	{
		return counter == null ? 0 : counter.count;
	}

	/**
	 * Drops an open file without finishing it. The caller deletes a file left half written.
	 */
	void abandon()
	{
		try {
			if (out != null) out.close();
			if (in != null) in.close();
		}
		catch (IOException e) {
		}
		out = null;
		in = null;
		file = null;
	}

	// ***************************************************************
	private void checkCanWrite(DMXFileHeader header) throws DevException
	{
		if (in != null || out != null) throw new DevException(DevException.BUSY, "a DMX file is already open");
		if (header == null || header.numberChannels < 1 || header.numberChannels > MAX_CHANNELS
		    || header.frameRate < 1) {
			throw new DevException(DevException.INVALID, "header needs 1.." + MAX_CHANNELS + " channels and a frame rate");
		}
	}

	private void startWriting(OutputStream target, String showName, DMXFileHeader header,
	                          boolean compress) throws DevException
	{
		counter = new ByteCounter(target);
		DataOutputStream hout = new DataOutputStream(counter);
		int flags = 0;
		if (header.constantFrameRate) flags |= FLAG_CONSTANT_RATE;
		if (header.loopShow) flags |= FLAG_LOOP;
		if (compress) flags |= FLAG_DEFLATED;
		try {
			hout.write(MAGIC);
			hout.writeInt(FORMAT_VERSION);
			hout.writeInt(flags);
			hout.writeLong(header.date);
			hout.writeInt(header.frameRate);
			hout.writeInt(header.numberChannels);
			hout.writeInt(-1);
			hout.writeUTF(showName == null ? "" : showName);
			hout.writeUTF(header.commentField == null ? "" : header.commentField);
			hout.flush();
		}
		catch (UTFDataFormatException e) {
			closeQuietly(counter);
			throw new DevException(DevException.INVALID, "show name or comment too long");
		}
		catch (IOException e) {
			closeQuietly(counter);
			throw new DevException(DevException.IO_ERROR, "write failed: " + e.getMessage());
		}
		OutputStream frameOut = counter;
		if (compress) frameOut = new DeflaterOutputStream(counter);
		out = new DataOutputStream(frameOut);
		channels = header.numberChannels;
		totalFrames = -1;
		frames = 0;
	}

	private static void closeQuietly(OutputStream s)
	{
		if (s == null) return;
		try {
			s.close();
		}
		catch (IOException e) {
		}
	}

	// ***************************************************************
	/**
	 * Counts the bytes passed on to the target stream; with no target they are dropped.
	 */
	static class ByteCounter extends FilterOutputStream
	{
		long count = 0;

		ByteCounter(OutputStream target)
		{
			super(target);
		}

		public void write(int b) throws IOException
		{
			count++;
			if (out != null) out.write(b);
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			count += len;
			if (out != null) out.write(b, off, len);
		}

		public void flush() throws IOException
		{
			if (out != null) out.flush();
		}

		public void close() throws IOException
		{
			if (out != null) out.close();
		}
	}
}
