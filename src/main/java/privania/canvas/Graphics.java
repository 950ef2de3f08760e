/*
 * An immediate-mode rasteriser that writes straight into Canvas's shared pixel array. Each drawing
 * call works out points in user coordinates and passes them to setMatrixPixel. That method maps
 * them through the current matrix and stamps a block sized to the matrix scale, so stretched
 * shapes keep no gaps. setActualPixel then clips the point to the screen and the clip, blends it
 * with the pixel under it by the blend mode and global alpha, and hands a row-major index to
 * Canvas.setPixel, which mixes the colours by alpha. Colours, the matrix, the clip and the line and
 * text settings all live in one GState. save pushes a copy of it and restore pops one back.
 */
package privania.canvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import privania.math.Maths;
import privania.math.Matrix2D;
import privania.math.Vector;
import privania.text.Font;
import privania.utils.Colour;
import privania.utils.GState;
import privania.utils.Image;
import privania.utils.Scanline;

/**
 * A class to handle the graphics operations to be executed on pixels
 */
public class Graphics {
  /**
   * A state stack for saving graphic settings
   */
  private Stack<GState> stateStack;
  /**
   * The current state of the canvas
   */
  private GState currentState;
  /**
   * The current path: its sub-paths in user coordinates. It is not part of the state.
   */
  private ArrayList<SubPath> path = new ArrayList<>();
  /**
   * While a path, text or image is drawn, the screen pixels it has reached, so each is painted once
   */
  private boolean[] reached;
  /**
   * True while clip() only records in reached the pixels its path covers
   */
  private boolean recordOnly;

  /**
   * A run of points joined by straight lines, and whether closePath closed it
   */
  private static class SubPath {
    ArrayList<Vector> points = new ArrayList<>();
    boolean closed;
  }

  // Arc closure types
  public static final int OPEN = 100001;
  /**
   * Every constant in this class holds a distinct value in one run from 100001 to 100033, so modes
   * from different groups never compare equal.
   */
  public static final int CHORD = 100002;
  public static final int ROUND = 100003;
  // Text alignment and baseline modes
  public static final int TOP = 100004;
  public static final int CENTER = 100005;
  public static final int BASELINE = 100006;
  public static final int BOTTOM = 100007;
  public static final int LEFT = 100008;
  public static final int RIGHT = 100009;
  public static final int JUSTIFY = 100010;
  // Line caps and joins
  public static final int BUTT = 100011;
  public static final int SQUARE = 100012;
  public static final int BEVEL = 100013;
  public static final int MITER = 100014;
  // Blend modes
  public static final int ADD = 100015;
  /**
   * These values are set through setGlobalBlendMode and combine each drawn pixel with the one under
   * it.
   */
  public static final int BLUE = 100016;
  public static final int COLOR_BURN = 100017;
  public static final int COLOR_DODGE = 100018;
  public static final int DARKEN = 100019;
  public static final int DIFFERENCE = 100020;
  public static final int EXCLUSION = 100021;
  public static final int GREEN = 100022;
  public static final int HARD_LIGHT = 100023;
  public static final int LIGHTEN = 100024;
  public static final int MULTIPLY = 100025;
  public static final int OVERLAY = 100026;
  public static final int RED = 100027;
  public static final int SCREEN = 100028;
  public static final int SOFT_LIGHT = 100029;
  public static final int SRC_ATOP = 100030;
  public static final int SRC_OVER = 100031;
  // Fill rules
  public static final int EVEN_ODD = 100032;
  public static final int NON_ZERO = 100033;


  /**
   * Constructor for the graphics class
   */
  public Graphics() {
    // A fresh Matrix2D is assigned explicitly here, and the other settings keep whatever defaults
    // GState gives them.
    currentState = new GState();
    currentState.matrix = new Matrix2D();
    // The stack starts empty, so calling restore without a matching save throws
    // EmptyStackException.
    stateStack = new Stack<>();
  }

  /**
   * Returns true if the coordinates (x, y) are within the bounds of the screen
   *
   * @param x
   * @param y
   * @return
   */
  private boolean isOnScreen(double x, double y) {
    // Accepts x in [0, width) and y in [0, height). With a width of 200, x = 199.9 passes and
    // later truncates to 199, while x = -0.5 is rejected.
    boolean result = true;
    if (x < 0 || x >= Display.width) result = false;
    if (y < 0 || y >= Display.height) result = false;
    return result;
  }

  /**
   * This function draws a single pixel of the given colour in the canvas, rendering the effects of the
   * matrix transformation on the given point.
   *
   * @param x
   * @param y
   * @param colour
   */
  private void setMatrixPixel(double x, double y, int colour) {
    Vector tPos = currentState.matrix.transform(x, y); // Apply matrix transformation to reference a new point
    // The footprint of a user pixel on the screen, |a| + |c| across and |b| + |d| down, sets the
    // stamp, so rotated and sheared fills keep no gaps. The clamp to 1 means an unscaled or
    // shrinking matrix still writes exactly one pixel.
    Vector mx = currentState.matrix.getX(), my = currentState.matrix.getY();
    double scaleX = Math.max(1, Maths.abs(mx.x) + Maths.abs(my.x)); // Minimum scale set to 1
    double scaleY = Math.max(1, Maths.abs(mx.y) + Maths.abs(my.y));

    double rngX = 0; // Current running position for the current point to the left
    // Both loops step by 1/scale up to scale. With scaleX = 3, rngX takes nine values from 0 to
    // 2.67, covering columns tPos.x to tPos.x + 2. With a scale of 1, each loop runs once.
    while (rngX < scaleX) {
      double rngY = 0; // Current running position for the current point down
      while (rngY < scaleY) {
        setActualPixel(Vector.add(tPos, rngX, rngY), colour);
        rngY += 1 / scaleY;
      }
      rngX += 1 / scaleX;
    }
  }

  /**
   * Sets the pixel at given actual coordinates onto the canvas
   *
   * @param pos
   * @param colour
   */
  private void setActualPixel(Vector pos, int colour) {
    // Both coordinates are truncated toward zero before being turned into a row-major index.
    if (!isOnScreen(pos.x, pos.y)) return;
    int x = (int) pos.x, y = (int) pos.y, index = x + y * Display.width;
    // The clip keeps drawing to the pixels inside it.
    if (currentState.clip != null && !currentState.clip[index]) return;
    if (reached != null) {
      if (reached[index]) return;
      reached[index] = true;
      if (recordOnly) return;
    }
    // The new colour is combined with the one under it by the blend mode, and its alpha is scaled
    // by the global alpha; Canvas.setPixel then mixes the two by that alpha.
    Colour top = new Colour(colour), bottom = new Colour(getActualPixel(x, y));
    int alpha = (int) Math.round(top.alpha() * currentState.globalAlpha);
    int red = blend(top.red(), bottom.red(), RED);
    int green = blend(top.green(), bottom.green(), GREEN);
    int blue = blend(top.blue(), bottom.blue(), BLUE);
    Canvas.setPixel(index, new Colour(red, green, blue, alpha).getARGB());
  }

