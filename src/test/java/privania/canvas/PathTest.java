package privania.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PathTest extends SharedCanvas {

  /** Two circles drawn the same way round, centred on (50, cy): radius 40 and radius 20. */
  void ring(double cy) {
    g.beginPath();
    g.arc(10, cy - 40, 80, 80, 0, 360);
    g.closePath();
    g.arc(30, cy - 20, 40, 40, 0, 360);
    g.closePath();
  }

  @Test
  void fillFillsThePathByEachFillRule() {
    g.setFill(BLACK);
    ring(50);
    g.fill();
    assertEquals(BLACK, px(50, 50));
    assertEquals(BLACK, px(50, 20));
    assertEquals(WHITE, px(50, 5));
    g.setFillRule(Graphics.EVEN_ODD);
    ring(150);
    g.fill();
    assertEquals(WHITE, px(50, 150));
    assertEquals(BLACK, px(50, 120));
    assertEquals(WHITE, px(15, 115));

    g.beginPath(); // an open sub-path counts as closed, and the path starts empty again
    g.arc(60, 200, 40, 40, 90, 180);
    g.fill();
    assertEquals(BLACK, px(70, 220));
    assertEquals(WHITE, px(90, 220));
  }

  @Test
  void isPointInPathFollowsTheFillRule() {
    ring(50);
    assertTrue(g.isPointInPath(50, 20));
    assertTrue(g.isPointInPath(50, 50));
    assertFalse(g.isPointInPath(95, 50));
    g.setFillRule(Graphics.EVEN_ODD);
    assertFalse(g.isPointInPath(50, 50));
    assertTrue(g.isPointInPath(50, 20));
  }

  @Test
  void strokeDrawsWidthCapsJoinsAndDashesPaintingOverlapsOnce() {
    g.setStroke(0x80000000);
    g.beginPath(); // a width of 1 looks like strokeLine
    g.bezierCurveTo(10, 5, 40, 5, 70, 5);
    g.stroke();
    assertEquals(0xFF7F7F7F, px(40, 5));
    assertEquals(WHITE, px(40, 4));
    assertEquals(WHITE, px(40, 6));

    g.setStroke(BLACK);
    g.setLineWidth(10);
    g.setLineCap(Graphics.BUTT);
    g.beginPath(); // straight lines from (20, 80) up to (50, 20) and down to (80, 80)
    g.bezierCurveTo(20, 80, 50, 20, 50, 20);
    g.bezierCurveTo(50, 20, 80, 80, 80, 80);
    g.stroke();
    assertEquals(BLACK, px(50, 25));
    assertEquals(BLACK, px(50, 12)); // the miter reaches 2.24 widths above the corner
    assertEquals(WHITE, px(50, 8));
    assertEquals(BLACK, px(79, 79));
    assertEquals(WHITE, px(81, 83)); // butt end
    g.setLineCap(Graphics.SQUARE);
    g.setLineJoin(Graphics.BEVEL);
    g.clearRect(0, 0, 120, 100);
    g.stroke();
    assertEquals(WHITE, px(50, 12)); // the bevel cuts the corner
    assertEquals(BLACK, px(81, 83));
    assertEquals(BLACK, px(78, 85)); // the square end's corner
    g.setLineCap(Graphics.ROUND);
    g.setLineJoin(Graphics.MITER);
    g.setMiterLimit(2); // a miter past the limit turns to a bevel
    g.clearRect(0, 0, 120, 100);
    g.stroke();
    assertEquals(WHITE, px(50, 12));
    assertEquals(WHITE, px(50, 16));
    assertEquals(BLACK, px(81, 83));
    assertEquals(WHITE, px(78, 85)); // a round end is cut at the corners
    g.setLineJoin(Graphics.ROUND);
    g.clearRect(0, 0, 120, 100);
    g.stroke();
    assertEquals(BLACK, px(50, 16));
    assertEquals(WHITE, px(50, 12));

    g.setLineCap(Graphics.BUTT);
    g.setLineWidth(4);
    g.setLineDashes(10, 5);
    g.setLineDashOffset(5);
    g.beginPath();
    g.bezierCurveTo(0, 150, 50, 150, 100, 150);
    g.stroke();
    assertEquals(BLACK, px(2, 150)); // 5 into the first dash
    assertEquals(WHITE, px(7, 150));
    assertEquals(BLACK, px(12, 150));
    assertEquals(BLACK, px(19, 150));
    assertEquals(WHITE, px(22, 150));
  }

  @Test
  void clipKeepsDrawingInsideThePathUntilRestore() {
    g.setFill(BLACK);
    g.save();
    ring(50);
    g.setFillRule(Graphics.EVEN_ODD);
    g.clip();
    g.fillRect(0, 0, 120, 100);
    assertEquals(BLACK, px(50, 20));
    assertEquals(WHITE, px(50, 50));
    assertEquals(WHITE, px(5, 5));
    g.clearRect(0, 0, 120, 100);
    g.beginPath(); // a second clip reaches only what both clips hold
    g.arc(0, 0, 100, 60, 0, 360);
    g.clip();
    g.fillRect(0, 0, 120, 100);
    assertEquals(BLACK, px(50, 20));
    assertEquals(WHITE, px(50, 80));
    g.restore();
    g.fillRect(0, 100, 120, 20);
    assertEquals(BLACK, px(5, 105));
  }

  @Test
  void clearRectReturnsTheRectangleToOpaqueWhite() {
    g.setFill(0xFFFF0000);
    g.fillRect(0, 0, 60, 60);
    g.setGlobalBlendMode(Graphics.MULTIPLY);
    g.setGlobalAlpha(0.5);
    g.translate(10, 10);
    g.clearRect(0, 0, 20, 20);
    assertEquals(WHITE, px(10, 10));
    assertEquals(WHITE, px(29, 29));
    assertEquals(0xFFFF0000, px(30, 30));
    assertEquals(0xFFFF0000, px(9, 9));
    assertEquals(Graphics.MULTIPLY, g.getGlobalBlendMode());
  }
}
