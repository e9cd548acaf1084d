package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game's canvas full screen and runs its loop.
 */
public final class GameMIDlet extends MIDlet
{
    private final F canvas = new F(this);

    protected void startApp()
    {
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp()
    {
        canvas.stop();
    }

    protected void destroyApp(boolean unconditional)
    {
        canvas.stop();
    }
}
