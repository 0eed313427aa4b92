//****************************************************************************************

public final class Rect {
	/**
	 * Right and bottom are exclusive: width is right - left, and intersects treats a shared edge
	 * as no overlap.
	 */
	public int left, top, right, bottom;

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public Rect(Rect r) {
		set(r);
	}

//****************************************************************************************

	public int width() {
		return right - left;
	}

	public int height() {
		return bottom - top;
	}

	public void set(Rect r) {
		left = r.left;
		top = r.top;
		right = r.right;
		bottom = r.bottom;
	}

	// Keeps left and top.
	public void setSize(int w, int h) {
		right = left + w;
		bottom = top + h;
	}

	public void translate(int dx, int dy) {
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
	}

	public void moveTo(int x, int y) {
		translate(x - left, y - top);
	}

	// Grows each side by dx or dy.
	public void grow(int dx, int dy) {
		// Width grows by 2 * dx and height by 2 * dy; negative values shrink it.
		left -= dx;
		right += dx;
		top -= dy;
		bottom += dy;
	}

//****************************************************************************************

	// True when the two overlap by at least one pixel.
	public boolean intersects(Rect r) {
		// (0,0,10,10) and (10,0,20,10) touch but give false.
		return left < r.right && r.left < right && top < r.bottom && r.top < bottom;
	}

	// Becomes the overlap of the two.
	public void intersect(Rect r) {
		// Rectangles that do not overlap leave a zero or negative width or height.
		left = Math.max(left, r.left);
		top = Math.max(top, r.top);
		right = Math.min(right, r.right);
		bottom = Math.min(bottom, r.bottom);
	}

	// True when the first rectangle holds the second.
	public static boolean contains(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
		// Equal rectangles count as held.
		return l1 <= l2 && t1 <= t2 && r1 >= r2 && b1 >= b2;
	}

//****************************************************************************************

	public void centerIn(Rect r) {
		// Integer halves round toward zero: width 80 in 128 puts the left edge 24 in.
		moveTo(r.left + (r.width() - width()) / 2, r.top + (r.height() - height()) / 2);
	}

	// Puts the top-left corner on r's top-left corner.
	public void alignTo(Rect r) {
		moveTo(r.left, r.top);
	}

	// Left edge on r's left edge, or just left of it when outside; centred vertically on r.
	public void alignLeft(Rect r, boolean outside) {
		moveTo(outside ? r.left - width() : r.left, r.top + (r.height() - height()) / 2);
	}

	// Right edge on r's right edge, or just right of it when outside; centred vertically on r.
	public void alignRight(Rect r, boolean outside) {
		moveTo(outside ? r.right : r.right - width(), r.top + (r.height() - height()) / 2);
	}

	// Centred horizontally on r, bottom edge on r's bottom, or just below r when outside.
	public void anchorTo(Rect r, boolean outside) {
		moveTo(r.left + (r.width() - width()) / 2, outside ? r.bottom : r.bottom - height());
	}
}
