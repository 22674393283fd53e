/*
 * Checks the bookmarks menu of the running reader by pressing keys through Emulator and reading
 * Displayable1's static fields. Before each test, show(0) puts the reader back on the first page:
 * it sets the offset, assigns task 16 and waits until Task is 0 again. select opens the menu,
 * which sets Task to 3, and moves DOWN to an item. Items 0 to 2 are go to page, search and the
 * status bar option, and bookmark slots follow from item 3. The book is loaded once so search
 * results can be compared with String.indexOf.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The bookmarks menu: go to page, search, the status bar option and the bookmarks. */
public class MenuTest
{
    /**
     * The whole book as text, decoded in a single-byte code page so that a char index in it equals
     * a byte offset in the file.
     */
    private static String book;

    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.start();
        try (InputStream in = MenuTest.class.getResourceAsStream("/res/book0.txt"))
        {
            book = new String(in.readAllBytes(), "windows-1251");
        }
    }

    @Before
    public void showStart()
    {
        show(0);
    }

    // opens the menu and selects an item
    private static void select(int item)
    {
        Emulator.keys(Emulator.MENU);
        // Task 3 marks the menu as open; checking it here catches a MENU press that did not reach
        // the canvas before DOWN presses are sent.
        assertEquals(3, Displayable1.Task);
        for (int i = 0; i < item; i++) Emulator.keys(Emulator.DOWN);
        Emulator.keys(Emulator.SELECT);
    }

    @Test
    public void goToPageShowsItsScreen()
    {
        select(0);
        assertTrue(Emulator.display().getCurrent() instanceof Form);
        Emulator.input("3", true);
        // Pages are 128 bytes apart, so page 3 starts at (3 - 1) * 128 = 256.
        assertEquals(256, Displayable1.ReadOffsetStart);
        assertSame(MIDlet1.Canvas, Emulator.display().getCurrent());
        // The page count is Length / 128 + 1; for a 1000-byte book that gives 8, so the bar must
        // read 3/8.
        assertTrue(Emulator.barShows("3/" + (Displayable1.TextFile.Length / 128 + 1), 1));
        // a page past the end shows the last page
        select(0);
        Emulator.input("999", true);
        // The last page starts at the last multiple of 128 below Length; with Length 1000 that is
        // 999 / 128 * 128 = 896.
        assertEquals((Displayable1.TextFile.Length - 1) / 128 * 128, Displayable1.ReadOffsetStart);
    }

    @Test
    public void goToPageWithoutANumberOrCancelledReturnsToThePage()
    {
        select(0);
        Emulator.input("", true);
        // An empty number returns to reading (Task 0) with the offset untouched, the same as a
        // cancelled form below.
        assertEquals(0, Displayable1.Task);
        assertEquals(0, Displayable1.ReadOffsetStart);
        select(0);
        Emulator.input("3", false);
        assertEquals(0, Displayable1.Task);
        assertEquals(0, Displayable1.ReadOffsetStart);
        assertSame(MIDlet1.Canvas, Emulator.display().getCurrent());
    }

    @Test
    public void searchFindsTheWordWithoutCaseThenItsNextPlace()
    {
        int first = book.indexOf("lighthouse");
        select(1);
        Emulator.input("LightHouse", true);
        assertEquals(first, Displayable1.ReadOffsetStart);
        select(1);
        // The search form keeps the last query, so sending it unchanged searches again.
        assertEquals("LightHouse", TInputForm.textField1.getString());
        Emulator.input("LightHouse", true);
        // The second search starts one past the current match, which indexOf from first + 1
        // models.
        assertEquals(book.indexOf("lighthouse", first + 1), Displayable1.ReadOffsetStart);
        // a word in the book's own code page, typed in upper case
        select(1);
        Emulator.input("МОРЕ", true);
        assertEquals(book.indexOf("море"), Displayable1.ReadOffsetStart);
    }

    @Test
    public void searchForNothingOrWhatIsNotThereLeavesThePage()
    {
        select(1);
        Emulator.input("", true);
        assertEquals(0, Displayable1.Task);
        assertEquals(0, Displayable1.ReadOffsetStart);
        select(1);
        Emulator.input("zebra", true);
        // A word not found in the book leaves the offset where it was, at 0.
        assertEquals(0, Displayable1.ReadOffsetStart);
    }

    @Test
    public void statusBarOptionCyclesOffTopBottom()
    {
        // The configured value is 2; each select of item 2 steps it 2, 0, 1, and the menu keys
        // below bring it back to 2.
        assertEquals(2, Displayable1.g_StatusBar);
        int lines = TPageLoader.LineCount;
        select(2);
        assertEquals(0, Displayable1.g_StatusBar);
        // With the bar off the page has room for more lines; showing it again restores the earlier
        // count.
        assertTrue(TPageLoader.LineCount > lines);
        select(2);
        assertEquals(1, Displayable1.g_StatusBar);
        assertEquals(lines, TPageLoader.LineCount);
        assertTrue(Emulator.barShows(Emulator.page(), 1));
        Emulator.keys(Emulator.MENU);
        assertTrue(TStatusBar.GetStatusOption().endsWith(Common.resstr[92]));
        // Two DOWN presses from the top of a freshly opened menu reach item 2, the status bar
        // option.
        Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.SELECT);
        assertEquals(2, Displayable1.g_StatusBar);
        assertTrue(Emulator.barShows(Emulator.page(), 1));
    }

    private static void show(int offset)
    {
        Displayable1.ReadOffsetStart = offset;
        // The page is drawn after the call returns: Task falls back to 0 once task 16 is done, so
        // the wait keeps the next key from racing the redraw.
        Displayable1.AssignTask(16);
        Emulator.waitFor(() -> Displayable1.Task == 0);
    }

    @Test
    public void bookmarkNamedOnAPageOpensItAfterARestart()
    {
        show(256);
        select(3);
        Emulator.input("Глава", true);
        // Naming a bookmark leaves the menu open (Task 3), so BACK is needed to return to reading.
        assertEquals(3, Displayable1.Task);
        assertEquals("Глава", Displayable1.BookMarkNames[0]);
        Emulator.keys(Emulator.BACK);
        assertEquals(0, Displayable1.Task);
        // a cancelled name leaves the slot empty and the menu open
        select(4);
        Emulator.input("x", false);
        assertEquals(3, Displayable1.Task);
        assertNull(Displayable1.BookMarkNames[1]);
        Emulator.keys(Emulator.BACK);
        show(0);
        select(3);
        // Selecting the named bookmark from the first page jumps to the offset saved with it, 256.
        assertEquals(256, Displayable1.ReadOffsetStart);
        // a restart reads the bookmarks from the record store
        MIDlet1.Canvas.ShutDown();
        // Clearing the in-memory name and offset before building a new canvas shows that both
        // values come back from the record store, not from the old statics.
        Displayable1.BookMarkNames[0] = null;
        Displayable1.ReadOffsetStart = 0;
        MIDlet1.Canvas = new Displayable1();
        Emulator.waitFor(() -> Displayable1.Task == 0);
        assertEquals("Глава", Displayable1.BookMarkNames[0]);
        select(3);
        assertEquals(256, Displayable1.ReadOffsetStart);
    }

    @Test
    public void downScrollsAListLongerThanTheScreen()
    {
        Emulator.keys(Emulator.MENU);
        int items = 3 + Displayable1.BookMarkNames.length;
        // items + 1 DOWN presses go past the last item; the selection must stop on index items - 1
        // without wrapping, and the list must have scrolled, so StartMenuItem is above 0.
        for (int i = 1; i < items + 2; i++) Emulator.keys(Emulator.DOWN);
        assertEquals(items - 1, TMenu.StartMenuItem + TMenu.MenuItem);
        assertTrue(TMenu.StartMenuItem > 0);
        // items - 1 UP presses would reach the first item; the extra press checks that it stays at
        // 0.
        for (int i = 0; i < items; i++) Emulator.keys(Emulator.UP);
        assertEquals(0, TMenu.StartMenuItem + TMenu.MenuItem);
        Emulator.keys(Emulator.BACK);
    }
}
