/*
 * Holds one glyph outline as plain data: bounds, point and contour lists, triangle and curve
 * lists, and compound components, each with its own flag record. The only logic is hasFlag in the
 * two flag records, which finds a flag's slot in a boolean array through Maths.log2. Every list
 * starts empty, and nothing in the file fills it.
 */
package privania.text;

import java.util.ArrayList;

import privania.math.Maths;

public class Glyf
{
    public short numberOfContours; // if positive, simple. if negative, compound
    public short xMin;
    public short yMin;
    public short xMax;
    public short yMax;

    public ArrayList<ArrayList<GlyfPoint>> shapes = new ArrayList<>();
    public ArrayList<Short> contourEnds = new ArrayList<>();
    public ArrayList<GlyfPoint> points = new ArrayList<>();
    public ArrayList<ComponentTriangle> triangles = new ArrayList<>();
    public ArrayList<Boolean> curves = new ArrayList<>();
    public ArrayList<ComponentGlyph> components = new ArrayList<>();

    class OutlineFlags
    {
        /**
         * Each constant is a single bit from 1 to 32, so the six of them line up with the six
         * slots of values when it is filled in the same bit order.
         */
        public final static int OnCurve = 1;
        public final static int XIsByte = 2;
        public final static int YIsByte = 4;
        public final static int Repeat = 8;
        public final static int XDelta = 16;
        public final static int YDelta = 32;

        public boolean[] values = new boolean[6];

        public boolean hasFlag(final int flag)
        {
            return values[Maths.log2(flag)];
        }
    }

    class ComponentFlags
    {
        public final static int Arg1And2AreWords = 1;
        public final static int ArgsAreXyValues = 2;
        public final static int RoundXyToGrid = 4;
        public final static int WeHaveAScale = 8;
        public final static int Reserved = 57360;
        public final static int MoreComponents = 32;
        public final static int WeHaveAnXAndYScale = 64;
        public final static int WeHaveATwoByTwo = 128;
        public final static int WeHaveInstructions = 256;
        public final static int UseMyMetrics = 512;
        public final static int OverlapComponent = 1024;
        public final static int ScaledComponentOffset = 2048;
        public final static int UnscaledComponentOffset = 4096;

        /**
         * Thirteen slots cover the bits from 1 to 4096; no constant here is 16, so one slot has no
         * name.
         */
        public boolean[] values = new boolean[13];

        /**
         * Takes one of the single-bit flags above, up to UnscaledComponentOffset (4096, index 12).
         */
        public boolean hasFlag(final int flag)
        {
            return values[Maths.log2(flag)];
        }
    }

    class ComponentGlyph
    {
        public ComponentFlags flags;
        public short glyphIndex;
        public int argument1;
        public int argument2;

        public int destPointIndex;
        public int srcPointIndex;

        /**
         * a, b, c and d start as the identity 2x2 matrix, and e and f start as a zero offset, so a
         * component that is given no transform keeps these values.
         */
        public float a = 1, b = 0, c = 0, d = 1;
        public int e = 0, f = 0;
    }

    class ComponentTriangle
    {
        public GlyfPoint a, b, c;
    }

    class GlyfPoint
    {
        public GlyfPoint(float x, float y)
        {
            this.x = x;
            this.y = y;
        }

        /**
         * Narrows both doubles to float, since x and y are stored as float.
         */
        public GlyfPoint(double x, double y)
        {
            this.x = (float)x;
            this.y = (float)y;
        }

        public boolean IsOnCurve;
        public boolean isMidpoint;

        public float x;
        public float y;
    }
}
