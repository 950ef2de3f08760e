import java.awt.event.MouseEvent;

import privania.canvas.Canvas;
import privania.canvas.Graphics;
import privania.input.Keyboard;
import privania.input.Mouse;

/**
 * Opens a 400 x 300 canvas, draws a few shapes, then prints each click's position and each key
 * pressed until the window is closed.
 */
public class Example {
  public static void main(String[] args) throws InterruptedException {
    Canvas canvas = new Canvas();
    canvas.setupCanvas(400, 300);
    canvas.getDisplay().setTitle("privania example");

    Graphics g = canvas.getGraphics();
    g.setFill(30, 144, 255);
    g.fillRect(20, 20, 120, 80);
    g.setStroke(0xFF000000);
    g.strokeOval(170, 20, 80, 80);
    g.setFill(255, 140, 0);
    g.fillOval(280, 20, 80, 80);

    g.save();
    g.translate(200, 200);
    g.rotate(30);
    g.setFill(50, 205, 50);
    g.fillRect(-40, -40, 80, 80);
    g.restore();

    Mouse mouse = canvas.getMouse();
    Keyboard keyboard = canvas.getKeyboard();
    boolean wasDown = false;
    boolean[] keysDown = new boolean[256];
    while (true) {
      boolean down = mouse.isButtonDown(MouseEvent.BUTTON1);
      if (down && !wasDown) System.out.println("click at " + mouse.getX() + ", " + mouse.getY());
      wasDown = down;
      for (int key = 0; key < keysDown.length; key++) {
        boolean keyDown = keyboard.isKeyDown(key);
        if (keyDown && !keysDown[key]) System.out.println("key " + key);
        keysDown[key] = keyDown;
      }
      Thread.sleep(10);
    }
  }
}
