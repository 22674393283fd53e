import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The reading canvas. Keys and input forms set Task and fire TaskAssignedEvent; one worker
 * thread runs the task, and on time-outs does the idle work: autoscroll and the status bar clock.
 */
public class Displayable1 extends Canvas implements CommandListener, Runnable
{
    // Task: 0 reading, 1 next screen, 2 previous screen, 3 bookmarks menu open,
    // 16 show the screen at ReadOffsetStart, 17 search, 21 input form open
    public static int Task;
    /**
     * Fired by AssignTask and SetPagingSpeed. The worker also wakes on its time-out and then reads
     * Task anyway, so a task is run even if the fire is missed.
     */
    public static TEvent TaskAssignedEvent = new TEvent();

    //book and position; a page is 128 bytes
    public static TMyFile TextFile;
    public static int ReadOffsetStart;
    public static String LastSearchString = "";
    public static int SearchStartPos;
    public static long LastUserActivity;

    //screen, drawn off screen under Common.screenLock
    public static int ScreenWidth, ScreenHeight;
    public static Image ScreenImage;
    public static Graphics ScreenGraphics;
    public static TMyFont TextFont;
    public static int mainFontSize;

    //autoscroll: 0 off, n uses g_AutoScrollSpeed[n-1]
    public static int PagingSpeed;
    public static long NextPageTime;

    //settings from config.txt
    public static int[] g_AutoScrollSpeed;
    public static int g_SlideShowMode, g_StatusBar, g_Font_ColorId, g_Background_ColorId;
    public static boolean g_Negative, g_NoAccents, g_RightToLeft;
    public static byte g_CodePage, g_UpperCase;

    //bookmark slots: a null name is an empty slot
    public static String[] BookMarkNames = new String[20];
    public static int[] BookMarkOffsets = new int[20];

    private static boolean Running;
    private static Thread Worker;

    public Displayable1()
    {
        MIDlet1.Canvas = this;
        setFullScreenMode(true);
        ScreenWidth = getWidth();
        ScreenHeight = getHeight();
        // Sized after setFullScreenMode, so the image covers the full-screen size.
        ScreenImage = Image.createImage(ScreenWidth, ScreenHeight);
        ScreenGraphics = ScreenImage.getGraphics();
        //settings
        g_CodePage = (byte)GetSetting("CodePage", 0);
        g_UpperCase = (byte)GetSetting("UpperCase", 0);
        g_NoAccents = GetSetting("NoAccents", 0) == 1;
        g_Negative = GetSetting("Negative", 0) == 1;
        g_RightToLeft = GetSetting("RightToLeft", 0) == 1;
        g_Font_ColorId = GetSetting("FontColor", 0);
        g_Background_ColorId = GetSetting("BackgroundColor", 1);
        g_StatusBar = GetSetting("StatusBar", 2);
        g_SlideShowMode = GetSetting("SlideShow", 0);
        mainFontSize = GetSetting("MenuFontSize", 0);
        String s = hxshared.GetConfigProperty("AutoScrollSpeed");
        // Milliseconds per line, one value per speed. PagingSpeed n uses value n-1.
        if (s == null) s = "3000|2000|1000";
        g_AutoScrollSpeed = new int[hxshared.GetSubLineCount(s)];
        for (int i = 0; i < g_AutoScrollSpeed.length; i++)
            g_AutoScrollSpeed[i] = Integer.parseInt(hxshared.GetSubLine(s, i).trim());
        //fonts: the menu and status bar font, then the reading font
        final int[] sizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
        try
        {
            // MenuFontSize must be 0 to 2 to index sizes.
            TMenu.font = new TMyStdFont(Font.STYLE_PLAIN, sizes[mainFontSize], 5, (byte)0, false, (byte)0, false, 0, 1);
            // The bar has one pixel above and one below the menu font.
            TStatusBar.StatusBarHeight = TMenu.font.height + 2;
            TFontManager.CreateFontsList(TMenu.font);
            TextFont = TFontManager.CreateFontByIndex(
                TFontManager.GetFontIndexById(TFontManager.DefaultFontId), g_CodePage, g_UpperCase);
            //book
            s = hxshared.GetConfigProperty("Book");
            TextFile = TMyFile.OpenFile(s == null ? "resource2:res/book" : s);
        }
        catch (Exception e) { throw new RuntimeException(e.toString()); }
        LoadBookMarks();
        //worker, then the first screen
        Running = true;
        Worker = new Thread(this);
        Worker.start();
        Display.getDisplay(MIDlet1.instance).setCurrent(this);
        AssignTask(16);
    }

