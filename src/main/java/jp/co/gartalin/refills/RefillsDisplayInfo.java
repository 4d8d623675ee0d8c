/*
 * Holds one shared record of a reference screen size and the actual screen size, and derives
 * horizontal and vertical scale factors from them. Callers write the four public size fields
 * directly and read the scales later. All code that calls getInstance reads and writes the same
 * fields.
 */
package jp.co.gartalin.refills;

/**
 * 画面情報を管理します。
 */
public final class RefillsDisplayInfo {
	/**
	 * 単一インスタンス
	 */
	private static RefillsDisplayInfo instance;

	/**
	 * デフォルトコンストラクタ
	 */
	private RefillsDisplayInfo() {

	}

	/**
	 * 単一インスタンスを取得します
	 * @return 単一インスタンス
	 */
	public static RefillsDisplayInfo getInstance(){
		// The object is created on first request and reused on every later call.
		if(RefillsDisplayInfo.instance == null){
			RefillsDisplayInfo.instance = new RefillsDisplayInfo();
		}
		return RefillsDisplayInfo.instance;
	}

	/**
	 * 標準の画面の幅
	 */
	public int originalDisplayWidth = 0;

	/**
	 * 標準の画面の高さ
	 */
	public int originalDisplayHeight = 0;

	/**
	 * 変換後の画面の幅
	 */
	public int displayWidth = 0;

	/**
	 * 変換後の画面の高さ
	 */
	public int displayHeight = 0;

	/**
	 * 標準の画面から変換後の画面のスケール（横）を返します
	 * @return 横方向のスケール
	 */
	public final double getScaleX(){
		// Multiplying by 1.0 forces double division, so 720 / 480 gives 1.5 rather than 1. A zero
		// original width gives Infinity or NaN instead of an exception.
		return 1.0 * this.displayWidth / this.originalDisplayWidth;
	}

	/**
	 * 標準の画面から変換後の画面のスケール（縦）を返します
	 * @return 縦方向のスケール
	 */
	public final double getScaleY(){
		// Same calculation for height: a reference height of 800 and an actual height of 1200 give
		// 1.5.
		return 1.0 * this.displayHeight / this.originalDisplayHeight;
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		// Besides the raw fields, this also reports the larger and smaller of the two scales, so
		// it shows NaN or Infinity while the reference sizes are still 0.
		return "RefillsDisplayInfo [mDisplayHeight=" + displayHeight
				+ ", mDisplayWidth=" + displayWidth
				+ ", mOriginalDisplayHeight=" + originalDisplayHeight
				+ ", mOriginalDisplayWidth=" + originalDisplayWidth
				+ ", getDisplayHeight()=" + this.displayHeight
				+ ", getDisplayWidth()=" + this.displayWidth
				+ ", getMaxScale()=" + Math.max(this.getScaleX(), this.getScaleY())
				+ ", getMinScale()=" + Math.min(this.getScaleX(), this.getScaleY())
				+ ", getOriginalDisplayHeight()="
				+ this.originalDisplayHeight
				+ ", getOriginalDisplayWidth()="
				+ this.originalDisplayWidth + ", getScaleX()="
				+ this.getScaleX() + ", getScaleY()=" + this.getScaleY() + "]";
	}
}
