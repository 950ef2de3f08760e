/*
 * Checks how a fill mixes with what is already on the canvas: global alpha first, then every blend
 * mode painted over a known colour and read back.
 */
package privania.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CompositingTest extends SharedCanvas {

  @Test
  void globalAlphaHalfOfBlackOverWhiteGivesTheHalfwayGrey() {
    g.setGlobalAlpha(0.5);
    g.setFill(BLACK);
    g.fillRect(0, 0, 4, 4);
    assertEquals(0xFF7F7F7F, px(2, 2));
  }

  @Test
  void eachBlendModeCombinesTheTopColourWithTheCanvas() {
    int bottom = 0xFF4080C0;
    int top = 0xFFC08040;
    int[][] expected = {
        {Graphics.SRC_OVER, 0xFFC08040}, {Graphics.SRC_ATOP, 0xFFC08040},
        {Graphics.ADD, 0xFFFFFFFF}, {Graphics.MULTIPLY, 0xFF304030},
        {Graphics.SCREEN, 0xFFD0C0D0}, {Graphics.OVERLAY, 0xFF6080A1},
        {Graphics.DARKEN, 0xFF408040}, {Graphics.LIGHTEN, 0xFFC080C0},
        {Graphics.COLOR_DODGE, 0xFFFFFFFF}, {Graphics.COLOR_BURN, 0xFF010204},
        {Graphics.HARD_LIGHT, 0xFFA18060}, {Graphics.SOFT_LIGHT, 0xFF6080A8},
        {Graphics.DIFFERENCE, 0xFF800080}, {Graphics.EXCLUSION, 0xFFA07FA0},
        {Graphics.RED, 0xFFC080C0}, {Graphics.GREEN, 0xFF4080C0}, {Graphics.BLUE, 0xFF408040},
    };
    // Each mode gets its own 4 by 4 box, 5 pixels apart, first painted in SRC_OVER; for MULTIPLY,
    // 0x40 * 0xC0 / 255 gives 0x30 and 0x80 * 0x80 / 255 gives 0x40, hence 0xFF304030.
    for (int i = 0; i < expected.length; i++) {
      g.setGlobalBlendMode(Graphics.SRC_OVER);
      g.setFill(bottom);
      g.fillRect(i * 5, 0, 4, 4);
      g.setGlobalBlendMode(expected[i][0]);
      g.setFill(top);
      g.fillRect(i * 5, 0, 4, 4);
      // Hex strings make a failure show both colours readably.
      assertEquals(Integer.toHexString(expected[i][1]), Integer.toHexString(px(i * 5 + 1, 1)),
          "mode " + expected[i][0]);
    }
  }
}
