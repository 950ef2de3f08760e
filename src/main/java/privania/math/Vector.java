package privania.math;

/**
 * A point or direction; drawing uses x and y, and z rides along for the font tessellation.
 */
public class Vector
{
    public double x;
    public double y;
    public double z;

    public Vector(double x, double y)
    {
        this(x, y, 0);
    }

    public Vector(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector(Vector src)
    {
        this(src.x, src.y, src.z);
    }

    /**
     * Returns a new vector moved by dx, dy; v itself is not changed.
     */
    public static Vector add(Vector v, double dx, double dy)
    {
        return new Vector(v.x + dx, v.y + dy, v.z);
    }

    /**
     * The length of (x, y).
     */
    public double length()
    {
        return Math.hypot(this.x, this.y);
    }

    public String toString()
    {
        return String.format("(%s, %s, %s)", this.x, this.y, this.z);
    }
}
