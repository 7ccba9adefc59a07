import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

// 解压输入流类
// 包装输入流对象，设置数据长度。
// 重写数据存取(流)函数
public final class InflatingInputStream extends InputStream implements DataStream, DataInput {
	// 全局数据槽
	private Object[] slots;
	// 全局标志
	private int[] flags;
	// 解压窗口 / 数据缓冲区
	private byte[] window;
	//窗口大小
	private int windowSize;
	// 链表中的下一个流
	private InflatingInputStream parent;
	//数据源
	private InputStream source;
	private byte[] inputBuffer;
	private int copyRemaining;
	private int copySource;
	private int limit;
	// 窗口写入位置
	private int outPos;
	private int state;
	private int bitBuffer;
	private int bitCount;
	private int bufferOffset;
	private Engine handler;
	private boolean finished;
	// Huffman trees
	private short[] lengthTree;
	private short[] distanceTree;
	private byte[] codeLengths;
	// 从全局数据槽中取出的表
	private Hashtable table;
	private int bufferEnd;
	private boolean inflating;
	private boolean eofOk;
	public DataInputStream input;
	private boolean buffered;
	public int size; // length of input data; also the final-block flag while inflating
	private int position; // read position of current data
	private long markTime;

	// 从 input 中读取数据的流。
	public InflatingInputStream(byte marker) {
		buffered = true;
		eofOk = true;
	}

	// 直接读取 stream 的流。
	public InflatingInputStream(InputStream stream, byte marker) {
		buffered = true;
		source = stream;
	}

	// 带 1024 字节缓冲区读取 stream 的流。
	public InflatingInputStream(InputStream stream) {
		// In this mode finished marks reading source through window, not an ended stream. position
		// and size index into window.
		buffered = true;
		finished = true;
		source = stream;
		window = new byte[1024];
	}

	// 读取索引中第 gi 项对应的记录流。
	public static InflatingInputStream fromIndex(int gi) throws IOException {
		InflatingInputStream d = new InflatingInputStream((byte) 0);
		// The high bit of gi is dropped. For example, gi 0x8003 selects entry 3, whose table
		// offset is 3 * 6 + 6 = 24.
		int g = gi & 0x7fff;
		d.input = new DataInputStream(new ByteArrayInputStream(Engine.indexData()));
		Engine engine = Engine.current();
		int off = d.input.readShort();
		Engine.skip(d.input, off);
		d.input.readShort();
		int entBase = g * 6 + 6;
		int rec = engine.recordOffset(g);
		d.size = engine.recordLength(g);
		Engine.skip(d.input, rec + entBase);
		return d;
	}

	// 以给定长度包装输入流。
	public static InflatingInputStream wrap(InputStream stream, int length) {
		InflatingInputStream d = new InflatingInputStream((byte) 0);
		d.input = new DataInputStream(stream);
		d.size = length;
		return d;
	}

	// 打开某站点中名为name的文件流
	public static InflatingInputStream open(int siteIndex, String name) {
		// Look up the site directory.
		String dir = Engine.siteDirectory(siteIndex);
		// Look up the source document by name.
		String url = Engine.resolveName(siteIndex, name);
		// Construct an input stream on the source.
		return Engine.openRecord(dir, url);
	}

	// 记录流内的有界读取函数，超出 size 时抛出 EOFException。
	public final int readRecordShort() throws IOException {
		// Bounds are checked before reading, so a read that would pass size throws without
		// consuming any bytes.
		if (position + 2 > size)
			throw new EOFException();
		position += 2;
		return input.readShort();
	}

	public final int readRecordByte() throws IOException {
		if (position == size)
			throw new EOFException();
		position++;
		return input.readByte();
	}

	public final int readRecordInt() throws IOException {
		if (position + 4 > size)
			throw new EOFException();
		position += 4;
		return input.readInt();
	}

	public final long readRecordLong() throws IOException {
		if (position + 8 > size)
			throw new EOFException();
		position += 8;
		return input.readLong();
	}

	public final int skipRecord(int n) throws IOException {
		// Skips whatever is left, up to n. If fewer than n bytes remained, position still advances
		// by that amount before EOFException.
		int min = Math.min(n, size - position);
		Engine.skip(input, min);
		position += min;
		if (n != min)
			throw new EOFException();
		return n;
	}

