/*
 * Application entry point. The first startApp builds the shared Common, TCPMan and Displayable1
 * objects and keeps them in static fields that other classes read through MIDlet1. A startApp that
 * follows pauseApp only clears the pause flag. QuitMidletSerially queues this object on the
 * display, so run() later calls quitApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlet1 extends MIDlet implements Runnable{

	public	static MIDlet1		  	instance;
	public	static Displayable1	Canvas;
	public	static TCPMan    	CPMan;
	public  static Common	common;

    public boolean 		HasBeenPaused = false;

	public MIDlet1()
	{
		System.gc();

		instance = this; // set the instance variable
	}

	public void startApp()
	{
	    // resuming after a pause: everything is already set up
	    if(HasBeenPaused == true) {
	    	HasBeenPaused = false;
			return; }

		hxshared.gc();

		Common.SetLight(10);
		common = new Common();
		// If res/cp.bin cannot be read, the exception is swallowed and CPMan stays null.
		try { CPMan = new TCPMan(); } catch (Exception e) { }

		hxshared.gc();

	    Canvas = new Displayable1();

	}

	public void pauseApp()
	{
		HasBeenPaused= true;
		Canvas.StopActiveJob();
	}
	
	public void destroyApp(boolean unconditional)
	{
		Canvas.ShutDown();
		Display.getDisplay(this).setCurrent(null);
		Canvas = null;

	}

	public static void quitApp()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public static void QuitMidletSerially()
	{
		// callSerially runs run() on the UI event thread after pending repaints, so quitApp
		// happens there and not on the caller's thread.
		Display.getDisplay(instance).callSerially(instance);
	}

	public void run()
	{
		quitApp();
	}
}
