/**
 * 賽道格
 *
 */
public class Tile {
	// 序號
	int index;

	// 彎道
	int bend;

	// 格子資料
	Slot slot;

	// 種類
	int kind;

	// 初始化
	public void init(int index, int bend, int kind, Slot slot) {
		// Index, bend, kind and slot stay 0 or null until init runs.
		this.index = index;
		this.bend = bend;
		this.slot = slot;
		this.kind = kind;
	}

	public int getBend() {
		return this.bend;
	}
}