	// 创建页面数据流
	public InflatingInputStream(Object[] slots, int[] flags, int windowSize) {
		// 保存全局数据、标志、窗口大小
		size = 0;
		// One-byte scratch buffer for read() on a page stream.
		inputBuffer = new byte[1];
		this.slots = slots;
		this.flags = flags;
		this.windowSize = windowSize;
		flags[46] = 0;
		// The table moves from slots[9] into this stream, and the slot is cleared so only this
		// stream holds it.
		table = (Hashtable) slots[9];
		slots[9] = null;
	}

	public final Object[] getSlots() {
		return this.slots;
	}

	// 返回当前表，clear 为真时同时清除。
	public final Hashtable takeTable(boolean clear) {
		Hashtable val = this.table;
		if (clear)
			this.table = null;
		return val;
	}

	public final boolean isReady() {
		if (handler == null)
			return false;
		return handler.isReady();
	}

	// 获取数据读取定位标记
	public final int getPosition() {
		return this.position;
	}

	// 跳转到某存储路径(文件)
	// 最多跳转三次。
	public final boolean enter(String path) {
		// Here size counts entries, capped at 3. The first entry saves slots[53] into slots[90]
		// before overwriting it.
		if (size >= 3)
			return false;
		++size;
		windowSize = Engine.lookupSize(path, null);
		handler = null;
		if (size == 1)
			slots[90] = slots[53];
		slots[53] = path;
		flags[46] = 0;
		return true;
	}

	public final void advanceState(int by) {
		state += by;
	}

	// 分配新的解压窗口。
	public final void allocateWindow() {
		setWindow(new byte[32768]);
	}

	// ///////////////////////////////////////////////////////////////////////
	// 数据流(DataInput)读取函数
	// ///////////////////////////////////////////////////////////////////////
	public final boolean readBoolean() throws IOException {
		return readRawByte() != 0;
	}

	public final byte readByte() throws IOException {
		return (byte) readRawByte();
	}

	/**
	 * char, short, int and unsigned short all use the variable-length form, not fixed widths.
	 */
	public final char readChar() throws IOException {
		return (char) readVarInt();
	}

	public final void readFully(byte b[], int off, int len) throws IOException {
		// A single source read must return len bytes. A shorter read throws EOFException even if
		// more bytes would follow.
		if (source.read(b, off, len) < len)
			throw new EOFException();
	}

	public final void readFully(byte b[]) throws IOException {
		if (source.read(b) < b.length)
			throw new EOFException();
	}

	public final int readInt() throws IOException {
		return readVarInt();
	}

	/**
	 * Consumes nothing and always returns -1.
	 */
	public final long readLong() {
		return -1;
	}

	public final short readShort() throws IOException {
		return (short) readVarInt();
	}

	public final int readUnsignedByte() throws IOException {
		return readRawByte();
	}

	public final int readUnsignedShort() throws IOException {
		return readVarInt();
	}

	public final int skipBytes(int n) throws IOException {
		return (int) skip(n);
	}

	// 读取变长整数(每字节7位，高位为续位标志)。
	private int readVarInt() throws IOException {
		// Big-endian 7-bit groups. For example, bytes 0x81 0x05 give (1 << 7) | 5 = 133. Groups
		// beyond 32 bits shift out.
		int i = readRawByte();
		int result = i & 0x7F;
		while ((i & 0x80) != 0) {
			i = readRawByte();
			result = (result << 7) | (i & 0x7F);
		}
		return result;
	}

	public final int getOutPos() {
		return outPos;
	}

	public final int[] getFlags() {
		return flags;
	}

	public final int getBytesRead() {
		return position;
	}

	public final boolean isFlagged() {
		return flags[46] != 0;
	}

	public final void setFlagged() {
		flags[46] = 1;
	}

	public final void setEof() {
		eofOk = true;
		Engine.notifyStream(this);
	}

	public final boolean isFinished() {
		return finished;
	}

	// 停止数据流接收。
	public final void finishWith(int reason) {
		finished = true;
		// distance同时记录流结束原因
		copySource = reason;
		Engine.notifyStream(this);
	}

