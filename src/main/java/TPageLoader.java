/**
 * Lays out and draws a screen of the book from ReadOffsetStart: lines are word-wrapped to the
 * screen width in the reading font, drawn into ScreenImage, and the status bar over them.
 */
public class TPageLoader
{
    //lines on a screen
    public static int LineCount;
    //where the next screen starts
    public static int NextOffset;
    //bytes drawn on the line NextLine laid out
    private static int LineLength;

    //the bytes of a screen, or of the text walked back over
    private static byte[] text = new byte[4096];

    /**
     * Lays out the line that starts at p, in bytes up to n, and returns where the next line starts.
     * A line ends at a line feed; a full line ends at its last space, or else cuts the word.
     */
    public static int NextLine(byte[] b, int p, int n)
    {
        int w = 0, space = -1, i;
        // A line feed stops the line before its width is counted.
        for (i = p; i < n && b[i] != 10; i++)
        {
            if (b[i] == 32) space = i;
            w += Displayable1.TextFont.CharWidth(b[i]);
            // Lines are drawn from x 1, so 2 pixels are kept as margin. With a width of 176, 29
            // glyphs of 6 pixels fit in 174, and the 30th breaks with i at it.
            if (w > Displayable1.ScreenWidth - 2) break;
        }
        // True only when the line is full, not at a line feed or the end.
        if (i < n && b[i] != 10)
        {
            if (space >= 0)
            {
                // The space is not drawn, and the next line starts after it. For "one two " plus a
                // long word, the next line starts at 8.
                LineLength = space - p;
                return space + 1;
            }
            // a char wider than the screen still takes a line
            if (i == p) i++;
            LineLength = i - p;
            return i;
        }
        LineLength = i - p;
        // The line feed is skipped. At the end, n is returned.
        return i < n ? i + 1 : i;
    }

    public static void ShowPage()
    {
        TMyFont font = Displayable1.TextFont;
        int top = Displayable1.g_StatusBar == 1 ? TStatusBar.StatusBarHeight : 0;
        int p = 0, q, x, k;
        // The bar takes its height unless it is off (0).
        LineCount = (Displayable1.ScreenHeight
            - (Displayable1.g_StatusBar == 0 ? 0 : TStatusBar.StatusBarHeight)) / font.height;
        TMyPrebufferedFile f = (TMyPrebufferedFile)Displayable1.TextFile;
        // a page past the end shows the last one
        if (Displayable1.ReadOffsetStart >= f.Length) Displayable1.ReadOffsetStart = (f.Length - 1) / 128 * 128;
        f.Seek(Displayable1.ReadOffsetStart);
        int n = f.Read(text, 0, text.length);
        // Comes after LineCount, since the time scales with it. Each shown page restarts the
        // autoscroll wait.
        Displayable1.SetNextPageTime();
        synchronized (Common.screenLock)
        {
            hxshared.ClearImage(Displayable1.ScreenImage, Displayable1.ScreenGraphics, font.backgroundColor);
            for (int l = 0; l < LineCount && p < n; l++)
            {
                q = NextLine(text, p, n);
                x = 1;
                // right to left lines end at the right edge
                if (Displayable1.g_RightToLeft)
                    for (x = Displayable1.ScreenWidth - 1, k = p; k < p + LineLength; k++)
                        x -= font.CharWidth(text[k]);
                // For right to left, x is the right edge less the line's width, e.g. 175 - 5 × 6 =
                // 145.
                font.DrawText(Displayable1.ScreenGraphics, x, top + l * font.height, text, p, LineLength,
                    false, Displayable1.g_RightToLeft);
                p = q;
            }
            TStatusBar.DrawToNewPage(Displayable1.ScreenGraphics, Displayable1.ScreenImage);
        }
        // Starts after the last line laid out, including its line feed.
        NextOffset = Displayable1.ReadOffsetStart + p;
        Common.ForceRepaint();
    }

    // at the end of the book the screen stays
    public static void NextPage()
    {
        if (NextOffset >= Displayable1.TextFile.Length) return;
        Displayable1.ReadOffsetStart = NextOffset;
        ShowPage();
    }

    /**
     * Shows the LineCount lines before the screen. They are laid out from a paragraph start at
     * least half the buffer back, as NEXT laid them out, so PREV after NEXT gives the same screen.
     */
    public static void PrevPage()
    {
        int r = Displayable1.ReadOffsetStart, p = 0, count = 0;
        // At the start of the book the screen stays.
        if (r == 0) return;
        TMyPrebufferedFile f = (TMyPrebufferedFile)Displayable1.TextFile;
        f.Seek(r);
        // Walks back a byte at a time. It stops at a line feed more than 2048 bytes back, at 4096
        // bytes back, or at the start of the file.
        while (f.ReadSingleByteReverse(text, 0) && r - f.FilePos() < text.length)
            if (text[0] == 10 && r - f.FilePos() > text.length / 2)
            {
                // The lines start after that line feed.
                f.Seek(f.FilePos() + 1);
                break;
            }
        int start = f.FilePos(), n = f.Read(text, 0, r - start);
        // A ring holding the last LineCount line starts.
        int[] starts = new int[LineCount];
        while (p < n)
        {
            starts[count++ % LineCount] = p;
            p = NextLine(text, p, n);
        }
        Displayable1.ReadOffsetStart = start + (count < LineCount ? 0 : starts[count % LineCount]);
        ShowPage();
    }
}
