package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import I.JamaiImage;
import Z.Resources;

public class LibraryTest
{
    private final Image screen = Host.screen();
    private final Graphics g = screen.getGraphics();

    // flip.bin: one 2x1 frame, red then blue, with its H-flipped checksums stored. wide.bin: one
    // 1x1 frame of index 1, after a palette of 256 entries.
    @Test
    public void sheetsDrawInTheGivenPaletteAndMirrorWhenAsked()
    {
        // Three RGB entries: index 1 is 0x0ac81e and index 2 is 0x2832fa, the colours expected for
        // the red and blue pixels.
        byte[] palette = { 0, 0, 0, 10, (byte) 200, 30, 40, 50, (byte) 250 };
        JamaiImage.load("/flip.bin", 0, palette, null).draw(g, 0, 0, 0);
        assertEquals(0x0ac81e, Host.pixel(screen, 0, 0));
        assertEquals(0x2832fa, Host.pixel(screen, 1, 0));

        // Flag 1 with no palette gives the file's own colours, mirrored, so blue is now at x 0.
        JamaiImage.load("/flip.bin", 1, null, null).draw(g, 0, 0, 0);
        assertEquals(0x0000ff, Host.pixel(screen, 0, 0));
        assertEquals(0xff0000, Host.pixel(screen, 1, 0));

        // Index 1 still takes the given palette's second entry, even though the file carries 256
        // entries of its own.
        JamaiImage.load("/wide.bin", 0, palette, null).draw(g, 0, 0, 0);
        assertEquals(0x0ac81e, Host.pixel(screen, 0, 0));
    }

    @Test
    public void recordStoreKeepsTheNewestRecord()
    {
        Resources.saveRecord("scores", new byte[] { 1 });
        Resources.saveRecord("scores", new byte[] { 2, 3 });
        assertArrayEquals(new byte[] { 2, 3 }, Resources.loadRecord("scores"));
        // A name that was never saved gives null, not an exception.
        assertNull(Resources.loadRecord("never saved"));
    }

    @Test
    public void imagesAreCachedUntilReloaded()
    {
        Z.I_2 image = Resources.loadImage("/bgrnd_score", false);
        // The leading slash does not change which cached image is found.
        assertSame(image, Resources.loadImage("bgrnd_score", false));

        // true loads the image anew and replaces the cached entry, as the next assert shows.
        Z.I_2 reloaded = Resources.loadImage("/bgrnd_score", true);
        assertNotSame(image, reloaded);
        assertSame(reloaded, Resources.loadImage("/bgrnd_score", false));
    }
}
