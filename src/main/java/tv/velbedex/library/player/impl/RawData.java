/*
 * Reads a byte array sequentially through a shared offset cursor, assembling big-endian integers,
 * and can extend the array with zero bytes.
 */
package tv.velbedex.library.player.impl;

class RawData {
	
	public int offset = 0;
	
	public byte[] data;
	
	public RawData(byte[] _data){
		data = _data;
	}
	
	public byte get(){
		return (byte)(data[offset++] & 0xFF);
	}
	
	public int getByteAsInt(){
		return data[offset++] & 0xFF;
	}
	public int getInt16(){
		// High byte first: bytes 0x01, 0x02 give 258.
		int value = (getByteAsInt()<<8)+(getByteAsInt());
		return value;
		
	}
	public int getInt32(){
		// A first byte of 0x80 or more lands in the sign bit, so the result is negative.
		int value = (getByteAsInt()<<24)+(getByteAsInt()<<16)+(getByteAsInt()<<8)+getByteAsInt();
		return value;
		
	}
	
	public void increase_length(int bytes){
		int actlength = data.length;
		byte[] newdata = new byte[actlength+bytes];
		for (int i = 0; i < actlength; i++ )
		{
			newdata[i]=data[i];
		}
		data = newdata;
	}
	
}