  /**
   * Blends one channel of the new colour (top) over the canvas (bottom) by the global blend mode.
   *
   * @param channel RED, GREEN or BLUE, the channel being blended
   */
  private int blend(int top, int bottom, int channel) {
    double s = top / 255.0, b = bottom / 255.0, r;
    switch (currentState.globalBlendMode) {
      case ADD: r = Math.min(1, s + b); break;
      case MULTIPLY: r = s * b; break;
      case SCREEN: r = s + b - s * b; break;
      case OVERLAY: r = b <= 0.5 ? 2 * s * b : 1 - 2 * (1 - s) * (1 - b); break;
      case DARKEN: r = Math.min(s, b); break;
      case LIGHTEN: r = Math.max(s, b); break;
      case COLOR_DODGE: r = b == 0 ? 0 : s >= 1 ? 1 : Math.min(1, b / (1 - s)); break;
      case COLOR_BURN: r = b >= 1 ? 1 : s <= 0 ? 0 : 1 - Math.min(1, (1 - b) / s); break;
      case HARD_LIGHT: r = s <= 0.5 ? 2 * s * b : 1 - 2 * (1 - s) * (1 - b); break;
      case SOFT_LIGHT:
        double d = b <= 0.25 ? ((16 * b - 12) * b + 4) * b : Math.sqrt(b);
        r = s <= 0.5 ? b - (1 - 2 * s) * b * (1 - b) : b + (2 * s - 1) * (d - b);
        break;
      case DIFFERENCE: r = Math.abs(s - b); break;
      case EXCLUSION: r = s + b - 2 * s * b; break;
      case RED: case GREEN: case BLUE: r = currentState.globalBlendMode == channel ? s : b; break;
      default: r = s; // SRC_OVER, and SRC_ATOP on this opaque canvas
    }
    return (int) Math.round(r * 255);
  }

  /**
   * Gets the colour at the actual pixel index
   *
   * @param x
   * @param y
   * @return
   */
  private int getActualPixel(int x, int y) {
    // A point off the screen reads as 0 rather than throwing.
    if (isOnScreen(x, y)) return Canvas.getPixel(x + y * Display.width);
    return 0;
  }

  /**
   * Append a circular arc centered at cx, cy and of radius r which starts at the point where angle is startRad and ends where angle is endRad.
   *
   * @param x            The x value of the arc
   * @param y            The y value of the arc
   * @param w            The width of the ellipse. If 'w' == 'h' it will be a circle arc
   * @param h            The height of the ellipse
   * @param degStart     The angle in degrees from where the arc will start drawing from
   * @param degAngle     The angle in degrees from where the arc will finish drawing from
   **/
  public void arc(double x, double y, double w, double h, double degStart, double degAngle) {
    // The angles are strokeArc's: 0 at the right, positive up, with degAngle the span.
    double rx = w / 2, ry = h / 2;
    double step = Maths.getAngle(1, Math.max(1, Math.max(rx, ry)));
    int steps = Math.max(1, (int) Math.ceil(Maths.abs(Maths.toRadians(degAngle)) / step));
    for (int i = 0; i <= steps; i++) {
      double rad = Maths.toRadians(degStart + degAngle * i / steps);
      pathPoint(x + rx + rx * Maths.cos(rad), y + ry - ry * Maths.sin(rad));
    }
  }

  /**
   * Appends a point to the open sub-path, starting one where there is none.
   */
  private void pathPoint(double x, double y) {
    if (path.isEmpty() || path.get(path.size() - 1).closed) path.add(new SubPath());
    path.get(path.size() - 1).points.add(new Vector(x, y));
  }

  /**
   * Returns the last point of the open sub-path, or null where there is none.
   */
  private Vector currentPoint() {
    if (path.isEmpty() || path.get(path.size() - 1).closed) return null;
    ArrayList<Vector> points = path.get(path.size() - 1).points;
    return points.isEmpty() ? null : points.get(points.size() - 1);
  }

  /**
   * Create and store an empty sub-path. A call to beginPath() clears out the subpath list (i.e., a	call to fill() or stroke() without a subsequent call to beginPath() will perform no action).
   **/
  public void beginPath() {
    path.clear();
  }

  /**
   * Creates a cubic Bezier curve using cp1x, cp1y, cp2x, cp2y, as the control points. The specified x, y point defines the end point of the curve.
   *
   * @param cx1 Control Point X Coordinate
   * @param cy1 Control Point Y Coordinate
   * @param cx2 Control Point X Coordinate
   * @param cy2 Control Point Y Coordinate
   * @param x   Anchor Point X Coordinate
   * @param y   Anchor Point Y Coordinate
   **/
  public void bezierCurveTo(double cx1, double cy1, double cx2, double cy2, double x, double y) {
    Vector p0 = currentPoint();
    if (p0 == null) {
      pathPoint(cx1, cy1);
      p0 = new Vector(cx1, cy1);
    }
    // About a point for every pixel along the control polygon
    double length = Math.hypot(cx1 - p0.x, cy1 - p0.y) + Math.hypot(cx2 - cx1, cy2 - cy1)
        + Math.hypot(x - cx2, y - cy2);
    int steps = Math.max(1, (int) Math.ceil(length));
    for (int i = 1; i <= steps; i++) {
      double t = (double) i / steps, u = 1 - t;
      double a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
      pathPoint(a * p0.x + b * cx1 + c * cx2 + d * x, a * p0.y + b * cy1 + c * cy2 + d * y);
    }
  }

  /**
   * Causes the viewport of a drawing context and its state to become empty of any current associated image.
   *
   * @param x The x value of where to start clearing
   * @param y The y value of where to start clearing
   * @param w The width of the area to clear
   * @param h The height of the area to clear
   **/
  public void clearRect(double x, double y, double w, double h) {
    // Opaque white, as createCanvas starts the canvas, whatever the fill, alpha and blend mode
    save();
    currentState.fillColour = Colour.WHITE;
    currentState.globalAlpha = 1;
    currentState.globalBlendMode = SRC_OVER;
    fillRect(x, y, w, h);
    restore();
  }

  /**
   * Sets a clipping path for this context using the current path.
   **/
  public void clip() {
    // The pixels the path covers inside the clip before it become the new clip.
    reached = new boolean[Display.width * Display.height];
    recordOnly = true;
    fillPolygons(pathPolygons(), currentState.fillRule, 0);
    currentState.clip = reached;
    recordOnly = false;
    reached = null;
  }

  /**
   * Closes the current sub-path.
   **/
  public void closePath() {
    if (currentPoint() != null) path.get(path.size() - 1).closed = true;
  }

  /**
   * Render an image within this G2D context.
   *
   * @param img The image to be rendered into this graphics context
   * @param x   Where to place the image's first pixel
   * @param y   Where to place the image's first pixel
   **/
  public void drawImage(Image img, double x, double y) {
    drawImage(img, 0, 0, img.width, img.height, x, y, img.width, img.height);
  }

  /**
   * Render a rectangular array of pixels within this G2D context.
   *
   * @param img The acting image to embed in this one
   * @param x   The x value of where the image will be placed on the canvas
   * @param y   The y value of where the image will be placed on the canvas
   * @param w   The final width of the image
   * @param h   The final height of the image
   **/
  public void drawImage(Image img, double x, double y, double w, double h) {
    drawImage(img, 0, 0, img.width, img.height, x, y, w, h);
  }

