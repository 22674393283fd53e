import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * Shared by all parts: the program's strings, resource streams, the clock, repainting and the
 * lock held while the page image is drawn or shown.
 */
public class Common
{
    // the program's strings, one a line of res/strings.txt, indexed by line
    public static String[] resstr;
    /**
     * Held while ScreenImage is drawn into or copied to the screen, so paint never shows a page
     * that is only half drawn.
     */
    public static Object screenLock = new Object();

    public Common()
    {
        Vector lines = new Vector();
        try
        {
            String s = new String(ReadResource("resource:res/strings.txt"), "UTF-8");
            int i = 0, e;
            // Using <= adds one more line after the last line feed. A text ending in a line feed
            // ends with an empty line, and an empty file gives one empty line.
            while (i <= s.length())
            {
                e = s.indexOf('\n', i);
                if (e == -1) e = s.length();
                lines.addElement(s.substring(i, e));
                i = e + 1;
            }
        }
        catch (Exception e) { }
        // If res/strings.txt is missing or can't be read, resstr is left empty.
        resstr = new String[lines.size()];
        lines.copyInto(resstr);
    }

    // a whole file read into an array
    public static byte[] ReadResource(String name) throws Exception
    {
        TMyFile f = TMyFile.OpenFile(name);
        byte[] b = new byte[f.Length];
        f.Read(b, 0, b.length);
        f.Close();
        return b;
    }

    // the backlight on for a level above 0, off for 0
    public static void SetLight(int level)
    {
        // Integer.MAX_VALUE keeps the light on for as long as the device allows, and 0 turns it
        // off.
        Display.getDisplay(MIDlet1.instance).flashBacklight(level > 0 ? Integer.MAX_VALUE : 0);
    }

    // throws where the jar holds no such resource
    public static InputStream GetResourceStream(String name) throws IOException
    {
        // The leading "/" looks the name up from the jar root.
        InputStream is = Common.class.getResourceAsStream("/" + name);
        if (is == null) throw new IOException(name);
        return is;
    }

    // the status bar clock, HH:MM
    public static String TimeString()
    {
        Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY), m = c.get(Calendar.MINUTE);
        // For example, 9:05 gives "09:05".
        return (h < 10 ? "0" : "") + h + (m < 10 ? ":0" : ":") + m;
    }

    // the page image has changed: show it
    public static void ForceRepaint()
    {
        MIDlet1.Canvas.repaint();
    }
}
