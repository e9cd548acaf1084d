package Z;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image made from PNG bytes.
 */
public class I_2 {
    private final Image image;

    public I_2(byte[] png) {
        image = Image.createImage(png, 0, png.length);
    }

    /**
     * The width in pixels.
     */
    public final int I() {
        return image.getWidth();
    }

    /**
     * Draws the image with its top-left at x, y.
     */
    public final void I(Graphics g, int x, int y) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
