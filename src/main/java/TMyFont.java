/*
 * Abstract font base shared by the standard and PNG font classes. It holds the rendering settings
 * (code page, upper-case mode, negative, accents, colours), the height, and the Id, and declares
 * width measurement and drawing of strings or byte ranges.
 */
import javax.microedition.lcdui.Graphics;

public abstract class TMyFont
{
	public byte	CodePage;
	public byte UpperCase;
	public boolean Negative;
	public boolean NoAccents;
	public int  textColor;
	public int  backgroundColor;
	
	public byte	height;
	public byte type; 
	
	public boolean supportsNegative;

	public int Id;

	public TMyFont() throws Exception
	{
	}
	
	public abstract int TextWidth(String Text);
	public abstract int TextWidth(byte [] txtb, int lng);
	public abstract int CharWidth(byte c);

	/**
	 * Draws len bytes from stt; revert and right2left pick reversed order and mirrored output.
	 */
	public abstract void DrawText(Graphics dest, int x, int y, byte [] txtb, int stt, int len, boolean revert, boolean right2left);	
	public abstract void DrawText(Graphics dest, int x, int y,String str);

}
