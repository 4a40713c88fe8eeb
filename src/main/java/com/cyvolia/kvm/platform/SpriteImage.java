/*
 * Holds one decoded bitmap plus a frame table read from a stream, and draws frames, screen-clipped
 * regions and digit strings from it through a Renderer. Loading is a small state machine in
 * loadState: acquire moves 0 to 1, finishLoad moves 1 to 2, freeBitmap returns 2 to 0 when it
 * recycles, and resetState forces 0. readHeader fills width, height and the frame table before
 * loadFromStream decodes the pixels that follow. useCount and lastUseTime, stamped from
 * Platform.nanoTime, let a cache pick images that are unused or expired.
 */
package com.cyvolia.kvm.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvolia.io.stream.DataStreamReader;

import java.util.concurrent.atomic.AtomicInteger;

public final class SpriteImage {
    public static byte ALIGN_LEFT_CODE = 10;
    public static byte ALIGN_RIGHT_CODE = 11;

    public static byte FORMAT_NONE = 0;
	public static byte FORMAT_UNIFORM = 1;
	public static byte FORMAT_PER_FRAME = 2;
    
    public Bitmap bitmap = null;

    /**
     * Format -1: rows, columns, frame width, frame height. Format 0: four shorts per frame giving
     * source x, y, width and height. Otherwise left as it was.
     */
    private short[] frameData = null;
    /** Image width in pixels */
    int width = 0;
    /** Image height in pixels */
    int height = 0;
    public int scale = 0;

    /**
     * When set, freeBitmap refuses to release the bitmap.
     */
    public boolean locked = false;

    public byte flags = 0;

	/**
	 * 0 idle, 1 loading, 2 loaded; every transition is compare-and-set, so of several threads only
	 * one wins each step.
	 */
	private AtomicInteger loadState = new AtomicInteger();

	public int index;

	public int imageId;

	/**
	 * Read by readHeader: -1 is a uniform grid, 0 a per-frame table; other values read no frame
	 * data.
	 */
	private byte format;

	/**
	 * Incremented by markUsed and zeroed by clearUseCount and freeBitmap.
	 */
	int useCount = 0;

	long lastUseTime = 0L;
    
    /**
     * Number of decimal digits of the value
     * 
     * @return digit count
     */
    private static int countDigits(int value) {
	// Works on the negative side, where Integer.MIN_VALUE still fits; e.g. 12345 becomes -12345,
	// fails the -9999 test and passes -99999, giving 5.
	if (value > 0) {
	    value = -value;
	}
	if (value >= -9) {
	    return 1;
	} else if (value >= -99) {
	    return 2;
	} else if (value >= -999) {
	    return 3;
	} else if (value >= -9999) {
	    return 4;
	} else if (value >= -99999) {
	    return 5;
	} else if (value >= -999999) {
	    return 6;
	} else if (value >= -9999999) {
	    return 7;
	} else if (value >= -99999999) {
	    return 8;
	} else if (value >= -999999999) {
	    return 9;
	} else {
	    // Only values below -999999999 get here, such as MIN_VALUE, which has 10 digits.
	    return 10;
	}
	
    }

    /**
     * Create a bitmap
     * 
     * @return bitmap object
     */
    private Bitmap decodeBitmap(DataStreamReader ds) {
    	Bitmap bitmap = null;
    	try {
    		// Takes as many bytes as ds.available reports as the encoded image, so ds must already
    		// be past the header.
    		int size = ds.available();
    		byte[] buffer = new byte[size];
    		ds.readFully(buffer);
    		bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, BitmapOptions.DEFAULT_OPTIONS);
    	} catch (Throwable e) {
    		bitmap = null;
    		e.printStackTrace();
    		KnightLog.log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx Pngc openPngc : img is null  " + imageId);
    	}

