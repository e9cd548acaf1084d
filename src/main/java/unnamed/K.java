package unnamed;

import javax.microedition.lcdui.Graphics;

import Z.Resources;

/**
 * An outline font, filled through E. The file holds, per glyph from code 0, unsigned bytes in
 * 1/256 of the size: its advance, its polygon count, then per polygon its point count and its
 * (x, y) pairs, y from the top.
 */
final class K
{
    private final byte[] data;
    private final int[] glyphStart;

    K(String name, int count)
    {
        data = Resources.readResource(name);
        glyphStart = new int[count];

        for (int i = 0, p = 0; i < count; ++i) {
            glyphStart[i] = p;
            int polygons = data[p + 1] & 0xff;

            for (p += 2; polygons > 0; --polygons)
                p += 1 + 2 * (data[p] & 0xff);
        }
    }

    /**
     * Draws text size pixels high, x (8.8) its left edge and y (8.8) its vertical middle, unless g
     * is null, and returns the sum of the advances in 1/256 of size.
     */
    final int I(Graphics g, String text, int size, int x, int y, int color, int flags)
    {
        int advance = 0;
        int top = y - (size << 7);

        for (int i = 0; i < text.length(); ++i) {
            int c = text.charAt(i);
            if (c >= glyphStart.length)
                continue;

            int p = glyphStart[c];

            if (g != null) {
                int q = p + 2;

                for (int polygons = data[p + 1] & 0xff; polygons > 0; --polygons) {
                    int n = data[q++] & 0xff;
                    int[] xs = new int[n], ys = new int[n];

                    for (int k = 0; k < n; ++k) {
                        xs[k] = (x + (advance + (data[q++] & 0xff)) * size) >> 8;
                        ys[k] = (top + (data[q++] & 0xff) * size) >> 8;
                    }

                    E.fillPolygon(g, xs, ys, n, color);
                }
            }

            advance += data[p] & 0xff;
        }

        return advance;
    }
}
