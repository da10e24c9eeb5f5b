package Services;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stand-in for the engine runtime's reader of an object's edit data (little-endian). */
public class CBinaryFile
{
	private final ByteBuffer data;

	public CBinaryFile(byte[] data)
	{
		this.data = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}
	public short readShort()
	{
		return data.getShort();
	}
}
