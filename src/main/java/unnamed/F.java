package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: a loop thread repaints it, paint renders the game, and key and pointer
 * events go to the game.
 */
public final class F extends Canvas implements Runnable
{
    /** The screen's width and height, read by Game and Debris. */
    static int I, Z;

    private final GameMIDlet midlet;
    private final Game game = new Game((int) System.currentTimeMillis());
    private Thread loop;
    private long lastFrame;

    F(GameMIDlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    final void start()
    {
        lastFrame = System.currentTimeMillis();
        loop = new Thread(this);
        loop.start();
    }

    final void stop()
    {
        loop = null;
    }

    public final void run()
    {
        while (loop == Thread.currentThread()) {
            repaint();
            serviceRepaints();

            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(Graphics g)
    {
        I = getWidth();
        Z = getHeight();

        long now = System.currentTimeMillis();
        int result = game.render(g, (int) (now - lastFrame), 0);
        lastFrame = now;

        // -1: the player left the game-over screen.
        if (result == -1) {
            stop();
            midlet.notifyDestroyed();
        }
    }

    // The codes Game.keyPressed switches on.
    private int gameKey(int keyCode)
    {
        switch (keyCode) {
            case KEY_NUM2: return 16384;
            case KEY_NUM4: return 8192;
            case KEY_NUM6: return 32768;
            case KEY_NUM8: return 2048;
            case KEY_NUM5: return 131072;
        }

        switch (getGameAction(keyCode)) {
            case UP: return 1;
            case LEFT: return 2;
            case RIGHT: return 4;
            case DOWN: return 8;
            case FIRE: return 16;
        }
        return 0;
    }

    protected final void keyPressed(int keyCode)
    {
        game.keyPressed(gameKey(keyCode));
    }

    // Game clears 0x100000, so a held key repeats its move.
    protected final void keyRepeated(int keyCode)
    {
        game.keyPressed(gameKey(keyCode) | 0x100000);
    }

    protected final void keyReleased(int keyCode)
    {
        game.keyReleased(gameKey(keyCode));
    }

    protected final void pointerPressed(int x, int y)
    {
        game.pointerPressed(x, y);
    }

    protected final void pointerDragged(int x, int y)
    {
        game.pointerDragged(x, y);
    }

    protected final void pointerReleased(int x, int y)
    {
        game.pointerReleased(x, y);
    }
}
