/*
 * An integer rectangle with edges left, top, right and bottom, used for hit tests. Both tests pass
 * the edges to Geometry.intersects along with a probe area at (x, y). isHit uses a 73 by 73 probe
 * and isInside uses a zero-size point.
 */
package com.solnonia.companion;

import com.cyvolia.kvm.engine.util.Geometry;

final class HitBox
{
    public int left;
    public int top;
    public int right;
    public int bottom;

    public HitBox()
    {
    }

    public HitBox(int l, int t, int r, int b)
    {
        this.set(l, t, r, b);
    }

    private HitBox(HitBox src) {
       this.set(src.left, src.top, src.right, src.bottom);
    }

    private void set(int l, int t, int r, int b)
    {
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
    }

    /**
     * Passes the box edges and the probe area unchanged to the shared geometry routine.
     */
    private static boolean testHit_(int left, int top, int right, int bottom, int px, int py, int pw, int ph)
    {
        return Geometry.intersects(left, top, right, bottom, px, py, pw, ph);
    }

    public final boolean isHit(int x, int y)
    {
        // Passes a fixed 73 by 73 probe area at (x, y) to the shared test.
        return testHit_(this.left, this.top, this.right, this.bottom, x, y, 73, 73);
    }
    
    public final boolean isInside(int x, int y)
    {
        // A zero-size probe turns the test into a point check.
        return testHit_(this.left, this.top, this.right, this.bottom, x, y, 0, 0);
    }
    
    @Override
    public final Object clone()
    {
        // Copies the box through the private copy constructor and never calls super.clone, so the
        // class needs no Cloneable.
        return new HitBox(this);
    }
    
    @Override
    public final String toString()
    {
        // For example, a box with edges 1, 2, 3 and 4 prints as "HitBox(1,2,3,4)".
        return this.getClass().getSimpleName() + "(" + this.left + "," + this.top + "," + this.right + "," + this.bottom + ")";
    }
}
