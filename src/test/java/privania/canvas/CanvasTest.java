/*
 * Exercises the shared canvas end to end: its size and the frames it keeps presenting, the
 * frame-rate switch, per-pixel mixing, where each shape call lands, how transforms stack under
 * save and restore, and whether events dispatched to the display reach the Mouse and Keyboard
 * state.
 */
package privania.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import privania.math.Matrix2D;

class CanvasTest extends SharedCanvas {

  /**
   * Polls CANVAS.fc() every 10 ms, at most 500 times, until it exceeds from + 2; a timeout returns
   * quietly and leaves the caller's assert to fail.
   */
  static void waitForFrames(int from) throws InterruptedException {
    for (int i = 0; i < 500 && CANVAS.fc() <= from + 2; i++) Thread.sleep(10);
  }

  @Test
  void opensAtTheAskedSizeWithTheMinimumWidthAndPresentsFrames() throws InterruptedException {
    // SharedCanvas asks for 100 by 240, so these expect the width widened to 120 and the height
    // kept.
    assertEquals(120, Display.width);
    assertEquals(240, Display.height);
    assertEquals(120, Display.screenImage.getWidth());
    int before = CANVAS.fc();
    waitForFrames(before);
    assertTrue(CANVAS.fc() > before + 2);
  }

  @Test
  void setFrameRateZeroStopsFramesAndSixtyRestartsThem() throws InterruptedException {
    // The finally puts the rate back to 60 even if an assert fails, since later tests share this
    // canvas; the first sleep lets a frame already under way finish before sampling.
    try {
      CANVAS.setFrameRate(0);
      Thread.sleep(100);
      int stopped = CANVAS.fc();
      Thread.sleep(200);
      assertEquals(stopped, CANVAS.fc());
    } finally {
      CANVAS.setFrameRate(60);
    }
    int before = CANVAS.fc();
    waitForFrames(before);
    assertTrue(CANVAS.fc() > before + 2);
  }

  @Test
  void setPixelMixesATranslucentColourWithThePixelUnderIt() {
    // Half-alpha black over white gives 255 * (1 - 128/255) = 127 per channel; the later alpha-0
    // colour leaves the red untouched.
    Canvas.setPixel(5, 0x80000000);
    assertEquals(0xFF7F7F7F, Canvas.getPixel(5));
    Canvas.setPixel(5, 0xFFFF0000);
    assertEquals(0xFFFF0000, Canvas.getPixel(5));
    Canvas.setPixel(5, 0x000000FF);
    assertEquals(0xFFFF0000, Canvas.getPixel(5));
  }

  @Test
  void shapeCallsDrawWhereTheyShould() {
    g.setFill(BLACK);
    // Right and bottom edges are exclusive: the box covers x 10..29 and y 10..19, 200 pixels in
    // all.
    g.fillRect(10, 10, 20, 10);
    assertEquals(BLACK, px(10, 10));
    assertEquals(BLACK, px(29, 19));
    assertEquals(WHITE, px(30, 10));
    assertEquals(WHITE, px(10, 20));
    assertEquals(200, inked(0, 0, 40, 30));

    g.strokeRect(50, 10, 20, 10);
    assertEquals(BLACK, px(50, 10));
    assertEquals(BLACK, px(70, 20));
    assertEquals(WHITE, px(60, 15));

    g.fillOval(10, 40, 40, 40);
    assertEquals(BLACK, px(30, 60));
    assertEquals(WHITE, px(12, 42));
    g.strokeOval(60, 40, 40, 40);
    assertEquals(WHITE, px(80, 60));
    assertTrue(inked(58, 58, 63, 63) > 0);

    g.strokeLine(10, 100, 50, 120);
    assertEquals(BLACK, px(30, 110));
    // The long side runs where x + y = 200, so (65, 105) at 170 is inside and (95, 135) at 230 is
    // outside.
    g.fillPolygon(new double[] {60, 100, 60}, new double[] {100, 100, 140}, 3);
    assertEquals(BLACK, px(65, 105));
    assertEquals(WHITE, px(95, 135));
  }

