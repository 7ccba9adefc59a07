/*
 * Exercises InflatingInputStream as a raw-deflate decoder fed from a DataInputStream or from
 * memory. It also tests it as a buffered reader, a variable-length value reader, a length-bounded
 * record and a page stream fed by an Engine handler. Data is built with java.util.zip.Deflater, so
 * the output is checked against the platform's own compressor.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 6 to 10: the inflating, buffered, variable-length, bounded and page streams. */
public class StreamTest {

	@BeforeClass
	public static void startPage() throws Exception {
		Host.start();
		Engine.initialize();
	}

	// Words from a small vocabulary: long matches, distances across the whole 32 KiB window.
	private static byte[] text(int length) {
		String[] words = { "page ", "link ", "image ", "browser ", "http://", "<p>", "\n", "phone " };
		// The fixed seed 7 makes the text the same on every run.
		Random random = new Random(7);
		StringBuilder b = new StringBuilder();
		while (b.length() < length)
			b.append(words[random.nextInt(words.length)]).append(random.nextInt(1000));
		return b.substring(0, length).getBytes();
	}

	private static byte[] deflate(byte[] data, int level) {
		Deflater d = new Deflater(level, true);
		d.setInput(data);
		d.finish();
		// nowrap gives raw deflate data. The extra 1024 bytes leave room for stored-block overhead
		// at level 0, so one deflate call holds the whole output.
		byte[] out = new byte[data.length + 1024];
		int n = d.deflate(out);
		return Arrays.copyOf(out, n);
	}

	private static byte[] inflate(InflatingInputStream z, int max) {
		// One byte more than expected is allowed, so any surplus output shows up as a length
		// mismatch.
		byte[] out = new byte[max + 1];
		int got = 0;
		for (int n; (n = z.read(out, got, Math.min(out.length - got, 5000))) > 0;)
			got += n;
		return Arrays.copyOf(out, got);
	}

	private static InflatingInputStream fromMemory(byte[] deflated, int length) {
		InflatingInputStream z = new InflatingInputStream();
		z.allocateWindow();
		z.attach(new Engine(Engine.startPage(), (char) 0), 0);
		z.setInput(deflated, 0, length);
		return z;
	}

