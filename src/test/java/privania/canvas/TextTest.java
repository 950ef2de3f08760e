/*
 * Checks text drawing against a system TrueType font: coverage against the outline Java AWT builds
 * from the same file, holes, outlined strokes, composite glyphs, a patched component scale and
 * character map, alignment, baseline, maximum width and a missing file. Patched fonts are made by
 * editing the font's bytes in memory and reloading them through a temporary file.
 */
package privania.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import privania.text.Font;

class TextTest extends SharedCanvas {
  /**
   * Every test here reads this file, so it must exist on the machine.
   */
  static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
  static final Font FONT = new Font();

  static {
    FONT.loadFont(DEJAVU);
  }

  /** The lowest and highest inked row and column in the box, as {x0, y0, x1, y1}. */
  static int[] bounds(int x0, int y0, int x1, int y1) {
    // Starting at MAX_VALUE and -1 leaves those values in place when the box has no ink.
    int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
    for (int y = y0; y < y1; y++) {
      for (int x = x0; x < x1; x++) {
        if (px(x, y) == WHITE) continue;
        b[0] = Math.min(b[0], x);
        b[1] = Math.min(b[1], y);
        b[2] = Math.max(b[2], x);
        b[3] = Math.max(b[3], y);
      }
    }
    return b;
  }

