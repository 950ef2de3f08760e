package privania.math;

/**
 * The numeric helpers the drawing and font code call; angles are in radians unless named degrees.
 */
public class Maths
{
    public static double abs(double v)
    {
        return Math.abs(v);
    }

    public static double cos(double rad)
    {
        return Math.cos(rad);
    }

    public static double sin(double rad)
    {
        return Math.sin(rad);
    }

    public static double max(double a, double b)
    {
        return Math.max(a, b);
    }

    public static double pow(double base, double exponent)
    {
        return Math.pow(base, exponent);
    }

    public static double toRadians(double deg)
    {
        return Math.toRadians(deg);
    }

    /**
     * The angle in radians that an arc of the given length spans on a circle of the given radius,
     * so stepping by getAngle(1, r) puts neighbouring points about a pixel apart.
     */
    public static double getAngle(double arc, double radius)
    {
        return arc / radius;
    }

    /**
     * a + (b - a) * t, rounded to the nearest int.
     */
    public static int lerp(double a, double b, double t)
    {
        return (int) Math.round(a + (b - a) * t);
    }

    /**
     * The bit index of a single-bit flag; for example, 0x20 gives 5.
     */
    public static int log2(int flag)
    {
        return Integer.numberOfTrailingZeros(flag);
    }
}
