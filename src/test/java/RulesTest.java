/*
 * Checks the reader's standalone rules without starting the emulator: TCPMan's byte-to-char
 * mapping, config lookups and key matching in hxshared, and the classes that read a book. encode
 * wraps TCPMan.Encode over a whole array from offset 0. The parts test writes two files under the
 * res folder of the test classpath so that one resource2 path opens them as a single book. The
 * stream test wraps a byte array that hides its size and returns short reads.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;

/** The rules the reader rests on: code page mapping, config.txt and keys, and books in parts. */
public class RulesTest
{
    private static String encode(int table, boolean noAccents, int codePage, byte[] b, boolean reverse) throws Exception
    {
        // Table 0 maps as is and 1 in upper case; noAccents folds ё to е; codePage 0 is
        // windows-1251, and 1 to 4 are KOI8-R, IBM866, ISO-8859-5 and x-MacCyrillic, as the loop
        // below checks.
        return new TCPMan().Encode(table, noAccents, (byte)codePage, b, 0, b.length, reverse);
    }

    @Test
    public void encodeMapsTheBooksBytesToChars() throws Exception
    {
        assertEquals("Мир", encode(0, false, 0, "Мир".getBytes("windows-1251"), false));
        // table 1 is upper case, Latin letters too
        assertEquals("МИР AB", encode(1, false, 0, "мир ab".getBytes("windows-1251"), false));
        String[] codePages = { "KOI8-R", "IBM866", "ISO-8859-5", "x-MacCyrillic" };
        for (int i = 0; i < 4; i++)
            assertEquals(codePages[i], "Мир", encode(0, false, i + 1, "Мир".getBytes(codePages[i]), false));
        assertEquals("елка", encode(0, true, 0, "ёлка".getBytes("windows-1251"), false));
        // control bytes become spaces; reverse turns the string round
        assertEquals("a  b", encode(0, false, 0, "a\n\tb".getBytes("ISO-8859-1"), false));
        assertEquals("рим", encode(0, false, 0, "мир".getBytes("windows-1251"), true));
    }

    @Test
    public void upperCaseAndDecodeUseTableZero() throws Exception
    {
        TCPMan cp = new TCPMan();
        assertEquals("ЁЛКА A", cp.UnicodeUpperCase("ёлка a"));
        // UniDecode turns chars back into windows-1251 bytes held one per char, and a char outside
        // that set, here 中, becomes a space.
        assertEquals(new String("Мa".getBytes("windows-1251"), "ISO-8859-1") + " ", cp.UniDecode("Мa中"));
    }

    @Test(timeout = 5000)
    public void rightToLeftReversesFromAnOffset()
    {
        byte[] in = { 'x', 'x', -20, -21, ' ', 'a', 'b' };
        // The order of runs is reversed but the Latin run ab keeps its inner order, so -20 -21
        // space a b becomes a b space -21 -20.
        assertArrayEquals(new byte[] { 'a', 'b', ' ', -21, -20 }, TCPMan.ReverceR2L(in, 2, 5));
        // a zero byte stands on its own
        assertArrayEquals(new byte[] { 'b', 0, 'a' }, TCPMan.ReverceR2L(new byte[] { 'a', 0, 'b' }, 0, 3));
    }

    @Test
    public void configValuesEndAtTheLineEnd()
    {
        // A value is read up to its line end, so StatusBar gives just 2.
        assertEquals("2", hxshared.GetConfigProperty("StatusBar"));
        assertEquals("resource2:res/book", hxshared.GetConfigProperty("Book"));
        assertNull(hxshared.GetConfigProperty("NoSuchSetting"));
        String speeds = hxshared.GetConfigProperty("AutoScrollSpeed");
        // AutoScrollSpeed holds four sub-lines indexed 0 to 3; index 4 is past the end and gives
        // null.
        assertEquals(4, hxshared.GetSubLineCount(speeds));
        assertEquals("500", hxshared.GetSubLine(speeds, 3));
        assertNull(hxshared.GetSubLine(speeds, 4));
    }