	private byte[] readLengths(short[] ctree, int nCodes) throws IOException {
		byte[] lens = new byte[nCodes];
		int i = 0;
		while (i < nCodes) {
			int sym = decodeSymbol(ctree);
			if (sym < 16) {
				lens[i++] = (byte) sym;
				continue;
			}
			// Code 16 repeats the previous length 3 to 6 times (2 bits). Code 17 writes 3 to 10
			// zeros (3 bits). Code 18 writes 11 to 138 zeros (7 bits plus 11).
			int times = 3 + readBits(sym == 18 ? 7 : sym - 14);
			if (sym == 18)
				times += 8;
			// Rejects a run that overruns nCodes, and a code 16 that has no previous length to
			// repeat.
			if (i + times > nCodes || (sym == 16 && i == 0))
				throw new IOException();
			byte val = (byte) (sym > 16 ? 0 : lens[i - 1]);
			while (times-- > 0)
				lens[i++] = val;
		}
		return lens;
	}

	// ///////////////////////////////////////////////////////////////////////
	// Public methods
	// ///////////////////////////////////////////////////////////////////////

	public final synchronized void resume(int remaining) {
		// Synchronized so that notifyAll is legal. A null window is the signal readInternal checks
		// to stop waiting, and the count it then uses is stored here.
		copyRemaining = remaining;
		window = null;
		notifyAll();
	}

	public final int getCopyRemaining() {
		return copyRemaining;
	}

	public final Engine getHandler() {
		return handler;
	}

	public final void attach(Engine handler, int start) {
		this.handler = handler;
		outPos = start;
	}

	public final void setParent(InflatingInputStream parent) {
		this.parent = parent;
	}

	public final InflatingInputStream getParent() {
		return parent;
	}

	public final int getWindowSize() {
		return windowSize;
	}

	public final void clearHandler() {
		handler = null;
	}

	public final byte[] getWindow() {
		return window;
	}

	public final void release() {
		slots = null;
		flags = null;
	}

	public final int getState() {
		return state;
	}

	public final boolean isReleased() {
		return slots == null;
	}

	/**
	 * Returns the new head: the parent when the head itself is removed, otherwise this. A stream
	 * not in the chain leaves the chain unchanged.
	 */
	public final InflatingInputStream detach(InflatingInputStream stream) {
		// Caller is the head of stack; simply detach the head.
		if (stream == this) {
			stream = parent;
			parent = null;
			return stream;
		}
		// Find the stack entry which points to stream and splice it out.
		for (InflatingInputStream entry = this; entry.parent != null; entry = entry.parent)
			if (entry.parent == stream) {
				entry.parent = stream.parent;
				stream.parent = null;
				break;
			}
		return this;
	}

	// 设置本次输出在窗口中的结束位置
	public final void setLimit(int limit) {
		this.limit = limit;
	}

	// 分配解压窗口并从给定流读取压缩数据。
	public final void beginInflate(DataInputStream stream) {
		allocateWindow();
		input = stream;
	}

	public final int getLimit() {
		return limit;
	}

	public final void setWindow(byte[] buf) {
		this.window = buf;
		windowSize = buf.length;
		// 首次使用时初始化距离与长度基数表
		if (distanceBase[0] == 0) {
			distanceBase[0] = 1;
			distanceBase[1] = 2;
			// These static tables are shared and built once. For example, i = 4 gives
			// distanceBase[5] = 4 + 2 + 1 = 7.
			for (int i = 1; i < 29; ++i)
				distanceBase[i + 1] = (1 << i / 2) + (1 << (i - 1) / 2) + 1;
			int b0 = 3;
			for (int i = 0; i < 28; ++i) {
				lengthBase[i] = b0;
				// Lengths step by 1 for the first eight codes (3 to 10), then the step doubles
				// every four codes: 11, 13, 15, 17, 19, 23 and so on. The last length is fixed at
				// 258.
				b0 += (i < 8 ? 1 : (1 << (i - 4) / 4));
			}
			lengthBase[28] = 258;
		}
	}

	private int nextByte() throws IOException {
		// readByte is signed, but callers use only the low 8 bits, so the sign does not matter.
		if (input != null)
			return input.readByte();
		// Loops on waitForData until the memory buffer has bytes. position counts the bytes taken
		// from it.
		while (bufferOffset >= bufferEnd)
			handler.waitForData(true);
		++position;
		return inputBuffer[bufferOffset++] & 0xff;
	}

