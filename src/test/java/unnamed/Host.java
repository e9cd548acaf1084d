/*
 * Sets up MicroEmulator's J2SE device without a window, so tests can create images, draw on them
 * and use record stores, and gives tests helpers that read pixels and bring a Game into play.
 * start must run before any LCDUI or record store call, so screen calls it first. It runs only
 * once per JVM, guarded by the static host and the class lock. It also gives F a 240x320 screen
 * size, which the game code reads in place of a real canvas.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** MicroEmulator's device and an in-memory record store without a window, and a 240x320 screen. */
final class Host implements EmulatorContext
{
    private static Host host;

    private final DisplayComponent displayComponent = new NoUiDisplayComponent();
    private final InputMethod inputMethod = new J2SEInputMethod();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fontManager = new J2SEFontManager();

    static synchronized void start()
    {
        // Later calls return at once, so every test class can call it freely.
        if (host != null)
            return;
        host = new Host();
        new Common(host).setRecordStoreManager(new MemoryRecordStoreManager());
        J2SEDevice device = new J2SEDevice();
        device.init(host);
        DeviceFactory.setDevice(device);
        // No test calls F.paint, so without these the sizes would stay 0.
        F.I = 240;
        F.Z = 320;
    }

    static Image screen()
    {
        start();
        return Image.createImage(F.I, F.Z);
    }

    /** The pixel's 0xRRGGBB. */
    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare with 0xRRGGBB constants.
        return rgb[0] & 0xffffff;
    }

    /** A new game rendered as F drives it, 40 ms a frame, through loading and READY/GO. */
    static Game play(Graphics g)
    {
        Game game = new Game(0);
        // 48 frames of 40 ms, 1920 ms in all, is the count GameTest shows is needed before keys
        // move the piece.
        for (int i = 0; i < 48; ++i)
            game.render(g, 40, 0);
        return game;
    }

    public DisplayComponent getDisplayComponent() { return displayComponent; }
    public InputMethod getDeviceInputMethod() { return inputMethod; }
    public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
    public FontManager getDeviceFontManager() { return fontManager; }
    /**
     * Resources resolve against the test class path.
     */
    public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
    public boolean platformRequest(String url) { return false; }
}
