/*
 * Checks that each drawImage form copies a small generated PNG's pixels into place, at natural
 * size, scaled, from a source rectangle and through the matrix, that transparent pixels leave the
 * canvas alone, and that an unreadable file draws nothing.
 */
package privania.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import privania.utils.Image;

class ImageTest extends SharedCanvas {
  static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

  /** A 4 x 4 PNG: red, green / blue, transparent quarters of 2 x 2. */
  static Image quarters(Path dir) throws IOException {
    // ARGB keeps the fourth quarter's alpha of 0 in the written file.
    BufferedImage png = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < 4; y++) {
      for (int x = 0; x < 4; x++) {
        png.setRGB(x, y, y < 2 ? (x < 2 ? RED : GREEN) : (x < 2 ? BLUE : 0x00000000));
      }
    }
    File file = dir.resolve("quarters.png").toFile();
    ImageIO.write(png, "png", file);
    return new Image(file.getPath());
  }

  @Test
  void eachDrawImageFormPutsTheImagePixelsInPlace(@TempDir Path dir) throws IOException {
    Image img = quarters(dir);
    g.setFill(BLACK);
    g.fillRect(0, 0, 120, 100);

    // At natural size each quarter is 2 by 2, so the image spans x 10..13 and 14 is outside.
    g.drawImage(img, 10, 10);
    assertEquals(RED, px(10, 10));
    assertEquals(GREEN, px(13, 11));
    assertEquals(BLUE, px(11, 13));
    assertEquals(BLACK, px(13, 13)); // transparent leaves the canvas as it was
    assertEquals(BLACK, px(14, 10));

    // Scaled to 40 by 20, each quarter becomes 20 by 10: red fills x 20..39, y 10..19.
    g.drawImage(img, 20, 10, 40, 20);
    assertEquals(RED, px(20, 10));
    assertEquals(RED, px(39, 19));
    assertEquals(GREEN, px(40, 10));
    assertEquals(GREEN, px(59, 19));
    assertEquals(BLUE, px(20, 29));
    assertEquals(BLACK, px(50, 25));
    assertEquals(BLACK, px(60, 10));

    g.drawImage(img, 2, 0, 2, 4, 70, 10, 10, 20); // the right half: green over transparent
    assertEquals(GREEN, px(70, 10));
    assertEquals(GREEN, px(79, 19));
    assertEquals(BLACK, px(75, 25));
    assertEquals(BLACK, px(80, 10));

    // Each image pixel becomes 2 by 2 from (10, 50): green starts at x 14, blue at y 54, both
    // ending at 17 and 57.
    g.translate(10, 50); // through the matrix
    g.scale(2, 2);
    g.drawImage(img, 0, 0);
    assertEquals(RED, px(10, 50));
    assertEquals(GREEN, px(17, 50));
    assertEquals(BLUE, px(13, 57));
    assertEquals(BLACK, px(17, 57));
  }

  @Test
  void anImageThatCannotBeReadDrawsNothing(@TempDir Path dir) {
    Image img = new Image(dir.resolve("missing.png").toString());
    // Neither call throws, and the white canvas stays untouched.
    g.drawImage(img, 0, 0);
    g.drawImage(img, 0, 0, 50, 50);
    assertEquals(0, inked(0, 0, 120, 100));
  }
}