	/**
	 * Bits are taken least significant first, across bytes. For example, readBits(3) on byte 0x16
	 * gives 0 + 2 + 4 = 6.
	 */
	private int readBits(int numBits) throws IOException {
		int word = 0;
		for (int i = 0; i < numBits; ++i) {
			if (bitCount == 0) {
				bitBuffer = nextByte();
				bitCount = 8;
			}
			word |= (bitBuffer & 1) << i;
			bitBuffer >>>= 1;
			bitCount--;
		}
		return word;
	}

	/**
	 * Builds a canonical Huffman decode tree in pairs of slots. Each slot holds a child index, or
	 * a leaf symbol with 0x8000 set. n symbols need 2 * (n - 1) slots, e.g. 574 for 288. Zero
	 * widths are skipped, and if the table runs out the rest of the tree stays empty.
	 */
	private static void buildTree(byte[] widths, int symCount, short[] table) {
		// Clear the table
		for (int i = 0; i < table.length; ++i)
			table[i] = 0;
		// Slots 0 and 1 are the root, so 0 can mean an empty child.
		int nextFree = 2;
		int base = 0;
		// For each width (length in bits)
		for (int bitlen = 1; bitlen <= 16; ++bitlen) {
			// For each symbol
			for (short sym = 0; sym < symCount; ++sym) {
				if (widths[sym] != bitlen)
					continue;
				int node = 0;
				// The top bit of the code is matched first, the order in which DEFLATE sends
				// Huffman codes.
				for (int i = bitlen - 1; i >= 0; --i) {
					if ((base & (1 << i)) != 0)
						node += 1;
					if (i == 0)
						break;
					if (table[node] == 0) {
						if (nextFree + 2 > table.length)
							return;
						table[node] = (short) nextFree;
						node = nextFree;
						nextFree += 2;
					} else
						node = table[node];
				}
				table[node] = (short) (sym | 0x8000);
				++base;
			}
			base <<= 1;
		}
	}

	// Decode one symbol from encoded data according to given Huffman tree.
	private int decodeSymbol(short[] tree) throws IOException {
		int node = 0, bit;
		// Leaves carry 0x8000, so they are negative as short and end the walk. The mask then
		// strips the flag.
		while (node >= 0) {
			if (bitCount == 0) {
				bitBuffer = nextByte();
				bitCount = 8;
			}
			bit = bitBuffer & 1;
			node = tree[node + bit];
			bitBuffer >>>= 1;
			bitCount--;
		}
		return node & 0xFFF;
	}

	private boolean copyWindow() {
		// Copies byte by byte, so a distance shorter than the length repeats recent output.
		// Stopping at limit leaves the rest in copyRemaining for the next call. A completed copy
		// leaves copyRemaining at -1.
		while (copyRemaining-- > 0) {
			window[outPos++] = window[copySource++];
			if (copySource == windowSize)
				copySource = 0;
			if (limit == outPos) // Filled the output buffer before end of block.
				return true;
		}
		return false;
	}

	private boolean inflateBlock() throws IOException {
		int sym, dist;
		if (copyRemaining > 0 && copyWindow())
			return true;
		for (;;) {
			sym = decodeSymbol(lengthTree);
			if (sym == 256) // Symbol 256 terminates block
				break;
			if (sym > 256) { // Length-symbol: decode length and distance
				sym = sym - 257;
				// Rejects codes 286, 287 and any above.
				if (sym >= lengthBase.length)
					throw new IOException();
				copyRemaining = lengthBase[sym];
				// Length codes 8 to 27 take (sym >> 2) - 1 extra bits, e.g. 1 bit for 8 and 5 bits
				// for 27. Code 28 is always 258.
				if (sym > 7 && sym != 28) // Has extra length bits
					copyRemaining += readBits((sym >> 2) - 1);
				sym = decodeSymbol(distanceTree);
				if (sym >= distanceBase.length)
					throw new IOException();
				dist = distanceBase[sym];
				// Distance codes 4 to 29 take (sym >> 1) - 1 extra bits, e.g. 1 bit for 4 and 13
				// bits for 29.
				if (sym > 3) // Has extra distance bits
					dist += readBits((sym >> 1) - 1);
				if (dist > windowSize)
					throw new IOException();
				// Wraps backward through the circular window. For example, outPos 10, dist 20 and
				// windowSize 32768 give 32758.
				copySource = outPos - dist;
				if (copySource < 0)
					copySource += windowSize;
				if (copyWindow()) // Filled the output buffer before end of block.
					return true;
			} else
				// Literal
				window[outPos++] = (byte) sym;
			// Filled the output buffer before end of block.
			if (limit == outPos)
				return true;
		}
		return false;
	}

