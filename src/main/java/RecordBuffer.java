import java.io.ByteArrayOutputStream;

/**
 * The in-memory buffer behind RecordWriter, with its backing array open to the writer.
 */
class RecordBuffer extends ByteArrayOutputStream {

	/**
	 * The live array may be longer than size(); only its first size() bytes hold written data.
	 */
	byte[] getBuffer() {
		return buf;
	}
}
