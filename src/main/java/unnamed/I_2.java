package unnamed;

import javax.microedition.lcdui.Graphics;

import I.JamaiImage;

/**
 * A bitmap font: frame i of a JIZ sheet is the glyph of character first + i.
 */
public final class I_2
{
    private final JamaiImage sheet;
    private final int first;

    /** Extra pixels between characters. */
    public int C;

    /** The line height, the sheet's height. */
    public int I_3;

    public I_2(String name, int first)
    {
        sheet = JamaiImage.load(name, 0, null, null);
        this.first = first;
        I_3 = sheet.height;
    }

    /**
     * Draws s with its top at y; x is its left edge for align 0 and its centre for align 2.
     * Characters outside the sheet advance without drawing.
     */
    public final void I(Graphics g, String s, int x, int y, int align)
    {
        int advance = sheet.width + C;

        if (align == 2)
            x -= (s.length() * advance - C) / 2;

        for (int i = 0; i < s.length(); ++i) {
            int frame = s.charAt(i) - first;

            if (frame >= 0 && frame < sheet.frameCount)
                sheet.draw(g, frame, x, y);

            x += advance;
        }
    }
}
