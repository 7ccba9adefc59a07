import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream-oriented wrapper around DataOutputStream; on close the
 * accumulated data is written out as a record.
 */
public final class RecordWriter extends OutputStream {

  /**
   * Construct a DataOutputStream on an in-memory buffer.
   *
   * @param name the record name
   * @param site the index of the target store
   * @return the constructed stream
   */
  public static RecordWriter open (final int site, final String name) {
	  RecordWriter writer = new RecordWriter (); 
    writer.buffer = new RecordBuffer ();
    // Everything written is held in memory until close.
    writer.out = new DataOutputStream (writer.buffer);
    writer.name = name;
    writer.site = site;
    return writer;
  }
  
  /**
   * Wrap a DataOutputStream around a previously-existing stream.
   *
   * @param out backing stream
   * @return a wrapping RecordWriter
   */
  public static RecordWriter wrap (final OutputStream out) {
    RecordWriter writer = new RecordWriter ();
    writer.buffer = new RecordBuffer ();
    // Writes go straight to out, and the buffer stays empty.
    writer.out = new DataOutputStream (out);
    return writer;
  }

  private RecordWriter () { }
  
  private RecordBuffer buffer;
  private DataOutputStream out;
  private String name;
  private int site;
  
  public final void write (int b) throws IOException {
    out.write (b);
  }
  
  public final void write (byte[] b) throws IOException {
    out.write (b);
  }
  
  public final void write (byte[] b, int off, int len) throws IOException {
    out.write (b, off, len);
  }
  
  public final void writeByte (int v) throws IOException {
    out.writeByte (v);
  }
  
  public final void writeShort (int v) throws IOException {
    out.writeShort (v);
  }
  
  public final void writeInt (int v) throws IOException {
    out.writeInt (v);
  }
  
  public final void writeLong (long v) throws IOException {
    out.writeLong (v);
  }
  
  public final void flush () throws IOException {
    out.flush ();
  }
 
  /**
   * Copy the accumulated data out to the record and discard the stream.
   */
  public final void close () throws IOException {
		// A closed writer has nothing more to close.
		if (this.out == null)
			return;
		try {
			 // A writer made by wrap has no name: its data has gone to its stream, and no record
			 // is written.
			 if (this.name == null)
				 return;
			 // The name is resolved against the store before writing. The write is bounded to
			 // size() bytes from offset 0.
			 String base = Engine.siteDirectory(this.site);
			    this.name = Engine.resolveName(this.site, this.name);
			    Engine.writeRecord(base, this.name, this.buffer.getBuffer(), 0,this.buffer.size());
		}finally{
			 // Discard the accumulation buffer.
		    Engine.closeOutput(out);
		    // finally runs after a write failure too, so out is always closed and every field
		    // cleared, and the writer is not reusable. A write failure then propagates.
		    this.out = null;
		    this.buffer = null;
		    // Discard the site/name.
		    this.name = null;
		    this.site = 0;
		}
	 
  }
}
