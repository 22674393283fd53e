import static org.junit.Assert.fail;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts MIDlet1 in MicroEmulator, headless and in this process, and presses its keys. */
class Emulator
{
    // the keys of res/config.txt, as the emulator's keypad sends them
    static final int NEXT = 54, PREV = 52, FASTER = 51, SLOWER = 49, MENU = 53, EXIT = 48;
    /**
     * The menu reads keys while it is open, so SELECT shares MENU's code and BACK shares EXIT's.
     * Codes 48 to 57 are the number keys 0 to 9.
     */
    static final int UP = 50, DOWN = 56, SELECT = 53, BACK = 48;

    interface Condition { boolean holds(); }

    static void start()
    {
        // With the system class loader, the MIDlet's classes and static fields are the ones the
        // tests read.
        Headless.main(new String[] { "--usesystemclassloader", "MIDlet1" });
        // Waits until the first screen has been laid out.
        waitFor(() -> Displayable1.Task == 0 && TPageLoader.NextOffset > 0);
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // presses the keys, each after the task of the one before has ended
    static void keys(int... codes)
    {
        for (int code : codes)
        {
            display().keyPressed(code);
            // Settling first means the key has reached keyPressed before Task is checked.
            // Otherwise Task would still read 0 from before.
            settle();
            // 3 and 21 count as done, since the menu and the form wait for the user.
            waitFor(() -> Displayable1.Task == 0 || Displayable1.Task == 3 || Displayable1.Task == 21);
        }
    }

    // types into the open input form and ends it with OK or BACK
    static void input(String text, boolean ok)
    {
        TInputForm.textField1.setString(text);
        display().commandAction(new Command("", ok ? Command.OK : Command.BACK, 1), display().getCurrent());
        settle();
        waitFor(() -> Displayable1.Task == 0 || Displayable1.Task == 3);
    }

    // waits until the emulator's event thread has handled the events put before
    static void settle()
    {
        final boolean[] done = { false };
        // callSerially runs after the events queued before it.
        display().getDisplay().callSerially(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    static void waitFor(Condition c)
    {
        // A condition that isn't met within 10 seconds fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds())
        {
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
    }

    static int[] pixels(int x, int y, int w, int h)
    {
        int[] rgb = new int[w * h];
        // Taken under the lock, so the pixels come from one whole page.
        synchronized (Common.screenLock)
        {
            Displayable1.ScreenImage.getRGB(rgb, 0, w, x, y, w, h);
        }
        return rgb;
    }

    // whether the status bar shows the text at x: the menu font's pixels, inverted
    static boolean barShows(String text, int x)
    {
        int w = TMenu.font.TextWidth(text), h = TStatusBar.StatusBarHeight;
        int y = Displayable1.g_StatusBar == 1 ? 0 : Displayable1.ScreenHeight - h;
        Image img = Image.createImage(w, h);
        // Drawn 1 pixel down, as the bar's text sits.
        TMenu.font.DrawText(img.getGraphics(), 0, 1, text);
        int[] want = new int[w * h], got = pixels(x, y, w, h);
        img.getRGB(want, 0, w, 0, 0, w, h);
        for (int i = 0; i < want.length; i++)
            if (((want[i] ^ got[i]) & 0xFFFFFF) != 0xFFFFFF) return false;
        return true;
    }

    // the page number as the status bar shows it
    static String page()
    {
        // Pages of 128 bytes, counted from 1. For example, offset 256 of 1000 bytes gives "3/8".
        return (Displayable1.ReadOffsetStart / 128 + 1) + "/" + (Displayable1.TextFile.Length / 128 + 1);
    }
}