  /**
   * Render a rectangular array of pixels within this graphics context scaled by a provided factor.
   *
   * @param img The image to be rendered into this graphics context
   * @param sx  The x value of where the source image will be sliced
   * @param sy  The y value of where the source image will be sliced
   * @param sw  The width of the image slice
   * @param sh  The height of the slice
   * @param x   The x value of where the final image will be placed on the canvas
   * @param y   The y value of where the final image will be placed on the canvas
   * @param w   The final width of the image
   * @param h   The final height of the image
   **/
  public void drawImage(Image img, double sx, double sy, double sw, double sh, double x, double y, double w, double h) {
    // Each pixel of the w x h box takes the nearest source pixel of the slice, with its own alpha.
    reached = new boolean[Display.width * Display.height];
    for (int dy = (int) Math.ceil(y); dy < y + h; dy++) {
      int iy = (int) Math.floor(sy + (dy - y + 0.5) * sh / h);
      for (int dx = (int) Math.ceil(x); dx < x + w; dx++) {
        int ix = (int) Math.floor(sx + (dx - x + 0.5) * sw / w);
        if (ix >= 0 && iy >= 0 && ix < img.width && iy < img.height) {
          setMatrixPixel(dx, dy, img.pixels[ix + iy * img.width]);
        }
      }
    }
    reached = null;
  }

  /**
   * Fills the current path with the current fill style.
   **/
  public void fill() {
    fillPolygons(pathPolygons(), currentState.fillRule, currentState.fillColour);
  }

  /**
   * The sub-paths as polygons of x, y pairs; open ones count as closed.
   */
  private List<double[]> pathPolygons() {
    List<double[]> polygons = new ArrayList<>();
    for (SubPath sub : path) polygons.add(toPolygon(sub.points));
    return polygons;
  }

  private static double[] toPolygon(List<Vector> points) {
    double[] polygon = new double[points.size() * 2];
    for (int i = 0; i < points.size(); i++) {
      polygon[2 * i] = points.get(i).x;
      polygon[2 * i + 1] = points.get(i).y;
    }
    return polygon;
  }

  /**
   * Fills polygons of x, y pairs in user coordinates by the fill rule, painting each pixel once. A
   * pixel is inside when its own point (x, y) is, so polygons that share an edge tile without gaps
   * or overlaps.
   */
  private void fillPolygons(List<double[]> polygons, int fillRule, int colour) {
    double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (double[] polygon : polygons) {
      for (int i = 1; i < polygon.length; i += 2) {
        minY = Math.min(minY, polygon[i]);
        maxY = Math.max(maxY, polygon[i]);
      }
    }
    boolean painting = reached == null;
    if (painting) reached = new boolean[Display.width * Display.height];
    for (int y = (int) Math.ceil(minY); y < maxY; y++) {
      List<double[]> crossings = crossings(polygons, y);
      int winding = 0;
      for (int i = 0; i < crossings.size() - 1; i++) {
        winding += (int) crossings.get(i)[1];
        if (!isInside(i + 1, winding, fillRule)) continue;
        for (int x = (int) Math.ceil(crossings.get(i)[0]); x < crossings.get(i + 1)[0]; x++) {
          setMatrixPixel(x, y, colour);
        }
      }
    }
    if (painting) reached = null;
  }

  /**
   * The points where the polygons' edges cross the line at height y, sorted by x, each as {x,
   * direction}: 1 where the edge runs down, -1 where it runs up. An edge counts from its upper end
   * to just above its lower end.
   */
  private static List<double[]> crossings(List<double[]> polygons, double y) {
    List<double[]> crossings = new ArrayList<>();
    for (double[] p : polygons) {
      int n = p.length / 2;
      for (int i = 0; i < n; i++) {
        int j = (i + 1) % n;
        double x0 = p[2 * i], y0 = p[2 * i + 1], x1 = p[2 * j], y1 = p[2 * j + 1];
        int direction = y0 < y1 ? 1 : -1;
        if (direction < 0) { // order by height so a shared edge gives the same x both ways
          double t = x0; x0 = x1; x1 = t;
          t = y0; y0 = y1; y1 = t;
        }
        if (y0 <= y && y < y1) {
          crossings.add(new double[]{x0 + (y - y0) * (x1 - x0) / (y1 - y0), direction});
        }
      }
    }
    crossings.sort((a, b) -> Double.compare(a[0], b[0]));
    return crossings;
  }

  /**
   * Whether a point is inside, having crossed count edges that add up to winding on the way.
   */
  private static boolean isInside(int count, int winding, int fillRule) {
    return fillRule == EVEN_ODD ? count % 2 != 0 : winding != 0;
  }

  /**
   * Fills an elliptical arc with the fill colour.
   *
   * @param x   The x value of the arc
   * @param y   The y value of the arc
   * @param w   The width of the ellipse. If 'w' == 'h' it will be a circle arc
   * @param h   The height of the ellipse
   * @param a1  The angle in degrees from where the arc will start drawing from
   * @param a2  The angle in degrees the arc spans
   * @param tc  The closure type; Graphics.ROUND fills the pie, Graphics.CHORD and Graphics.OPEN only what lies between the chord and the arc
   **/
  public void fillArc(double x, double y, double w, double h, double a1, double a2, int tc) {
    // The angles are strokeArc's: 0 at the right, running counter-clockwise on the screen.
    double startRad = Maths.toRadians(a1);
    double endRad = Maths.toRadians(a1+a2);
    // The angular step comes from Maths.getAngle for the larger of the two radii.
    double angleStep = Maths.getAngle(1, Math.max(w, h) / 2);

    double cx = x + w / 2, cy = y + h / 2; // Centre
    double vx, vy;
    // totalPts is the number of steps across the span, rounded up. Slot 0 holds the centre (the
    // arc's start for CHORD and OPEN) and slot totalPts + 1 holds the exact end point. A negative
    // a2 large enough makes totalPts + 2 negative, and the allocation then throws
    // NegativeArraySizeException.
    int totalPts = (int) Math.ceil((endRad - startRad) / angleStep);
    double[] xCords = new double[totalPts + 2]; // 1 for centre point, 1 for circumference
    double[] yCords = new double[totalPts + 2];
    xCords[0] = cx;
    yCords[0] = cy;
    int pointNum = 1; // The centre point is already set

    // Points along the arc
    for (double curRad = startRad; curRad < endRad; curRad += angleStep) {
      // Scaling by w/2 and h/2 puts each point on the ellipse inscribed in the x, y, w, h box.
      vx = w / 2 * Maths.cos(curRad);
      vy = -h / 2 * Maths.sin(curRad); // y is down on the screen
      xCords[pointNum] = x + w / 2 + vx;
      yCords[pointNum] = y + h / 2 + vy;
      pointNum++;
    }

    // Print the arc boundaries and centre point
    double leftRX, leftRY, rightRX, rightRY;
    leftRX = w / 2 * Maths.cos(startRad);
    leftRY = -h / 2 * Maths.sin(startRad);
    rightRX = w / 2 * Maths.cos(endRad);
    rightRY = -h / 2 * Maths.sin(endRad);
    // The last slot is set to the exact end angle, so the outline closes at endRad even when the
    // span is not a whole number of steps.
    xCords[totalPts + 1] = cx + rightRX;
    yCords[totalPts + 1] = cy + rightRY;

    // ROUND fans out from the centre along the arc, which fills a pie-shaped slice; the others
    // start on the arc, so the polygon is closed by the chord.
    if (tc != Graphics.ROUND) {
      xCords[0] = cx + leftRX;
      yCords[0] = cy + leftRY;
    }
    fillPolygon(xCords, yCords, totalPts + 2);
  }

