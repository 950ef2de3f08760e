package privania.text;

import java.util.ArrayList;
import java.util.List;

import privania.math.Vector;

/**
 * Cuts the inside of a set of contours into triangles. The plane is split at the height of every
 * vertex; in each band the edges that cross it are sorted, and where the winding rule says the
 * space between two neighbouring edges is inside, that trapezoid becomes two triangles. Contours
 * are taken to cross each other only at vertices.
 */
public class Tesselation
{
    public ContourVertex[] vertices;
    public int vertexCount;

    public int[] elements;
    public int elementCount;

    private List<ContourVertex[]> contours = new ArrayList<>();
    private List<double[]> edges = new ArrayList<>(); // {x0, y0, x1, y1, direction}, y0 < y1
    private List<double[]> trapezoids = new ArrayList<>(); // {y0, y1, left x0, left x1, right x0, right x1}
    private List<Vector> corners = new ArrayList<>(); // three a triangle

    public Tesselation() {}
    /**
     * The order is fixed: project, then find the interior by the winding rule, then tessellate, then
     * output. The output is always triangles, three elements each.
     */
    public void tessellate(int windingRule, int elementType, int polySize)
    {
        vertices = null;
        elements = null;

        projectPolygon();
        computeInterior(windingRule);
        tessellateInterior();
        outputPolymesh(elementType, polySize);
    }

    public void addContour(ContourVertex[] vertices)
    {
        contours.add(vertices);
    }

    /**
     * Finds the trapezoids inside the contours, band by band.
     */
    private void computeInterior(int windingRule)
    {
        trapezoids.clear();
        List<Double> heights = new ArrayList<>();
        for (ContourVertex[] contour : contours)
        {
            for (ContourVertex v : contour)
            {
                heights.add(v.position.y);
            }
        }
        double[] ys = heights.stream().mapToDouble(Double::doubleValue).sorted().distinct().toArray();

        for (int band = 0; band < ys.length - 1; band++)
        {
            double y0 = ys[band], y1 = ys[band + 1];
            List<double[]> crossing = new ArrayList<>(); // {x at y0, x at y1, direction}
            for (double[] e : edges)
            {
                if (e[1] <= y0 && e[3] >= y1)
                {
                    crossing.add(new double[] {xAt(e, y0), xAt(e, y1), e[4]});
                }
            }
            crossing.sort((a, b) -> Double.compare(a[0] + a[1], b[0] + b[1]));

            int winding = 0;
            for (int i = 0; i < crossing.size() - 1; i++)
            {
                winding += (int) crossing.get(i)[2];
                if (isInside(windingRule, winding))
                {
                    double[] l = crossing.get(i), r = crossing.get(i + 1);
                    trapezoids.add(new double[] {y0, y1, l[0], l[1], r[0], r[1]});
                }
            }
        }
    }

    private static double xAt(double[] e, double y)
    {
        return e[0] + (e[2] - e[0]) * (y - e[1]) / (e[3] - e[1]);
    }

    private static boolean isInside(int windingRule, int winding)
    {
        switch (windingRule)
        {
            case WindingRule.EvenOdd: return winding % 2 != 0;
            case WindingRule.Positive: return winding > 0;
            case WindingRule.Negative: return winding < 0;
            case WindingRule.AbsGeqTwo: return Math.abs(winding) >= 2;
            default: return winding != 0; // NonZero
        }
    }

    /**
     * Two triangles to a trapezoid; a side of no length leaves one.
     */
    private void tessellateInterior()
    {
        corners.clear();
        for (double[] t : trapezoids)
        {
            Vector a = new Vector(t[2], t[0]), b = new Vector(t[4], t[0]);
            Vector c = new Vector(t[5], t[1]), d = new Vector(t[3], t[1]);
            if (t[4] > t[2])
            {
                corners.add(a); corners.add(b); corners.add(c);
            }
            if (t[5] > t[3])
            {
                corners.add(a); corners.add(c); corners.add(d);
            }
        }
    }

    private void outputPolymesh(int elementType, int polySize)
    {
        vertexCount = corners.size();
        elementCount = vertexCount / 3;
        vertices = new ContourVertex[vertexCount];
        elements = new int[vertexCount];
        for (int i = 0; i < vertexCount; i++)
        {
            vertices[i] = new ContourVertex(corners.get(i));
            elements[i] = i;
        }
    }

    /**
     * Takes the contours onto the x, y plane as edges, each running down, with +1 where the contour
     * runs down and -1 where it runs up; flat edges bound no band and are left out.
     */
    private void projectPolygon()
    {
        edges.clear();
        for (ContourVertex[] contour : contours)
        {
            for (int i = 0; i < contour.length; i++)
            {
                Vector a = contour[i].position, b = contour[(i + 1) % contour.length].position;
                if (a.y < b.y)
                {
                    edges.add(new double[] {a.x, a.y, b.x, b.y, 1});
                }
                else if (a.y > b.y)
                {
                    edges.add(new double[] {b.x, b.y, a.x, a.y, -1});
                }
            }
        }
    }

    public class Face
    {

    }

    public class ContourVertex
    {
        public Vector position;
        public Object data;
        /**
         * Copies the vector, so changes to the caller's v later do not move this vertex.
         */
        public ContourVertex(Vector v)
        {
            position = new Vector(v);
        }

        @Override
        public String toString()
        {
            return position.toString();
        }
    }

    public class WindingRule
    {
        public static final int EvenOdd = 1;
        public static final int NonZero = 2;
        public static final int Positive = 3;
        public static final int Negative = 4;
        public static final int AbsGeqTwo = 5;
    }

    public class ElementType
    {
        public static final int Polygons = 1;
        public static final int ConnectedPolygons = 2;
        public static final int BoundaryContours = 3;
    }
}
