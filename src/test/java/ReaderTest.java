/*
 * Checks reading in the running MIDlet1 by sampling the screen image through Emulator and reading
 * Displayable1's static position fields. Tests that start with showStart redraw the first page by
 * assigning task 16 and waiting for Task 0. Paging is checked against TPageLoader.NextOffset.
 * Autoscroll is checked against a small speed table and a pixel of the arrow in the status bar.
 * The device font path is checked by comparing TMyFont output with the platform's small font drawn
 * into an image of the same size.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reading: the first screen, paging, autoscroll and the status bar, with MIDlet1 running. */
public class ReaderTest
{
    @BeforeClass
    public static void start()
    {
        Emulator.start();
    }

    private static void showStart()
    {
        Displayable1.ReadOffsetStart = 0;
        Displayable1.AssignTask(16);
        Emulator.waitFor(() -> Displayable1.Task == 0);
    }

    @Test
    public void firstScreenHasTextAndStatusBar()
    {
        showStart();
        assertSame(MIDlet1.Canvas, Emulator.display().getCurrent());
        // NextOffset is where the next screen starts; lying strictly between 0 and Length means
        // the first screen held text but not the whole book.
        assertTrue(TPageLoader.NextOffset > 0 && TPageLoader.NextOffset < Displayable1.TextFile.Length);
        // dark text on the page above the bar at the bottom
        int barTop = Displayable1.ScreenHeight - TStatusBar.StatusBarHeight;
        boolean ink = false;
        // Any pure black pixel above the bar counts as text; the mask drops the top byte so only
        // the colour is compared.
        for (int p : Emulator.pixels(0, 0, Displayable1.ScreenWidth, barTop)) ink |= (p & 0xFFFFFF) == 0;
        assertTrue(ink);
        assertEquals("1/" + (Displayable1.TextFile.Length / 128 + 1), Emulator.page());
        assertTrue(Emulator.barShows(Emulator.page(), 1));
        // Waited for, not asserted, since the time string at 28 pixels from the right edge may
        // change or be drawn after this point.
        Emulator.waitFor(() -> Emulator.barShows(Common.TimeString(), Displayable1.ScreenWidth - 28));
    }

    @Test
    public void nextAndPrevWalkThroughTheBookAndBack()
    {
        showStart();
        Emulator.keys(Emulator.PREV);
        assertEquals(0, Displayable1.ReadOffsetStart);
        // the page above the status bar, whose clock may move meanwhile
        int pageHeight = Displayable1.ScreenHeight - TStatusBar.StatusBarHeight;
        // Snapshot of the first page, compared at the end to prove that paging all the way back
        // redraws it pixel for pixel.
        int[] first = Emulator.pixels(0, 0, Displayable1.ScreenWidth, pageHeight);
        List<Integer> starts = new ArrayList<Integer>();
        // NEXT is pressed until the next screen would start at or past Length; each press must
        // land exactly on the NextOffset computed for the screen before it.
        while (TPageLoader.NextOffset < Displayable1.TextFile.Length)
        {
            starts.add(Displayable1.ReadOffsetStart);
            int next = TPageLoader.NextOffset;
            Emulator.keys(Emulator.NEXT);
            assertEquals(next, Displayable1.ReadOffsetStart);
            assertTrue(Emulator.barShows(Emulator.page(), 1));
        }
        // The book must span at least three screens for the walk back to test more than one step.
        assertTrue(starts.size() >= 3);
        // at the end NEXT stays
        int last = Displayable1.ReadOffsetStart;
        Emulator.keys(Emulator.NEXT);
        assertEquals(last, Displayable1.ReadOffsetStart);
        // PREV must retrace the recorded starts in reverse, so backward paging finds the same
        // screen breaks as forward paging.
        for (int i = starts.size() - 1; i >= 0; i--)
        {
            Emulator.keys(Emulator.PREV);
            assertEquals((int)starts.get(i), Displayable1.ReadOffsetStart);
        }
        assertArrayEquals(first, Emulator.pixels(0, 0, Displayable1.ScreenWidth, pageHeight));
    }

