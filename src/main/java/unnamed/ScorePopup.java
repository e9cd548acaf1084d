/*
 * A rising "+value" label. spawn records Game.time, and each draw moves the label up and fades it
 * until 512 ticks have passed, then clears active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScorePopup
{
	public int x, y, active;
    public int value, startTime;

    public final void spawn(int x, int y, int value)
    {
        startTime = Game.time;

        this.x = x;
        this.y = y;
        this.value = value;

        this.active = 1;
    }

    public final void draw(Graphics g)
    {
        int dt = Game.time - startTime;

        if (dt >= 512)
        {
            this.active = 0;

            return;
        }

        // At 511 ticks, y has risen about 16 pixels (dt<<3, then >>8) and c has reached 0.
        int py = y - (dt << 3);
        int c = 255 - dt / 2;

        g.setColor(c, c, c);
        g.drawString("+" + value, x >> 8, py >> 8, Graphics.TOP | Graphics.LEFT);
    }
}
