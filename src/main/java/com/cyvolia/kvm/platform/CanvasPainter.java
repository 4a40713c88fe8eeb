/*
 * Implements Renderer by drawing onto an Android Canvas through one shared Paint whose style rests
 * at STROKE; each fill or text call switches it to FILL and back before returning. The tiling and
 * nine-slice helpers all go through drawBitmapScaled, which copies a source rectangle to a
 * destination of the same size. Either setCanvas or the Canvas constructor must run before any
 * drawing, since canvas starts null and is dereferenced unchecked. Text layout uses the
 * TextMetrics chosen by setPalette. clipRect pushes a canvas save level that clear pops.
 */
package com.cyvolia.kvm.platform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class CanvasPainter implements Renderer {

	/**
	 * Null until setCanvas runs.
	 */
	Canvas canvas;

	Paint paint;
	private int spare1 = 0;
	private int spare2 = 0;
	/**
	 * Refreshed by setPalette whenever the font changes.
	 */
	Paint.FontMetrics fontMetrics;

	/**
	 * Reused by every drawBitmapScaled call so a draw allocates no Rect; it only ever holds the
	 * last call's source bounds.
	 */
	private final Rect srcRect = new Rect();

	private final Rect dstRect = new Rect();

	/**
	 * Metrics of the active font.
	 */
	TextMetrics font = null;

	int mode = 0;
	/**
	 * Taken from the canvas in setCanvas, then overwritten in place by each clipRect call.
	 */
	Rect clipBounds = null;

	/**
	 * Current rounded rectangle.
	 */
	RectF roundRect = new RectF();

	/**
	 * The paint starts anti-aliased, stroked and one pixel wide, with the default text metrics
	 * applied.
	 */
	public CanvasPainter() {
		paint = new Paint();

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);// 设置样式：空心
		paint.setStrokeWidth(1);// 线的宽度
		setPalette(TextMetrics.getDefault());
	}

	public CanvasPainter(Canvas canvas) {
		this();
		setCanvas(canvas);
	}

	/**
	 * Covers a strip w pixels wide by repeating a source strip srcTile wide, starting at (sx, sy).
	 * For example, w=25 and srcTile=10 give steps=2 and rest=5: full copies land at x0 and x0+10,
	 * then a 5-wide copy of the strip's left part lands at x0+20. srcTile must be positive, or the
	 * division throws ArithmeticException.
	 */
	private void tileHorizontal(Bitmap image, final int x0, final int y0,
			final int w, final int sx, final int sy, final int srcTile,
			final int h) {

		if (image == null) {
			return;
		}

		final int steps = w / srcTile;
		final int rest = w - steps * srcTile;

		int tx = 0;
		for (int i = 0; i < steps; ++i) {
			drawBitmapScaled(image, x0 + tx, y0, sx, sy, srcTile, h);
			tx += srcTile;
		}
		if (rest > 0) {
			drawBitmapScaled(image, x0 + tx, y0, sx, sy, rest, h);
		}
	}

	/**
	 * The vertical twin of tileHorizontal, repeating a source strip srcTile tall down h pixels.
	 * Note the parameter order, with w before srcTile.
	 */
	private void tileVertical(Bitmap image, final int x0, final int y0,
			final int h, final int sx, final int sy, final int w,
			final int srcTile) {

		if (image == null) {
			return;
		}

		final int steps = h / srcTile;
		final int rest = h - steps * srcTile;

		int ty = 0;
		for (int i = 0; i < steps; ++i) {
			drawBitmapScaled(image, x0, y0 + ty, sx, sy, w, srcTile);
			ty += srcTile;
		}
		if (rest > 0) {
			drawBitmapScaled(image, x0, y0 + ty, sx, sy, w, rest);
		}
	}

	@Override
	public final int getWidth() {
		return mode;
	}

	/**
	 * arg2 and arg3 are width and height. The style goes back to STROKE afterwards, so later
	 * stroke calls still draw outlines.
	 */
	@Override
	public final void fillRect(final float x, final float y, int arg2, int arg3) {
		// 填充
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + arg2, y + arg3, paint);
		// 空心
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * arg4 and arg5 are the x and y corner radii passed to drawRoundRect.
	 */
	@Override
	public final void fillRectEx(final float x, final float y, int arg2,
			int arg3, int arg4, int arg5) {
		// 填充
		paint.setStyle(Paint.Style.FILL);

		roundRect.set(x, y, arg2 + x, arg3 + y);
		canvas.drawRoundRect(roundRect, arg4, arg5, paint);

		// 空心
		paint.setStyle(Paint.Style.STROKE);

	}

	@Override
	public final void setAlpha(int alphaMode) {
		this.mode = alphaMode;
	}

	@Override
	public final void fillRectPixels(final int x0, final int y0, int arg2,
			int arg3) {
		// 填充
		paint.setStyle(Paint.Style.FILL);
		canvas.drawLine(x0, y0, arg2, arg3, paint);
		// 空心
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * No scaling takes place: the destination is exactly w by h, like the source. The position is
	 * truncated to int. For example, sx=4, sy=0, w=h=8 at (10.7, 3) copies source (4,0)-(12,8) to
	 * destination (10,3)-(18,11).
	 */
	@Override
	public final void drawBitmapScaled(Bitmap bitmap, float x0, float y0,
			final int sx, final int sy, final int w, final int h) {

		if (bitmap == null) {
			return;
		}

		srcRect.left = sx;
		srcRect.top = sy;
		srcRect.right = sx + w;
		srcRect.bottom = sy + h;

		dstRect.left = (int) x0;
		dstRect.top = (int) y0;
		dstRect.right = (int) (x0 + w);
		dstRect.bottom = (int) (y0 + h);

		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

	}

	/**
	 * For a nonzero transform, the canvas is saved, then rotated or mirrored about (x0, y0). A w
	 * by h clip is placed, shifted by xOffs and yOffs in the transformed space, so that on screen
	 * the region still starts at (x0, y0). For case 3, rotating 180 degrees maps the clip (x0-w,
	 * y0-h)-(x0, y0) onto (x0, y0)-(x0+w, y0+h).
	 */
	@Override
	public final void drawBitmapScaledEx(Bitmap bitmap, float x0, float y0,
			int x1, int y1, int w, int h, int transform) {

		if (bitmap == null) {
			return;
		}

		if (transform == 0) {
			if (bitmap != null) {
				drawBitmapScaled(bitmap, x0, y0, x1, y1, w, h);
			}
			return;
		}

		// 缩放比例
		float scaleX = 1.0f;
		// Both scale factors are fixed at 1, so dw equals w and dh equals h.
		float scaleY = 1.0f;

		final int dw = (int) (w * scaleX);
		final int dh = (int) (h * scaleY);

		int xOffs = 0;
		int yOffs = 0;

		switch (transform) {
		case 3: // rotate 180
			xOffs = dw;
			yOffs = dh;
			canvas.save();
			// 中心点
			canvas.rotate(180, x0, y0);
			break;
		case 5: // rotate 90
			yOffs = dh;
			canvas.save();
			// 中心点
			canvas.rotate(90, x0, y0);
			break;
		case 6: // rotate 270
			xOffs = dw;
			canvas.save();
			// 中心点
			canvas.rotate(270, x0, y0);
			break;
		case 2: // mirror
			xOffs = dw;
			canvas.save();
			canvas.scale(-1.0f, 1.0f, x0, y0);
			break;
		case 4: // mirror combined with rotate 90
			canvas.save();
			// 水平翻转,中心点x0,y0
			canvas.scale(-1.0f, 1.0f, x0, y0);
			canvas.rotate(90, x0, y0);
			break;
		case 7: // mirror combined with rotate 270
			xOffs = dw;
			yOffs = dh;
			canvas.save();
			canvas.scale(-1.0f, 1.0f, x0, y0);
			canvas.rotate(270, x0, y0);
			break;
		case 1: // mirror combined with rotate 180
			yOffs = dh;
			canvas.save();
			canvas.scale(-1.0f, 1.0f, x0, y0);
			canvas.rotate(180.0f, x0, y0);
			break;
		}
		// 裁剪，只显示裁剪版
		canvas.clipRect(x0 - xOffs, y0 - yOffs, dw + (x0 - xOffs),
				dh + (y0 - yOffs));
		// The whole bitmap is drawn, shifted so that source pixel (x1, y1) lands on the clip's
		// corner. The clip hides everything else.
		canvas.drawBitmap(bitmap, x0 - xOffs - x1, y0 - yOffs - y1, paint);

		// Pops the save from the switch, which discards both the transform and the clip.
		if (transform != 0) {
			canvas.restore();
		}
	}

	@Override
	public final void drawBitmap(Bitmap bitmap, final int x0, final int y0) {

		if (bitmap != null) {
			canvas.drawBitmap(bitmap, x0, y0, paint);
		}
	}

	/**
	 * The scale is applied about the canvas origin, so the position is scaled as well: with
	 * arg3=2, x0=10 lands at screen x 20. The save and restore keep the scale from leaking into
	 * later draws.
	 */
	@Override
	public final void drawBitmapScaledAt(Bitmap bitmap, final int x0,
			final int y0, float arg3, float arg4) {

		if (bitmap == null) {
			return;
		}
		// Save current canvas state
		canvas.save();
		// Scaled part
		canvas.scale(arg3, arg4);
		canvas.drawBitmap(bitmap, x0, y0, paint);
		canvas.scale(1.0f, 1.0f);
		// Restore to original state
		canvas.restore();
	}

	/**
	 * The id bits choose the anchor point. Centering takes precedence over right (0x08) or bottom
	 * (0x20) on its axis. For example, with bit 0x01 and a 31-pixel-wide bitmap, x=100 becomes
	 * 100-15=85.
	 */
	@Override
	public final void drawBitmapAlpha(Bitmap bitmap, int x, int y, int id) {

		if (bitmap == null) {
			return;
		}

		if ((id & 0x01) != 0) {// 居中绘制
			x -= bitmap.getWidth() >> 1;
		} else if ((id & 0x08) != 0) { // 右绘制
			x -= bitmap.getWidth();
		}
		if ((id & 0x02) != 0) { // 垂直居中
			y -= bitmap.getHeight() >> 1;
		} else if ((id & 0x20) != 0) { // 下边绘制
			y -= bitmap.getHeight();
		}

		canvas.drawBitmap(bitmap, x, y, paint);
	}

	/**
	 * Passes transform 0, so this is a plain drawBitmapScaled of a dstW by dstH region starting at
	 * source column sx, row 0.
	 */
	@Override
	public final void drawBitmapRotated(Bitmap image, int sx, int dstW,
			int dstH, float x0, float y0) {

		drawBitmapScaledEx(image, x0, y0, sx, 0, dstW, dstH, 0);
	}

	/**
	 * Nine-slice drawing: sx and sy are the border width and height, not source offsets. For
	 * example, a 30x30 image with sx=sy=10 drawn at w=50, h=40 gives destH=30 and destV1=20. The
	 * corners land at x0 and x0+40, and at y0 and y0+30. The top edge repeats the 10-wide middle
	 * strip three times, and the center takes 3x2 tiles of 10x10.
	 */
	@Override
	public final void drawBitmapRegion(Bitmap image, final int x0, final int y0,
			final int w, final int h, final int sx, final int sy) {

		if (image == null) {
			return;
		}

		final int occW = image.getWidth();
		final int occH = image.getHeight();
		// The inner size is clamped at 0. When w is less than 2*sx, the right corners overlap the
		// left ones and the horizontal edges and center are skipped.
		final int destV = w - (sx << 1);
		final int destH = destV < 0 ? 0 : destV;
		final int destV2 = h - (sy << 1);
		final int destV1 = destV2 < 0 ? 0 : destV2;

		// Draw corners

		// Top-left
		drawBitmapScaled(image, x0, y0, 0, 0, sx, sy);

		// Top-right
		drawBitmapScaled(image, x0 + sx + destH, y0, occW - sx, 0, sx, sy);

		// Bottom-left
		drawBitmapScaled(image, x0, y0 + sy + destV1, 0, occH - sy, sx, sy);

		// Bottom-right
		drawBitmapScaled(image, x0 + sx + destH, y0 + sy + destV1, occW - sx,
				occH - sy, sx, sy);

		// Draw horizontal sides

		// Top side
		if (destH > 0) {
			// The top edge copies source row 0, taking the strip that starts at column sx,
			// occW-2*sx wide and sy tall.
			tileHorizontal(image, x0 + sx, y0, destH, sx, 0, occW
					- (sx << 1), sy);

			// Bottom side
			tileHorizontal(image, x0 + sx, y0 + sy + destV1, destH, sx,
					occH - sy, occW - (sx << 1), sy);
		}

		// Draw vertical sides

		if (destV1 > 0) {
			// Left side
			tileVertical(image, x0, y0 + sy, destV1, 0, sy, sx, occH
					- (sy << 1));

			// Right side
			tileVertical(image, x0 + sx + destH, y0 + sy, destV1, occW - sx,
					sy, sx, occH - (sy << 1));
		}

		// Draw central area

		if (destH > 0 && destV1 > 0) {
			// The center repeats the source's middle block, which is occW-2*sx by occH-2*sy.
			tileFill(image, x0 + sx, y0 + sy, destH, destV1, sx, sy, occW
					- (sx << 1), occH - (sy << 1));
		}

	}

	/**
	 * Two-dimensional tiling: full rows, each ending in a partial tile, then a shorter bottom row,
	 * then the bottom-right corner. For example, w=25 and h=15 with 10x10 tiles draw row 0 at dx
	 * 0, 10 and a 5x10 piece at 20, then two 10x5 pieces at dy 10, then a 5x5 corner at (20, 10).
	 */
	private void tileFill(Bitmap image, final int x0, final int y0,
			final int w, final int h, final int sx, final int sy,
			final int srcTileWidth, final int srcTileHeight) {

		if (image == null) {
			return;
		}

		// Number of steps for horizontal axis
		final int horSteps = w / srcTileWidth;
		// Rest for horizontal axis
		final int horRest = w - srcTileWidth * horSteps;

		// Number of steps for vertical axis
		final int verSteps = h / srcTileHeight;
		// Rest for vertical axis
		final int verRest = h - srcTileHeight * verSteps;

		// Draw full rows
		int dy = 0;
		int dx = 0;
		for (int i = 0; i < verSteps; ++i) {
			dx = 0;

			// Draw full tiles of the row
			for (int j = 0; j < horSteps; ++j) {
				drawBitmapScaled(image, x0 + dx, y0 + dy, sx, sy, srcTileWidth,
						srcTileHeight);
				dx += srcTileWidth;
			}

			// Fill-in rest on horizontal axis
			if (horRest > 0) {
				drawBitmapScaled(image, x0 + dx, y0 + dy, sx, sy, horRest,
						srcTileHeight);
			}

			dy += srcTileHeight;
		}

		// Fill-in rest on vertical axis
		if (verRest > 0) {
			dx = 0;
			for (int j = 0; j < horSteps; ++j) {
				drawBitmapScaled(image, x0 + dx, y0 + dy, sx, sy, srcTileWidth,
						verRest);
				dx += srcTileWidth;
			}
		}

		// Fill-in the remaining corner
		if (horRest > 0 && verRest > 0) {
			// Relies on the bottom-row loop having left dx at horSteps*srcTileWidth; this block
			// runs only when that loop did.
			drawBitmapScaled(image, x0 + dx, y0 + dy, sx, sy, horRest, verRest);
		}
	}

	/**
	 * The same nine-slice layout as drawBitmapRegion, but sy is the border width and sx the border
	 * height. The center is filled with the solid color bg rather than tiles.
	 */
	@Override
	public final void drawBitmapRegionEx(Bitmap image, int x, int y, int w,
			int h, int sy, int sx, int bg) {

		if (image == null) {
			return;
		}

		int destV = w - (sy << 1);
		int destH = destV < 0 ? 0 : destV;
		int destV2 = h - (sx << 1);
		int destV1 = destV2 < 0 ? 0 : destV2;

		// Draw corners

		// Top-left
		drawBitmapScaled(image, x, y, 0, 0, sy, sx);

		// Top-right
		drawBitmapScaled(image, x + sy + destH, y, image.getWidth() - sy, 0,
				sy, sx);

		// Bottom-left
		drawBitmapScaled(image, x, y + sx + destV1, 0, image.getHeight() - sx,
				sy, sx);

		// Bottom-right
		drawBitmapScaled(image, x + sy + destH, y + sx + destV1,
				image.getWidth() - sy, image.getHeight() - sx, sy, sx);

		// Draw horizontal sides

		// Top side
		if (destH > 0) {
			tileHorizontal(image, x + sy, y, destH, sy, 0, image.getWidth()
					- (sy << 1), sx);
			// Bottom side
			tileHorizontal(image, x + sy, y + sx + destV1, destH, sy, image
					.getHeight()
					- sx, image.getWidth() - (sy << 1), sx);
		}

		// Draw vertical sides

		if (destV1 > 0) {
			// Left side
			tileVertical(image, x, y + sx, destV1, 0, sx, sy, image.getHeight()
					- (sx << 1));

			// Right side
			tileVertical(image, x + sy + destH, y + sx, destV1, image.getWidth()
					- sy, sx, sy, image.getHeight() - (sx << 1));
		}

		// Runs when either inner size is positive; if the other is 0, the filled rectangle is
		// empty.
		if (destH > 0 || destV1 > 0) {
			// Use background colour to fill-in central area
			final int prevColor = paint.getColor();
			this.setColor(bg);
			this.fillRect(x + sy, y + sx, destH, destV1);
			this.setColor(prevColor);
		}
	}

	/**
	 * The draw filter adds anti-aliasing and bitmap filtering to every draw on this canvas. The
	 * canvas must be non-null, since it is used at once.
	 */
	public final void setCanvas(Canvas canvas) {

		PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG); // 平滑位图
		this.canvas = canvas;
		this.canvas.setDrawFilter(pfd);

		clipBounds = this.canvas.getClipBounds();
	}

	@Override
	public final void setPalette(TextMetrics m) {
		// A null argument leaves the current font in place.
		if (m != null) {
			font = m;
			paint.setTypeface(font.getTypeface());
			paint.setTextSize(font.getTextSize());
			fontMetrics = paint.getFontMetrics();
		}
	}

	/**
	 * y is taken as the top of the line, and the baseline is derived from the line height. For
	 * example, with line height 25 and y=100, no flags give 100-5+25=120, flag 2 gives
	 * 100-5+12=107, and flag 32 leaves 95. The width comes from the TextMetrics paint, not this
	 * paint.
	 */
	@Override
	public final void drawText(String text, final int x, final int y,
			final int arg4) {

		int maxBottem = font.getLineHeight();

		int w = font.measureString(text);

		paint.setStyle(Paint.Style.FILL);

		final boolean hcenter = (arg4 & 1) != 0;
		final boolean center = (arg4 & 2) != 0;
		final boolean right = (arg4 & 8) != 0;
		final boolean bottem = (arg4 & 32) != 0;

		int mx = 0;// 偏移量
		int my = 0;

		my = y - maxBottem / 5;

		if (hcenter) {// 水平居中
			mx = x - (w >> 1);
		} else if (right) {// 居右开始
			mx = x - w;
		} else {
			mx = x;
		}

		if (center) {// 绘制文字居中
			// 用于对齐绘出来的一串文本
			my = my + (maxBottem >> 1);
		} else {
			if (!bottem) {
				my = my + maxBottem;
			}
		}

		canvas.drawText(text, mx, my, paint);

		paint.setStyle(Paint.Style.STROKE);

	}

	@Override
	public final int getHeight() {
		return paint.getColor();
	}

	@Override
	public final void strokeRect(final float x, final float y, int arg2,
			int arg3) {
		// Draws an outline, because every fill method restores STROKE before returning.
		canvas.drawRect(x, y, x + arg2, y + arg3, paint);
	}

	@Override
	public final void strokeRectEx(final float x, final float y, int arg2,
			int arg3, int arg4, int arg5) {

		roundRect.set(x, y, arg2 + x, arg3 + y);
		// Draws a rounded outline, with arg4 and arg5 as the x and y corner radii.
		canvas.drawRoundRect(roundRect, arg4, arg5, paint);

	}

	@Override
	public final void setColor(int rgb) {
		// For example, 0x00FF0000 drawn while the paint alpha is 128 becomes 0x80FF0000.
		if ((rgb & 0xFF000000) == 0) {
			// keep the current alpha when no alpha is given
			int alpha = paint.getAlpha();
			rgb |= alpha << 24;
		}
		paint.setColor(rgb);
	}

	@Override
	public final void clipRect(int x0, int y0, int w, int h) {
		// Each call saves first, so clips nest and can only narrow. Each one must be undone by a
		// matching clear.
		canvas.save();
		clipBounds.set(x0, y0, x0 + w, y0 + h);
		canvas.clipRect(clipBounds, Region.Op.INTERSECT);// 相交
	}

	@Override
	public final int getStrokeWidth() {
		return paint.getAlpha();
	}

	@Override
	public final void setStrokeWidth(final int strokeWidth) {
		int sw = strokeWidth;
		if (sw < 0) {
			sw = 0;
		} else if (sw > 255) {
			sw = 255;
		}
		paint.setAlpha(sw);
	}

	@Override
	public final TextMetrics getPalette() {

		return font;
	}

	@Override
	public final void clear() {
		// Pops one save level, undoing the most recent clipRect.
		canvas.restore();
	}

}