  /**
   * Fill an ellipse within the rectangle at (x,y) with width w and height h.
   *
   * @param x The x value of the upper left corner of the ellipse
   * @param y The y value of the uper left corner of the ellipse
   * @param w The width of the ellipse. If 'w' == 'h' it will be a circle arc
   * @param h The height of the ellipse
   **/
  public void fillOval(double x, double y, double w, double h) {
    // The angular step is taken from Maths.getAngle for the horizontal radius.
    double angleStep = Maths.getAngle(1, w / 2);
    double angle = 0;

    while (angle < 2 * Math.PI) { // Angle cycle
      double valX = w / 2 * Maths.cos(angle);
      double valY = h / 2 * Maths.sin(angle);
      // The span runs from x - valX to x + valX and is shifted right by w/2 when drawn. For angles
      // where the cosine is negative, valX < 0 and the loop is skipped, so only right-half angles
      // draw rows, each one the full symmetric width. For example, with w = h = 20 at (0,0) and
      // angle 0, columns 0 to 19 are drawn on row 10.
      for (double i = x - valX; i < (x + valX); i++) {
        setMatrixPixel(i + w / 2, y + h / 2 + valY, currentState.fillColour);
      }
      angle += angleStep;
    }
  }

  /**
   * Uses the scanline filling method to determine where to 
   * place colour for each y-value in the range of coordinates
   * for the polygon.
   * @param x   An array of x coordinates
   * @param y   An array of y coordinates
   * @param n   The total length of each array
   */
  public void fillPolygon(double[] x, double[] y, int n) {
    // Coordinates are truncated toward zero, and only the first n entries of each array are used.
    // n must not exceed either array's length.
    int[] xCord = new int[n];
    for (int i = 0; i < xCord.length; i++) {
      xCord[i] = (int) x[i];
    }
    int[] yCord = new int[n];
    for (int i = 0; i < yCord.length; i++) {
      yCord[i] = (int) y[i];
    }
    Scanline scanline = new Scanline(xCord, yCord);
    int upperY = Arrays.stream(scanline.y()).min().getAsInt(); // Display polygon y maximum and minimum
    int lowerY = Arrays.stream(scanline.y()).max().getAsInt();
    // Rows run from the minimum y inclusive to the maximum y exclusive, so vertices at y 10 and 20
    // fill rows 10 to 19.
    for (int y0 = upperY; y0 < lowerY; y0++) {
      scanline.resetActiveCount(y0);
      scanline.activateEdge(y0);
      // Active edges are taken in pairs, and each pair bounds one horizontal run on row y0.
      for (int j = 0; j < scanline.activeCount(); j += 2) {
        // Adding .5 before the cast rounds non-negative values to the nearest integer, so 12.6
        // becomes 13.
        int bottomLimit = (int) (scanline.xMinY()[scanline.activeEdges()[j]] + .5);
        int upperLimit = (int) (scanline.xMinY()[scanline.activeEdges()[j + 1]] + .5);
        // The run is half-open, so the pixel at upperLimit is not drawn.
        for (int x0 = bottomLimit; x0 < upperLimit; x0++) {
          setMatrixPixel(x0, y0, currentState.fillColour);
        }
      }
      // This is called once per row, after that row's runs are drawn and before the next y0 is
      // processed.
      scanline.updateXCoordinates();
    }
  }


  /**
   * Fills a rectangle at x,y of the given size with the fill style.
   * @param x1 rectangle x component
   * @param y1 rectangle y component
   * @param w  rectangle width
   * @param h  rectangle height
   */
  public void fillRect(double x1, double y1, double w, double h) {
    // For example, (10.7, 5, 3.9, 2) truncates to columns 10 to 12 and rows 5 to 6. A zero or
    // negative size draws nothing.
    int sx1 = (int) x1;
    int sy1 = (int) y1;
    int sw = (int) w;
    int sh = (int) h;
    for (int x = sx1; x < sx1 + sw; x++) {
      for (int y = sy1; y < sy1 + sh; y++) {
        setMatrixPixel(x, y, currentState.fillColour);
      }
    }
  }


  /**
   * Fills a rounded rectangle at x,y of the given size with the fill style.
   * @param x1 rectangle x component
   * @param y1 rectangle y component
   * @param w  rectangle width
   * @param h  rectangle height
   */
  public void fillRoundRect(double x1, double y1, double w, double h, double rx, double ry) {
    // These are the straight inner extents. With w = 100, h = 60, rx = 10 and ry = 5, they come to
    // 80 by 50.
    double innerWidth = w - (2 * rx), innerHeight = h - (2 * ry);

    // The three rectangles form a cross that leaves the four corner cells empty. With y1 = 0 in
    // the example above, the middle band covers rows 5 to 54, the top band rows 0 to 4 and the
    // bottom band rows 55 to 59.
    fillRect(x1, y1 + ry, w, innerHeight); // Mid
    fillRect(x1 + rx, y1, innerWidth, ry); // Top
    fillRect(x1 + rx, y1 + innerHeight + ry, innerWidth, ry); // Bottom

    // Centre
    double cx = x1 + w / 2;
    double cy = y1 + h / 2;

    // Quarter of ellipse, mirrored into each corner
    double angleStep = Maths.getAngle(1, rx);
    double angle = 0;
    while (angle < Math.PI / 2) {
      double valX = rx * Maths.cos(angle);
      double valY = ry * Maths.sin(angle);
      // The first two calls place the run from cx + innerWidth/2 out by valX, on the right. The last
      // two also subtract valX, which mirrors the run to the left. With x1 = 0, w = 100 and valX =
      // 10, the right run covers 90 to 99 and the left run covers 0 to 9.
      for (double i = cx; i < cx + valX; i++) {
        setMatrixPixel(i + innerWidth / 2, cy + innerHeight / 2 + valY, currentState.fillColour);
        setMatrixPixel(i + innerWidth / 2, cy - innerHeight / 2 - valY, currentState.fillColour);
        setMatrixPixel(i - innerWidth / 2 - valX, cy + innerHeight / 2 + valY, currentState.fillColour);
        setMatrixPixel(i - innerWidth / 2 - valX, cy - innerHeight / 2 - valY, currentState.fillColour);
      }

      angle += angleStep;
    }
  }

  /**
   * Fill the text s at x,y.
   * @param s  The string to print
   * @param x  Location X Coordinate
   * @param y  Location Y Coordinate
   */
  public void fillText(String s, double x, double y) {
    drawText(s, x, y, Double.MAX_VALUE, true);
  }