    // the arrow's row in the status bar, right of the speed digit: light where the arrow is drawn
    private static boolean arrowShown()
    {
        // One pixel at x 50, three rows below the bar's top; a low byte over 128 counts as light.
        return (Emulator.pixels(50, Displayable1.ScreenHeight - TStatusBar.StatusBarHeight + 3, 1, 1)[0] & 0xFF) > 128;
    }

    @Test
    public void autoscrollTurnsScreensUntilSlowerStopsIt()
    {
        showStart();
        int[] speeds = Displayable1.g_AutoScrollSpeed;
        // With only two speeds in the table, three FASTER presses must stop at 2, so the speed is
        // held within the table.
        Displayable1.g_AutoScrollSpeed = new int[] { 20, 10 };
        try
        {
            // slide show mode shows the speed, no arrow
            Displayable1.g_SlideShowMode = 1;
            Emulator.keys(Emulator.FASTER, Emulator.FASTER, Emulator.FASTER);
            assertEquals(2, Displayable1.PagingSpeed);
            // Autoscroll shows it works by the offset leaving 0, and the bar shows speed 2 as a
            // digit drawn at x 38.
            Emulator.waitFor(() -> Displayable1.ReadOffsetStart > 0 && Emulator.barShows("2", 38));
            assertFalse(arrowShown());
            Displayable1.g_SlideShowMode = 0;
            Emulator.waitFor(() -> arrowShown());
            Emulator.keys(Emulator.SLOWER, Emulator.SLOWER, Emulator.SLOWER);
            assertEquals(0, Displayable1.PagingSpeed);
            // Taken once the speed is 0; after the bar clears, half a second without a change
            // shows no screen turn is still pending.
            int stopped = Displayable1.ReadOffsetStart;
            Emulator.waitFor(() -> !Emulator.barShows("2", 38) && !arrowShown());
            try { Thread.sleep(500); } catch (InterruptedException e) { }
            assertEquals(stopped, Displayable1.ReadOffsetStart);
        }
        finally
        {
            // Restored even when an assertion fails, so later tests see the configured speeds.
            Displayable1.g_AutoScrollSpeed = speeds;
        }
    }

    @Test
    public void idleWorkerRedrawsTheStatusBar()
    {
        showStart();
        int barTop = Displayable1.ScreenHeight - TStatusBar.StatusBarHeight;
        // Holding screenLock keeps the wipe from mixing with a redraw in progress; the bar must
        // then come back with no key pressed.
        synchronized (Common.screenLock)
        {
            hxshared.ClearImage(Displayable1.ScreenImage, Displayable1.ScreenGraphics, 0xFFFFFF);
        }
        assertFalse(Emulator.barShows(Emulator.page(), 1));
        Emulator.waitFor(() -> Emulator.barShows(Emulator.page(), 1));
    }

    // the text as the device font draws it, and as the font drew the bytes
    private static void assertDrawn(String text, TMyFont font, byte[] b, int start, int len, boolean rightToLeft)
    {
        Image want = Image.createImage(60, 20), got = Image.createImage(60, 20);
        Graphics g = want.getGraphics();
        g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
        g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        font.DrawText(got.getGraphics(), 0, 0, b, start, len, false, rightToLeft);
        int[] w = new int[60 * 20], d = new int[60 * 20];
        want.getRGB(w, 0, 60, 0, 0, 60, 20);
        got.getRGB(d, 0, 60, 0, 0, 60, 20);
        // The text is the failure message; both images must match pixel for pixel.
        assertArrayEquals(text, w, d);
    }

    @Test
    public void deviceFontDrawsTheBooksBytesInItsCodePageCaseAndDirection() throws Exception
    {
        // the small device font, for a book in CP866 shown in upper case
        TMyFont font = TFontManager.CreateFontByIndex(0, (byte)2, (byte)1);
        // The leading x lets both calls start at offset 1, so a match can't come from reading at
        // 0.
        byte[] b = "xмир".getBytes("IBM866");
        assertDrawn("МИР", font, b, 1, 3, false);
        // right to left, from an offset
        assertDrawn("ИМ", font, b, 1, 2, true);
    }
}