    @Test
    public void keysMatchWholeCodesOrGameActions()
    {
        // 35 is the # key; 5 does not match, so a code must match whole, not as a digit inside 35.
        assertTrue(hxshared.isKey("NEXT", 35, 0, false));
        assertFalse(hxshared.isKey("NEXT", 5, 0, false));
        // Code -2 matches through game action 6 (Canvas.DOWN), while 53 with action 8
        // (Canvas.FIRE) does not.
        assertTrue(hxshared.isKey("NEXT", -2, 6, false));
        assertFalse(hxshared.isKey("NEXT", 53, 8, false));
        // in the menu the MENU names are read
        assertTrue(hxshared.isKey("UP", 50, 0, true));
        assertFalse(hxshared.isKey("UP", 50, 0, false));
    }

    @Test
    public void aBookInPartsReadsAcrossTheirBoundary() throws Exception
    {
        File dir = new File(new File(RulesTest.class.getResource("/").toURI()), "res");
        // 32768 bytes go in part 0 and 1000 in part 1; the pattern i % 251 does not repeat every
        // 256 bytes, so a read from a wrong offset is very likely to differ.
        byte[] book = new byte[32768 + 1000];
        for (int i = 0; i < book.length; i++) book[i] = (byte)(i % 251);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "big0.txt")))
        {
            out.write(book, 0, 32768);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "big1.txt")))
        {
            out.write(book, 32768, 1000);
        }
        // The path without a part number opens big0 and big1 as one file, so Length must be their
        // sum, 33768.
        TMyPrebufferedFile f = (TMyPrebufferedFile)TMyFile.OpenFile("resource2:res/big");
        assertEquals(book.length, f.Length);
        byte[] b = new byte[100];
        // forward in the same part, past what the stream skips at once
        for (int pos = 10000; pos <= 20000; pos += 10000)
        {
            f.Seek(pos);
            assertEquals(100, f.Read(b, 0, 100));
            assertEquals(book[pos], b[0]);
        }
        // 32720 to 32819 straddles the part boundary at 32768: 48 bytes come from part 0 and 52
        // from part 1.
        f.Seek(32720);
        assertEquals(100, f.Read(b, 0, 100));
        for (int i = 0; i < 100; i++) assertEquals(book[32720 + i], b[i]);
        // walking back from the second part into the first
        f.Seek(32770);
        // Each reverse read returns the byte before the position and steps back, so from 32770 it
        // yields 32769, 32768, then crosses into part 0 at 32767.
        for (int i = 32769; i > 32760; i--)
        {
            assertTrue(f.ReadSingleByteReverse(b, 0));
            assertEquals(book[i], b[0]);
        }
        f.Seek(book.length - 10);
        // Asking for 100 bytes 10 before the end returns 10, the count actually read.
        assertEquals(10, f.Read(b, 0, 100));
        f.Close();
    }

    @Test(timeout = 5000)
    public void aStreamThatHidesItsSizeIsMeasuredByReading() throws Exception
    {
        final byte[] book = new byte[5000];
        for (int i = 0; i < book.length; i++) book[i] = (byte)(i % 251);
        // the runtime reports 1 byte available and reads at most 100 bytes at a time
        TMyStreamFile f = new TMyStreamFile("stream", new TMyStreamFile.TStreamProvider()
        {
            public InputStream GetStream()
            {
                return new ByteArrayInputStream(book)
                {
                    public int available() { return 1; }
                    public int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 100)); }
                };
            }
            public void FreeStream(InputStream stream) { }
            public void Free() { }
        }, false);
        // Since available() reports 1, Length can only come out as 5000 by reading the stream
        // through in chunks of at most 100.
        assertEquals(book.length, f.Length);
        byte[] b = new byte[100];
        f.Seek(book.length - 10);
        assertEquals(10, f.Read(b, 0, 100));
        assertEquals(book[book.length - 1], b[9]);
    }
}
