/*
 * Opens bundled resources named with a "resource:" prefix as read-only files. Open strips the
 * prefix and hands TMyStreamFile a provider, which calls GetStream whenever it must start reading
 * from the beginning and FreeStream to close each stream it is done with.
 */
import java.io.InputStream;

public final class TMyResourceFile
{
    //constructor
    public final static TMyStreamFile Open(String fn) throws Exception
    {
        // substring(9) drops the nine-character "resource:" prefix; abort support is off for these
        // files.
        return new TMyStreamFile(fn, new TResourceStreamProvider(fn.substring(9)), false);
    }
    
    //prefix detection
    public final static boolean IsResourceFile(String filename)
    {
        return filename.startsWith("resource:");
    }
    
    //provider
    private final static class TResourceStreamProvider implements TMyStreamFile.TStreamProvider
    {
        private String resFileName;
        TResourceStreamProvider(String _resFileName)
        {
            resFileName = _resFileName;
        }
        public final InputStream GetStream() throws Exception
        {
            return Common.GetResourceStream(resFileName);
        }
        public final void FreeStream(InputStream stream)
        {
            try { stream.close(); } catch (Exception e) { }
        }
        public final void Free()
        {
        }
    }
}
