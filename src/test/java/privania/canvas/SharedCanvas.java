package privania.canvas;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * One canvas for the whole test JVM, since each canvas starts a loop that never ends and the pixel
 * array is static. Each test starts on a white canvas inside save() and ends with restore().
 */
public abstract class SharedCanvas {
  static final Canvas CANVAS = new Canvas();
  static final int WHITE = 0xFFFFFFFF, BLACK = 0xFF000000;

  static {
    CANVAS.setupCanvas(100, 240);
  }

  protected Graphics g = CANVAS.getGraphics();

  @BeforeEach
  void clearAndSave() {
    for (int i = 0; i < Display.width * Display.height; i++) Canvas.setPixel(i, WHITE);
    g.save();
  }

  @AfterEach
  void restoreState() {
    g.restore();
  }

  static int px(int x, int y) {
    return Canvas.getPixel(x + y * Display.width);
  }

  /** Counts the pixels in the box x0..x1-1, y0..y1-1 that are not white. */
  static int inked(int x0, int y0, int x1, int y1) {
    int n = 0;
    for (int y = y0; y < y1; y++) {
      for (int x = x0; x < x1; x++) {
        if (px(x, y) != WHITE) n++;
      }
    }
    return n;
  }
}
