/*
 * Presents numbered resource parts, each with a ".txt" suffix, as one contiguous file. The
 * constructor opens parts 0, 1, 2 and so on until one fails to open, adds up their sizes into
 * Length, then leaves part 0 open. PreBuffer maps a file offset to a part index and an in-part
 * offset by dividing by 32768, so each part before the last must hold exactly that many bytes.
 * currentStream, streamIndex and streamPos record which part is open and how much of it has been
 * consumed, so moving forward skips ahead instead of reopening.
 */
import java.io.IOException;
import java.io.InputStream;

public class TMyResourceFile2 extends TMyPrebufferedFile
{
    //stream
    private InputStream currentStream;
    private int streamIndex, streamPos;
    InputStream openFilePart(int part) throws IOException
    {
        // Drops the ten-character "resource2:" prefix and appends the part number, e.g.
        // "resource2:x" with part 3 opens "x3.txt".
        return Common.GetResourceStream(fileName.substring(10) + part + ".txt");
    }
    
    //constructor
    public TMyResourceFile2(String filen) throws Exception
    {
        super(filen, true);
        hxshared.gc();
        int partSize, i;
        streamIndex = 0;
        Length = 0;
        while (true)
        {
            try
            {
                currentStream = openFilePart(streamIndex);
            }
            catch (Exception e)
            {
                // A missing part 0 means the file does not exist; a later missing part marks the
                // end of the sequence.
                if (streamIndex == 0) throw new Exception("");
                break;
            }
            //if available() reports less than 2 bytes, the part size is determined by reading
            try { partSize = currentStream.available(); } catch (Exception e) { if (streamIndex == 0) throw new Exception(""); break; }
            if (partSize < 2)
            {
                partSize = 0;
                try
                {
                    do
                    {
                        // When reading to measure, the loop stops at the end of the part.
                        i = currentStream.read(buffer, 0, buffer.length);
                        if (i == -1) i = 0;
                        partSize += i;
                    } while (i > 0);
                }
                catch (Exception e)
                {
                    currentStream.close();
                    throw new Exception("");
                }
            }
            // Each part is closed once it has been measured; only the reopen after the loop leaves
            // a stream open.
            currentStream.close();
            streamIndex++;
            Length += partSize;
        }
        streamIndex = 0;
        // Starts at the beginning of part 0, which matches streamPos 0.
        currentStream = openFilePart(streamIndex);
        streamPos = 0;
    }
    
    //destructor
    public void Close()
    {
        try { currentStream.close(); } catch (Exception e) { }
        buffer = null;
    }
    
    //prebuffering
    protected final boolean PreBuffer()
    {
        // Centres the new window on FilePos, e.g. a 4096 buffer and FilePos 10000 give offset
        // 7952; the size is up to 4096 but never runs past Length.
        int newOffset = FilePos - (buffer.length >> 1);
        if (newOffset < 0) newOffset = 0;
        int newSize = Length - newOffset;
        if (newSize > buffer.length) newSize = buffer.length;
        int dxOffs = 0;
        int dxSize = newSize;
        int i;
        //move
        if (newOffset >= bufferOffset)
        {
            // When moving forward, bytes shared by the old and new windows slide to the front, and
            // only dxSize bytes from buffer index dxOffs are read. E.g. an old window at 4000 of
            // size 4096 moved to 6000 keeps 2096 bytes and reads 2000. Moving backward rereads the
            // whole window.
            dxOffs = newOffset - bufferOffset;
            dxSize = bufferSize - dxOffs;
            if (dxSize > 0)
            {
                System.arraycopy(buffer, dxOffs, buffer, 0, dxSize);
                dxOffs = dxSize;
                dxSize = newSize - dxSize;
            }
            else { dxOffs = 0; dxSize = newSize; }
        }
        //set new buffer size
        bufferSize = newSize; bufferOffset = newOffset;
        //prefetch
        if (dxSize > 0)
        {
            try
            {
                newOffset = bufferOffset + dxOffs;
                // Splits the absolute offset into a part index and an in-part offset, e.g. 70000
                // gives part 2 and offset 4464.
                i = newOffset / 32768;
                newOffset -= i * 32768;
                // Reopens only when another part is needed or the target lies behind what was
                // already consumed, because a stream cannot move backward.
                if (streamIndex != i || newOffset < streamPos)
                {
                    currentStream.close();
                    streamIndex = i; streamPos = 0;
                    currentStream = openFilePart(streamIndex);
                }
                while (newOffset > streamPos)
                {
                    i = (int)currentStream.skip(newOffset - streamPos);
                    // A skip that makes no progress ends the prefetch through the catch below.
                    if (i <= 0) throw new IOException();
                    streamPos += i;
                }
                //read first part
                // The first read is limited to what remains in the current part; anything beyond
                // comes from the start of the next part.
                newOffset = 32768 - newOffset;
                if (newOffset > dxSize) newOffset = dxSize;
                // streamPos is advanced before reading, since the loop below reads exactly that
                // many bytes.
                streamPos += newOffset;
                dxSize -= newOffset;
                while (newOffset > 0)
                {
                    i = currentStream.read(buffer, dxOffs, newOffset);
                    if (i < 0) throw new IOException();
                    dxOffs += i; newOffset -= i;
                }
                if (dxSize > 0)
                {
                    //read second part
                    currentStream.close();
                    // The remaining bytes come from offset 0 of the next part, so streamPos ends
                    // at the number of bytes read there.
                    streamIndex++; streamPos = dxSize;
                    currentStream = openFilePart(streamIndex);
                    while (dxSize > 0)
                    {
                        i = currentStream.read(buffer, dxOffs, dxSize);
                        if (i < 0) throw new IOException();
                        dxOffs += i; dxSize -= i;
                    }
                }
            }
            catch (Exception e) { }
        }
        // This is the only return, so ReadSingleByte and ReadSingleByteReverse on this class
        // report success whenever a byte was available.
        return true;
    }
    
    public static final boolean isResourceFile2(String filename)
    {
        return filename.startsWith("resource2:");
    }
}
