/*
 * An AWT Canvas component, hosted in a JFrame, that copies the shared screenImage to the window on
 * each frame through a BufferStrategy. The static width, height and screenImage fields are set by
 * Canvas: the sizes before createDisplay, and the image before updateImage first draws. setTitle,
 * setResizable and setIcon reach the frame, so they need createDisplay to have run first.
 */
package privania.canvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * A class for handling functions and construction for the JFrame, to be used in a canvas.
 */
public class Display extends java.awt.Canvas {
  /**
   * The width and height of the image on the screen
   */
  public static int width, height;
  /**
   * The number of buffers
   */
  public static int numBuffers = 3;
  /**
   * The image and actual canvas on which to draw on
   */
  public static BufferedImage screenImage;
  /**
   * The frame
   */
  private JFrame frame = null;

  /**
   * Creates the display to act as a window which will render the image on screen
   */
  public void createDisplay() {
    Dimension screenSize = new Dimension(width, height); // Image size

    // Minimum, maximum and preferred sizes are all equal, so pack fits the content area to exactly
    // width by height.
    setMinimumSize(screenSize);  // Window minimum size
    setMaximumSize(screenSize); // Window maximum size
    setPreferredSize(screenSize); // Preferred window size

    frame = new JFrame();
    // Closing the window exits the JVM, which also ends the render thread.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    frame.add(this, BorderLayout.CENTER); // Place the canvas in the centre of the frame
    // pack has to come after add, so that the layout can see the canvas's preferred size.
    frame.pack(); // Size the frame to fit the canvas
    frame.setResizable(false); // Disable resizing
    frame.setLocationRelativeTo(null); // Centers window frame
    frame.setVisible(true); // Display window

    // This call goes to the JFrame directly, bypassing the trimming setTitle override below.
    frame.setTitle("PrivaNia");
  }

  /**
   * Updates the image on screen
   */
  public void updateImage() {
    BufferStrategy screenBS = getBufferStrategy(); // Store the current rendering state
    // Creating a buffer strategy needs the component to be displayable. The first call only
    // creates the strategy and returns, and drawing starts on the next call.
    if (screenBS == null) {
      requestFocus();
      createBufferStrategy(numBuffers);
      return;
    }

    java.awt.Graphics g = screenBS.getDrawGraphics(); // Create blank graphics
    g.setColor(Color.WHITE);
    // The white fill underneath the image means transparent pixels in screenImage show as white.
    g.fillRect(0, 0, width, height); // Fill blank screen
    g.drawImage(screenImage, 0, 0, width, height, null); // Draw screen image

    // The drawing graphics is released before show() flips the finished buffer onto the screen.
    g.dispose();
    screenBS.show();
  }

  /**
   * Sets new title for the frame
   *
   * @param title
   */
  public void setTitle(String title) {
    // title must not be null, since trim is called on it. Leading and trailing whitespace is
    // removed before the title reaches the frame.
    frame.setTitle(title.trim());
  }

  /**
   * Determines if the frame can be resized by the user
   *
   * @param b
   */
  public void setResizable(boolean b) {
    frame.setResizable(b);
  }

  /**
   * Sets the icon for the frame based off a file path provided
   *
   * @param filePath
   */
  public void setIcon(String filePath) {
    // ImageIcon loads the image from the given file path.
    ImageIcon icon = new ImageIcon(filePath);
    frame.setIconImage(icon.getImage());
  }
}
