package privania.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.io.File;

import org.junit.jupiter.api.Test;

import privania.text.Font;

class TextTest extends SharedCanvas {
  static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
  static final Font FONT = new Font();

  static {
    FONT.loadFont(DEJAVU);
  }

  /** The lowest and highest inked row and column in the box, as {x0, y0, x1, y1}. */
  static int[] bounds(int x0, int y0, int x1, int y1) {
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

  @Test
  void fillTextCoversThePixelsJavaAwtDrawsFromTheSameFont() throws Exception {
    g.setFill(BLACK);
    g.setFont(FONT, 24);
    g.fillText("Hello", 10, 50);
    java.awt.Font awt = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new File(DEJAVU)).deriveFont(24f);
    Shape word = awt.createGlyphVector(new FontRenderContext(null, false, true), "Hello").getOutline(10, 50);
    int both = 0, either = 0;
    for (int y = 0; y < 100; y++) {
      for (int x = 0; x < Display.width; x++) {
        boolean ours = px(x, y) == BLACK, theirs = word.contains(x + 0.5, y + 0.5);
        if (ours && theirs) both++;
        if (ours || theirs) either++;
      }
    }
    assertTrue(either > 200);
    assertTrue(both >= 0.9 * either, both + " of " + either);
  }

  @Test
  void theHoleOfAnOStaysWhiteAndStrokeTextOutlinesOnly() {
    g.setFill(BLACK);
    g.setFont(FONT, 48);
    g.fillText("o", 10, 60);
    int[] o = bounds(0, 0, 60, 100);
    int cx = (o[0] + o[2]) / 2, cy = (o[1] + o[3]) / 2;
    assertEquals(WHITE, px(cx, cy));
    assertEquals(BLACK, px(o[0] + 2, cy));
    assertEquals(BLACK, px(cx, o[1] + 2));

    g.setStroke(BLACK);
    g.strokeText("I", 70, 60); // a stem over 5 pixels wide, outlined
    int[] i = bounds(60, 0, 120, 100);
    assertTrue(i[2] - i[0] >= 5);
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
    for (int x = 0; x < 40; x++) assertEquals(px(x, capTop + 10), px(x + 40, capTop + 10)); // the E
    g.setStroke(BLACK);
    g.strokeText("\u00C9", 90, 60);
    assertTrue(bounds(90, 0, 120, 100)[1] < capTop - 3);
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
    assertEquals(0, Math.abs(bounds(0, 0, 120, 100)[0] - left[0]) / 2);
    assertEquals(0, Math.abs(bounds(0, 0, 120, 100)[3] - left[3]) / 2);
    g.clearRect(0, 0, 120, 100);
    g.setTextAlign(Graphics.LEFT);
    g.setTextBaseline(Graphics.BASELINE);
    g.fillText("HHH", 10, 40, 40); // two H end within 40 pixels, the third would not
    int[] two = bounds(0, 0, 120, 100);
    assertTrue(two[2] > 10 + 18 && two[2] < 10 + 40, "ends at " + two[2]);
    g.strokeText("\u0100\uFFFF", 10, 80); // characters the font did not load draw nothing
    assertEquals(0, inked(0, 60, 120, 100));
    g.translate(0, 50); // through the matrix
    g.fillText("H", 10, 40);
    assertEquals(left[3] + 50, bounds(0, 50, 120, 150)[3]);
  }

  @Test
  void aMissingFontFileLeavesAnEmptyFont() {
    Font missing = new Font();
    missing.loadFont("/no/such/font.ttf");
    g.setFont(missing, 24);
    g.fillText("Hello", 10, 50);
    g.strokeText("Hello", 10, 50);
    assertEquals(0, inked(0, 0, 120, 100));
  }
}
