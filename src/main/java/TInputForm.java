/*
 * Shows a one-field text Form, records in InputReturn what the text is for, and sets Task to 21.
 * Its commands go to MIDlet1.Canvas as the listener. FinishInput reads and trims the entry, puts
 * the canvas back on screen, and dispatches on InputReturn. Case 0 is a page jump, case 4 a
 * search, and case 8 a bookmark name; each sets the next Task and either fires TaskAssignedEvent
 * or repaints.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class TInputForm
{
    public static TextField  textField1;
    public static ChoiceGroup checkBox1;

    // Which input the form was opened for
    public static byte        InputReturn;

    

    public static void ShowInputForm(String title, int constraints, String initValue, byte InputFor)
    {
		InputReturn = InputFor;
		Displayable1.Task = 21;
		hxshared.gc();
		// The title is converted to bytes and passed through Encode with table 0 and no code page,
		// so bytes from 128 up become table-0 chars.
		Form form    = new Form( MIDlet1.CPMan.Encode(0, false, (byte)0, hxshared.StringToByteArray(title), 0, title.length(), false));
		form.addCommand(new Command(Common.resstr[65],Command.BACK,  2));
		form.addCommand(new Command(Common.resstr[64],Command.OK,    1));
	
		// Entry is limited to 160 chars.
		textField1 = new TextField("","",160,constraints);
	
		form.append(textField1);
		
		try{
		    // setString throws if initValue breaks the constraints or is too long; the field then
		    // starts empty.
		    textField1.setString(initValue);
		}catch(Exception e){
		    textField1.setString("");
		}

		checkBox1 = null;

		form.setCommandListener( MIDlet1.Canvas);
		Display.getDisplay(MIDlet1.instance).setCurrent(form);
    }

    
    public static void FinishInput(boolean commit)
    {
		String actString = null;
	
		if(textField1 != null)
		{
			actString = textField1.getString();
			actString = actString.trim();
		}
	
		Display.getDisplay(MIDlet1.instance).setCurrent(MIDlet1.Canvas);
	
		textField1 = null;
	
		checkBox1 = null;
	
		Displayable1.LastUserActivity = System.currentTimeMillis();
	
		switch(InputReturn)
		{
		    case 0: // go to page
				if(commit == true)
				try
				{
				    // Page n maps to offset (n-1)*128, so page 3 gives 256. Page 0 or a negative
				    // page is clamped to 0, and non-numeric text makes parseInt throw, which
				    // cancels.
				    Displayable1.ReadOffsetStart = 
					(  Integer.parseInt(actString) - 1 )*128;

				    if(Displayable1.ReadOffsetStart < 0) Displayable1.ReadOffsetStart = 0;

				    Displayable1.Task = 16;
				    Displayable1.TaskAssignedEvent.FireEvent();
				}
				catch(Exception ee)
				{
				    TMenu.CancelBookmarksMenu();
				}
				else
				    TMenu.CancelBookmarksMenu();
				break;
	
			case 4: // search
				actString = actString.trim();
				if(commit == true && (actString.equals("") == false) )
				{
				    // A new search string restarts at 0. Repeating the same string continues one
				    // past the last hit, unless the last hit was at 0.
				    if(Displayable1.LastSearchString.equals(actString)==false)
				    	Displayable1.SearchStartPos = 0;
				    else
				    	if(Displayable1.SearchStartPos > 0)
				    		Displayable1.SearchStartPos++;
	
				    Displayable1.LastSearchString = actString;
				    TMenu.CloseBookMarksMenu();
				    Displayable1.Task = 17;
				    Displayable1.TaskAssignedEvent.FireEvent();
				}
				else
				    TMenu.CancelBookmarksMenu();
				break;

		    case 8: // bookmark name
				if(commit == true)
				{
				    // The bookmark slot is derived from the menu position, offset by 3 menu
				    // entries.
				    Displayable1.SetBookMark(TMenu.StartMenuItem+TMenu.MenuItem-3, actString, Displayable1.ReadOffsetStart);
				    TMenu.SetBookmarksItems(TMenu.StartMenuItem+TMenu.MenuItem);
				}
					// Task 3 and the repaint happen whether the name was committed or cancelled.
					Displayable1.Task = 3;
					MIDlet1.Canvas.repaint();
				break;
		}
    }
}
