package privania.utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A picture's width, height and ARGB pixels, row by row, read from an image file (PNG, JPEG, GIF,
 * BMP). A file that cannot be read leaves an empty image, 0 by 0, that draws nothing.
 */
public class Image
{
    public int width;
    public int height;
    public int[] pixels = new int[0];

    public Image(String filePath)
    {
        try
        {
            BufferedImage image = ImageIO.read(new File(filePath));
            if (image == null)
            {
                System.out.println("Image could not be read");
                return;
            }
            this.width = image.getWidth();
            this.height = image.getHeight();
            this.pixels = image.getRGB(0, 0, width, height, null, 0, width);
        }
        catch (IOException e)
        {
            System.out.println("Image could not be read");
        }
    }
}
