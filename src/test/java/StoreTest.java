/*
 * Checks index records read through InflatingInputStream, and documents written with RecordWriter
 * and read back by site and name. Setup loads the index and builds the start page before any test
 * runs.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 4 and 5: index records and the site store. */
public class StoreTest {

	@BeforeClass
	public static void startPage() throws Exception {
		Host.start();
		Engine.initialize();
		new Engine(Engine.startPage(), (char) 0);
	}

	private static byte[] record(InflatingInputStream in) {
		byte[] b = new byte[in.getSize()];
		// Requires a single read to return the whole record.
		assertEquals(b.length, in.read(b, 0, b.length));
		return b;
	}

	private static void store(int site, String name, int value) throws Exception {
		RecordWriter w = RecordWriter.open(site, name);
		w.writeInt(value);
		w.close();
	}

	private static int storeCount() {
		String[] names = RecordStore.listRecordStores();
		return names == null ? 0 : names.length;
	}

	@Test
	public void indexRecordIgnoresTheHighBit() throws Exception {
		byte[] start = record(InflatingInputStream.fromIndex(0));
		assertTrue(new String(start, "UTF-8").startsWith("Browser\n"));
		assertArrayEquals(start, record(InflatingInputStream.fromIndex(0x8000)));
	}

	@Test
	public void storedDocumentReadsBackWithinItsLength() throws Exception {
		RecordWriter w = RecordWriter.open(1, "http://example.test/a");
		w.writeShort(-2);
		w.writeByte(7);
		w.writeInt(123456);
		w.writeLong(1L << 40);
		w.write(new byte[] { 1, 2, 3 });
		w.close();
		// 2 + 1 + 4 + 8 + 3 bytes make 18, both as the stored record size and as the stream's
		// size.
		assertEquals(18, Engine.lookupSize(Engine.resolveName(1, "http://example.test/a"), Engine.siteDirectory(1)));
		InflatingInputStream in = InflatingInputStream.open(1, "http://example.test/a");
		assertEquals(18, in.getSize());
		assertEquals(-2, in.readRecordShort());
		assertEquals(7, in.readRecordByte());
		assertEquals(123456, in.readRecordInt());
		assertEquals(1L << 40, in.readRecordLong());
		byte[] rest = new byte[5];
		// Asking for 4 bytes when only 3 remain returns 3, placed from offset 1, and leaves the
		// bytes around them zero.
		assertEquals(3, in.read(rest, 1, 4));
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 0 }, rest);
		try {
			in.readRecordByte();
			fail();
		} catch (EOFException expected) {
		}
		in = InflatingInputStream.open(1, "http://example.test/a");
		try {
			// Skipping 19 bytes of an 18-byte record must fail with EOFException.
			in.skipRecord(19);
			fail();
		} catch (EOFException expected) {
		}
	}

	@Test
	public void documentsAreReplacedByNameAndKeptApartBySite() throws Exception {
		store(2, "a", 1);
		// A second write under the same site and name replaces the first value.
		store(2, "a", 2);
		store(2, "b", 3);
		store(3, "a", 4);
		assertEquals(2, InflatingInputStream.open(2, "a").readRecordInt());
		assertEquals(3, InflatingInputStream.open(2, "b").readRecordInt());
		assertEquals(4, InflatingInputStream.open(3, "a").readRecordInt());
		// A name that was never stored gives a null stream and a size of -1.
		assertNull(InflatingInputStream.open(2, "never stored"));
		assertEquals(-1, Engine.lookupSize("never stored", Engine.siteDirectory(2)));
	}

	@Test
	public void wrappedWriterWritesThroughAndStoresNothing() throws Exception {
		final boolean[] closed = { false };
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			public void close() {
				closed[0] = true;
			}
		};
		int stores = storeCount();
		RecordWriter w = RecordWriter.wrap(out);
		w.writeInt(0x01020304);
		w.close();
		// Closing twice must close the wrapped stream and create no record store.
		w.close();
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, out.toByteArray());
		assertTrue(closed[0]);
		assertEquals(stores, storeCount());
	}
}
