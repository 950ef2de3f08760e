/*
 * Builds an edge table for a closed polygon, given as matching x and y vertex arrays, and keeps an
 * active edge list for filling it row by row. The constructor stores each non-horizontal edge
 * once: its lower y, its upper y, its x at the lower y, and its x step per row. activateEdge,
 * resetActiveCount and updateXCoordinates share two arrays. activeEdges holds edge indices ordered
 * by current x. xMinY is advanced in place, so it holds x at the current row.
 */
package privania.utils;

public class Scanline
{
    // vertices
    private int n;
    private int[] x;
    private int[] y;

    private int edges;
    
    private int[] minYs;
    private int[] maxYs;

    private double[] xMinY;
    private double[] iSlopes;
    private int activeCount;
    private int[] activeEdges;

    public int[] y()
    {
        return this.y;
    }
    public int activeCount()
    {
        return this.activeCount;
    }
    public double[] xMinY()
    {
        return this.xMinY;
    }
    public int[] activeEdges()
    {
        return this.activeEdges;
    }

    /**
     * x and y must have the same length; the tables are sized to the vertex count because n
     * vertices give at most n edges.
     */
    public Scanline(int[] x, int[] y)
    {
        this.n = x.length;
        this.x = x;
        this.y = y;
        this.minYs = new int[n];
        this.maxYs = new int[n];
        this.xMinY = new double[n];
        this.iSlopes = new double[n];
        this.activeEdges = new int[n];
        
        this.buildEdgeTable();
    }

    private void buildEdgeTable()
    {
        this.edges = 0;

        int currentEdge = 0, nextEdge;
        for (int i = 0; i < n; i++)
        {
            // The last vertex joins back to the first, which closes the polygon.
            nextEdge = (i == n - 1) ? 0 : i + 1;

            int minY = this.y[currentEdge];
            int maxY = this.y[nextEdge];

            int xMinY = this.x[currentEdge];
            int xMaxY = this.x[nextEdge];

            double iSlope = 0;

            // A horizontal edge spans no rows and its slope would divide by zero, so it is not
            // stored.
            if (minY != maxY) // line is not horizontal
            {
                if (minY > maxY)
                {
                    // swap heights
                    int temp;
                    temp = minY; minY = maxY; maxY = temp;
                    
                    // swap x's at heights
                    temp = xMinY; xMinY = xMaxY; xMaxY = temp;
                }

                // calculate inverse slope. not flipped because x is a function of y.
                iSlope = (xMaxY - xMinY) / (double)(maxY - minY);

                // For example, vertices (4, 8) then (0, 0) are swapped to give minY 0, maxY 8 and
                // xMinY 0, and iSlope is 4 / 8 = 0.5.
                this.minYs[this.edges] = minY;
                this.maxYs[this.edges] = maxY;
                this.xMinY[this.edges] = (minY < maxY)
                    ? xMinY
                    : xMaxY; // x at min y point
                this.iSlopes[this.edges] = iSlope;

                this.edges++; // add edge to table
            }

            // goto next edge.
            currentEdge = nextEdge;
        }

        this.activeCount = 0; 

    }

    public void activateEdge(int y)
    {
        int currentEdge, nextActiveEdge;
        for (int e = 0; e < this.edges; e++)
        {
            currentEdge = e;

            // Only edges whose lowest row equals y join, so each row where an edge starts must be
            // passed in; passing the same y twice adds those edges twice.
            if (y == this.minYs[currentEdge]) // edge is active
            {
                nextActiveEdge = 0;

                // increasing x order
                while (nextActiveEdge < this.activeCount 
                    && this.xMinY[currentEdge] > this.xMinY[this.activeEdges[nextActiveEdge]])
                {
                    nextActiveEdge++;
                }

                for (int i = this.activeCount - 1; i >= nextActiveEdge; i--)
                {
                    this.activeEdges[i + 1] = this.activeEdges[i];
                }
                this.activeEdges[nextActiveEdge] = currentEdge;

                this.activeCount++;
            }
        }
    }

    public void resetActiveCount(int y)
    {
        // remove dead edges (edges with finished domain)
        int edge, i = 0;
        while (i < this.activeCount)
        {
            edge = this.activeEdges[i];
            // An edge lives while minY <= y < maxY, so where two edges meet at a vertex only the
            // one starting there counts; an edge from 0 to 8 drops out at y 8.
            if (!(y >= this.minYs[edge] && y < this.maxYs[edge])) // edge is dead
            {
                for (int c = i; c < this.activeCount - 1; c++)
                {
                    this.activeEdges[c] = this.activeEdges[c + 1];
                }
                this.activeCount--; // remove edge out of bounds
            }
            else
            {
                i++; // edge alive. next edge check.
            }
        }
    }

    public void updateXCoordinates()
    {
        int edge;
        double prevX = -Double.MAX_VALUE;
        boolean isSorted = true;
        for (int i = 0; i < this.activeCount; i++)
        {
            edge = this.activeEdges[i];
            
            // Each call adds one step in place: an edge that starts at x 0 with slope 0.5 reads
            // 0.5, then 1.0.
            double x = this.xMinY[edge] += this.iSlopes[edge];

            if (x < prevX)
            {
                isSorted = false;
            }

            prevX = x;
        }
        
        if (!isSorted)
        {
            this.sortActives();
        }
    }
    private void sortActives()
    {
        int mEdge, edge;
        for (int min = 0; min < this.activeCount; min++)
        {
            int m = min;
            for (int search = min; search < this.activeCount; search++)
            {
                mEdge = this.activeEdges[m];
                edge = this.activeEdges[search];

                if (this.xMinY[edge] < this.xMinY[mEdge]) // for increasing sort
                {  
                    m = search;
                }
            }

            // swap edges
            edge = this.activeEdges[m];
            this.activeEdges[m] = this.activeEdges[min];
            this.activeEdges[min] = edge;
        }
    }
}
