/*
 * Checks arc sectors, chords, a zero-size rectangle and the solidity of rotated and sheared fills,
 * by sampling pixels against geometry worked out in the test.
 */
package privania.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ShapeTest extends SharedCanvas {

  @Test
  void fillArcCoversTheSectorThatStrokeArcOutlines() {
    g.setFill(BLACK);
    g.fillArc(10, 10, 80, 80, 0, 90, Graphics.ROUND);
    g.setStroke(0xFFFF0000);
    g.strokeArc(10, 110, 80, 80, 0, 90, Graphics.OPEN);
    // Angles run counterclockwise from +x on screen, since y subtracts the sine; the fill is
    // sampled at radius 30 and the stroke in a 3 by 3 box at radius 40.
    for (int deg = 5; deg < 360; deg += 10) {
      double cos = Math.cos(Math.toRadians(deg)), sin = Math.sin(Math.toRadians(deg));
      int fill = px((int) (50 + 30 * cos), (int) (50 - 30 * sin));
      int x = (int) (50 + 40 * cos), y = (int) (150 - 40 * sin);
      int stroked = inked(x - 1, y - 1, x + 2, y + 2);
      assertEquals(deg < 90 ? BLACK : WHITE, fill, "fill at " + deg + " degrees");
      assertEquals(deg < 90, stroked > 0, "stroke at " + deg + " degrees");
    }
  }

  @Test
  void chordFillLeavesTheCentreEmptyAndFillsOnce() {
    g.setFill(0x80000000);
    g.fillArc(10, 10, 80, 80, 0, 180, Graphics.CHORD);
    assertEquals(WHITE, px(50, 55));
    // At half alpha a pixel painted twice would be darker than 0x7F, so this grey shows a single
    // pass.
    assertEquals(0xFF7F7F7F, px(50, 20));
    assertEquals(0xFF7F7F7F, px(50, 48));
  }

  @Test
  void aLineOfNoLengthPlotsItsPointAndNothingAtTheOrigin() {
    g.setStroke(BLACK);
    g.strokeRect(50, 50, 0, 0);
    assertEquals(BLACK, px(50, 50));
    assertEquals(1, inked(0, 0, Display.width, Display.height));
  }

  @Test
  void rotatedAndShearedFillsAreSolid() {
    g.setFill(BLACK);
    g.save();
    g.translate(50, 50);
    g.rotate(30);
    g.fillRect(-25, -25, 50, 50);
    g.restore();
    // At 30 degrees the 30 by 30 box's corners lie about 21 from the centre, inside the square's
    // inner radius of 25, so any white pixel there is a gap.
    assertEquals(0, inked(35, 35, 65, 65) - 30 * 30);
    g.translate(50, 150);
    g.shear(0.3, 0.2);
    g.fillRect(-25, -25, 50, 50);
    assertEquals(0, inked(40, 140, 60, 160) - 20 * 20);
  }
}
