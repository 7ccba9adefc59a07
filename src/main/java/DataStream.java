/*
 * Declares what the engine needs from a data source: read position and length, named record
 * lookup, storing and reading data, and feeding input bytes and a window to a reader.
 * InflatingInputStream implements it, answering many of these with zero, null or false.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface DataStream {

	int getPosition();

	int getLength();

	int getCount();

	int getVersion();

	int indexOfName(String name);

	int writeChars(char chars[], int offset, int length);

	int writeChar(char c);

	int count();

	void close() throws IOException;

	void put(String name, String value);

	DataOutputStream openOutput();

	DataInputStream openInput();

	int getCapacity();

	String resolve(String url);

	long getTime();

	Engine find(String key, boolean flag, int value);

	boolean hasName(String record);

	long sizeOf(String name);

	int[] getIndex();

	void setHandler(Engine handler);

	long getNameHash(String record);

	byte[] readData(String name);

	int store(byte data[], String name);

	boolean contains(String name);

	boolean exists(String name);

	void flushState();

	void clearState();

	String describe(Engine handler, String text);

	String nameOf(int index);

	String getName();

	void allocateWindow();

	void setWindow(byte[] window);

	/**
	 * InflatingInputStream reads bytes from offset up to offset plus length minus one of this
	 * buffer.
	 */
	void setInput(byte input[], int offset, int length);

	int read(byte b[], int offset, int length);

}
