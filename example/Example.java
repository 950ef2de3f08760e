import java.awt.event.MouseEvent;

import privania.canvas.Canvas;
import privania.canvas.Graphics;
import privania.input.Keyboard;
import privania.input.Mouse;
import privania.text.Font;
import privania.utils.Image;

/**
 * Opens a 400 x 300 canvas, draws a few shapes, a line of text in the TrueType font given as the
 * first argument and the picture given as the second, if any, then prints each click's position
 * and each key pressed until the window is closed.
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

    if (args.length > 0) {
      Font font = new Font();
      font.loadFont(args[0]);
      g.setFill(0xFF000000);
      g.setFont(font, 24);
      g.fillText("Hello from privania", 20, 140);
    }
    if (args.length > 1) g.drawImage(new Image(args[1]), 280, 130, 100, 100);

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