	// 数据流(文件)读取函数。
	// 接口未声明 IOException，读取中的异常原样抛出。
	public final int read(byte[] b, final int off, final int len) {
		try {
		if (inflating) {
			// Zip
			InflatingInputStream d = this;
			// position counts only the compressed bytes consumed during this call.
			position = 0;
			if (d.outPos == d.windowSize)
				d.outPos = 0;
			// Clamp the length requested to any contiguous region remaining in
			// the circular window buffer, starting at outPos.
			final int clamp = d.windowSize - d.outPos;
			// For example, windowSize 32768, outPos 32000 and a request of 1000 give limit 32768.
			// At most 768 bytes return now, and the next call restarts at 0.
			if (len < clamp)
				d.limit = d.outPos + len;
			else
				d.limit = d.outPos + clamp;
			final int output_start = d.outPos;
			// Stops when the output span is full. Memory input that runs dry before the final block
			// is done goes to the handler's waitForData.
			inflate: while (d.limit != d.outPos) {
				// States 0, 1 and 2 read their headers, then fall through into 3, 4 and 5. State
				// 6, set by the constructor, matches no case and goes straight to the block header
				// below.
				switch (d.state) {
				case 0: // Stored block
					// Dropping the leftover bits aligns the input to the next byte before LEN.
					d.bitCount = 0;
					d.copyRemaining = d.readBits(16);
					d.readBits(16); // NLEN is the one's complement of LEN.
					d.state = 3;
				case 3: // Stored loop
					while (d.copyRemaining > 0) {
						d.copyRemaining--;
						d.window[d.outPos++] = (byte) d.nextByte();
						if (d.limit == d.outPos) {
							break inflate;
						}

					}
					break;
				case 1: // Compressed, fixed Huffman tables
					int z;
					for (z = 0; z < 144; ++z)
						d.codeLengths[z] = 8;
					for (; z < 256; ++z)
						d.codeLengths[z] = 9;
					for (; z < 280; ++z)
						d.codeLengths[z] = 7;
					for (; z < 288; ++z)
						d.codeLengths[z] = 8;
					buildTree(d.codeLengths, 288, d.lengthTree);
					for (z = 0; z < 32; ++z)
						d.codeLengths[z] = 5;
					buildTree(d.codeLengths, 32, d.distanceTree);
					d.state = 4;
				case 4: // Inflate fixed
					if (d.inflateBlock()) {
						break inflate;
					}
					break;
				case 2: // Inflate dynamic
					byte[] cl_lengths = d.codeLengths;
					// Ranges: 257 to 288 literal/length codes, 1 to 32 distance codes, 4 to 19
					// code-length codes.
					int nLitLen = 257 + d.readBits(5);
					int nDist = 1 + d.readBits(5);
					int nCodeLen = 4 + d.readBits(4);
					// Read the code lengths
					for (int i = 0; i < 19; ++i) {
						int sym;
						if (i < 3)
							sym = i + 16;
						else if (i == 3)
							sym = 0;
						else if ((i & 1) == 1)
							sym = 7 - ((i - 5) >>> 1);
						else
							sym = 8 + ((i - 4) >>> 1);
						cl_lengths[sym] = i < nCodeLen ? (byte) d.readBits(3) : 0;
					}
					// 36 slots hold a tree for 19 symbols: 2 * (19 - 1).
					short[] cl_tree = new short[36];
					buildTree(cl_lengths, 19, cl_tree);
					// Read the table: the two sets of lengths are one sequence, so a repeat may
					// run on from the literal/length lengths into the distance lengths.
					byte[] lens = d.readLengths(cl_tree, nLitLen + nDist);
					buildTree(lens, nLitLen, d.lengthTree);
					System.arraycopy(lens, nLitLen, cl_lengths, 0, nDist);
					buildTree(cl_lengths, nDist, d.distanceTree);
					d.state = 5;
				case 5: // Inflate dynamic loop
					if (d.inflateBlock()) {
						break inflate;
					}
					break;
				case 7: // End of input.
					return -1;
				}
				// After the final block, state 7 makes every later call return -1.
				if (d.size == 1) {
					d.state = 7;
					if (d.outPos == output_start)
						return -1;
					break;
				}
				d.size = d.readBits(1);
				// The two type bits are stored directly as the next state.
				d.state = d.readBits(2);
			}
			if (b != null)
				System.arraycopy(d.window, output_start, b, off, d.outPos - output_start);
			return d.outPos - output_start;
		} else {
			// Not compressed
			int amt = len, pos = off;
			InflatingInputStream d = this;
			if (d.buffered) {
				InflatingInputStream dis = d;
				// When the buffer is drained, read() refills it for one byte. The rest then comes
				// from the fresh buffer without another source read.
				if (dis.finished) {
					if (b == null)
						throw new NullPointerException();
					if (pos < 0 || amt < 0 || pos + amt > b.length)
						throw new IndexOutOfBoundsException();
					if (amt == 0)
						return 0;
					int c = 0;
					if (dis.position == dis.size) {
						if ((c = dis.read()) < 0)
							return -1;
						b[pos++] = (byte) c;
						--amt;
						c = 1;
					}
					if ((amt = Math.min(dis.size - dis.position, amt)) > 0) {
						System.arraycopy(dis.window, dis.position, b, pos, amt);
						dis.position += amt;
					}
					return c + amt;
				} else if (!dis.eofOk) {
					// 直接读取 source
					return dis.source.read(b, pos, amt);
				} else if (dis.position == dis.size && amt > 0) {
					throw new EOFException();
				}
				// Reads are bounded by size. EOFException is thrown if input ends before that.
				if ((amt = dis.input.read(b, pos, Math.min(amt, (dis.size - dis.position)))) < 0)
					throw new EOFException();
				dis.position += amt;
				return amt;
			} else
				return d.readInternal(b, pos, amt);
		}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * The cast to T is erased, so the throwable leaves unchanged, checked or not. The return type
	 * only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// 以下为接口要求的空实现。
	public final int getLength() {
		return 0;
	}

	public final int getCount() {
		return 0;
	}

	public final String readUTF() {
		return null;
	}

	public final String readLine() {
		return null;
	}

	public final float readFloat() {
		return 0;
	}

	public final double readDouble() {
		return 0;
	}

	public final String nameOf(int index) {
		return null;
	}

	public final int indexOfName(String name) {
		return 0;

	}

	public final Engine find(String key, boolean flag, int value) {
		return null;
	}

	public final void flushState() {

	}

	public final long getTime() {
		return 0;
	}

	public final byte[] readData(String name) {
		return null;
	}

	public final void setInput(byte[] buffer, int offset, int length) {
		// 中转流赋值(内存)
		this.inputBuffer = buffer;
		// For example, offset 4 and length 10 make bytes 4 to 13 readable.
		this.bufferOffset = offset;
		this.bufferEnd = offset + length;
	}

	public final void setHandler(Engine handler) {
		this.handler = handler;
	}

	private int readRawByte() throws IOException {
		// 从本地source流中读数据
		int val;
		if ((val = source.read()) == -1)
			throw new EOFException();
		return val;
	}

	// 创建解压流
	public InflatingInputStream() {
		inflating = true;
		state = 6;
		// State 6 makes the first read begin with a block header.
		size = 0;
		bitCount = 0;
		lengthTree = new short[574];
		distanceTree = new short[62];
		codeLengths = new byte[288];

	}

	public final int read() throws IOException {
		// 重写数据读取接口
		if (inflating) { 
			// 解压模式
			InflatingInputStream d = this;
			// The produced byte is the last one written to the window.
			if (d.read(null, 0, 1) < 0)
				return -1;
			return d.window[d.outPos - 1] & 0xff;
		} else {
			InflatingInputStream dis = this;
			if (dis.buffered) {
				if (dis.finished) { // 带缓冲区读取 source
					// size is the count from the last fill, so position == size means the buffer
					// is drained. An ended source leaves both as they were, so later reads give -1.
					if (dis.position == dis.size) {
						// 缓冲区读完，重新填充并从0开始
						int filled = dis.source.read(dis.window);
						if (filled < 0)
							return -1;
						dis.size = filled;
						dis.position = 0;
					}
					++dis.position;
					return dis.window[dis.position - 1] & 0xFF;
				} else if (dis.eofOk) { // 从 input 读取
					int c;
					if (dis.position == dis.size || (c = dis.input.read()) < 0) {
						return -1;
					}
					++dis.position;
					return c;
				} else {
					// 直接读取 source
					return dis.source.read();
				}
			} else { // 页面数据流
				if (dis.read(dis.inputBuffer, 0, 1) < 0) {
					return -1;
				} else
					return dis.inputBuffer[0] & 0xff;
			}
		}

	}

	public final void close() throws IOException {
		if (inflating) {
			super.close();
			return;
		}
		InflatingInputStream dis = this;
		if (buffered) {
			if (dis.source != null) {
				dis.source.close();
				return;
			}
			Engine.closeInput(dis.input);
			dis.input = null;
			return;
		}
		// 页面数据流交由引擎释放
		Engine.releaseStream(dis, false);
	}

	// 页面数据流读取：等待处理器填充数据。
	private int readInternal(byte[] b, final int pos, int amt) throws IOException {
		// 本次数据读取缓冲区定位标记
		position = pos;
		// 一共要读取的数据长度
		copyRemaining = amt;
		// 目标缓冲区
		window = b;
		// 通知引擎处理本流。
		Engine.notifyStream(this);
		// The handler fills window, here the caller's array, then calls resume, which nulls
		// window. A zero remaining count retries a read of one byte or more; otherwise the count
		// is returned as the result.
		while (!finished) {
			// 由处理器处理本流
			if (handler != null)
				handler.process(this);
			if (window == null) { // 已由 resume 唤醒
				if (copyRemaining == 0 && amt > 0)
					return read(b, pos, amt);
				return copyRemaining;
			}
			// 否则，等待后再次检测当前状态。
			Engine.waitOn(this, 1000);
		}
		// 如果当前已停止数据接收，则准备停止本次读取。
		if (eofOk) // Normal end of stream
			return -1;
		throw new IOException(); // Abnormal end of stream
	}

	private static int[] lengthBase = new int[29];
	private static int[] distanceBase = new int[30];

	public final long getNameHash(String record) {
		return 0;
	}

	public final int store(byte[] data, String name) {
		return 0;
	}

	public final boolean hasName(String record) {
		return false;
	}

	public final boolean contains(String name) {
		return false;

	}

	public final boolean exists(String name) {
		return false;

	}

	public final long sizeOf(String name) {
		return 0;

	}

	public final String describe(Engine handler, String text) {
		return null;
	}

	public final int[] getIndex() {
		return null;
	}

	public final DataInputStream openInput() {
		return null;
	}

	public final DataOutputStream openOutput() {
		return null;
	}

	public final String getName() {
		return null;
	}

	public final int getVersion() {
		return 0;

	}

	public final int writeChar(char c) {
		return 0;
	}

	public final int writeChars(char[] chars, int off, int len) {
		return 0;
	}

	public final int getCapacity() {
		return 0;
	}

	public final int getSize() {

		return size;
	}

	public final int count() {
		return 0;
	}

	public final int getDistance() {
		return copySource;
	}

	public final void clearState() {

	}

	public final void markStart() {
		markTime = System.currentTimeMillis();

	}

	/**
	 * The int cast wraps after 2^31 ms, about 24.8 days after markStart.
	 */
	public final int elapsedMillis() {
		return (int) (System.currentTimeMillis() - markTime);
	}

	public final void put(String name, String value) {

	}

	public final boolean isHandlerDone() {
		// Requires an attached handler; with none this throws NullPointerException.
		return handler.isDone();

	}

	public final Engine getHandlerData() {
		return handler.getOwner();
	}

	public final String resolve(String url) {
		return null;
	}

}
