/*
 * Immutable holder of four float edges, giving the midpoints of each axis and value equality over
 * all four fields.
 */
package app.tour;

public final class PixelSample {
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public PixelSample(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final float getLeft() {
        return this.left;
    }

    public final float getTop() {
        return this.top;
    }

    public final float getRight() {
        return this.right;
    }

    public final float getBottom() {
        return this.bottom;
    }

    /**
     * Midpoint of the horizontal edges: left 10 and right 30 give 20. No order between left and
     * right is checked, so swapped edges give the same result.
     */
    public final float getCenterX() {
        return (this.left + this.right) / 2;
    }

    public final float getCenterY() {
        return (this.top + this.bottom) / 2;
    }

    public String toString() {
        return "PxRect(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ")";
    }

    /**
     * Folds the four Float.hashCode values with multiplier 31 in field order, over the same fields
     * that equals compares.
     */
    public int hashCode() {
        return (((((Float.hashCode(this.left) * 31) + Float.hashCode(this.top)) * 31) + Float.hashCode(this.right)) * 31) + Float.hashCode(this.bottom);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PixelSample)) {
            return false;
        }
        PixelSample that = (PixelSample) other;
        // Float.compare counts NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // Float.hashCode, so equal samples always share a hash.
        if (Float.compare(this.left, that.left) != 0 || Float.compare(this.top, that.top) != 0 || Float.compare(this.right, that.right) != 0 || Float.compare(this.bottom, that.bottom) != 0) {
            return false;
        }
        return true;
    }
}
