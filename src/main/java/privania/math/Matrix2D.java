package privania.math;

/**
 * A 2D affine matrix: a point maps to (a*x + c*y + e, b*x + d*y + f). Each operation multiplies
 * the matrix on the right, as a canvas does, so it applies to what is drawn before the matrix
 * already held.
 */
public class Matrix2D
{
    private double a, b, c, d, e, f;

    /**
     * The identity.
     */
    public Matrix2D()
    {
        this(1, 0, 0, 0, 1, 0);
    }

    public Matrix2D(Matrix2D src)
    {
        this(src.a, src.c, src.e, src.b, src.d, src.f);
    }

    /**
     * Takes the two rows: a, c, e then b, d, f.
     */
    public Matrix2D(double a, double c, double e, double b, double d, double f)
    {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    public Vector transform(double x, double y)
    {
        return new Vector(a * x + c * y + e, b * x + d * y + f);
    }

    /**
     * The image of the unit x vector, (a, b).
     */
    public Vector getX()
    {
        return new Vector(a, b);
    }

    /**
     * The image of the unit y vector, (c, d).
     */
    public Vector getY()
    {
        return new Vector(c, d);
    }

    public void translate(double x, double y)
    {
        add(new Matrix2D(1, 0, x, 0, 1, y));
    }

    public void scale(double x, double y)
    {
        add(new Matrix2D(x, 0, 0, 0, y, 0));
    }

    /**
     * Positive angles turn clockwise on the y-down screen.
     */
    public void rotate(double rad)
    {
        double cos = Math.cos(rad), sin = Math.sin(rad);
        add(new Matrix2D(cos, -sin, 0, sin, cos, 0));
    }

    /**
     * x += sh * y
     */
    public void shearX(double sh)
    {
        add(new Matrix2D(1, sh, 0, 0, 1, 0));
    }

    /**
     * y += sv * x
     */
    public void shearY(double sv)
    {
        add(new Matrix2D(1, 0, 0, sv, 1, 0));
    }

    /**
     * Multiplies this matrix by m on the right, so m applies first and this matrix after it.
     */
    public void add(Matrix2D m)
    {
        double na = a * m.a + c * m.b, nb = b * m.a + d * m.b;
        double nc = a * m.c + c * m.d, nd = b * m.c + d * m.d;
        double ne = a * m.e + c * m.f + e, nf = b * m.e + d * m.f + f;
        a = na; b = nb; c = nc; d = nd; e = ne; f = nf;
    }
}
