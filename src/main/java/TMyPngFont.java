import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A bitmap font from the jar. NAME.fnt holds the glyph height, a negative flag (1: the strip has
 * a second row of inverted glyphs below the first) and the widths of chars 32..255, a byte each;
 * NAME.png beside it holds the glyphs side by side in that order.
 */
public class TMyPngFont extends TMyFont
{
    private Image Strip;
    private int[] GlyphX = new int[256];
    private byte[] Widths = new byte[256];
    //the strip row that is drawn
    private int Row;

    public TMyPngFont(String fnt, byte codePage, boolean noAccents, byte upperCase, boolean negative)
    throws Exception
    {
        byte[] b = Common.ReadResource(fnt);
        type = 1;
        CodePage = codePage;
        UpperCase = upperCase;
        NoAccents = noAccents;
        Negative = negative;
        height = b[0];
        supportsNegative = b[1] == 1;
        for (int i = 32, x = 0; i < 256; i++)
        {
            GlyphX[i] = x;
            // Byte 2 is the width of char 32. GlyphX adds up the widths: with 6-pixel glyphs, 'A'
            // (65) starts at (65 - 32) × 6 = 198. Chars below 32 keep width 0.
            x += Widths[i] = b[i - 30];
        }
        // "NAME.fnt" becomes "NAME.png".
        Strip = hxshared.LoadResImage(fnt.substring(0, fnt.length() - 4) + ".png");
        // a font that supports it draws inverted in negative mode
        Row = negative && supportsNegative ? height : 0;
        textColor = hxshared.STDCOLORSLIST[Row > 0 ? 1 : 0];
        // In negative mode the list's first two colours trade places.
        backgroundColor = hxshared.STDCOLORSLIST[Row > 0 ? 0 : 1];
    }

    // false where the file can't be read
    public static boolean DoesSupportNegative(String fnt)
    {
        try { return Common.ReadResource(fnt)[1] == 1; }
        catch (Exception e) { return false; }
    }

    // the book's bytes as glyph numbers, mapped as TMyStdFont maps them to chars
    private String Glyphs(byte[] b, int start, int len, boolean revert)
    {
        return MIDlet1.CPMan.UniDecode(MIDlet1.CPMan.Encode(UpperCase, NoAccents, CodePage, b, start, len, revert));
    }

    private int Width(String s)
    {
        int w = 0;
        // & 0xFF keeps the index within 0 to 255.
        for (int i = 0; i < s.length(); i++) w += Widths[s.charAt(i) & 0xFF];
        return w;
    }

    public int TextWidth(String s)
    {
        // s.length() is used as the byte count, so StringToByteArray must give one byte per char.
        return Width(Glyphs(hxshared.StringToByteArray(s), 0, s.length(), false));
    }

    public int TextWidth(byte[] b, int len)
    {
        return Width(Glyphs(b, 0, len, false));
    }

    public int CharWidth(byte c)
    {
        byte[] b = new byte[1]; b[0] = c;
        return Width(Glyphs(b, 0, 1, false));
    }

    public void DrawText(Graphics g, int x, int y, String s)
    {
        DrawText(g, x, y, hxshared.StringToByteArray(s), 0, s.length(), false, false);
    }

    public void DrawText(Graphics g, int x, int y, byte[] b, int start, int len, boolean revert, boolean right2left)
    {
        // The reversed copy starts at 0.
        if (right2left) { b = TCPMan.ReverceR2L(b, start, len); start = 0; }
        String s = Glyphs(b, start, len, revert);
        int c;
        for (int i = 0; i < s.length(); i++)
        {
            c = s.charAt(i) & 0xFF;
            // Glyphs with width 0 are not drawn.
            if (Widths[c] > 0)
                g.drawRegion(Strip, GlyphX[c], Row, Widths[c], height, Sprite.TRANS_NONE, x, y,
                    Graphics.TOP | Graphics.LEFT);
            x += Widths[c];
        }
    }
}
