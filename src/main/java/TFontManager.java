/*
 * Builds the font menu and turns a menu entry into a TMyFont. CreateFontsList must run first. It
 * fills parallel arrays with four platform-font entries (ids 5–8), then PNG fonts named by config
 * properties (ids 0–4). CreateFontByIndex maps an index through its id to a TMyStdFont or
 * TMyPngFont, using the Displayable1 settings. A PNG font that fails to load falls back to a small
 * standard font and sets fontError.
 */
import javax.microedition.lcdui.Font;

public class TFontManager
{
    /**
     * The arrays are parallel and indexed by list position. Only the first FontsCount entries are
     * filled, at most 9 by CreateFontsList.
     */
    public static  String[] FontList         = new String[20];
    public static  int[]    FontListId       = new int[20];
    public static  boolean[]FontSupportsNegative   = new boolean[20];
    public static  int      FontsCount;
    public static  int DefaultFontId;

    public static boolean	     fontError;	

    /**
     * This font is returned when a lookup fails outside the per-case handlers.
     */
    private static TMyFont	     FontCopy;

    public TFontManager()
    {
    }

    public static void CreateFontsList(TMyFont fontcopy)
    {
		FontCopy = fontcopy;

		int small  = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL).getHeight();
		int medium = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM).getHeight();
		int large  = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE).getHeight();

		hxshared.gc();
	
	    // Labels show the platform font height minus 2; a small height of 14 gives "Std 12".
	    FontList[0] = "Std " + (small-2);
	    FontListId[0] = 5;
	    FontSupportsNegative[0] = true;
	    
	    FontList[1] = "Std " + (small-2) +"(Bold)";
	    FontListId[1] = 6;
	    FontSupportsNegative[1] = true;
	    
	    FontList[2] = "Std " + (medium-2);
	    FontListId[2]= 7;
	    FontSupportsNegative[2] = true;
	    
	    FontList[3] = "Std " + (large-2);
	    FontListId[3]= 8;
	    FontSupportsNegative[3] = true;
	    
	    FontsCount = 4;

	    DefaultFontId = 5;

	    // get other PNG fonts
	    String str;
	    
	    // Reads font1 to font5 and stops at the first missing property, so font3 is never read if
	    // font2 is absent.
	    for(int i=0;i<=4;i++)
	    {
	    	str = hxshared.GetConfigProperty("font"+(i+1));
	    	if(str == null) break;
	    	
	    	FontList[FontsCount] = str;
	    	FontListId[FontsCount] = i;
	    	// The default ends up as the last PNG font found, or stays 5 if there are none.
	    	DefaultFontId = i;
	    	FontSupportsNegative[FontsCount] = TMyPngFont.DoesSupportNegative("resource:res/"+FontList[FontsCount]+".fnt");	
	    	FontsCount++;
	    }
    }

    public static TMyFont CreateFontByIndex(int index, byte codePage, byte upperCase)
    {
		fontError = false;
		
		TMyFont result;
		
		try{
		    // Ids 0–4 are PNG fonts and ids 5–8 are platform fonts in small, small bold, medium
		    // and large.
		    switch(FontListId[index])
		    {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:	
				try
				{
					result = new TMyPngFont("resource:res/"+FontList[index]+".fnt", codePage, 
												Displayable1.g_NoAccents, upperCase, Displayable1.g_Negative);
					
					result.Id = FontListId[index];
				}
	            catch(Exception E)
	            {
	            	fontError = true;
	            	// The fallback uses colour ids 0 and 1, not the user's colour settings.
	            	result = new TMyStdFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 5, codePage,
	            							Displayable1.g_NoAccents, upperCase, Displayable1.g_Negative,
	            							0 ,1);
				}
				return result;
			
			case 5:
			    return new TMyStdFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 5, codePage, Displayable1.g_NoAccents, upperCase, Displayable1.g_Negative, Displayable1.g_Font_ColorId ,Displayable1.g_Background_ColorId);
	
			case 6:
			    return new TMyStdFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 6, codePage, Displayable1.g_NoAccents, upperCase, Displayable1.g_Negative, Displayable1.g_Font_ColorId, Displayable1.g_Background_ColorId);
	
			case 7:
			    return new TMyStdFont(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 7, codePage, Displayable1.g_NoAccents, upperCase, Displayable1.g_Negative, Displayable1.g_Font_ColorId, Displayable1.g_Background_ColorId);
	
			case 8:
			    return new TMyStdFont(Font.STYLE_PLAIN, Font.SIZE_LARGE, 8, codePage, Displayable1.g_NoAccents, upperCase, Displayable1.g_Negative, Displayable1.g_Font_ColorId, Displayable1.g_Background_ColorId);
	
			default:
            	try
            	{
            		result = new TMyPngFont(FontList[index], codePage, Displayable1.g_NoAccents, upperCase, Displayable1.g_Negative);
            		return result;
            	}
	            catch(Exception E)
	            {
	            	fontError = true;
	            	result = new TMyStdFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 5, codePage,
	            							Displayable1.g_NoAccents, upperCase, Displayable1.g_Negative,
	            							0 ,1);
	            	return result;
	            }
		    }
		}catch(Exception e){}

		return FontCopy;
    }

    public static int GetFontIndexById(int fId)
    {
    	// Returns the first list position whose id matches, or -1 if none does.
    	for(int i=0;i<FontsCount;i++)
    		if(FontListId[i] == fId)
    			return i;
    	return -1;
    }
}