  /**
   * Fill the text s at x,y.
   * @param s  The string to print
   * @param x  Location X Coordinate
   * @param y  Location Y Coordinate
   * @param maxWidth  The maximum number of pixels in width to use
   */
  public void fillText(String s, double x, double y, double maxWidth) {
    drawText(s, x, y, maxWidth, true);
  }

  /**
   * Lays out the characters the font loaded that end within maxWidth pixels of the start, by
   * textAlign and textBaseline, then fills their glyph triangles or strokes their contours.
   */
  private void drawText(String s, double x, double y, double maxWidth, boolean filling) {
    Font font = currentState.font;
    if (font == null) return;
    StringBuilder drawn = new StringBuilder();
    double width = 0, scale = 0;
    for (char c : s.toCharArray()) {
      if (!font.hasChar(c)) continue;
      scale = currentState.fontSize / font.getUnitsPerEm();
      double advance = font.getAdvanceWidth(c) * scale;
      if (width + advance > maxWidth) break;
      drawn.append(c);
      width += advance;
    }
    if (drawn.length() == 0) return;
    int align = currentState.textAlign, baseline = currentState.textBaseline;
    double penX = align == CENTER ? x - width / 2 : align == RIGHT ? x - width : x;
    double ascent = font.getAscent() * scale, descent = font.getDescent() * scale;
    double baseY = baseline == TOP ? y + ascent
        : baseline == CENTER ? y + (ascent + descent) / 2
        : baseline == BOTTOM ? y + descent : y;
    // Shifted by half a pixel, the glyphs are sampled at the pixel centres.
    penX -= 0.5;
    baseY -= 0.5;
    List<double[]> polygons = new ArrayList<>();
    for (char c : drawn.toString().toCharArray()) {
      for (double[] p : filling ? font.getTriangles(c) : font.getContours(c)) {
        double[] placed = new double[p.length];
        for (int i = 0; i < p.length; i += 2) {
          placed[i] = penX + p[i] * scale;
          placed[i + 1] = baseY - p[i + 1] * scale; // the font's y is up
        }
        polygons.add(placed);
      }
      penX += font.getAdvanceWidth(c) * scale;
    }
    if (filling) {
      fillPolygons(polygons, NON_ZERO, currentState.fillColour);
      return;
    }
    List<double[]> outline = new ArrayList<>();
    for (double[] contour : polygons) {
      List<Vector> points = new ArrayList<>();
      for (int i = 0; i < contour.length; i += 2) points.add(new Vector(contour[i], contour[i + 1]));
      strokeSubPath(points, true, outline);
    }
    fillStroke(outline);
  }

  /**
   * Sets the font and its em size in pixels for fillText and strokeText.
   */
  public void setFont(Font font, double size) {
    currentState.font = font;
    currentState.fontSize = size;
  }

  // Get functions

  /**
   * Returns a Colour holding the fill colour.
   **/
  public Colour getFill() {
    return new Colour(currentState.fillColour);
  }

  /**
   * Returns the fill rule.
   **/
  public int getFillRule() {
    return currentState.fillRule;
  }

  /**
   * Returns the global alpha.
   **/
  public double getGlobalAlpha() {
    return currentState.globalAlpha;
  }

  /**
   * Returns the global blend mode.
   **/
  public int getGlobalBlendMode() {
    return currentState.globalBlendMode;
  }

  /**
   * Returns how the ends of lines are rendered during stroke()
   **/
  public int getLineCap() {
    return currentState.lineCap;
  }

  /**
   * Returns a copy of the current line array of dash lengths and gap lengths in pixels.
   **/
  public double[] getLineDashes() {
    // A copy is returned, so changes the caller makes do not reach the stored dashes.
    return Arrays.copyOf(currentState.lineDashes, currentState.lineDashes.length);
  }

  /**
   * Returns the current line offset
   **/
  public double getLineDashOffset() {
    return currentState.lineDashOffset;
  }

  /**
   * Returns the join determines how the vertices at	the intersection of path segments during a stroke() operation are rendered
   **/
  public int getLineJoin() {
    return currentState.lineJoin;
  }

  /**
   * Returns the thickness of lines drawn with calls to stroke()
   **/
  public double getLineWidth() {
    return currentState.lineWidth;
  }

  /**
   * Returns the current miter limit
   **/
  public double getMiterLimit() {
    return currentState.miterLimit;
  }

  /**
   * Returns a Colour holding the stroke colour.
   **/
  public Colour getStroke() {
    return new Colour(currentState.strokeColour);
  }

  /**
   * Returns the text alignment setting
   **/
  public int getTextAlign() {
    return currentState.textAlign;
  }

  /**
   * Returns the text baseline.
   **/
  public int getTextBaseline() {
    return currentState.textBaseline;
  }

  /**
   * Returns a new Matrix2D object with the current transformation matrix as its value
   **/
  public Matrix2D getTransform() {
    // A copy is returned, so mutating it leaves the current matrix unchanged.
    return new Matrix2D(currentState.matrix);
  }

  /**
   * Returns a new copy of the current transformation matrix; the argument is not used.
   **/
  public Matrix2D getTransform(Matrix2D optAns) {
    return new Matrix2D(currentState.matrix);
  }

  /**
   * Returns whether the specified point, in the path's own coordinates, is in the current path by the fill rule.
   * @param x
   * @param y
   * @return
   */
  public boolean isPointInPath(double x, double y) {
    int count = 0, winding = 0;
    for (double[] crossing : crossings(pathPolygons(), y)) {
      if (crossing[0] > x) break;
      count++;
      winding += (int) crossing[1];
    }
    return isInside(count, winding, currentState.fillRule);
  }

  /**
   * Removes the top state from the state stack, resetting the graphics to its properties
   */
  public void restore() {
    // currentState becomes a new GState built from the popped entry, replacing every setting,
    // including the matrix.
    currentState = new GState(stateStack.pop());
  }

  /**
   * Sub-applies a provided transformation to this context's coordinate system.
   * @param angleDeg  The angle (in degrees) to rotate the shape
   */
  public void rotate(double angleDeg) {
    double rad = Math.toRadians(angleDeg);
    // The matrix is mutated in place, so the rotation applies to every later drawing call until
    // setTransform or restore.
    currentState.matrix.rotate(rad); // Rotate by calculating the degrees to radians
  }

  /**
   * Adds to the stack of states this context's settings - strokeStyle, fillStyle, lineWidth, lineCap, lineJoin, miterLimit, lineDash, lineDashOffset, font, textAlign, and textBaseline.
   */
  public void save() {
    // A new GState is built from the current one and pushed onto the stack.
    stateStack.push(new GState(currentState));
  }


  /**
   * Applies a scaling transform to this context's coordinate system.
   * @param x   scale x
   * @param y   scale y
   */
  public void scale(double x, double y) {
    currentState.matrix.scale(x, y);
  }

  // Setters

  /**
   * Sets the current fill to the Colour with the specified R, G, and B values.
   * @param r   The red component of the colour
   * @param g   The green component of the colour
   * @param b   The blue component of the colour
   */
  public void setFill(int r, int g, int b) {
    // An alpha of 255 makes the fill fully opaque.
    currentState.fillColour = new Colour(r, g, b, 255).getARGB();
  }

