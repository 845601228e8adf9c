/*
 * Parses a 30-byte record into an id from its first 4 bytes and a name from the next 24 bytes. The
 * name is read up to the first zero byte as ISO-8859-1, and bytes 28 and 29 are not read.
 */
package priretor;

import java.io.UnsupportedEncodingException;

public class Tester 
{
	
	public int testerID;
	public String testerName;
	
	
	public Tester(byte[] data) 
	{
		// Any other length leaves testerID at 0 and testerName null.
		if(data.length == 30)
		{
			testerID = getID(data);
			testerName = getString(data);
		}
	}

	private String getString(byte[] data) 
	{
		byte[] datain = new byte[24];
		byte[] dataout = new byte[0];
		
		System.arraycopy(data, 4, datain, 0, 24);
		int nullCharacterPos = -1;
		
		for(int i=0; i < datain.length; i++)
		{
			if(datain[i] == 0x00)
			{
				nullCharacterPos = i;
				dataout = new byte[nullCharacterPos];
				System.arraycopy(datain, 0, dataout, 0, nullCharacterPos);
				break;
			}
		}
		
		String s = null;
		try {
			// With no zero byte in the 24 bytes, or one at index 0, the name is empty.
			s = nullCharacterPos < 1 ? "" : new String(dataout, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	private int getID(byte[] data)
	{
		byte[] idArray = new byte[4];
		System.arraycopy(data, 0, idArray, 0, 4);
		return byteArrayToInt(idArray);
	}

	// big-endian: b[0] is the most significant byte
	private int byteArrayToInt(byte[] b) 
	{
		final int unsignedByte = b[3] & 0xFF;
		final int unsignedByte2 = b[2] & 0xFF;
		final int unsignedByte3 = b[1] & 0xFF;
		final int unsignedByte4 = b[0] & 0xFF;

		int x = unsignedByte4;
		x <<= 8;
		x |= unsignedByte3;
		x <<= 8;
		x |= unsignedByte2;
		x <<= 8;
		x |= unsignedByte;

		return x;
	}
}
