package com.wb.bdj.network;

/**
 * Holds a 192-byte packet buffer whose first 8 bytes are a fixed header.
 */
public class PacketBuffer
{
	private final int syncByte = 0x47;
	private final int mask = 0x1FFF;
	
    int       position;
	byte[]    buffer = new byte[192];
	
	public PacketBuffer()
	{
		initBuffer();
	}
	
	/** Initialize the 192-byte buffer with the fixed 8-byte header
	 *  followed by 0xFF filler bytes.
	 */
	private void initBuffer()
	{
		// All 192 bytes are written here, so a new buffer's contents are always the same.
		buffer[0] = 0x0F;
		buffer[1] = (byte) 0x66;
		buffer[2] = (byte) 0x80;
		buffer[3] = (byte) 0xE3;
		buffer[4] = (byte) 0x47;
		buffer[5] = 0x1F;
		buffer[6] = (byte) 0xFF;
		buffer[7] = (byte) 0x10;
		for (int i=8;i<192;i++)
		{
			buffer[i] = (byte) 0xFF;
		}
		
	}
}
