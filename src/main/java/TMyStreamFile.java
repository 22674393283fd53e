/*
 * Random-access file built over a forward-only InputStream supplied by a TStreamProvider. The
 * constructor takes the first stream and gets Length from available(), or reads to the end when
 * that reports fewer than 2 bytes. PreBuffer fills the window through SeekStreamToOffset, which
 * reads forward to the needed offset and gets a fresh stream from the provider when the target
 * lies behind streamPos. When abort support is on, a long seek polls the flag set by
 * AbortReadOperation and reports its progress as a percentage, or -1 when idle.
 */
import java.io.InputStream;

public class TMyStreamFile extends TMyPrebufferedFile
{
    //Stream Provider
    public static interface TStreamProvider
    {
        public InputStream GetStream() throws Exception;
        public void FreeStream(InputStream stream);
        public void Free();
    }
    private TStreamProvider StreamProvider;
    
    //current stream
    private InputStream currentStream;
    private int streamPos;
    
    //progress bar / abort
    private int progress;
    private boolean AbortUnpacking;
    private boolean bSupportAbort;
    
    //constructor
    public TMyStreamFile(String filen, TStreamProvider provider, boolean _bSupportAbort) throws Exception
    {
        super(filen, true);
        progress = -1;
        StreamProvider = provider;
        bSupportAbort = _bSupportAbort;
        //construct stream
        hxshared.gc();
        // If the stream cannot be obtained, the provider is released before the exception
        // propagates.
        try { currentStream = provider.GetStream(); }
        catch (Exception e) { provider.Free(); throw new Exception(""); }
        streamPos = 0;
        Length = currentStream.available();
        if (Length < 2)
        {
            //determine the length by reading
            Length = 0;
            try
            {
                int count;
                do
                {
                    count = currentStream.read(buffer, 0, buffer.length);
                    if (count < 0) count = 0;
                    Length += count;
                } while (count > 0);
                // After measuring, the stream sits at its end, and recording that makes the first
                // PreBuffer reopen it from the start.
                streamPos = Length;
            }
            catch (Exception e)
            {
                provider.FreeStream(currentStream);
                provider.Free();
                throw new Exception("");
            }
        }
    }
    
    //destructor
    public void Close()
    {
        StreamProvider.FreeStream(currentStream);
        StreamProvider.Free();
        buffer = null;
    }
    
    //abort reading
    public void AbortReadOperation()
    {
        AbortUnpacking = true;
    }
    
    //apply current offset to stream; reopens the stream when seeking backwards
    private final boolean SeekStreamToOffset(int offs) throws Exception
    {
        AbortUnpacking = false;
        int i;
        // Streams only move forward, so a target behind the current position restarts from a new
        // stream at 0.
        if (streamPos > offs)
        {
            StreamProvider.FreeStream(currentStream);
            currentStream = StreamProvider.GetStream();
            streamPos = 0;
        }
        while (streamPos < offs)
        {
            if (bSupportAbort)
            {
                if (AbortUnpacking)
                {
                    AbortUnpacking = false;
                    progress = -1;
                    return false;
                }
                //seeking fills only 70% of the progress bar
                progress = streamPos * 70 / offs;
            }
            i = offs - streamPos;
            if (i >= buffer.length) i = buffer.length;
            // Skipped bytes are read into buffer, at most one buffer length per pass, and then
            // discarded.
            i = currentStream.read(buffer, 0, i);
            if (i < 0) throw new Exception("");
            streamPos += i;
        }
        AbortUnpacking = false;
        progress = -1;
        return true;
    }
    
    //PreBuffer
    protected final boolean PreBuffer()
    {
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
                // A cancelled seek empties the window and returns false, which ReadSingleByte
                // passes on to its caller.
                if (!SeekStreamToOffset(bufferOffset + dxOffs)) { InvalidateBuffer(); return false; }
                //read data
                streamPos += dxSize;
                while (dxSize > 0)
                {
                    i = currentStream.read(buffer, dxOffs, dxSize);
                    if (i < 0) throw new Exception("");
                    dxOffs += i; dxSize -= i;
                }
            }
            catch (Exception e) { }
        }
        return true;
    }
}
