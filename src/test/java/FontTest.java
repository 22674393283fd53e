import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A PNG font named in config.txt as the reading font, and the wrap rules of the layout, with the
 * test font res/test: every glyph 6 pixels wide and 8 high.
 */
public class FontTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        String config;
        try (InputStream in = FontTest.class.getResourceAsStream("/res/config.txt"))
        {
            // ISO-8859-1 keeps each byte as one char.
            config = new String(in.readAllBytes(), "ISO-8859-1");
        }
        Field f = hxshared.class.getDeclaredField("configText");
        f.setAccessible(true);
        // Set before the MIDlet starts, so the canvas reads it when it loads fonts.
        f.set(null, config + "font1: test\n");
        Emulator.start();
    }

    @Test
    public void firstScreenIsLaidOutInThePngFont()
    {
        assertTrue(Displayable1.TextFont instanceof TMyPngFont);
        assertEquals(0, TFontManager.DefaultFontId);
        assertFalse(TFontManager.fontError);
        assertEquals(8, Displayable1.TextFont.height);
        // The bar is on by default, so it takes its height from the screen.
        assertEquals((Displayable1.ScreenHeight - TStatusBar.StatusBarHeight) / 8, TPageLoader.LineCount);
        // the title's first glyph: its box is black from (2, 1), the space after "The" stays white
        int[] px = Emulator.pixels(1, 0, 24, 8);
        assertEquals(0, px[1 * 24 + 1] & 0xFFFFFF);
        assertEquals(0xFFFFFF, px[4 * 24 + 19] & 0xFFFFFF);
    }

    private static byte[] bytes(String s)
    {
        return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    @Test
    public void linesWrapByTheGlyphWidths()
    {
        // 29 glyphs of 6 pixels fill the 174 pixels inside the margins
        assertEquals(Displayable1.ScreenWidth, 176);
        // 29 glyphs, exactly one full line.
        String word = "abcdefghijklmnopqrstuvwxyzabc";
        // a line feed ends a line, and the next starts after it
        byte[] b = bytes("ab\ncd");
        // Line feed at 2, so the next line starts at 3.
        assertEquals(3, TPageLoader.NextLine(b, 0, b.length));
        // a full line ends at its last space
        b = bytes("one two " + word);
        assertEquals(8, TPageLoader.NextLine(b, 0, b.length));
        // a word longer than the line is cut where the line is full
        b = bytes(word + word);
        // The 30th glyph overflows at 29, so 29 bytes are drawn, and the second copy fills the
        // next line to 58.
        assertEquals(29, TPageLoader.NextLine(b, 0, b.length));
        assertEquals(58, TPageLoader.NextLine(b, 29, b.length));
        // a word that just fits stays whole
        b = bytes(word + " x");
        // The space at 29 is where the line overflows, so it still counts as the last space. The
        // word stays whole and the next line starts at 30.
        assertEquals(30, TPageLoader.NextLine(b, 0, b.length));
        // the last line ends with the text
        assertEquals(b.length, TPageLoader.NextLine(b, 30, b.length));
    }

    @Test
    public void aFontThatFailsToLoadFallsBackToTheSmallDeviceFont()
    {
        // A slot just after the listed fonts.
        int i = TFontManager.FontsCount;
        TFontManager.FontList[i] = "missing";
        TFontManager.FontListId[i] = 1;
        TMyFont font = TFontManager.CreateFontByIndex(i, (byte)0, (byte)0);
        assertTrue(TFontManager.fontError);
        assertTrue(font instanceof TMyStdFont);
        assertEquals(5, font.Id);
    }

    @Test
    public void negativeSupportIsReadFromTheFontFile() throws Exception
    {
        assertTrue(TFontManager.FontSupportsNegative[4]);
        assertFalse(TMyPngFont.DoesSupportNegative("resource:res/missing.fnt"));
        // in negative mode the font draws the inverted row: white on black
        TMyPngFont font = new TMyPngFont("resource:res/test.fnt", (byte)0, false, (byte)0, true);
        // In negative mode the background takes STDCOLORSLIST[0].
        assertEquals(0, font.backgroundColor);
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(6, 8);
        font.DrawText(img.getGraphics(), 0, 0, "A");
        int[] px = new int[48];
        img.getRGB(px, 0, 6, 0, 0, 6, 8);
        // px[0] is (0, 0) and px[1 * 6 + 2] is (2, 1) of the glyph.
        assertEquals(0, px[0] & 0xFFFFFF);
        assertEquals(0xFFFFFF, px[1 * 6 + 2] & 0xFFFFFF);
    }
}