  /**
   * Sets the current fill to the Colour with the specified R, G, B, and A (alpha) values.
   * @param r   The red component of the colour
   * @param g   The green component of the colour
   * @param b   The blue component of the colour
   * @param a   The alpha component of the colour
   */
  public void setFill(int r, int g, int b, int a) {
    currentState.fillColour = new Colour(r, g, b, a).getARGB();
  }

  public void setFill(Colour c) {
    currentState.fillColour = c.getARGB();
  }

  public void setFill(int argb) {
    currentState.fillColour = argb; // Nothing was done to this value.
  }

  public void setFillRule(int fillRule) {
    currentState.fillRule = fillRule;
  }

  public void setGlobalAlpha(double globalAlpha) {
    currentState.globalAlpha = globalAlpha;
  }

  /**
   * Sets a blend mode for overlapping pixels of different Graphics objects, similar to modes available in PhotoShop.
   */
  public void setGlobalBlendMode(int globalBlendMode) {
    currentState.globalBlendMode = globalBlendMode;
  }

  /**
   * Determines how the ends of lines are rendered during stroke().
   */
  public void setLineCap(int lineCap) {
    currentState.lineCap = lineCap;
  }

  /**
   * Adds dash intervals to line rendering.
   */
  public void setLineDashes(double... lineDashes) {
    // The varargs array is copied, so the caller can change its own array afterwards. A call with
    // no arguments stores an empty array.
    currentState.lineDashes = Arrays.copyOf(lineDashes, lineDashes.length);
  }

  /**
   * Sets an offset in pen-widths from the start of the line to begin the start of the dash interval.
   */
  public void setLineDashOffset(double lineDashOffset) {
    currentState.lineDashOffset = lineDashOffset;
  }

  /**
   * The join determines how the vertices at	the intersection of path segments during a stroke() operation are rendered.
   */
  public void setLineJoin(int lineJoin) {
    currentState.lineJoin = lineJoin;
  }

  /**
   * Sets the thickness of	lines drawn with calls to stroke() to the supplied value.
   */
  public void setLineWidth(double lineWidth) {
    currentState.lineWidth = lineWidth;
  }

  /**
   * Sets how the	sides of all paths are orthogonally displaced during	stroke().
   */
  public void setMiterLimit(double miterLimit) {
    currentState.miterLimit = miterLimit;
  }

  /**
   * Sets the current stroke to the Colour object.
   */
  public void setStroke(Colour s) {
    currentState.strokeColour = s.getARGB();
  }

  public void setStroke(int argb) {
    currentState.strokeColour = argb; // Nothing was done to this value.
  }

  /**
   * Sets the text align value
   */
  public void setTextAlign(int textAlign) {
    currentState.textAlign = textAlign;
  }

  /**
   * Sets the text baseline
   */
  public void setTextBaseline(int textBaseline) {
    currentState.textBaseline = textBaseline;
  }

  /**
   * Modifies the current transformation matrix so that it matches the param Matrix2D.
   */
  public void setTransform(Matrix2D matrix) {
    currentState.matrix = new Matrix2D(matrix);
  }

  /**
   * Sets the individual matrix values for the transformation matrix. This is the way used to set this matrix entirely from scratch.
   */
  public void setTransform(double a, double b, double c, double d, double e, double f) {
    // Matrix2D's constructor receives the values in the order a, c, e, b, d, f, while this method
    // takes them as a, b, c, d, e, f.
    currentState.matrix = new Matrix2D(a, c, e, b, d, f);
  }
  // a, b, c, d, e, f in that order

  /**
   *
   * Applies a shear transformation to this context's coordinate system.
   */
  public void shear(double sh, double sv) {
    // The horizontal shear is applied to the matrix before the vertical one.
    currentState.matrix.shearX(sh);
    currentState.matrix.shearY(sv);
  }

  /**
   * Strokes the current path with the current line style.	If a point was rendered to this canvas in a previous call to beginPath/endPath, it will NOT be rendered by this command.
   */
  public void stroke() {
    // The stroke is built as polygons, filled together so that overlaps are painted once.
    List<double[]> polygons = new ArrayList<>();
    for (SubPath sub : path) strokeSubPath(sub.points, sub.closed, polygons);
    fillStroke(polygons);
  }

  /**
   * Adds the polygons that stroke one sub-path, in dashes where lineDashes has any.
   */
  private void strokeSubPath(List<Vector> subPath, boolean closed, List<double[]> polygons) {
    ArrayList<Vector> points = new ArrayList<>();
    for (Vector p : subPath) {
      if (points.isEmpty() || p.x != points.get(points.size() - 1).x || p.y != points.get(points.size() - 1).y) points.add(p);
    }
    if (closed && points.size() > 2 && points.get(0).x == points.get(points.size() - 1).x
        && points.get(0).y == points.get(points.size() - 1).y) points.remove(points.size() - 1);
    closed = closed && points.size() > 2;
    if (closed) points.add(points.get(0));
    if (currentState.lineDashes.length == 0) {
      strokePolyline(points, closed, polygons);
    } else {
      for (ArrayList<Vector> dash : dashes(points)) strokePolyline(dash, false, polygons);
    }
  }

  /**
   * Turns the stroke's polygons the same way round and fills them by NON_ZERO, which paints their
   * union once in the stroke colour.
   */
  private void fillStroke(List<double[]> polygons) {
    for (int i = 0; i < polygons.size(); i++) {
      double[] p = polygons.get(i);
      double area = 0;
      for (int j = 0; j < p.length; j += 2) {
        int k = (j + 2) % p.length;
        area += p[j] * p[k + 1] - p[k] * p[j + 1];
      }
      if (area < 0) {
        double[] reversed = new double[p.length];
        for (int j = 0; j < p.length; j += 2) {
          reversed[j] = p[p.length - 2 - j];
          reversed[j + 1] = p[p.length - 1 - j];
        }
        polygons.set(i, reversed);
      }
    }
    fillPolygons(polygons, NON_ZERO, currentState.strokeColour);
  }

  /**
   * Splits a line of points into the dashes of lineDashes, starting lineDashOffset into the
   * pattern. An odd list of lengths is repeated, as a canvas does.
   */
  private List<ArrayList<Vector>> dashes(List<Vector> points) {
    double[] pattern = currentState.lineDashes;
    if (pattern.length % 2 != 0) {
      pattern = Arrays.copyOf(pattern, pattern.length * 2);
      System.arraycopy(pattern, 0, pattern, pattern.length / 2, pattern.length / 2);
    }
    double total = 0;
    for (double d : pattern) total += d;
    List<ArrayList<Vector>> dashes = new ArrayList<>();
    if (total <= 0) {
      dashes.add(new ArrayList<>(points));
      return dashes;
    }
    double offset = (currentState.lineDashOffset % total + total) % total;
    int k = 0;
    while (offset >= pattern[k]) {
      offset -= pattern[k];
      k = (k + 1) % pattern.length;
    }
    double left = pattern[k] - offset; // what remains of the current dash or gap
    ArrayList<Vector> dash = null;
    if (k % 2 == 0 && !points.isEmpty()) {
      dash = new ArrayList<>();
      dash.add(points.get(0));
    }
    for (int i = 1; i < points.size(); i++) {
      Vector a = points.get(i - 1), b = points.get(i);
      double length = Math.hypot(b.x - a.x, b.y - a.y), done = 0;
      while (length - done > left) {
        done += left;
        Vector p = new Vector(a.x + (b.x - a.x) * done / length, a.y + (b.y - a.y) * done / length);
        if (dash != null) {
          dash.add(p);
          dashes.add(dash);
          dash = null;
        } else {
          dash = new ArrayList<>();
          dash.add(p);
        }
        k = (k + 1) % pattern.length;
        left = pattern[k];
      }
      left -= length - done;
      if (dash != null) dash.add(b);
    }
    if (dash != null) dashes.add(dash);
    return dashes;
  }