  @Test
  void transformsMoveWhatIsDrawnAndRestoreBringsTheStateBack() {
    g.setFill(BLACK);
    g.save();
    g.translate(40, 30);
    g.fillRect(0, 0, 5, 5);
    assertEquals(BLACK, px(40, 30));
    assertEquals(WHITE, px(0, 0));
    g.scale(2, 3);
    // The scale applies before the translate: (5, 5) goes to (10, 15) and then (50, 45), and the
    // box grows to 10 by 15, ending at 59.
    g.fillRect(5, 5, 5, 5);
    assertEquals(BLACK, px(50, 45));
    assertEquals(BLACK, px(59, 59));
    assertEquals(WHITE, px(60, 60));
    g.restore();
    g.fillRect(0, 0, 2, 2);
    assertEquals(BLACK, px(0, 0));

    g.save();
    g.translate(60, 100);
    g.rotate(90); // clockwise on screen: +x goes down
    // A 90-degree turn maps (x, y) to (-y, x): (10, 0) becomes (0, 10) and then (60, 110).
    g.fillRect(10, 0, 5, 1);
    assertEquals(BLACK, px(60, 112));
    assertEquals(WHITE, px(70, 100));
    g.restore();

    g.save();
    g.translate(10, 150);
    g.shear(1, 0); // x += y
    g.fillRect(0, 10, 1, 1);
    assertEquals(BLACK, px(20, 160));
    g.restore();

    g.save();
    g.setTransform(1, 0, 0, 1, 80, 200); // a, b, c, d, e, f
    g.transform(new Matrix2D(2, 0, 0, 0, 2, 0)); // applied before the translation
    // (5, 5) doubles to (10, 10), then moves to (90, 210).
    g.fillRect(5, 5, 1, 1);
    assertEquals(BLACK, px(90, 210));
    g.transform(1, 0, 0, 1, 5, 0);
    // This move of 5 is doubled too, so (0, 0) lands at (90, 200).
    g.fillRect(0, 0, 1, 1);
    assertEquals(BLACK, px(90, 200));
    g.restore();
    g.fillRect(80, 200, 1, 1);
    assertEquals(BLACK, px(80, 200));
    assertEquals(WHITE, px(81, 200));
  }

  @Test
  void mouseAndKeyboardKeepTheInputThatReachesTheCanvas() {
    Display d = CANVAS.getDisplay();
    long now = System.currentTimeMillis();
    // dispatchEvent hands each event to the display's listeners on this thread, so each assert can
    // follow its event at once.
    d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_MOVED, now, 0, 12, 34, 0, false));
    assertEquals(12, CANVAS.getMouse().getX());
    assertEquals(34, CANVAS.getMouse().getY());
    d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK,
        20, 30, 1, false, MouseEvent.BUTTON1));
    assertTrue(CANVAS.getMouse().isButtonDown(MouseEvent.BUTTON1));
    assertFalse(CANVAS.getMouse().isButtonDown(MouseEvent.BUTTON3));
    d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_DRAGGED, now, InputEvent.BUTTON1_DOWN_MASK,
        25, 35, 0, false));
    assertEquals(25, CANVAS.getMouse().getX());
    d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_RELEASED, now, 0, 25, 35, 1, false,
        MouseEvent.BUTTON1));
    assertFalse(CANVAS.getMouse().isButtonDown(MouseEvent.BUTTON1));

    d.dispatchEvent(new KeyEvent(d, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_A, 'a'));
    d.dispatchEvent(new KeyEvent(d, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_SPACE, ' '));
    assertTrue(CANVAS.getKeyboard().isKeyDown(KeyEvent.VK_A));
    d.dispatchEvent(new KeyEvent(d, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_A, 'a'));
    assertFalse(CANVAS.getKeyboard().isKeyDown(KeyEvent.VK_A));
    assertTrue(CANVAS.getKeyboard().isKeyDown(KeyEvent.VK_SPACE));
    d.dispatchEvent(new FocusEvent(d, FocusEvent.FOCUS_LOST));
    assertFalse(CANVAS.getKeyboard().isKeyDown(KeyEvent.VK_SPACE));
  }
}
