package privania.text;

import privania.math.Vector;

/**
 * Every stage below is an empty body, so tessellate() only clears vertices and elements and
 * produces no output.
 */
public class Tesselation
{
    public ContourVertex[] vertices;
    public int vertexCount;

    public int[] elements;
    public int elementCount;

    public Tesselation() {}
    /**
     * windingRule is not used, and the order is fixed: project, then find the interior, then
     * tessellate, then output.
     */
    public void tessellate(int windingRule, int elementType, int polySize)
    {
        vertices = null;
        elements = null;

        projectPolygon();
        computeInterior();
        tessellateInterior();
        outputPolymesh(elementType, polySize);
    }

    public void addContour(ContourVertex[] vertices)
    {

    }

    private void computeInterior()
    {

    }

    private void tessellateInterior()
    {

    }

    private void outputPolymesh(int elementType, int polySize)
    {

    }

    private void projectPolygon()
    {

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
