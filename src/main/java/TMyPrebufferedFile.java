/*
 * Abstract base for random-access reading through a sliding in-memory window over a file.
 * Subclasses fill the window in PreBuffer by setting bufferOffset and bufferSize around the
 * current FilePos. The read methods copy from the window when FilePos lies inside it, and call
 * PreBuffer when it does not. FilePos is the single cursor shared by Seek, every read method and
 * the subclasses' PreBuffer.
 */
import java.io.IOException;

public abstract class TMyPrebufferedFile extends TMyFile
{
    //buffer
    protected byte[] buffer;
    /**
     * The window holds file bytes from bufferOffset up to but not including bufferOffset +
     * bufferSize, and buffer index 0 holds file byte bufferOffset.
     */
    protected int bufferOffset, bufferSize;
    protected int FilePos;
    
    //invalidate buffer
    protected void InvalidateBuffer()
    {
        bufferSize = 0;
    }
    
    //constructor
    protected TMyPrebufferedFile(String name, boolean doprebuffer) throws Exception
    {
        super(name);        
        // The window is 4096 bytes when the runtime reports more than 300000 bytes of total
        // memory, otherwise 1024; without doprebuffer the buffer stays null.
        if (doprebuffer) { hxshared.gc(); buffer = new byte[Runtime.getRuntime().totalMemory() > 300000L ? 4096 : 1024]; }
        InvalidateBuffer();
        FilePos = 0;
    }
    
    //methods
    public int FilePos() { return FilePos; }
    public void Seek(int pos)
    {
        // Clamps the position to the range 0 to Length; seeking to exactly Length is allowed and
        // makes the next Read return 0.
        if (pos > Length) pos = Length;
        if (pos < 0) FilePos = 0; else FilePos = pos;
    }
    protected abstract boolean PreBuffer();
    public int Read(byte[] buf, int offs, int len)
    {
        int l1;
        // Trims the request at end of file, e.g. Length 100, FilePos 90 and len 20 gives len 10.
        if (FilePos + len > Length) len = Length - FilePos;
        if (len == 0) return 0;
        if (FilePos >= bufferOffset && FilePos < bufferOffset + bufferSize)
        {
            l1 = bufferOffset + bufferSize - FilePos;
            if (l1 >= len)
            {
                System.arraycopy(buffer, FilePos - bufferOffset, buf, offs, len);
                FilePos += len;
                return len;
            }
            else
            {
                System.arraycopy(buffer, FilePos - bufferOffset, buf, offs, l1);
                FilePos += l1;
                PreBuffer();
                // Copies what the window already holds, refills the window around the advanced
                // FilePos, then recurses for the remaining bytes.
                return l1 + Read(buf, offs + l1, len - l1);
            }
        }
        PreBuffer();
        // FilePos is outside the window, so refill and retry; the retry depends on PreBuffer
        // producing a window that covers FilePos.
        return Read(buf, offs, len);
    }
    public boolean ReadSingleByte(byte[] buf, int offs)
    {
        if (FilePos >= Length) return false;
        boolean ret = true;
        if (FilePos < bufferOffset || FilePos >= bufferOffset + bufferSize) ret = PreBuffer();
        buf[offs] = buffer[FilePos - bufferOffset];
        FilePos++;
        return ret;
    }
    public boolean ReadSingleByteReverse(byte[] buf, int offs)
    {
        // Decrements before reading, so repeated calls walk from the current position back toward
        // byte 0 and stop there.
        if (FilePos == 0) return false;
        FilePos--;
        boolean ret = true;
        if (FilePos < bufferOffset || FilePos >= bufferOffset + bufferSize) ret = PreBuffer();
        buf[offs] = buffer[FilePos - bufferOffset];
        return ret;
    }
    public byte ReadByte() throws IOException
    {
        if (FilePos >= Length) return 0;
        if (FilePos < bufferOffset || FilePos >= bufferOffset + bufferSize) PreBuffer();
        byte ret = buffer[FilePos - bufferOffset];
        FilePos++;
        return ret;
    }
}
