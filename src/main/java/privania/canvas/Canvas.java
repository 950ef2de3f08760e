/*
 * Sets up a window backed by a pixel array and a background loop that keeps pushing that array to
 * the screen. setupCanvas fixes the size and builds the Display and Graphics. It then wraps the
 * BufferedImage's int buffer as the static pixels array, which Graphics reads and writes through
 * setPixel and getPixel. Finally it attaches input listeners and starts a thread that runs run().
 * The order of these steps is required: createWindow publishes Display.width and Display.height
 * before createCanvas sizes the image from them, and the listeners need the display to exist.
 */
package privania.canvas;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import privania.input.Keyboard;
import privania.input.Mouse;
import privania.utils.Colour;

/**
 * A class to define a top down canvas for drawing on.
 */
public class Canvas implements Runnable {
  /**
   * A reference to the canvas's pixels
   */
  private static int pixels[];
  /**
   * The width and height of the canvas
   */
  private int canvasW, canvasH;
  /**
   * The frame rate
   */
  private volatile double frameRate;
  /**
   * Starts and stops the canvas
   */
  private boolean running;
  /**
   * The canvas display
   */
  private Display display;
  /**
   * The canvas' graphics handler
   */
  private Graphics graphics;
  /**
   * The canvas' mouse listener
   */
  private Mouse mouseListener;
  /**
   * The canvas' keyboard listener
   */
  private Keyboard keyListener;
  /**
   * Counter for the current frame
   */
  private int frameCount;

  /**
   * Dimensions for the canvas
   *
   * @param canvasW
   * @param canvasH
   */
  public void setupCanvas(int canvasW, int canvasH) {
    // checkIfTooSmall also stores the dimensions and sets running. It has to come before
    // createWindow, which reads canvasW and canvasH.
    checkIfTooSmall(canvasW, canvasH); // In case width or height values are smaller than specs
    setFrameRate(60);
    createWindow(); // Construct the window
    createCanvas(); // Construct the canvas
    createMouse();
    createKeyboard();
    // run() gets its own thread, so setupCanvas returns to the caller at once while frames keep
    // being presented.
    new Thread(() -> run()).start();
  }

  /**
   * Boundary check
   */
  private void checkIfTooSmall(int canvasW, int canvasH) {
    // Only the width has a minimum
    if (canvasW < 120) {
      // For example, a requested width of 80 becomes 120. The height passes through unchanged,
      // whatever its value.
      System.out.println("Window too narrow, resizing");
      canvasW = 120;
    }
    this.canvasW = canvasW;
    this.canvasH = canvasH;
    // run() keeps looping only while this flag is true, and nothing in this class sets it back to
    // false.
    this.running = true;
  }

  /**
   * Replaces the colour in the pixel at the given index with the new colour
   *
   * @param pxIndex
   * @param newColour
   */
  public static void setPixel(int pxIndex, int newColour) {
    // The current value is read first so that Colour.getOpaque can combine it with the incoming
    // colour. The index is row-major (x + y * width), and pixels stays null until createCanvas has
    // run.
    int oldColour = getPixel(pxIndex);
    int outputColour = Colour.getOpaque(oldColour, newColour);
    pixels[pxIndex] = outputColour; // Replace at old index with output colour
  }

  /**
   * Returns the integer colour value at the current pixel index
   *
   * @param pxIndex
   * @return
   */
  public static int getPixel(int pxIndex) {
    // No bounds check is done here, so an index outside 0 to width*height-1 throws
    // ArrayIndexOutOfBoundsException.
    return pixels[pxIndex];
  }

  /**
   * Creates a window with canvas height and width
   */
  private void createWindow() {
    // These sizes are static, so every Display and Graphics shares a single canvas size.
    Display.width = canvasW;
    Display.height = canvasH;

    System.out.println("Running");
    display = new Display();
    display.createDisplay(); // Create the window
    graphics = new Graphics();
  }

  /**
   * Creates a canvas to draw on
   */
  private void createCanvas() {
    // TYPE_INT_ARGB stores one int per pixel, with alpha in the high byte.
    Display.screenImage = new BufferedImage(Display.width, Display.height, BufferedImage.TYPE_INT_ARGB); // Create canvas image
    // getData hands back the raster's own backing array, so any write to pixels changes
    // screenImage directly and needs no copy step before display.
    pixels = ((DataBufferInt) Display.screenImage.getRaster().getDataBuffer()).getData(); // Save canvas image to pixels array
    for (int i = 0; i < pixels.length; i++) {
      // -1 has every bit set, so alpha, red, green and blue are all 0xFF.
      pixels[i] = -1; // Opaque white
    }
  }

  /**
   * Updates the frame per frame
   */
  private void updateCanvas() {
    display.updateImage();
    // The counter also advances on the early calls, when Display only creates its buffer strategy
    // and draws nothing.
    frameCount++;
  }

  /**
   * Returns the current frame count
   */
  public int fc() {
    return frameCount;
  }

  /**
   * Video game loop
   */
  @Override
  public void run() {
    // delta accumulates fractional frames between passes of the loop.
    double delta = 0;

    long lastTime = System.nanoTime(); // Starts the timer
    while (running) {
      long now = System.nanoTime(); // Time at the beginning of loop
      // One frame is 1.0E9 / frameRate ns; at 60 frames per second, about 16,666,667 ns, so 50 ms of
      // elapsed time adds 3.0 to delta.
      delta += (now - lastTime) / (1.0E9 / frameRate); // Frames passed since the last recordation
      lastTime = now;

      // This catches up on missed frames: with delta at 3.4, three updates run and 0.4 carries
      // over. The outer loop never sleeps and keeps polling nanoTime.
      while (delta >= 1) {
        updateCanvas();
        delta--;
      }
    }
  }

  /**
   * Sets new frame rate
   *
   * @param fps
   */
  public void setFrameRate(double fps) {
    this.frameRate = fps;
  }

  /**
   * Creates a keyboard listener
   */
  private void createKeyboard() {
    if (keyListener != null) return;
    keyListener = new Keyboard();

    display.addKeyListener(keyListener);
    display.addFocusListener(keyListener);
  }

  /**
   * Creates a mouse listener
   */
  private void createMouse() {
    // The null check turns any later call into a no-op once a listener exists.
    if (mouseListener != null) return;
    mouseListener = new Mouse();

    // One Mouse instance receives both button events and motion events from the display component.
    display.addMouseListener(mouseListener);
    display.addMouseMotionListener(mouseListener);
  }

  /**
   * Returns the canvas's graphics wrapper
   *
   * @return
   */
  public Graphics getGraphics() {
    return graphics;
  }

  /**
   * Returns the canvas's mouse state
   */
  public Mouse getMouse() {
    return mouseListener;
  }

  /**
   * Returns the canvas's keyboard state
   */
  public Keyboard getKeyboard() {
    return keyListener;
  }

  /**
   * Returns the canvas's display
   */
  public Display getDisplay() {
    return display;
  }
}
