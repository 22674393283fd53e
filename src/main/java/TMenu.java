import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The bookmarks menu, drawn over the page: go to page, search, the status bar option, then the
 * bookmark slots.
 */
public class TMenu
{
    //menu and status bar text
    public static TMyFont font;
    //first item shown, and the selected line below it
    public static int StartMenuItem, MenuItem;

    /**
     * Three fixed items, then item 3 + k is bookmark slot k.
     */
    private static String[] Items = new String[3 + Displayable1.BookMarkNames.length];

    private static int VisibleItems()
    {
        // Each line is the font height plus 2 pixels.
        return Displayable1.ScreenHeight / (font.height + 2);
    }

    // fills the items and scrolls the list so that the selected one is shown
    public static void SetBookmarksItems(int selected)
    {
        Items[0] = Common.resstr[0];
        Items[1] = Common.resstr[1];
        Items[2] = TStatusBar.GetStatusOption();
        // names the user typed are drawn as the book's bytes
        for (int i = 3; i < Items.length; i++)
            Items[i] = Displayable1.BookMarkNames[i - 3] == null ? Common.resstr[3]
                : MIDlet1.CPMan.UniDecode(Displayable1.BookMarkNames[i - 3]);
        // For example, with 5 lines visible, StartMenuItem 0 and item 6 selected, the list scrolls
        // to 2 and MenuItem becomes 4.
        if (selected < StartMenuItem) StartMenuItem = selected;
        if (selected >= StartMenuItem + VisibleItems()) StartMenuItem = selected - VisibleItems() + 1;
        MenuItem = selected - StartMenuItem;
    }

    public static void Draw(Graphics g)
    {
        int h = font.height + 2, w = Displayable1.ScreenWidth;
        // A screenful, or fewer at the end of the list.
        int n = Math.min(VisibleItems(), Items.length - StartMenuItem);
        g.setClip(0, 0, w, Displayable1.ScreenHeight);
        g.setColor(hxshared.STDCOLORSLIST[1]);
        g.fillRect(0, 0, w, n * h);
        g.setColor(hxshared.STDCOLORSLIST[9]);
        g.fillRect(0, MenuItem * h, w, h);
        g.setColor(hxshared.STDCOLORSLIST[0]);
        g.drawRect(0, 0, w - 1, n * h);
        for (int i = 0; i < n; i++)
            font.DrawText(g, 2, i * h + 1, Items[StartMenuItem + i]);
    }

    public static void MenuKey(int keyCode, int action)
    {
        int item = StartMenuItem + MenuItem;
        if (hxshared.isKey("UP", keyCode, action, true))
        {
            if (item > 0) SetBookmarksItems(item - 1);
        }
        else if (hxshared.isKey("DOWN", keyCode, action, true))
        {
            if (item < Items.length - 1) SetBookmarksItems(item + 1);
        }
        else if (hxshared.isKey("BACK", keyCode, action, true)) CancelBookmarksMenu();
        else if (hxshared.isKey("SELECT", keyCode, action, true))
            switch (item)
            {
                case 0:
                    TInputForm.ShowInputForm(Common.resstr[0], TextField.NUMERIC, "", (byte)0);
                    return;
                case 1:
                    TInputForm.ShowInputForm(Common.resstr[1], TextField.ANY, Displayable1.LastSearchString, (byte)4);
                    return;
                case 2:
                    // off, top, bottom; the screen is laid out again
                    Displayable1.g_StatusBar = (Displayable1.g_StatusBar + 1) % 3;
                    // Replacing 3 closes the menu, and the page is laid out again for the new bar.
                    Displayable1.AssignTask(16);
                    return;
                default:
                    // an empty slot asks for a name, a saved one goes there
                    if (Displayable1.BookMarkNames[item - 3] == null)
                        TInputForm.ShowInputForm(Common.resstr[2], TextField.ANY, "", (byte)8);
                    else
                    {
                        // An offset past the end is clamped by ShowPage.
                        Displayable1.ReadOffsetStart = Displayable1.BookMarkOffsets[item - 3];
                        Displayable1.AssignTask(16);
                    }
                    return;
            }
        // Only UP, DOWN and other keys get here. SELECT has returned already.
        MIDlet1.Canvas.repaint();
    }

    // a task takes over from the menu
    public static void CloseBookMarksMenu()
    {
        // No repaint here.
        Displayable1.Task = 0;
    }

    // back to the page as it was
    public static void CancelBookmarksMenu()
    {
        Displayable1.Task = 0;
        // paint draws the menu only while Task is 3, so this repaint removes it.
        MIDlet1.Canvas.repaint();
    }
}
