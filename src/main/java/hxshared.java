/*
 * Shared helpers: a sixteen-color palette, resource image loading, image clearing and inversion,
 * optional garbage collection, pipe-separated field access, byte/string conversion, and lookup of
 * settings and key codes in the bundled config.txt. A static instance created during class
 * initialization runs the constructor. The constructor records whether total memory is under
 * 300000 bytes and probes how the platform decodes byte 178, which picks the mode that
 * StringToByteArray and ByteArrayToString use.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class hxshared
{
    //standard colors
    public final static int[] STDCOLORSLIST =
    {  0x000000, 0xFFFFFF, 0x800000, 0x008000,
       0x808000, 0x000080, 0x800080, 0x008080,
       0x808080, 0xC0C0C0, 0xFF0000, 0x00FF00,
       0xFFFF00, 0x0000FF, 0xFF00FF, 0x00FFFF
    };
    
    //image load
    public static Image LoadResImage(String resfilen) throws Exception
    {
        TMyFile file = TMyResourceFile.Open(resfilen);
        int l = file.Length;
        // The whole resource is read into one array sized by Length, then decoded as an image.
        byte[] buf = new byte[l];
        file.Read(buf, 0, l);
        file.Close();
        return Image.createImage(buf, 0, l);
    }
    //image clear
    public final static void ClearImage(Image dst, Graphics gr, int color)
    {
        final int w = dst.getWidth(), h = dst.getHeight();
        // Splits the 0xRRGGBB value into its three channels.
        gr.setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
        gr.setClip(0, 0, w, h);
        gr.fillRect(0, 0, w, h);
    }
    //gc
    private static boolean LowMemorySystem;
    public final static void gc()
    {
        // Collects only when the constructor flagged a low-memory system; otherwise the call does
        // nothing.
        if (LowMemorySystem) System.gc();
    }
    //sleep
    public final static void sleep(int msec)
    {
        try { Thread.sleep(msec); }
        catch (Exception e) { }
    }
    //pipe getcount / get
    public final static int GetSubLineCount(String get)
    {
        int count = 1, idx;
        idx = 0;
        // One more than the number of '|' separators, as GetSubLine counts fields.
        while ((idx = get.indexOf('|', idx)) >= 0)
        {
            count++;
            idx++;
        }
        return count;
    }
    public final static String GetSubLine(String get, int line)
    {
        int idx, start, i;
        idx = (start = 0);
        i = 0;
        while (true)
        {
            idx = get.indexOf('|', idx);
            if (i == line)
            {
                if (idx == -1) idx = get.length();
                return get.substring(start, idx);
            }
            i++; idx++; start = idx;
            // Past the last separator indexOf gives -1, so idx becomes 0 and the loop ends; asking
            // for a line beyond the field count returns null.
            if (!(idx > 0)) break;
        }
        return null;
    }
   
    //character set check
    private final static byte SUPPORTS_ISO_8859 = 1;
    private final static byte SUPPORTS_RAW = 2;
    private static byte SupportsEncoding;
    /**
     * Converts byte 178 with ISO-8859-1: getting char 178 back selects ISO-8859-1 mode, anything
     * else selects raw per-byte mode. If that charset throws, the platform default decoding is
     * tried, and it is kept as mode 0 only when it also yields char 178.
     */
    private final static void CheckEncoding()
    {
        byte[] test = new byte[1];
        test[0] = (byte)178;
        String s; char a;
        try
        {
           s = new String(test, 0, 1, "ISO-8859-1"); if (s == null) throw new Exception();
           a = s.charAt(0);
           if (a != 178) SupportsEncoding = SUPPORTS_RAW;
           else SupportsEncoding = SUPPORTS_ISO_8859;
        }
        catch (Exception e)
        {
           s = new String(test, 0, 1);
           if (s == null || s.length() != 1 || s.charAt(0) != 178)
                SupportsEncoding = SUPPORTS_RAW;
           else SupportsEncoding = 0;
        }
    }
    //string <-> bytearray conversion
    public final static byte[] StringToByteArray(String text)
    {
        switch (SupportsEncoding)
        {
            case SUPPORTS_ISO_8859:
                try { return text.getBytes("ISO-8859-1"); }
                catch (Exception e) { return null; }
            case SUPPORTS_RAW:
                int l = text.length();
                byte[] ret = new byte[l];
                // Keeps the low 8 bits of each char, e.g. char 0x00E9 becomes byte 0xE9, which is
                // -23.
                for (int i=0; i<l; i++) ret[i] = (byte)text.charAt(i);
                return ret;
            default:
                return text.getBytes();
        }
    }
    public final static String ByteArrayToString(byte[] array, int offset, int length)
    {
        switch (SupportsEncoding)
        {
            case SUPPORTS_ISO_8859:
                try { return new String(array, offset, length, "ISO-8859-1"); }
                catch (Exception e) { return null; }
            case SUPPORTS_RAW:
                int i;
                StringBuffer SB = new StringBuffer(length);
                for (i=0; i<length; i++)
                {
                    // Masking with 0xFF maps negative bytes to chars 128 to 255 instead of
                    // sign-extending them.
                    SB.append((char)(array[offset + i]&0xFF));
                }
                return SB.toString();
            default:
                return new String(array, offset, length);
        }
    }
    
    //height multiple of 8
    public static int ClampTo8(int h)
    {
        // Rounds up to a multiple of 8, e.g. 13 gives 16 and 16 stays 16.
        return ((h + 7) / 8) * 8;
    }
    
    //invert pixels
    public static void InvertPixels(int x, int y, int w, int h, Image img, Graphics g)
    {
        // Copies the rectangle out as w*h ARGB ints, flips the RGB bits, forces full alpha, then
        // draws the result back opaque in the same place.
        int sz = w * h;
        int[] rgb = new int[sz];
        g.setClip(0, 0, img.getWidth(), img.getHeight());
        img.getRGB(rgb, 0, w, x, y, w, h);
        for (int i=0; i<sz; i++)
        {
            rgb[i] ^= 0xFFFFFF;
            rgb[i] |= 0xFF000000;
        }
        g.drawRGB(rgb, 0, w, x, y, w, h, false);
    }
    
    //get config.txt property
    private static String configText = null;
    public final static String GetConfigProperty(String key)
    {
        // config.txt is read once and kept in configText; a read failure returns null and leaves
        // it unset, so the next call tries the read again.
        if (configText == null)
        {
            try
            {
                TMyFile f = TMyFile.OpenFile("resource:res/config.txt");
                byte[] b = new byte[f.Length];
                f.Read(b, 0, b.length);
                configText = new String(b, 0, b.length);
                f.Close();
            }
            catch (Exception e) { return null; }
        }
        // The value runs from just after "key: " to the first CR or LF, whichever comes first, or
        // to the end of the text.
        int idx = configText.indexOf(key + ": "), end; 
        if (idx == -1) return null;
        idx += key.length() + 2;
        end = configText.indexOf(13, idx);
        int l = configText.indexOf(10, idx);
        if (l != -1 && (end == -1 || l < end)) end = l;
        if (end == -1) end = configText.length();
        return configText.substring(idx, end);
    }
    public final static String GetDecodedConfigProperty(String key)
    {
        String s = GetConfigProperty(key);
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(255); char c;
        // Each group of four letters encodes one 16-bit char as nibbles offset from 'A', most
        // significant first, e.g. "AAEB" gives 0x0041; leftover letters short of four are ignored.
        for (int i = 0; i + 3 < s.length(); i += 4)
        {
            c  = (char)((s.charAt(i)   - 'A') << 12);
            c += (char)((s.charAt(i+1) - 'A') << 8);
            c += (char)((s.charAt(i+2) - 'A') << 4);
            c += (char)((s.charAt(i+3) - 'A'));
            sb.append(c);
        }
        return sb.toString();
    }
    
    //keycode comparison
    public static boolean isKey(String name, int jad, int midp, boolean menu)
    {
        // The config value has the form "jad list;midp list", each list comma-separated; the key
        // matches if jad is in the first list or midp is in the second, e.g. "5,7;-6" matches jad
        // 7 or midp -6.
        if (menu) name = "MENU" + name;
        String constantKey2;
        String constantKey = "KEY_" + name;
        String appPropertyKey;
        int idx;
        
        //get config.txt property
        appPropertyKey = GetConfigProperty(constantKey);
        if (appPropertyKey == null) return false;
        appPropertyKey = appPropertyKey.trim();
        
        //get keyconstant list
        idx = appPropertyKey.indexOf(";");
        
        if (idx >= 0)
        {
            constantKey = appPropertyKey.substring(0, idx);
            constantKey2 = appPropertyKey.substring(idx + 1);
        }
        else
        {
            constantKey = appPropertyKey;
            constantKey2 = "";
        }
        
        //compare
        appPropertyKey = String.valueOf(jad);
        // The four tests match whole entries only, so jad 1 does not match a list entry of 12.
        if (
          (constantKey.equals(appPropertyKey)) ||
          (constantKey.startsWith(appPropertyKey+',')) ||
          (constantKey.indexOf(','+appPropertyKey+',') >= 0) ||
          (constantKey.endsWith(','+appPropertyKey)) ) return true;
        appPropertyKey = String.valueOf(midp);
        if (
          (constantKey2.equals(appPropertyKey)) ||
          (constantKey2.startsWith(appPropertyKey+',')) ||
          (constantKey2.indexOf(','+appPropertyKey+',') >= 0) ||
          (constantKey2.endsWith(','+appPropertyKey)) ) return true;
        return false;
    }
    
    //static instance; its constructor determines low memory system and encoding
    private final static hxshared instance = new hxshared();
    hxshared()
    {
        LowMemorySystem = Runtime.getRuntime().totalMemory() < 300000;
        CheckEncoding();
    }
}
