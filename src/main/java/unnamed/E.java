package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The copper fill: polygons filled scanline by scanline, in scrolling copper colours while Z is
 * set.
 */
final class E
{
    /** The 256 copper colours, 0xRRGGBB. */
    static int[] C;

    /** The copper offset: scanline y takes C[(y + B) & 0xff]. */
    static int B;

    /** While set, the fill colour scales each scanline's copper colour channel by channel. */
    static boolean Z;

    /**
     * Fills the polygon of n points (xs, ys) by the even-odd rule: each scanline fills from one
     * edge crossing up to, not including, the next.
     */
    static void fillPolygon(Graphics g, int[] xs, int[] ys, int n, int color)
    {
        int top = ys[0], bottom = ys[0];
        for (int i = 1; i < n; ++i) {
            top = Math.min(top, ys[i]);
            bottom = Math.max(bottom, ys[i]);
        }

        int[] crossings = new int[n];

        for (int y = top; y < bottom; ++y) {
            int count = 0;

            for (int i = 0, j = n - 1; i < n; j = i++) {
                if ((ys[j] <= y) != (ys[i] <= y)) {
                    int x = xs[j] + (y - ys[j]) * (xs[i] - xs[j]) / (ys[i] - ys[j]);

                    // Insertion keeps the crossings sorted.
                    int k = count++;
                    for (; k > 0 && crossings[k - 1] > x; --k)
                        crossings[k] = crossings[k - 1];
                    crossings[k] = x;
                }
            }

            g.setColor(Z ? scale(C[(y + B) & 0xff], color) : color);

            for (int k = 0; k + 1 < count; k += 2)
                g.fillRect(crossings[k], y, crossings[k + 1] - crossings[k], 1);
        }
    }

    // Each channel of copper times the same channel of color / 255: 0xffffff keeps copper.
    private static int scale(int copper, int color)
    {
        int result = 0;

        for (int shift = 0; shift < 24; shift += 8)
            result |= (((copper >> shift) & 0xff) * ((color >> shift) & 0xff) / 255) << shift;

        return result;
    }
}