    	return bitmap;
    }

	public final int getImageHeight() {
		return height;
	}

	public final int getImageWidth() {
		return width;
	}

	public final int getFrameCount() {
		int frameCount = 0;
		if ( frameData != null ) {
			// Grid format multiplies rows by columns, e.g. a 256x64 sheet of 32x32 frames gives
			// 2x8 = 16; the table format has four shorts per frame.
			if ( format == -1 ) {
				frameCount = frameData[0] * frameData[1];
			} else {
				frameCount = frameData.length / 4;
			}
		}
		return frameCount;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getFrameWidth(final int frame) {
		if ( format == 0 ) {
			// frame<<2|2 equals 4*frame+2 since the two low bits of frame<<2 are zero, i.e. the
			// width slot of that frame's record.
			return (frameData == null ? 0 : frameData[frame << 2 | 2]);
		}
		// Any format other than 0 reads the grid's single frame width at index 2.
		return frameData[2];
	}

	public final int getFrameHeight(final int frame) {
		if ( format == 0 ) {
			return (frameData == null ? 0 : frameData[(frame << 2) + 3]);
		}
		return frameData[3];
	}

	public final void readHeader(final DataStreamReader ds)
	{
		// Field order is width and height as shorts, the format byte, then format-specific data.
		width = ds.readShort();
		height = ds.readShort();
		format = ds.readByte();

		switch ( format )
		{
			case -1:
				short frameWidth = ds.readShort();
				short frameHeight = ds.readShort();

				frameData = new short[4];

				// Integer division drops a partial row or column, e.g. 100 wide with 32-wide
				// frames gives 3 columns; a frame size of 0 throws ArithmeticException.
				frameData[0] = (short) (height / frameHeight);
				frameData[1] = (short) (width / frameWidth);

				frameData[2] = frameWidth;
				frameData[3] = frameHeight;
				break;

			case 0:
				int length = ds.readByte();
				// A count of 0 or less leaves frameData untouched.
				if ( length > 0 )
				{
					frameData = new short[ length * 4 ];
					for ( int i = 0; i < frameData.length; ++i )
					{
						frameData[ i ] = ds.readShort();
					}
				}
				break;

			default:
				break;
		}
	}

	public final boolean isUnused() {
		return useCount == 0;
	}

	public final void markUsed() {
		// Counts the use and stamps the current Platform.nanoTime for isExpired.
		useCount++;
		lastUseTime = Platform.nanoTime;
	}

	public final void clearUseCount() {
		useCount = 0;
	}

	public final boolean isLoading() {
		return loadState.get() == 1;
	}

	public final boolean acquire() {
		// Only the caller that moves 0 to 1 gets true, giving one loader per image even across
		// threads.
		return loadState.compareAndSet(0, 1);
	}

	public final boolean loadFromStream(final DataStreamReader ds)
	{
		boolean loaded = false;

		try
		{
			// The previous bitmap is recycled before decoding, so a failed decode leaves bitmap
			// null rather than the old image; loadState is left to acquire and finishLoad.
			if ( bitmap != null && !bitmap.isRecycled() )
			{
				bitmap.recycle();
				bitmap = null;
			} 
			bitmap = decodeBitmap(ds);
			if ( bitmap != null )
			{
				loaded = true;
			}
		}
		catch ( Throwable e )
		{

			System.err.println("xxxxxxxx---------------xxxxxxxxxx载入图片有误："+ imageId);
			e.printStackTrace();
		}

		return loaded;
	}

	public final boolean finishLoad() {
		// Succeeds only from the loading state, so a resetState in between makes it return false.
		return loadState.compareAndSet(1, 2);
	}

	public final void resetState() {
		loadState.set(0);
	}

	public final void drawFrameBasic(
		final Renderer g,
		final int x,
		final int y,
		final int clipWidth,
		final int clipHeight)
	{
		g.drawBitmapRegion(
				bitmap,
		        x,
		        y,
				clipWidth,
				clipHeight,
				getFrameWidth(0),
				getFrameHeight(1)
		);
	}

	public final void drawFrameCell(
		final Renderer g,
		final int x,
		final int y,
		final int width,
		final int height,
		final int logicCol )
	{
		g.drawBitmapRegionEx(
				bitmap,
				x,
		        y,
				width,
				height,
				getFrameWidth(0),
				getFrameHeight(1),
				logicCol
		);
	}

	public final void drawFrameFlipped(final Renderer g,
		final int x,
		final int y,
		final int frame,
		final int degree)
	{
		// Without a bitmap nothing is drawn.
		if ( bitmap == null )
		{
			return;
		}
		if ( format == -1 )
		{
			// Grid frames run row by row, e.g. with 8 columns of 32x32 frames, frame 10 is column
			// 2, row 1, source (64, 32).
			int srcX = (frame % frameData[1]) * frameData[2];
			int srcY = (frame / frameData[1]) * frameData[3];
			// Degree 0 draws the source rectangle directly with no screen clipping; other values
			// go through drawClipped, which maps -1 and -2 to flips.
			if ( degree == 0 )
			{
				g.drawBitmapScaled(
                    bitmap,
                    x,
                    y,
					srcX,
					srcY,
                    frameData[2],
                    frameData[3]
				);
			}
			else
			{
				drawClipped(
                    g,
                    srcX, 
                    srcY, 
					frameData[2], 
					frameData[3], 
					degree, x, y
				);
			}
		}
		else
		{
			// Each table record starts at 4*frame.
			int base = frame << 2;

			if ( degree == 0 )
			{
				g.drawBitmapScaled(
                    bitmap,
                    x, 
                    y,
					frameData[base], 
					frameData[base + 1],
					frameData[base + 2], 
					frameData[base + 3]
				);
			}
			else
			{
				drawClipped(g,
                    frameData[base],
                    frameData[base + 1], 
                    frameData[base + 2], 
					frameData[base + 3], 
					degree, x, y
				);
			}
		}
	}

	/**
	 * Draws a region of the bitmap at (x, y); without a transform the
	 * region is clipped to the screen first.
	 * 
	 * @param x
	 *            target x
	 * @param y
	 *            target y
	 */
	public final void drawClipped(
        final Renderer g,
        int frameRegionX,
        int frameRegionY,
        int w,
        int h,
        final int transform,
		int x,
		int y)
	{
		if ( bitmap == null )
		{
			return;
		}

		int srcX;

		// Revise rect if necessary
		if ( transform == 0 )
		{
			// Clipping applies only with transform 0. E.g. x=-10, w=50 shifts the source 10 right,
			// leaves w=40 and draws at x=0; if the shift reaches the region's right edge nothing
			// is drawn.
			if ( x < 0 )
			{
				srcX = frameRegionX - x;

				if ( srcX >= frameRegionX + w )
				{
					return;
				}

				w += x;
				x = 0;
			}
			else
			{
				srcX = frameRegionX;
			}

			// Same for the top edge: the source moves down by -y and h shrinks.
			if ( y < 0 )
			{
				int bottom = frameRegionY + h;
				frameRegionY -= y;

				if ( frameRegionY >= bottom )
				{
					return;
				}

				h += y;
				y = 0;
			}

			// Right and bottom edges trim to Platform's screen size, returning when nothing is
			// left.
			if ( x + w > Platform.getScreenWidth() )
			{
				w = Platform.getScreenWidth() - x;

				if ( w <= 0 )
				{
					return;
				}
			}

			if ( y + h > Platform.getScreenHeight() )
			{
				h = Platform.getScreenHeight() - y;

				if ( h <= 0 )
				{
					return;
				}
			}
		}
		else
		{
			srcX = frameRegionX;
		}

		// -2 becomes flip 2 and -1 flip 1; any other nonzero transform draws unflipped and
		// unclipped.
		int flip = 0;
		if ( transform == -2 )
		{
			flip = 2;
		}
		else if ( transform == -1 )
		{
			flip = 1;
		}
		
		g.drawBitmapScaledEx(
	        bitmap,
	        x,
	        y,
	        srcX,
	        frameRegionY,
	        w,
	        h,
	        flip);
	}

	public final void drawFrame(
		final Renderer graphics,
		final int x,
		final int y,
		final int frameNum
	) {
		// Draws the whole bitmap from (0,0); frameNum goes in as the transform, so 0 clips to the
		// screen and -1 or -2 flip.
		drawClipped(graphics, 0, 0, width, height, frameNum, x, y);
	}

	public final int drawNumberAligned(
        Renderer g,
        int x,
        final int y,
        int value,
        final int align, // 1: centre, 8: right, otherwise left
        final int size,
        final int mark) // 0: no sign, 1: sign when negative, 2: always sign
	{
		if ( bitmap == null )
		{
			return x;
		}

		// Positive values are negated so the digit loop works on the negative side and
		// Integer.MIN_VALUE needs no special case; negative keeps the original sign.
		boolean negative = ( value < 0 );

		if ( !negative )
		{
			value = -value;
		}

		// Glyphs are grid-sized slices: digits 0 to 9 at their own index, the sign at slot 11 when
		// negative and slot 10 otherwise.
		int width = frameData[2];
		int height = frameData[3];
		// && binds tighter than ||, so the sign shows when mark is 2, or when mark is 1 and the
		// value is negative.
		boolean signed = negative && mark == 1 || mark == 2;
		int numberWidth = countDigits(value);

		if ( signed )
		{
			++numberWidth;
		}

		numberWidth *= width;

		// x becomes the last digit's left edge, since digits are drawn right to left. E.g. 3
		// digits of width 10 at x=100: centred starts at 105 (spanning 85 to 115), bit 8 starts at
		// 90 (ending at 100), left starts at 120.
		if ( ( align & 1 ) != 0 )
		{
			x += -width + numberWidth / 2;
		}
		else if ( ( align & 8 ) != 0 )
		{
			x -= width;
		}
		else
		{
			x += -width + numberWidth;
		}

		// Each pass takes the lowest digit: Java's remainder keeps the dividend's sign, so -(value
		// % 10) is 0 to 9; e.g. -123 draws 3, then 2, and the final 1 is drawn below.
		while ( value <= -10 )
		{
			int digit = -( value % 10 );
			value /= 10;
			g.drawBitmapSlice(
				bitmap,
				digit * width,
				width,
				height,
				x,
				y
			);
			x -= width;
		}

		g.drawBitmapSlice(
		    bitmap,
		    -value * width,
		    width,
		    height,
		    x,
		    y
		);

		if ( signed )
		{
			// The sign is drawn one glyph left of the leading digit.
			x -= width;
			g.drawBitmapSlice(
				bitmap,
				negative ? width * 11 : width * 10,
				width,
				height,
				x,
				y
			);
		}

		// With size nonzero, returns the leftmost drawn x plus the total width; otherwise the
		// leftmost x itself.
		return size != 0 ? x + numberWidth : x;
	}

	public final int drawNumber(
		final Renderer g,
		final int x,
		final int y,
		int value)
	{
		if ( bitmap == null )
		{
			// Returns 0, not x, when there is no bitmap.
			return 0;
		}

		int width = frameData[2];
		int height = frameData[3];
		boolean negative = ( value < 0 );

		if ( !negative )
		{
			value = -value;
		}

		int numberWidth = countDigits(value) * width;
		// Always left-aligned with no sign glyph; e.g. 3 digits of width 10 at x=100 start at 120,
		// and 130 is returned.
		int sx = x + numberWidth - width;

		while ( value <= -10 )
		{
			int digit = -( value % 10 );
			value /= 10;
			g.drawBitmapSlice(
				bitmap,
				digit * width,
				width,
				height,
				sx,
				y
			);
			sx -= width;
		}

		g.drawBitmapSlice(
			bitmap,
			-value * width,
			width,
			height,
			sx,
			y
		);

		return x + numberWidth;
	}

	public final void drawAt(
        Renderer renderer,
        final int x,
        final int y,
        final float scaleX,
        final float scaleY)
	{
		if ( bitmap == null )
		{
			return;
		}
		
		renderer.drawBitmapScaledAt(
		        bitmap,
		        x,
		        y,
		        scaleX,
		        scaleY);
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final void drawRegion(final Renderer graphics,
		final int srcX,
		final int srcY,
		final int width,
		final int height,
		final int dstX,
		final int dstY )
	{
		graphics.drawBitmapRegion(
				bitmap,
		        srcX,
		        srcY,
		        width, 
		        height,
		        dstX,
		        dstY
		);
	}

	public final boolean freeBitmap() {
		useCount = 0;
		if ( bitmap != null )
		{
			// Refused when locked or when loadState is not 2; the compare-and-set back to 0 lets
			// the image be acquired again.
			if ( locked )
			{
				System.err.println("yyyyyyyyyyyyyyyyyy锁定资源，不能释放：" + this.imageId);
				return false;
			}
			else if ( loadState.compareAndSet(2, 0) )
			{
				// Size is captured before recycling so getByteSize can still report it once the
				// bitmap is gone.
				int rowBytes = bitmap.getRowBytes() * bitmap.getHeight();
				byteSize = rowBytes;
				if ( !bitmap.isRecycled() )
				{
					bitmap.recycle();
				}
				bitmap = null;
				System.err.println("--------------------成功释放图片资源：" + this.imageId);
				return true;
			}
			else
			{
				System.err.println("yyyyyyyyyyyyyyyyyy资源状态有误，不能释放：" + this.imageId + ", " + loadState.get());
			}
		}
		else
		{
			System.err.println("yyyyyyyyyyyyyyyyyy资源已经是空的：" + this.imageId);
		}

		return false;
	}

	public boolean isExpired() {
		// 1000000 * 1000 * 3600 is 3.6e12, one hour when nanoTime counts nanoseconds; the long
		// literals keep the product from overflowing int.
		return Platform.nanoTime - lastUseTime >= 1000000L * 1000L * 3600L;
	}

	/**
	 * Last known size in bytes, written by freeBitmap and getByteSize.
	 */
	private int byteSize;
	public int getByteSize() {
		// A live bitmap reports row bytes times height; otherwise the stored value is kept, or
		// four bytes per pixel is estimated, e.g. 100x50 gives 20000.
		if ( bitmap != null )
		{
			int rowBytes = bitmap.getRowBytes() * bitmap.getHeight();
			byteSize = rowBytes;
			return byteSize;
		}
		if ( byteSize <= 0 )
		{
			byteSize = width * height << 2;
		}
		return byteSize;
	}

	// Other spellings the game calls
	public final void draw(final Renderer g, final int x, final int y, final int transform) { drawFrame(g, x, y, transform); }
	/**
	 * Both frame-and-transform spellings delegate to drawFrameFlipped.
	 */
	public final void drawFrame(final Renderer g, final int x, final int y, final int frame, final int transform) { drawFrameFlipped(g, x, y, frame, transform); }
	public final void drawCell(final Renderer g, final int x, final int y, final int frame, final int transform) { drawFrameFlipped(g, x, y, frame, transform); }
	public final int drawNumber(final Renderer g, final int x, final int y, final int value, final int align, final int size, final int mark) { return drawNumberAligned(g, x, y, value, align, size, mark); }
	/** Nine-patch box of w by h, corners from the frame table. */
	public final void drawStretched(final Renderer g, final int x, final int y, final int w, final int h) { drawFrameBasic(g, x, y, w, h); }
	public final void drawScaled(final Renderer g, final int x, final int y, final int w, final int h) { drawFrameBasic(g, x, y, w, h); }
	/** Nine-patch box of w by h with the given corner width and height. */
	public final void drawStretched(final Renderer g, final int x, final int y, final int w, final int h, final int cornerW, final int cornerH) { drawRegion(g, x, y, w, h, cornerW, cornerH); }
	public final Bitmap getImage() { return getBitmap(); }
}
