/*
 * Draws and measures text with the platform's system font face at a given style and size. Byte
 * strings become displayable text through MIDlet1.CPMan.Encode, using the font's codepage, case
 * and accent settings. Colors are looked up by index in the hxshared palette and are swapped when
 * negative mode is on. Width measurement encodes text the same way as drawing, so measured widths
 * match what is drawn.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TMyStdFont extends TMyFont
{
    //Font
    private Font StdFont;
    
    //constructor
    public TMyStdFont(int style, int size, int _id, byte _codepage, boolean _noaccents, byte _uppercase, boolean _negative, int fontColorId, int backgroundColorId) 
    throws Exception
    {
        //types
        type = 0;
        CodePage = _codepage;
        UpperCase = _uppercase;
        Negative = _negative;
        NoAccents = _noaccents;
        Id = _id;
        supportsNegative = true;
        //create font
        StdFont = Font.getFont(Font.FACE_SYSTEM, style, size);
        // Line height is taken from the platform font that was just created.
        height = (byte)StdFont.getHeight();
        //other properties
        if (_negative)
        {
            // Negative mode swaps the two palette indices, so fontColorId becomes the background.
            textColor = hxshared.STDCOLORSLIST[backgroundColorId];
            backgroundColor = hxshared.STDCOLORSLIST[fontColorId];
        }
        else
        {
            textColor = hxshared.STDCOLORSLIST[fontColorId];
            backgroundColor = hxshared.STDCOLORSLIST[backgroundColorId];
        }
    }
    //drawtext
    public void DrawText(Graphics g, int x, int y, String s)
    {
        // Converts the string to bytes and draws all of it with no reversal and no right-to-left
        // handling, using s.length() as the byte count.
        DrawText(g, x, y, hxshared.StringToByteArray(s), 0, s.length(), false, false);
    }
    public void DrawText(Graphics g, int x, int y, byte[] buffer, int start, int len, boolean revert, boolean right2left)
    {
        String s;
        int i;
        if (len == 0) return;
        // For right-to-left text the bytes are reversed first, into a new array from 0, and then
        // drawn one char at a time, advancing x by each char's width.
        if (right2left) { buffer = TCPMan.ReverceR2L(buffer, start, len); start = 0; }
        g.setFont(StdFont);
        if (Negative) g.setGrayScale(255); else g.setGrayScale(0);
        g.setColor(textColor);
        if (!right2left)
        {
            g.drawString(
                MIDlet1.CPMan.Encode(UpperCase, NoAccents, CodePage, buffer, start, len, revert),
                x, y, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            s = MIDlet1.CPMan.Encode(UpperCase, NoAccents, CodePage, buffer, start, len, revert);
            len = s.length();
            // Loops over the encoded string rather than the input bytes, because len was replaced
            // by the encoded length.
            for (i=0; i<len; i++)
            {
                // Drawing one char at a time keeps the reversed order on screen, each glyph placed
                // at the advancing x.
                g.drawChar(s.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
                x += StdFont.charWidth(s.charAt(i));
            }
        }
    }
    //widths
    public int TextWidth(byte[] buffer, int len)
    {
        // Measures only the first len bytes of buffer, always starting at index 0.
        if (len == 0) return 0;
        else return StdFont.stringWidth(
            MIDlet1.CPMan.Encode(UpperCase, NoAccents, CodePage, buffer, 0, len, false));
    }   
    public int TextWidth(String s)
    {
        if (s.length() == 0) return 0;
        else return StdFont.stringWidth(MIDlet1.CPMan.Encode(
            UpperCase, NoAccents, CodePage, hxshared.StringToByteArray(s), 0, s.length(), false));
    }
    public int CharWidth(byte c)
    {
        // Wraps the byte in a one-element array so it goes through the same encoding as whole
        // strings.
        byte[] buf = new byte[1]; buf[0] = c;
        return StdFont.stringWidth(MIDlet1.CPMan.Encode(UpperCase, NoAccents, CodePage, buf, 0, 1, false));
    }
}
