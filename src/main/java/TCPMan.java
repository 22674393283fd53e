/*
 * Loads character tables from res/cp.bin and uses them to turn single-byte text into displayable
 * strings and back. Encode passes each byte through an optional code page remap, then an optional
 * accent-stripping table, then a per-language Unicode table. UnicodeUpperCase and UniDecode reuse
 * the same static tables, so the constructor must have run first. ReverceR2L reorders
 * right-to-left byte text before it is drawn.
 */
import java.io.DataInputStream;

public class TCPMan
{
    /**
     * UniEncode[j][i] is the Unicode char for byte 128+i under language table j, and rows 0 and 1
     * pair up index by index for upper-casing.
     */
    private static char[][] UniEncode		= new char[2][128];

    public  static byte[][] CodePageEx		= new byte[4][128];
    public  static byte[]  NoAccentsTable	= new byte[128];

    TCPMan() throws Exception
    {
		// The file is read in order: two tables of 256 bytes, four code pages of 128 bytes, then
		// 128 accent bytes, which is 1152 bytes in all.
		DataInputStream is = new DataInputStream(Common.GetResourceStream("res/cp.bin"));

		byte[] buf = new byte[256];
		int st,j;
		int i;

		for(j=0;j<2;j++)
		{
		    is.readFully(buf,0,256);
		    st=0;
		    
		    for(i=0;i<128;i++)
			{
			    // Each char is stored little-endian, so the bytes 0x41 and 0x04 give 0x0441.
			    UniEncode[j][i] = (char)((buf[st]&0xff)+((buf[st+1]&0xff)<<8));
			    st+=2;
			}
	    }

		for(j=0;j<4;j++)
		    is.readFully(CodePageEx[j],0,128);

		is.readFully(NoAccentsTable,0,128);

		is.close();
    }

    public String Encode(int fontLangId, boolean noaccents,  byte codepage, byte[] data, int start, int number, boolean reverce)
    {
	int i;
	int we;
	StringBuffer sb;
	int ch;
	byte[] CP = null;
	char[] La;

	sb = new StringBuffer(number);

	we = start+number;

	// Codepage 0 means no remap; codepage n uses CodePageEx[n-1], so the valid range is 0 to 4.
	if(codepage > 0)
	    CP = CodePageEx[codepage-1];

	La = UniEncode[fontLangId];

	for(i=start;we!=i;i++)
	{
	    ch = data[i]&0xFF;
	    if(codepage > 0)
		if(ch >= 128)
		    ch = CP[ch-128]&0xFF;

	    if(noaccents == true)
		if(ch >= 128)
		    ch = (NoAccentsTable[ch-128]&0xFF);

	    // A byte still at or above 128 after the remaps indexes the language table; for example,
	    // 0xC1 gives La[0x41].
	    if(ch > 127)
	    {
		sb.append(La[ch-128]);
		continue;
	    }

	    // Space and every control byte come out as a single space.
	    if(ch <= 32)
	    	sb.append(' ');
	    else
	    	if(fontLangId != 0 && (ch >= 'a' && ch <= 'z')) // if not language table 0 and lowercase
	    		sb.append((char)(ch - 32)); // convert to uppercase
	   		else
	   			sb.append((char)ch);
	}

	if(reverce == true) sb.reverse();

	return sb.toString();
    }

    public String UnicodeUpperCase(String ins)
    {
    	// toUpperCase handles ASCII first. Then each char above 128 that matches a row-0 entry is
    	// replaced by the row-1 entry at the same index.
    	StringBuffer ob = new StringBuffer(ins.toUpperCase());
    	int len = ins.length();
    	int i,j;
    	char c;

    	for(i=0;i<len;i++)
    	{
    		c = ob.charAt(i);
    		if(c > 128)
    			for(j=0;j<128;j++)
	    			if(c == UniEncode[0][j])
    					ob.setCharAt(i,UniEncode[1][j]);
    	}
    	return ob.toString();
    }

    public String UniDecode(String ins)
    {
    	int len = ins.length();
    	StringBuffer ob = new StringBuffer(len);
    	char c;
    	int i,j;
    	boolean f;

    	for(i=0;i<len;i++)
    	{
    		c = ins.charAt(i);
    		if(c < 128)
    			ob.append(c);
    		else
    		{
    			f = false;
	    		for(j=0;j<128&&f==false;j++)
    				if(UniEncode[0][j] == c)
    				{
    					// This is the inverse of Encode with table 0: a match at index j gives
    					// byte 128+j. A char with no match becomes a space.
    					ob.append((char)(j+128));
    					f = true;
    				}
   				if(f == false)
    				ob.append(" ");
    		}
		}

    	return ob.toString();
    }

    private static final boolean isPNKTchar(byte ch)
    {
    	switch(ch)
    	{
    		case 0x20: // space
    		case 0x22: // "
    		case 0x2c: // ,
    		case 0x2e: // .
    		case 0x3a: // :
    		case 0x3b: // ;
    		case 0x3f: // ?
    			return true;

    		default:
    			return false;
    	}
    }

    /**
     * Reverses right-to-left text: negative and zero bytes and punctuation are copied one at a
     * time, and runs of positive bytes keep their order, so embedded Latin words stay readable.
     */
    public static final byte[] ReverceR2L(byte[] in, int offset, int len)
    {
    	byte[] out = new byte[len];
    	int i = 0;
    	int r = 0;
    	int ss = 0;
    	int ofs = offset + len - 1;

    	while(ofs >= offset)
    	{
    		// Zero and negative bytes (0x80 and up unsigned) are treated as right-to-left
    		// characters and are emitted one at a time in reversed order.
    		if(in[ofs] <= 0 || isPNKTchar(in[ofs]))
    			out[ss++] = in[ofs--];
    		else
    		{
    			// Counts r, the length of the run of positive bytes that ends at ofs.
    			for(r = 0; ofs - r >= offset && in[ofs - r] > 0; r++);
    			ofs -= r;

    			// Punctuation at the left edge of a run is handed back to the one-at-a-time path.
    			// For example, " AB" gives r=3; the space is peeled off, "AB" is copied, and then
    			// the space follows, so the output is "AB ".
    			while(r > 0 && isPNKTchar(in[ofs + 1]))
    			{
    				r--;
    				ofs++;
    			}

    			for(i=1; i <= r; i++)
    				out[ss++] = in[ofs + i];
    		}
    	}
    	return out;
    }
}