	@Test
	public void inflatesStoredFixedAndDynamicBlocks() throws Exception {
		byte[] large = text(100000);
		byte[] small = "abababababababababababababababab".getBytes();
		byte[][] inputs = { large, small, large };
		int[] levels = { 0, 6, 9 };
		for (int i = 0; i < inputs.length; i++) {
			byte[] deflated = deflate(inputs[i], levels[i]);
			// The first block's type: 0 stored, 1 fixed, 2 dynamic.
			assertEquals(i, deflated[0] >> 1 & 3);
			InflatingInputStream z = new InflatingInputStream();
			z.beginInflate(new DataInputStream(new ByteArrayInputStream(deflated)));
			assertArrayEquals(inputs[i], inflate(z, inputs[i].length));
			assertEquals(-1, z.read(new byte[1], 0, 1));
			// From memory, one byte a read: the last input byte's symbols still come out.
			z = fromMemory(deflated, deflated.length);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int c; (c = z.read()) >= 0;)
				out.write(c);
			assertArrayEquals(inputs[i], out.toByteArray());
		}
		// "aaa" in a dynamic block whose one run of zero lengths goes on from the literal/length
		// lengths into the distance lengths, as RFC 1951 allows.
		byte[] span = { 29, -64, -95, 0, 0, 0, 0, 0, 32, -42, -4, 37, 58, 8 };
		InflatingInputStream z = new InflatingInputStream();
		z.beginInflate(new DataInputStream(new ByteArrayInputStream(span)));
		assertArrayEquals("aaa".getBytes(), inflate(z, 3));
	}

	@Test(expected = EOFException.class, timeout = 10000)
	public void inputCutShortEndsInEof() {
		// Only half of the deflated bytes are supplied. The read must end in EOFException, and the
		// timeout catches a reader that loops instead.
		byte[] deflated = deflate(text(50000), 9);
		inflate(fromMemory(deflated, deflated.length / 2), 50000);
	}

	@Test
	public void bufferedSourceGivesItsBytesThenEnd() throws Exception {
		byte[] data = text(3000);
		InflatingInputStream in = new InflatingInputStream(new ByteArrayInputStream(data));
		byte[] got = new byte[3000];
		got[0] = (byte) in.read();
		int n = 1;
		// Chunks of at most 700 bytes, after a single read(), mix both read paths.
		for (int k; (k = in.read(got, n, Math.min(3000 - n, 700))) > 0;)
			n += k;
		assertEquals(3000, n);
		assertArrayEquals(data, got);
		assertEquals(-1, in.read());
		assertEquals(-1, in.read(got, 0, 1));
	}

	@Test
	public void variableLengthValues() throws Exception {
		byte[] data = { (byte) 0x81, 0x05, (byte) 0xff, 0x7f, 0x41, (byte) 0x82, 0x00, 1, (byte) 0xfe, (byte) 0xfe, 9, 8, 7, 6 };
		InflatingInputStream in = new InflatingInputStream(new ByteArrayInputStream(data), (byte) 0);
		// Each byte carries 7 bits, most significant group first, and a set high bit means more
		// bytes follow. So 0x81 0x05 is 1·128 + 5 = 133, and 0xff 0x7f is 127·128 + 127 = 0x3fff.
		assertEquals(133, in.readInt());
		assertEquals(0x3fff, in.readShort());
		assertEquals('A', in.readChar());
		assertEquals(256, in.readUnsignedShort());
		assertTrue(in.readBoolean());
		// readByte and readUnsignedByte take one raw byte each: 0xfe is -2 signed and 254
		// unsigned.
		assertEquals(-2, in.readByte());
		assertEquals(0xfe, in.readUnsignedByte());
		byte[] rest = new byte[2];
		in.readFully(rest);
		assertArrayEquals(new byte[] { 9, 8 }, rest);
		assertEquals(2, in.read(rest, 0, 2));
		assertArrayEquals(new byte[] { 7, 6 }, rest);
		try {
			in.readInt();
			fail();
		} catch (EOFException expected) {
		}
	}

	@Test
	public void boundedRecordStopsAtItsLength() throws Exception {
		byte[] data = { 1, 2, 0, 0, 0, 5, 6, 7, 8, 9 };
		// Only 7 of the 10 bytes belong to the record.
		InflatingInputStream in = InflatingInputStream.wrap(new ByteArrayInputStream(data), 7);
		assertEquals(2, in.skipRecord(2));
		// After 2 skipped bytes, 0 0 0 5 is read as a big-endian int, which leaves one byte in the
		// record.
		assertEquals(5, in.readRecordInt());
		try {
			in.readRecordShort();
			fail();
		} catch (EOFException expected) {
		}
		byte[] b = new byte[4];
		// The failed short read is expected to leave byte 6 unread, so a 4-byte read returns just
		// that byte.
		assertEquals(1, in.read(b, 0, 4));
		assertArrayEquals(new byte[] { 6, 0, 0, 0 }, b);
		assertEquals(-1, in.read());
		try {
			// At the end, read() returns -1 but an array read is expected to throw EOFException.
			in.read(b, 0, 1);
			fail();
		} catch (Exception expected) {
			assertTrue(expected instanceof EOFException);
		}
	}

	private static InflatingInputStream pageStream() {
		return new InflatingInputStream(new Object[91], new int[47], 0);
	}

	@Test
	public void pageStreamGivesTheHandlersBytesThenEnd() throws Exception {
		InflatingInputStream index = InflatingInputStream.fromIndex(Engine.startPage());
		byte[] expected = new byte[index.getSize()];
		index.read(expected, 0, expected.length);
		InflatingInputStream s = pageStream();
		s.setHandler(new Engine(Engine.startPage(), (char) 0));
		byte[] got = new byte[expected.length + 10];
		// A zero-length read returns 0 and is not treated as end of stream.
		assertEquals(0, s.read(got, 0, 0));
		got[0] = (byte) s.read();
		int n = 1;
		for (int k; (k = s.read(got, n, 10)) > 0;)
			n += k;
		assertEquals(expected.length, n);
		assertArrayEquals(expected, Arrays.copyOf(got, n));
		assertEquals(-1, s.read());
		s.close();
		assertTrue(s.isReleased());
		assertNull(s.getHandler());
	}

	@Test(expected = IOException.class)
	public void pageStreamFinishedWithoutEofFails() throws Exception {
		InflatingInputStream s = pageStream();
		// Finishing a stream that was never marked at end must make the next read fail.
		// Engine.process calls setEof before finishWith for this reason.
		s.finishWith(1);
		s.read();
	}

	@Test
	public void pageStreamEntersStoredDocumentsAtMostThreeTimes() throws Exception {
		RecordWriter w = RecordWriter.open(4, "next");
		w.write(new byte[12]);
		w.close();
		String path = Engine.siteDirectory(4) + Engine.resolveName(4, "next");
		Object[] slots = new Object[91];
		slots[53] = "first";
		InflatingInputStream s = new InflatingInputStream(slots, new int[47], 0);
		// The first three enters succeed and the fourth is refused.
		for (int i = 0; i < 3; i++)
			assertTrue(s.enter(path));
		assertFalse(s.enter(path));
		assertEquals(path, slots[53]);
		assertEquals("first", slots[90]);
		// Entering loads the stored document, so the window size equals its 12 bytes.
		assertEquals(12, s.getWindowSize());
	}

	@Test
	public void detachSplicesAChain() {
		InflatingInputStream head = pageStream(), middle = pageStream(), tail = pageStream();
		head.setParent(middle);
		middle.setParent(tail);
		// Detaching the middle link returns the head and joins head directly to tail.
		assertSame(head, head.detach(middle));
		assertSame(tail, head.getParent());
		assertNull(middle.getParent());
		// Detaching the head itself returns its parent and clears the link.
		assertSame(tail, head.detach(head));
		assertNull(head.getParent());
	}
}
