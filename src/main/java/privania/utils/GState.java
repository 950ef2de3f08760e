/*
 * Holds one set of drawing settings: transform, colours, line and text styles, blend mode, clip
 * and font. The no-argument constructor gives defaults. The copy constructor takes another state,
 * makes new line-dash storage and shares the clip and font objects.
 */
package privania.utils;

import java.util.Arrays;

import privania.canvas.Graphics;
import privania.math.Matrix2D;
import privania.text.Font;

public class GState
{
    // Transformation matrix 
    public Matrix2D matrix;
    
    public int fillColour;      // argb fill colour
    public int strokeColour;    // argb stroke colour
    public int textAlign;
    public int textBaseline;
    public int lineCap;
    public int lineJoin;
    public int fillRule; 
    public int globalBlendMode; 

    public double lineWidth;
    public double globalAlpha; 
    public double miterLimit;
    public double[] lineDashes;
    public double lineDashOffset;
    /**
     * The screen pixels drawing may reach, by index, or null for all of them. A clip array is never
     * changed once set, so a saved state can share it.
     */
    public boolean[] clip;
    public Font font;
    public double fontSize;     // em size in pixels

    public GState()
    {
        // clip and font are not set here, so a fresh state has a null clip, meaning every pixel, a
        // null font and a font size of 0.
        this.matrix = new Matrix2D();

        this.fillColour = Colour.WHITE;
        this.strokeColour = Colour.BLACK;
        this.textAlign = Graphics.LEFT;
        this.textBaseline = Graphics.BASELINE;
        this.lineCap = Graphics.ROUND;
        this.lineJoin = Graphics.MITER;
        this.fillRule = Graphics.NON_ZERO;
        this.globalBlendMode = Graphics.SRC_OVER;

        this.lineWidth = 1;
        this.globalAlpha = 1;
        this.miterLimit = 10;
        // The dash array starts empty rather than null, because the copy constructor reads its
        // length.
        this.lineDashes = new double[0];
        this.lineDashOffset = 0;
    }

    public GState(GState src)
    {
        this.matrix = new Matrix2D(src.matrix);

        this.fillColour = src.fillColour;
        this.strokeColour = src.strokeColour;
        this.textAlign = src.textAlign;
        this.textBaseline = src.textBaseline;
        this.lineCap = src.lineCap;
        this.lineJoin = src.lineJoin;
        this.fillRule = src.fillRule;
        this.globalBlendMode = src.globalBlendMode;

        this.lineWidth = src.lineWidth;
        this.globalAlpha = src.globalAlpha;
        this.miterLimit = src.miterLimit;
        // The dashes are copied, so changing them on one state leaves the other alone, while clip
        // below is shared.
        this.lineDashes = Arrays.copyOf(src.lineDashes, src.lineDashes.length);
        this.lineDashOffset = src.lineDashOffset;
        this.clip = src.clip;
        this.font = src.font;
        this.fontSize = src.fontSize;
    }
    
}
