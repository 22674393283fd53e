/*
 * Draws a one-line status bar onto the screen image: at the top when g_StatusBar is 1, at the
 * bottom when it is 2. It shows the page position, the current time and, while auto-paging, the
 * speed with an arrow that shrinks as the next page nears. The strip is painted black on white and
 * then inverted unless negative mode is on. RedrawStatusBarTime limits idle redraws to about once
 * a second, and GetStatusOption builds the menu label for the current setting.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TStatusBar
{
    //statusbar height
    public static int StatusBarHeight = 0;
    //no redraw before
    public static long RedrawStatusBarTime = System.currentTimeMillis();
    
    //draw statusbar
    public static final void DrawStatusBar(Image ScreenImage, Graphics ScreenGraphics, int y)
    {
        int x;
        //clear canvas
        ScreenGraphics.setClip(0, 0, Displayable1.ScreenWidth, Displayable1.ScreenHeight);
        ScreenGraphics.setGrayScale(255);
        ScreenGraphics.fillRect(0, y, Displayable1.ScreenWidth, StatusBarHeight);
        ScreenGraphics.setGrayScale(0);
        int cw, dy;
		// The character step cw and the arrow row offset dy scale with the main font size, so the
		// fixed positions below (9, 10 and 6 steps) follow the text size.
		switch (Displayable1.mainFontSize)
		{
			case 1:
				cw = 5; dy = 4; break;
			case 2:
				cw = 7; dy = 5; break;
			default:
				cw = 4; dy = 3; break;
		}
        if (Displayable1.PagingSpeed > 0)
        {
            //draw animation arrow
            x = cw * 10 + 2;
            int lineTime = Displayable1.g_AutoScrollSpeed[Displayable1.PagingSpeed - 1] * 
                TPageLoader.LineCount;
            // The arrow length follows the time left until the next page, with one line time
            // spanning 29 pixels. E.g. lineTime 2000 ms with 1000 ms left gives 14 pixels; the cap
            // keeps it at 29 pixels when more time remains.
            x = 
                (int)(x + (29L * (Displayable1.NextPageTime - System.currentTimeMillis())) /
                lineTime);
            if (x > cw * 10 + 2 + 29) x = cw * 10 + 2 + 29;
            //arrow only outside slide show mode
            if (Displayable1.g_SlideShowMode == 0)
                ScreenGraphics.drawLine(x, y + dy, cw * 10 + 2, y + dy);
            //draw the number
            TMenu.font.DrawText(ScreenGraphics, cw * 9 + 2, y + 1,
                Integer.toString(Displayable1.PagingSpeed));
        }
        
        //draw page number
        TMenu.font.DrawText(ScreenGraphics, 1, y + 1, 
            (Displayable1.ReadOffsetStart / 128 + 1) + "/" + 
            (Displayable1.TextFile.Length / 128 + 1));
        
        //draw the time
        x = Displayable1.ScreenWidth - cw * 6 - 4;
        // The clock is drawn at x, six character steps plus 4 pixels in from the right edge.
        TMenu.font.DrawText(ScreenGraphics, x, y + 1, Common.TimeString());
        // The next idle redraw is allowed 950 ms later, just under a second, so the clock keeps up
        // with the time.
        RedrawStatusBarTime = System.currentTimeMillis() + 950;
        
        //invert
        if (!Displayable1.g_Negative)
            hxshared.InvertPixels(0, y, Displayable1.ScreenWidth, StatusBarHeight, ScreenImage, ScreenGraphics);
    }
    
    //redraw on idle
    public static final void RedrawIdle()
    {
        // Both branches hold Common.screenLock so this drawing does not run at the same time as
        // other code that holds the same lock on the screen image.
        if (RedrawStatusBarTime < System.currentTimeMillis())
        {
            if (Displayable1.g_StatusBar != 0)
            {
                if (Displayable1.g_StatusBar == 1)
                    synchronized (Common.screenLock) {
                        DrawStatusBar(Displayable1.ScreenImage, Displayable1.ScreenGraphics, 0);
                    }
                else
                    synchronized (Common.screenLock) {
                        DrawStatusBar(Displayable1.ScreenImage, Displayable1.ScreenGraphics, 
                            Displayable1.ScreenHeight - StatusBarHeight);
                    }
                Common.ForceRepaint();
            }
        }
    }
    
    //draw to newpage
    public static final void DrawToNewPage(Graphics g, Image i)
    {
        // Draws onto a page image supplied by the caller, without taking the screen lock and
        // without forcing a repaint.
        if (Displayable1.g_StatusBar == 0) return;
        g.setClip(0, 0, Displayable1.ScreenWidth, Displayable1.ScreenHeight);
        if (Displayable1.g_StatusBar == 1)
            DrawStatusBar(i, g, 0);
        else
            DrawStatusBar(i, g, Displayable1.ScreenHeight - StatusBarHeight);
    }
    
    //status bar menu item
    public static final String GetStatusOption()
    {
        // The label combines resource string 45 with a suffix for the mode: 92 for top, 93 for
        // bottom, 10 for off.
        if (Displayable1.g_StatusBar == 1)
            return Common.resstr[45] + Common.resstr[92];
        else if (Displayable1.g_StatusBar == 2)
            return Common.resstr[45] + Common.resstr[93];
        else
            return Common.resstr[45] + Common.resstr[10];
    }
}
