/*
 * Draws text with the outline font K and the bitmap font I_2 on a black 240x320 image, then finds
 * the drawn pixels by scanning one row from its edges.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextTest
{
    private final Image screen = Host.screen();
    private final Graphics g = screen.getGraphics();

    // The column of the last pixel on row y that is not black, -1 for none.
    private int lastLit(int y)
    {
        for (int x = F.I - 1; x >= 0; --x)
            if (Host.pixel(screen, x, y) != 0)
                return x;
        return -1;
    }

    @Test
    public void outlineTextIsAsWideAsMeasuredInCopperColours()
    {
        K font = new K("/arialblack.bin", 128);
        E.C = new int[256];
        for (int i = 0; i < 256; ++i)
            E.C[i] = 0x010203 * (i & 0x3f) + 0x400000;
        E.B = 7;
        E.Z = true;
        g.setColor(0);
        g.fillRect(0, 0, F.I, F.Z);

        // A null Graphics only measures; the advance is in 1/256 of the 64 pixel size, so one A
        // spans one * 64 / 256 pixels from x 10.
        int one = font.I(null, "A", 64, 10 << 8, 100 << 8, 0xffffff, 0);
        int two = font.I(g, "AA", 64, 10 << 8, 100 << 8, 0xffffff, 0);
        assertEquals(2 * one, two);

        int x = lastLit(100);
        // The rightmost lit pixel on row 100 must fall inside the second A.
        assertTrue(x < 10 + two * 64 / 256);
        assertTrue(x >= 10 + one * 64 / 256);
        assertEquals(E.C[(100 + 7) & 0xff], Host.pixel(screen, x, 100));
    }

    @Test
    public void digitCentresOnXWithAlign2()
    {
        I_2 font = new I_2("/sletter.bin", 48);
        g.setColor(0);
        g.fillRect(0, 0, F.I, F.Z);

        // The sheet starts at '0' (48), so '7' is frame 7, and align 2 centres it on x 100.
        font.I(g, "7", 100, 10, 2);
        int last = lastLit(12), first = 0;
        while (Host.pixel(screen, first, 12) == 0)
            ++first;
        // Lit columns first to last centre on 100 when first + last + 1 is 200; one pixel of slack
        // allows for the halving.
        assertTrue(Math.abs(first + last + 1 - 200) <= 1);
    }
}