    // an int setting from config.txt, or its default
    private static int GetSetting(String key, int def)
    {
        // A missing key (null) or a value that is not a number both give the default.
        try { return Integer.parseInt(hxshared.GetConfigProperty(key).trim()); }
        catch (Exception e) { return def; }
    }

    public static void AssignTask(int task)
    {
        Task = task;
        TaskAssignedEvent.FireEvent();
    }

    //worker thread
    public void run()
    {
        int t;
        while (Running)
        {
            // While autoscrolling, the worker wakes every 200 ms, so a page turns within 200 ms of
            // NextPageTime. Otherwise it wakes each second for the clock.
            TaskAssignedEvent.WaitForEvent(PagingSpeed > 0 ? 200 : 1000);
            // Task is read once, so the switch and the reset below compare the same value.
            t = Task;
            switch (t)
            {
                case 1: TPageLoader.NextPage(); break;
                case 2: TPageLoader.PrevPage(); break;
                case 16: TPageLoader.ShowPage(); break;
                case 17: Search(); break;
                // This covers 0 and also 3 and 21, the menu and the input form. Those only get the
                // clock, because autoscroll needs t == 0.
                default:
                    //idle: autoscroll and the clock
                    if (t == 0 && PagingSpeed > 0 && System.currentTimeMillis() >= NextPageTime)
                    {
                        TPageLoader.NextPage();
                        SetNextPageTime();
                    }
                    TStatusBar.RedrawIdle();
                    // Skips the reset, so an open menu or form keeps its Task.
                    continue;
            }
            // a task set while this one ran is kept
            if (Task == t) Task = 0;
        }
    }

    // the next autoscroll turn, a line's time for each line of the screen
    public static void SetNextPageTime()
    {
        // For example, speed 1 with the default 3000 and 20 lines gives 60000 ms.
        if (PagingSpeed > 0)
            NextPageTime = System.currentTimeMillis() + g_AutoScrollSpeed[PagingSpeed - 1] * TPageLoader.LineCount;
    }

    private static void SetPagingSpeed(int speed)
    {
        PagingSpeed = speed;
        SetNextPageTime();
        TStatusBar.RedrawStatusBarTime = 0;
        // Wakes the worker, so its new wait of 200 or 1000 ms starts now.
        TaskAssignedEvent.FireEvent();
    }

    // looks for LastSearchString from SearchStartPos, without case, in the text as it is shown
    private static void Search()
    {
        String find = MIDlet1.CPMan.UnicodeUpperCase(LastSearchString);
        byte[] buf = new byte[4096];
        // The book must be a TMyPrebufferedFile for Seek.
        TMyPrebufferedFile f = (TMyPrebufferedFile)TextFile;
        int pos = SearchStartPos, n, i;
        // pauseApp ends a search between two reads
        while (Task == 17)
        {
            f.Seek(pos);
            n = f.Read(buf, 0, buf.length);
            // i is added to a byte offset, so this relies on Encode giving one char per byte. An
            // empty search string matches at pos.
            i = MIDlet1.CPMan.UnicodeUpperCase(
                MIDlet1.CPMan.Encode(0, g_NoAccents, g_CodePage, buf, 0, n, false)).indexOf(find);
            if (i >= 0)
            {
                SearchStartPos = ReadOffsetStart = pos + i;
                TPageLoader.ShowPage();
                return;
            }
            // A read that reaches the book's end ends the search. Otherwise, for example, after
            // 4096 bytes read and a 3-char string, pos moves on 4094, so the last 2 bytes are
            // searched again.
            if (pos + n >= TextFile.Length) break;
            // the next read overlaps this one, for a hit across the two
            pos += n - find.length() + 1;
        }
        // not found: the page stays
        Common.ForceRepaint();
    }

