//*********************************************************************
//* jeden kanal prvku: hodnoty, formaty a EPNP element pro kazdou polozku
//*********************************************************************
public class DataMem {
	/**
	 * Direction decides the EPNP command (read 10, write 11) and whether ProcessData frees the
	 * channel afterwards.
	 */
	enum DIRECTION { ReadData, WriteData }
	enum PRIORITY { priorityHI, priorityLOW }

	private MyBase parent;
	int kanal;
	PRIORITY priority;
	DIRECTION direction = DIRECTION.ReadData;
	/**
	 * Set by MyBase.GetNextChannelForRead so the same read channel is not queued twice; cleared in
	 * ProcessData only for read channels.
	 */
	boolean channelInProcess = false; // ceka ve fronte nebo na odpoved
	/**
	 * When set, finishing the channel stamps the queue's lastRequestHI or lastRequestLOW with the
	 * current time.
	 */
	boolean lastInQueue = false; // posledni odeslany z fronty
	private REAL[] data;
	private DataMemFormat[] formats;
	private ElementEPNP[] elements;
	/**
	 * Cursor for GetNextElementEPNP; after the last element it returns null until ResetEPNP sets
	 * it back to 0.
	 */
	private int nextElement = 0;

	public DataMem(MyBase parent, int kanal, DataMemFormat[] formats, PRIORITY priority) {
		this.parent = parent;
		this.kanal = kanal;
		this.formats = formats;
		this.priority = priority;
		data = new REAL[formats.length];
		elements = new ElementEPNP[formats.length];
		for (int i = 0; i < formats.length; i++) {
			data[i] = new REAL();
			elements[i] = new ElementEPNP(this, i);
		}
	}

	// kopie kanalu pro zapis: formaty a posledni nactene BIN hodnoty
	public DataMem(DataMem src) {
		// A write copy always gets high priority and shares the source's formats array, but gets
		// its own REAL values and elements.
		this(src.parent, src.kanal, src.formats, PRIORITY.priorityHI);
		direction = DIRECTION.WriteData;
		// The last read BIN values are needed because a bit-field write is merged into the last
		// read word.
		for (int i = 0; i < data.length; i++) data[i].lastReadBIN = src.data[i].lastReadBIN;
	}

	public MyBase getParentBase() {
		return parent;
	}

	public int getCount() {
		return data.length;
	}

	public DataMemFormat getFormatByIndex(int index) {
		return formats[index];
	}

	REAL getREAL(int index) {
		return data[index];
	}

	public double getDataREAL(int index) {
		return data[index].realvalue;
	}

	public void setDataREAL(int index, double real) {
		data[index].realvalue = real;
		data[index].valid = true;
	}

	public boolean getDataVALID(int index) {
		return data[index].valid;
	}

	public boolean isDataValid() {
		// True if at least one item is valid; an all-invalid or empty channel gives false, which
		// disables the element.
		for (REAL r : data) if (r.valid) return true;
		return false;
	}

	public long getLastReadBIN(int index) {
		return data[index].lastReadBIN;
	}

	public void setLastReadBIN(int index, long bin) {
		data[index].lastReadBIN = bin;
	}

	// zacne znovu prochazet elementy
	public void ResetEPNP() {
		// Clears valid and done too, so ElementDone waits for every element of the new pass.
		nextElement = 0;
		for (REAL r : data) {
			r.valid = false;
			r.done = false;
		}
	}

	public ElementEPNP GetNextElementEPNP() {
		if (!IsNextElement()) return null;
		return elements[nextElement++];
	}

	public boolean IsNextElement() {
		return nextElement < elements.length;
	}

	// volano elementem po vyrizeni, po posledni polozce preda data prvku
	void ElementDone() {
		// Returns until every item is done; only the last finished element passes the channel to
		// the element.
		for (REAL r : data) if (!r.done) return;
		if (lastInQueue) {
			SystemQueue queue = parent.visXPort.queue;
			if (priority == PRIORITY.priorityHI) queue.lastRequestHI = System.currentTimeMillis();
			else queue.lastRequestLOW = System.currentTimeMillis();
		}
		parent.ProcessData(this);
	}
}
