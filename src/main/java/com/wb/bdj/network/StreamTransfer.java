/*
 * Merges two network streams into a local file: a data stream of 192-byte packets and a control
 * stream of 8-byte entries, each a big-endian packet number followed by a 4-byte value. Data
 * packets are copied up to each listed number, the value's four bytes are written in that slot,
 * and remaining packets are copied at the end. The watchdog is reset after each read and checked,
 * turning a stall into SmartBufferException. Time spent on control entries and on data copies is
 * summed and returned in a ResumePoint.
 */
package com.wb.bdj.network;

import com.wb.bdj.download.ResumePoint;
import com.wb.bdj.logging.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Data transfer and SPN adjustment from network stream to the local storage.
public class StreamTransfer
{
	/**
	 * Shared scratch; its buffer receives the value's four bytes and is written out whole.
	 */
	private static PacketBuffer header = new PacketBuffer();
	
	public static ResumePoint transferChunks(InputStream tStream, long tLength, InputStream cStream, long cLength, FileOutputStream fos, NetworkTimeoutState timeoutState)  throws SmartBufferException, IOException {
		// Example: tLength 1920 and cLength 16 give 10 data packets, 2 entries and 12 slots in
		// all.
		int tSPNs = (int)(tLength / 192);
		int cSPNs = (int)(cLength / 8);
		int sSPNs = tSPNs + cSPNs;
		int pSPN = 0, tPatchSPN;
		long source, target;
		long start, end;
		long tStart = 0, tEnd = 0;
		DataInputStream cDiStream = new DataInputStream(cStream);
		BufferedInputStream cFisStream = new BufferedInputStream(cDiStream, 38400);
		BufferedOutputStream fBos = new BufferedOutputStream(fos, 38400);

		if (timeoutState!=null){
			timeoutState.resetTimer();
		}
		try {
			for (int i = 0; i < cSPNs; i++) {
				start = System.currentTimeMillis();
				tPatchSPN = readInt(cFisStream);
				end = System.currentTimeMillis();
				tStart += end - start;

				// Example with entries at 3 and 7: copy 3 packets, write value at slot 3, pSPN
				// becomes 4; copy 3 more, write at 7, pSPN becomes 8; the tail copies 12 minus 8,
				// so 4 packets, totalling 10.
				source = tPatchSPN - pSPN;
				if (source > 0) {
					start = System.currentTimeMillis();
					copyBytes(tStream, fBos, (int) source, timeoutState);
					end = System.currentTimeMillis();
					tEnd += end - start;
				}
				start = System.currentTimeMillis();
				header.position = readInt(cFisStream);
				// Splits the value big-endian, high byte first.
				header.buffer[0] = (byte) (header.position >> 24);
				header.buffer[1] = (byte) (header.position >> 16 & 0xff);
				header.buffer[2] = (byte) (header.position >> 8 & 0x00ff);
				header.buffer[3] = (byte) (header.position & 0x00ff);
				fBos.write(header.buffer);
				end = System.currentTimeMillis();
				tStart += end - start;

				pSPN = tPatchSPN + 1;
				
				// Checked once per entry as well as inside copyBytes.
				if (timeoutState!=null){
					if (timeoutState.isTimedOut()){
						throw new SmartBufferException("network timeout");
					}
					else{
						timeoutState.resetTimer();
					}
				}
			}

			target = sSPNs - pSPN;
			if (target > 0) {
				start = System.currentTimeMillis();
				copyBytes(tStream, fBos, (int) target, timeoutState);
				end = System.currentTimeMillis();
				tEnd += end - start;
			}
		} finally {
			// Closes every stream, including the caller's fos, whether the transfer succeeds or
			// throws.
			cFisStream.close();
			cDiStream.close();
			tStream.close();
			fBos.close();
			fos.close();
		}
		
		return new ResumePoint(cLength, tStart, tLength, tEnd);
	}

	// reads a big-endian int; an end of stream or read error is an IOException
	private static int readInt(BufferedInputStream stream) throws IOException {
		try {
			int bytes = 4;
			byte[] b = new byte[bytes];
			// A read can return fewer bytes than asked, so the offset advances by each count until
			// all four are in.
			for (int pos = 0; pos < bytes; pos += stream.read(b, pos, bytes - pos)) {
			}

			return bytesToInt(b, 0, 4);

		} catch (Exception e) {
			throw new IOException("control stream: " + e);
		}
	}

	private static int bytesToInt(byte[] b, int start, int end) {
		int value = 0;
		for (int i = start; i < end; i++) {
			// Example: bytes 00 00 01 02 give 258.
			value += (b[i] & 0x000000FF) << (8 * (end - 1 - i));
		}
		return value;
	}

	private static void copyBytes(InputStream tStream, OutputStream fos, int count, NetworkTimeoutState timeoutState) throws SmartBufferException, IOException {

		// count is in packets; 3 packets mean 576 bytes.
		int total = count * 192;
		int soFar = 0;
		int present = 0;

		if (timeoutState!=null){
			timeoutState.resetTimer();
		}
		while (soFar < total) {
			// Sized to the remainder each pass, so one read may finish the copy.
			byte[] buf = new byte[total - soFar];
			try {
				present = tStream.read(buf);
				// Checked after each read returns, so a stall is reported once the blocked read
				// comes back.
				if (timeoutState!=null){
					if (timeoutState.isTimedOut()){
						throw new SmartBufferException("network timeout");
					}
					else{
						timeoutState.resetTimer();
					}
				}
				fos.write(buf, 0, present);
				soFar += present;

			} catch (IOException e) {
				Log.logException("", e);
				throw e;
			}
		}
	}
	
}