    protected void keyPressed(int keyCode)
    {
        int action = 0;
        // Key codes without a game action throw, and action stays 0.
        try { action = getGameAction(keyCode); } catch (Exception e) { }
        LastUserActivity = System.currentTimeMillis();
        if (Task == 3)
        {
            TMenu.MenuKey(keyCode, action);
            return;
        }
        // keys wait while a task runs
        if (Task != 0) return;
        if (hxshared.isKey("NEXT", keyCode, action, false)) AssignTask(1);
        else if (hxshared.isKey("PREV", keyCode, action, false)) AssignTask(2);
        else if (hxshared.isKey("FASTER", keyCode, action, false))
        {
            // PagingSpeed never goes above the number of speeds, so g_AutoScrollSpeed[PagingSpeed
            // - 1] stays in range.
            if (PagingSpeed < g_AutoScrollSpeed.length) SetPagingSpeed(PagingSpeed + 1);
        }
        else if (hxshared.isKey("SLOWER", keyCode, action, false))
        {
            if (PagingSpeed > 0) SetPagingSpeed(PagingSpeed - 1);
        }
        else if (hxshared.isKey("MENU", keyCode, action, false))
        {
            TMenu.StartMenuItem = 0;
            TMenu.SetBookmarksItems(0);
            // Set directly without firing. The worker treats 3 as idle, and only paint draws the
            // menu.
            Task = 3;
            repaint();
        }
        else if (hxshared.isKey("EXIT", keyCode, action, false)) MIDlet1.QuitMidletSerially();
    }

    protected void paint(Graphics g)
    {
        synchronized (Common.screenLock)
        {
            g.drawImage(ScreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Drawn outside the lock and only on the screen. ScreenImage keeps the page without the
        // menu, so a repaint alone removes the menu.
        if (Task == 3) TMenu.Draw(g);
    }

    // the input form's OK or BACK
    public void commandAction(Command c, Displayable d)
    {
        // Every command type other than OK counts as cancel.
        TInputForm.FinishInput(c.getCommandType() == Command.OK);
    }

    //bookmarks, kept in a record store
    public static void SetBookMark(int slot, String name, int offset)
    {
        BookMarkNames[slot] = name;
        BookMarkOffsets[slot] = offset;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < BookMarkNames.length; i++)
            {
                // writeUTF can't take null, so an empty slot is saved as "" with offset -1.
                out.writeUTF(BookMarkNames[i] == null ? "" : BookMarkNames[i]);
                out.writeInt(BookMarkNames[i] == null ? -1 : BookMarkOffsets[i]);
            }
            byte[] b = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("BookMarks", true);
            // The store keeps all slots in one record. The first record added to a new store gets
            // id 1.
            if (rs.getNumRecords() == 0) rs.addRecord(b, 0, b.length);
            else rs.setRecord(1, b, 0, b.length);
            rs.closeRecordStore();
        }
        catch (Exception e) { }
    }

    private static void LoadBookMarks()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore("BookMarks", true);
            // A new store leaves every slot empty.
            if (rs.getNumRecords() > 0)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int i = 0; i < BookMarkNames.length; i++)
                {
                    BookMarkNames[i] = in.readUTF();
                    BookMarkOffsets[i] = in.readInt();
                    // A negative offset turns back into an empty slot.
                    if (BookMarkOffsets[i] < 0) BookMarkNames[i] = null;
                }
            }
            rs.closeRecordStore();
        }
        catch (Exception e) { }
    }

    // pauseApp: autoscroll stops and a running search ends
    public void StopActiveJob()
    {
        // With Task no longer 17, Search's loop ends after its current read.
        if (Task == 17) Task = 0;
        SetPagingSpeed(0);
    }

    // destroyApp: the worker ends, then the book is closed
    public void ShutDown()
    {
        Running = false;
        // Wakes the worker so it sees Running is false at once. The join comes before Close, so no
        // read runs on a closed book.
        TaskAssignedEvent.FireEvent();
        try { Worker.join(); } catch (Exception e) { }
        TextFile.Close();
    }
}