  /** DejaVuSans with its bytes changed by the edit, written to a file and loaded. */
  static Font patched(Consumer<ByteBuffer> edit) throws Exception {
    // A ByteBuffer is big-endian by default, as TrueType data is, and wrap keeps b.array() as the
    // edited bytes.
    ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Path.of(DEJAVU)));
    edit.accept(b);
    Path file = Files.createTempFile("patched", ".ttf");
    Files.write(file, b.array());
    Font font = new Font();
    font.loadFont(file.toString());
    return font;
  }

  /** The offset of the font's table with the given tag. */
  static int table(ByteBuffer b, String tag) {
    // Table records follow a 12-byte header, 16 bytes each, with the tag first and the offset 8
    // bytes in, hence 12 + 16 * i and 20 + 16 * i.
    int i = 0;
    while (!new String(b.array(), 12 + 16 * i, 4, StandardCharsets.US_ASCII).equals(tag)) i++;
    return b.getInt(20 + 16 * i);
  }

  static java.awt.Font awtFont(String path) throws Exception {
    return java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new File(path));
  }

  @Test
  void fillTextCoversThePixelsJavaAwtDrawsFromTheSameFont() throws Exception {
    assertCoversWhatJavaAwtDraws(FONT, DEJAVU, 24);
  }

  @Test
  void aFontWithShortGlyphOffsetsIsReadToo() throws Exception {
    String light = "/usr/share/fonts/truetype/dejavu/DejaVuSans-ExtraLight.ttf"; // loca format 0
    Font font = new Font();
    font.loadFont(light);
    assertCoversWhatJavaAwtDraws(font, light, 36); // thin strokes, so larger
  }

  void assertCoversWhatJavaAwtDraws(Font font, String path, int size) throws Exception {
    g.setFill(BLACK);
    g.setFont(font, size);
    g.fillText("Hello", 10, 50);
    java.awt.Font awt = awtFont(path).deriveFont((float) size);
    // The context has no transform, no antialiasing and fractional metrics; getOutline puts the
    // baseline start at (10, 50), as fillText was given.
    Shape word = awt.createGlyphVector(new FontRenderContext(null, false, true), "Hello").getOutline(10, 50);
    int both = 0, either = 0;
    for (int y = 0; y < 100; y++) {
      for (int x = 0; x < Display.width; x++) {
        // AWT's shape is sampled at pixel centres.
        boolean ours = px(x, y) == BLACK, theirs = word.contains(x + 0.5, y + 0.5);
        if (ours && theirs) both++;
        if (ours || theirs) either++;
      }
    }
    // More than 200 pixels must be inked so an empty result cannot pass, and the overlap must
    // reach 90% of all pixels either side inks.
    assertTrue(either > 200);
    assertTrue(both >= 0.9 * either, both + " of " + either);
  }

  @Test
  void theHoleOfAnOStaysWhiteAndStrokeTextOutlinesOnly() {
    g.setFill(BLACK);
    g.setFont(FONT, 48);
    g.fillText("o", 10, 60);
    int[] o = bounds(0, 0, 60, 100);
    // The middle of the glyph's bounds falls in the hole; 2 pixels in from the left and top edges
    // falls on the ring.
    int cx = (o[0] + o[2]) / 2, cy = (o[1] + o[3]) / 2;
    assertEquals(WHITE, px(cx, cy));
    assertEquals(BLACK, px(o[0] + 2, cy));
    assertEquals(BLACK, px(cx, o[1] + 2));

    g.setStroke(BLACK);
    g.strokeText("I", 70, 60); // a stem over 5 pixels wide, outlined
    int[] i = bounds(60, 0, 120, 100);
    assertTrue(i[2] - i[0] >= 5);
    // The outermost inked columns are black while the stem's middle stays white.
    assertEquals(BLACK, px(i[0], (i[1] + i[3]) / 2));
    assertEquals(BLACK, px(i[2], (i[1] + i[3]) / 2));
    assertEquals(WHITE, px((i[0] + i[2]) / 2, (i[1] + i[3]) / 2));
  }

  @Test
  void aCompositeLetterGetsItsAccentFilledAndStroked() {
    g.setFill(BLACK);
    g.setFont(FONT, 32);
    g.fillText("E", 10, 60);
    int capTop = bounds(0, 0, 40, 100)[1];
    g.fillText("\u00C9", 50, 60); // E with acute, built from two components
    assertTrue(bounds(50, 0, 90, 100)[1] < capTop - 3);
    // Row capTop + 10 lies in the E, so the plain E at x 10 and the accented one at x 50 must
    // match 40 pixels apart.
    for (int x = 0; x < 40; x++) assertEquals(px(x, capTop + 10), px(x + 40, capTop + 10)); // the E
    g.setStroke(BLACK);
    g.strokeText("\u00C9", 90, 60);
    assertTrue(bounds(90, 0, 120, 100)[1] < capTop - 3);
  }

  @Test
  void aComponentScaledByHalfDrawsAtHalfSize() throws Exception {
    FontRenderContext context = new FontRenderContext(null, false, true);
    int glyph = awtFont(DEJAVU).createGlyphVector(context, "\u00C0").getGlyphCode(0);
    Font half = patched(b -> { // the A with grave becomes its A alone, scaled by 0.5
      // The glyph's offset comes from loca as 4-byte entries, and 10 skips the glyph header of
      // contour count and bounding box to reach the first component's flags.
      int at = table(b, "glyf") + b.getInt(table(b, "loca") + 4 * glyph) + 10;
      b.putShort(at, (short) 0x000A); // offset given in bytes, a scale follows, no more components
      b.putShort(at + 6, (short) 0x2000); // 0.5 in F2Dot14
    });
    g.setFill(BLACK);
    g.setFont(FONT, 48);
    g.fillText("A", 10, 60);
    g.setFont(half, 48);
    g.fillText("\u00C0", 60, 60);
    int[] a = bounds(0, 0, 60, 100), small = bounds(60, 0, 120, 100);
    // Width and height must each lie within 1.5 pixels of half the plain A's.
    assertEquals((a[2] - a[0]) / 2.0, small[2] - small[0], 1.5);
    assertEquals((a[3] - a[1]) / 2.0, small[3] - small[1], 1.5);
  }

  @Test
  void aFontWithOnlyWindowsCharacterMapsDrawsTheSame() throws Exception {
    Font windows = patched(b -> { // keeps the platform 3 subtables alone
      int cmap = table(b, "cmap"), kept = 0;
      // cmap starts with a 2-byte version and a 2-byte count, then 8-byte records led by the
      // platform; platform 3 records are copied forward one long at a time and the count
      // rewritten, so their subtable offsets still hold.
      for (int i = 0; i < b.getShort(cmap + 2); i++) {
        if (b.getShort(cmap + 4 + 8 * i) == 3) b.putLong(cmap + 4 + 8 * kept++, b.getLong(cmap + 4 + 8 * i));
      }
      b.putShort(cmap + 2, (short) kept);
    });
    g.setFill(BLACK);
    g.setFont(FONT, 24);
    g.fillText("Hello", 10, 40);
    g.setFont(windows, 24);
    g.fillText("Hello", 10, 90);
    // Ink in the top half keeps the row-by-row match below from passing on an empty canvas.
    assertTrue(inked(0, 0, 120, 50) > 100);
    for (int y = 0; y < 50; y++) {
      for (int x = 0; x < 120; x++) assertEquals(px(x, y), px(x, y + 50));
    }
  }

  @Test
  void alignmentBaselineAndMaxWidthPlaceTheText() {
    g.setFill(BLACK);
    g.setFont(FONT, 24);
    g.fillText("H", 10, 40);
    int[] left = bounds(0, 0, 120, 100);
    g.clearRect(0, 0, 120, 100);
    g.setTextAlign(Graphics.RIGHT);
    g.setTextBaseline(Graphics.TOP);
    g.fillText("H", 10 + 0.752 * 24, 40 - 0.928 * 24); // advance 1540/2048, ascent 1901/2048
    // Dividing by 2 lets the edges differ by one pixel.
    assertEquals(0, Math.abs(bounds(0, 0, 120, 100)[0] - left[0]) / 2);
    assertEquals(0, Math.abs(bounds(0, 0, 120, 100)[3] - left[3]) / 2);
    g.clearRect(0, 0, 120, 100);
    g.setTextAlign(Graphics.LEFT);
    g.setTextBaseline(Graphics.BASELINE);
    g.fillText("HHH", 10, 40, 40); // two H end within 40 pixels, the third would not
    int[] two = bounds(0, 0, 120, 100);
    // One advance is about 18 pixels at size 24, so ending past 28 means the second H drew, and
    // ending before 50 that the third did not.
    assertTrue(two[2] > 10 + 18 && two[2] < 10 + 40, "ends at " + two[2]);
    g.strokeText("\u0100\uFFFF", 10, 80); // characters the font did not load draw nothing
    assertEquals(0, inked(0, 60, 120, 100));
    g.translate(0, 50); // through the matrix
    g.fillText("H", 10, 40);
    // The translated H's bottom row lands exactly 50 lower.
    assertEquals(left[3] + 50, bounds(0, 50, 120, 150)[3]);
  }

  @Test
  void aMissingFontFileLeavesAnEmptyFont() {
    Font missing = new Font();
    // Loading a missing file does not throw, and the font then draws nothing.
    missing.loadFont("/no/such/font.ttf");
    g.setFont(missing, 24);
    g.fillText("Hello", 10, 50);
    g.strokeText("Hello", 10, 50);
    assertEquals(0, inked(0, 0, 120, 100));
  }
}
