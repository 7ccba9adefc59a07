/*
 * Loads a bundled index resource and shows one page of UTF-8 text from it on a canvas. It also
 * keeps site documents in record stores that hold one record each, and feeds page bytes to
 * inflating streams that are waiting for data. Each new Engine becomes the current one and keeps
 * the previous current engine as its owner, which forms a chain. initialize must run before any
 * index lookup.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// 浏览器引擎：页面画布、内置索引、站点存储与数据流服务。
public class Engine extends Canvas implements CommandListener {
	// 由 Browser 设置
	static Display display;
	static Browser midlet;
	private static int colorCount;
	// 内置索引数据
	private static byte[] index;
	// 最近创建的引擎
	private static Engine current;
	private final Engine owner;
	// 页面数据，以及已交给数据流的字节数
	private byte[] page;
	private int handed;
	private String[] lines;

	static void setColorCount(int colors) {
		colorCount = colors;
	}

	// 读入内置索引(资源 /index.bin)。
	static void initialize() {
		InputStream in = Engine.class.getResourceAsStream("/index.bin");
		RecordBuffer data = new RecordBuffer();
		try {
			// Reads the resource one byte at a time into a growable buffer. An IOException becomes
			// a RuntimeException, so callers need not declare it.
			for (int c; (c = in.read()) >= 0;)
				data.write(c);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		index = data.toByteArray();
	}

	static byte[] indexData() {
		return index;
	}

	static int startPage() {
		return 0;
	}

	static Engine current() {
		return current;
	}

	Engine(int page, char mode) {
		// current is switched before the page is read, so it points at this engine even if reading
		// then fails.
		owner = current;
		current = this;
		try {
			InflatingInputStream in = InflatingInputStream.fromIndex(page);
			this.page = new byte[in.getSize()];
			new DataInputStream(in).readFully(this.page);
			String text = new String(this.page, "UTF-8");
			Vector v = new Vector();
			int from = 0;
			// Splits the text on newlines. The piece after the last newline is always added, so
			// "a\nb\n" gives three lines and the last one is empty.
			for (int to; (to = text.indexOf('\n', from)) >= 0; from = to + 1)
				v.addElement(text.substring(from, to));
			v.addElement(text.substring(from));
			lines = new String[v.size()];
			v.copyInto(lines);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		addCommand(new Command("Exit", Command.EXIT, 1));
		setCommandListener(this);
	}

	void show() {
		display.setCurrent(this);
	}

	protected void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(colorCount > 2 ? 0x0000a0 : 0);
		int h = g.getFont().getHeight();
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 2, i * h, Graphics.TOP | Graphics.LEFT);
	}

	public void commandAction(Command c, Displayable d) {
		// Every command ends the midlet, not only Exit.
		midlet.exit();
	}

	// 索引第 g 项：记录偏移(int)与长度(short)。
	int recordOffset(int g) throws IOException {
		return entry(g * 6).readInt();
	}

	int recordLength(int g) throws IOException {
		return entry(g * 6 + 4).readShort();
	}

	// 索引数据中项数之后第 at 字节处的流。
	private static DataInputStream entry(int at) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(index));
		// After the leading short n is read, n + 2 + at more bytes are skipped, so entry g starts
		// at byte 4 + n + 6g. For n = 10 and g = 1 that is byte 20.
		skip(in, in.readShort() + 2 + at);
		return in;
	}

	static void skip(DataInputStream in, int n) throws IOException {
		in.readFully(new byte[n]);
	}

	// 站点文档以记录库保存，库名为目录加键。
	static String siteDirectory(int site) {
		return "site" + site + "-";
	}

	static String resolveName(int site, String name) {
		// Ignores site. A null name gives a null key, and writeRecord rejects a null key.
		return name == null ? null : Integer.toHexString(name.hashCode());
	}

	static void writeRecord(String dir, String key, byte[] data, int off, int len) throws IOException {
		if (key == null)
			throw new IOException("no key");
		try {
			RecordStore rs = RecordStore.openRecordStore(dir + key, true);
			// The first write adds record 1 and later writes replace it, so writing the same dir
			// and key again overwrites the document.
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, off, len);
			else
				rs.setRecord(1, data, off, len);
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
	}

	static InflatingInputStream openRecord(String dir, String key) {
		byte[] data = readRecord(dir + key);
		return data == null ? null : InflatingInputStream.wrap(new ByteArrayInputStream(data), data.length);
	}

	static int lookupSize(String path, String dir) {
		byte[] data = readRecord(dir == null ? path : dir + path);
		return data == null ? -1 : data.length;
	}

	private static byte[] readRecord(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			// Opening with create set to false fails for a store that was never written, and any
			// RecordStoreException here yields null.
			byte[] data = new byte[rs.getRecordSize(1)];
			rs.getRecord(1, data, 0);
			rs.closeRecordStore();
			return data;
		} catch (RecordStoreException e) {
			return null;
		}
	}

	static void closeInput(DataInputStream in) {
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	static void closeOutput(DataOutputStream out) {
		try {
			out.close();
		} catch (IOException e) {
		}
	}

	// 数据流服务
	static void waitOn(Object lock, int millis) {
		synchronized (lock) {
			try {
				lock.wait(millis);
			} catch (InterruptedException e) {
			}
		}
	}

	static void notifyStream(InflatingInputStream s) {
		synchronized (s) {
			s.notifyAll();
		}
	}

	static void releaseStream(InflatingInputStream s, boolean flag) {
		s.clearHandler();
		s.release();
	}

	// 处理器：把页面数据交给等待读取的数据流。
	void process(InflatingInputStream s) {
		if (isDone()) {
			s.setEof();
			s.finishWith(0);
			return;
		}
		// With 100 page bytes, 90 already handed and 64 wanted, n is 10. The next call then takes
		// the done branch.
		int n = Math.min(s.getCopyRemaining(), page.length - handed);
		System.arraycopy(page, handed, s.getWindow(), s.getPosition(), n);
		handed += n;
		s.resume(n);
	}

	boolean isReady() {
		// handed never exceeds page.length, so isReady and isDone are always opposites.
		return handed < page.length;
	}

	boolean isDone() {
		return handed == page.length;
	}

	// 内存输入已读完：setInput 之后不再补充，输入被截断。
	void waitForData(boolean wait) throws IOException {
		throw new EOFException();
	}

	Engine getOwner() {
		return owner;
	}
}