  /**
   * Adds the polygons that stroke a line of points with lineWidth: a band along each segment, a
   * lineJoin at each corner and, when the line is open, a lineCap at each end.
   */
  private void strokePolyline(List<Vector> points, boolean closed, List<double[]> polygons) {
    double hw = currentState.lineWidth / 2;
    int n = points.size();
    if (n < 2 || hw <= 0) return;
    for (int i = 0; i < n - 1; i++) {
      Vector a = points.get(i), b = points.get(i + 1), u = unit(a, b);
      if (u == null) continue;
      double nx = -u.y * hw, ny = u.x * hw;
      polygons.add(new double[]{a.x + nx, a.y + ny, b.x + nx, b.y + ny, b.x - nx, b.y - ny, a.x - nx, a.y - ny});
    }
    // Corners: the inner points when open, every point when closed (the last equals the first)
    for (int i = closed ? 0 : 1; i < n - 1; i++) {
      Vector v = points.get(i);
      Vector u1 = unit(points.get(i == 0 ? n - 2 : i - 1), v), u2 = unit(v, points.get(i + 1));
      if (u1 == null || u2 == null) continue;
      if (currentState.lineJoin == ROUND) {
        polygons.add(circle(v, hw));
        continue;
      }
      double cross = u1.x * u2.y - u1.y * u2.x;
      if (Maths.abs(cross) < 1e-12) continue; // straight on, or turning back
      double side = cross > 0 ? -hw : hw; // the outer side of the corner
      double n1x = -u1.y * side, n1y = u1.x * side, n2x = -u2.y * side, n2y = u2.x * side;
      double mx = n1x + n2x, my = n1y + n2y, m2 = (mx * mx + my * my) / (hw * hw);
      // The miter reaches 2 / |n1 + n2| line widths out, for unit normals n1 and n2.
      if (currentState.lineJoin == MITER && 2 / Math.sqrt(m2) <= currentState.miterLimit) {
        polygons.add(new double[]{v.x, v.y, v.x + n1x, v.y + n1y, v.x + mx * 2 / m2, v.y + my * 2 / m2, v.x + n2x, v.y + n2y});
      } else {
        polygons.add(new double[]{v.x, v.y, v.x + n1x, v.y + n1y, v.x + n2x, v.y + n2y});
      }
    }
    if (closed) return;
    Vector start = points.get(0), end = points.get(n - 1);
    Vector u0 = unit(points.get(1), start), u1 = unit(points.get(n - 2), end);
    for (Vector[] cap : new Vector[][]{{start, u0}, {end, u1}}) {
      Vector e = cap[0], u = cap[1];
      if (u == null) continue;
      if (currentState.lineCap == ROUND) {
        polygons.add(circle(e, hw));
      } else if (currentState.lineCap == SQUARE) {
        double nx = -u.y * hw, ny = u.x * hw, ux = u.x * hw, uy = u.y * hw;
        polygons.add(new double[]{e.x + nx, e.y + ny, e.x + nx + ux, e.y + ny + uy, e.x - nx + ux, e.y - ny + uy, e.x - nx, e.y - ny});
      }
    }
  }

  /**
   * The unit vector from a to b, or null where they are the same point.
   */
  private static Vector unit(Vector a, Vector b) {
    double length = Math.hypot(b.x - a.x, b.y - a.y);
    return length == 0 ? null : new Vector((b.x - a.x) / length, (b.y - a.y) / length);
  }

  /**
   * A polygon around the circle of radius r at c, with points about a pixel apart.
   */
  private static double[] circle(Vector c, double r) {
    int n = Math.max(8, (int) Math.ceil(2 * Math.PI / Maths.getAngle(1, r)));
    double[] polygon = new double[n * 2];
    for (int i = 0; i < n; i++) {
      polygon[2 * i] = c.x + r * Maths.cos(2 * Math.PI * i / n);
      polygon[2 * i + 1] = c.y + r * Maths.sin(2 * Math.PI * i / n);
    }
    return polygon;
  }

  /**
   * Strokes an elliptical arc with the stroke colour, closed according to the closure type tc.
   */
  public void strokeArc(double x, double y, double w, double h, double a1, double a2, int tc) {
    double startRad = Maths.toRadians(a1 + 180); // Add 180 so that the zero point starts at the left side of the arc
    double endRad = Maths.toRadians(a1+a2 + 180);
    // The angular step comes from Maths.getAngle for the horizontal radius only.
    double angleStep = Maths.getAngle(1, w / 2);

    // Print the arc without its boundaries
    for (double curRad = startRad; curRad < endRad; curRad += angleStep) {
      double valX = w / 2 * Maths.cos(curRad);
      double valY = h / 2 * Maths.sin(curRad);
      // Subtracting valX mirrors x, which together with the 180 degree offset makes a1 = 0 start
      // at the right edge. For example, with w = h = 100 at (0,0), a1 = 0 and a2 = 90, the arc
      // runs from (100, 50) up to (50, 0). The loop stops before endRad.
      setMatrixPixel(x + w / 2 - valX, y + h / 2 + valY, currentState.strokeColour);
    }

    // Print the arc boundaries
    double leftRX, leftRY, rightRX, rightRY;
    leftRX = w / 2 * Maths.cos(startRad);
    leftRY = h / 2 * Maths.sin(startRad);
    rightRX = w / 2 * Maths.cos(endRad);
    rightRY = h / 2 * Maths.sin(endRad);
    // Close the arc according to the closure type
    switch (tc) {
      case Graphics.OPEN:
        break;
      case Graphics.ROUND:
        strokeLine(x + w / 2, y + h / 2, x + w / 2 - leftRX, y + h / 2 + leftRY);
        strokeLine(x + w / 2, y + h / 2, x + w / 2 - rightRX, y + h / 2 + rightRY);
        break;
      case Graphics.CHORD:
        strokeLine(x + w / 2 - leftRX, y + h / 2 + leftRY, x + w / 2 - rightRX, y + h / 2 + rightRY);
    }
  }

  /**
   * Draws a straight line from (x1, y1) to (x2, y2) in the current stroke colour.
   *
   * @param x1 the x coordinate of the beginning of the line
   * @param y1 the y coordinate of the beginning of the line
   * @param x2 the x coordinate of the end of the line
   * @param y2 the y coordinate of the end of the line
   */
  public void strokeLine(double x1, double y1, double x2, double y2) {
    drawLine(x1, y1, x2, y2, true);
  }

