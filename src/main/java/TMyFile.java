/**
 * Base of the files: a name, a length and reading. OpenFile picks the kind from the name's
 * prefix: "resource:" a single resource, "resource2:" a book in 32768-byte parts NAME0.txt, NAME1.txt, ...
 */
public abstract class TMyFile
{
    protected String fileName;
    /**
     * In bytes.
     */
    public int Length;

    public TMyFile(String name)
    {
        fileName = name;
    }

    public abstract int Read(byte[] buf, int offs, int len);
    public abstract void Close();

    public static TMyFile OpenFile(String name) throws Exception
    {
        if (TMyResourceFile.IsResourceFile(name)) return TMyResourceFile.Open(name);
        if (TMyResourceFile2.isResourceFile2(name)) return new TMyResourceFile2(name);
        // A name with neither prefix throws, with the name as the message.
        throw new Exception(name);
    }
}
