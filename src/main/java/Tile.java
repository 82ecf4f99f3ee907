/**
 * 棋子
 *
 */
public class Tile {
	// 位置
	int x;

	int y;

	// 砖块
	Slot type;

	// 種類
	int kind;

	// 初始化
	public void init(int x, int y, int kind, Slot type) {
		// Position, kind and type stay 0 or null until init runs.
		this.x = x;
		this.y = y;
		this.type = type;
		this.kind = kind;
	}

	public int getY() {
		return this.y;
	}
}