  /**
   * Calculates all points in a line
   */
  private void drawLine(double x1, double y1, double x2, double y2, boolean stroking) {
    double dy = y2 - y1;
    double dx = x2 - x1;
    // The step count is the longer axis. A line from (0,0) to (10,4) gives a timeStep of 10, and t
    // running from 0 to 10 plots 11 points, moving x by 1 and y by 0.4 each time.
    double timeStep = Maths.max(Maths.abs(dy), Maths.abs(dx)); // Time step will remain the length of the long side of the rectangle
    if (timeStep == 0) timeStep = Double.MIN_VALUE; // A line of no length plots its one point, with no 0 / 0
    Vector p = new Vector(x1, y1);
    for (double t = 0; t <= timeStep; t++) {
      Vector q = Vector.add(p, (dx / timeStep) * t, (dy / timeStep) * t); // Figure out the vector for the coordinates of the line
      // strokeLine always passes true, so it draws in the stroke colour.
      int col = stroking ? currentState.strokeColour : currentState.fillColour;
      setMatrixPixel(q.x, q.y, col);
    }
  }

  /**
   * Stroke the perimeter of the ellipse within the rectangle at x,y.
   * @param x   Top x coordinate of the ellipse's imaginary rectangle
   * @param y   Top y coordinate of the ellipse's imaginary rectangle
   * @param w   Rectangle width
   * @param h   Rectangle height
   */
  public void strokeOval(double x, double y, double w, double h) {
    // Points are plotted one per angle step, with nothing drawn between them.
    double angleStep = Maths.getAngle(1, w / 2);
    double rad = 0;
    while (rad < 2 * Math.PI) {
      double xPos = w / 2 * Maths.cos(rad);
      double yPos = h / 2 * Maths.sin(rad);
      setMatrixPixel(x + w / 2 + xPos, y + h / 2 + yPos, currentState.strokeColour);
      rad += angleStep;
    }
  }

  /**
   * This function adds a list of points and then closes the polygon, connecting the last point to the first.
   */
  public void strokePolygon(double[] x, double[] y, int n) {
    if (n < 2) return;
    if (n == 2) strokeLine(x[0], y[0], x[1], y[1]);
    for (int i = 0; i < n - 1; i++) {
      strokeLine(x[i], y[i], x[i + 1], y[i + 1]);
    }
    // The last vertex is joined back to the first, so a three-vertex triangle gets three edges.
    strokeLine(x[0], y[0], x[n - 1], y[n - 1]);

  }

  /**
   * Similar to the polygon function, this function strings lines through a set of vertices defined by the x and y arrays without closing them.
   */
  public void strokePolyline(double[] x, double[] y, int n) {
    // Fewer than two vertices draws nothing.
    if (n < 2) return;
    if (n == 2) strokeLine(x[0], y[0], x[1], y[1]);
    for (int i = 0; i < n - 1; i++) {
      strokeLine(x[i], y[i], x[i + 1], y[i + 1]);
    }
  }

  /**
   * Draws the perimeter of a rectangle at x,y of the given size with the stroke colour.
   * @param x x coordinate
   * @param y y coordinate
   * @param w width
   * @param h height
   */
  public void strokeRect(double x, double y, double w, double h) {
    // drawLine includes both end points, so each edge spans w + 1 or h + 1 pixels and each corner
    // is drawn twice.
    strokeLine(x, y, x + w, y);
    strokeLine(x, y, x, y + h);
    strokeLine(x + w, y, x + w, y + h);
    strokeLine(x, y + h, x + w, y + h);
  }

  /**
   * Strokes a rounded rectangle at x,y of the given size with the stroke colour.
   * @param x1 rectangle x component
   * @param y1 rectangle y component
   * @param w  rectangle width
   * @param h  rectangle height
   */
  public void strokeRoundRect(double x1, double y1, double w, double h, double rx, double ry) {
    double innerWidth = w - (2 * rx), innerHeight = h - (2 * ry);

    strokeLine(x1 + rx, y1, x1 + w - rx, y1); // Top
    strokeLine(x1 + rx, y1 + h - 1, x1 + w - rx, y1 + h - 1); // Bottom
    strokeLine(x1, y1 + ry, x1, y1 + h - ry); // Left
    strokeLine(x1 + w, y1 + ry, x1 + w, y1 + h - ry); // Right

    // Centre
    double cx = x1 + w / 2;
    double cy = y1 + h / 2;

    // Quarter of ellipse, mirrored into each corner
    double angleStep = Maths.getAngle(1, rx);
    double angle = 0;
    while (angle < Math.PI / 2) {
      double valX = rx * Maths.cos(angle);
      double valY = ry * Maths.sin(angle);

      // First quadrant
      setMatrixPixel(cx + innerWidth / 2 + valX, cy + innerHeight / 2 + valY, currentState.strokeColour);
      // Second quadrant
      setMatrixPixel(cx + innerWidth / 2 + valX, cy - innerHeight / 2 - valY, currentState.strokeColour);
      // Third quadrant
      setMatrixPixel(cx - innerWidth / 2 - valX, cy + innerHeight / 2 + valY, currentState.strokeColour);
      // Fourth quadrant
      setMatrixPixel(cx - innerWidth / 2 - valX, cy - innerHeight / 2 - valY, currentState.strokeColour);

      angle += angleStep;
    }
  }

  /**
   * Stroke the text s at x,y.
   *
   * @param s String
   * @param x x Coordinate
   * @param y y Coordinate
   */
  public void strokeText(String s, double x, double y) {
    drawText(s, x, y, Double.MAX_VALUE, false);
  }

  /**
   * Stroke the text s at x,y truncating at maxWidth number of pixels.
   *
   * @param s        String
   * @param x        x Coordinate
   * @param y        y Coordinate
   * @param maxWidth Maximum number of pixels in width
   */
  public void strokeText(String s, double x, double y, double maxWidth) {
    drawText(s, x, y, maxWidth, false);
  }

  /**
   * Applies a transform to the current transform using the provided Matrix2D.
   */
  public void transform(Matrix2D xform) {
    // Matrix2D.add combines xform into the current matrix in place.
    currentState.matrix.add(xform);
  }

  /**
   * Applies a transformation to this context's coordinate system.
   */
  public void transform(double a, double b, double c, double d, double e, double f) {
    currentState.matrix.add(new Matrix2D(a, c, e, b, d, f));
  }

  /**
   * Applies a translation by x in the horizontal direction (i.e., toward the right) and y in the vertical direction (toward the bottom).
   * @param x translation x coordinate
   * @param y translation y coordinate
   */
  public void translate(double x, double y) {
    // The translation stays in effect until setTransform or restore replaces the matrix.
    currentState.matrix.translate(x, y);
  }

  void setArgb(int x, int y, int argb) {
    setMatrixPixel(x, y, argb);
  }

  void setColor(int x, int y, Colour c) {
    setMatrixPixel(x, y, c.getARGB());
  }
}
