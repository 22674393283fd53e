import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** MIDlet1's pause, resume and exit, as the platform and the EXIT key run them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest
{
    @BeforeClass
    public static void start()
    {
        Emulator.start();
    }

    @Test
    public void pauseStopsAutoscrollAndResumeKeepsTheScreen() throws Exception
    {
        // NEXT then one FASTER press must give speed 1, so the pause has a running autoscroll to
        // stop.
        Emulator.keys(Emulator.NEXT, Emulator.FASTER);
        assertEquals(1, Displayable1.PagingSpeed);
        int offset = Displayable1.ReadOffsetStart;
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(0, Displayable1.PagingSpeed);
        assertTrue(MIDlet1.instance.HasBeenPaused);
        // Resume must reuse this same canvas object and keep it current, and the reading position
        // taken before the pause must hold.
        Displayable1 canvas = MIDlet1.Canvas;
        MIDletBridge.getMIDletAccess().startApp();
        assertFalse(MIDlet1.instance.HasBeenPaused);
        assertSame(canvas, MIDlet1.Canvas);
        assertSame(canvas, Emulator.display().getCurrent());
        assertEquals(offset, Displayable1.ReadOffsetStart);
    }

    @Test
    public void quitWithExitEndsTheWorker() throws Exception
    {
        // The worker thread sits in a private static field, so reflection reads it; it is fetched
        // before EXIT so its being alive can be shown first.
        Field f = Displayable1.class.getDeclaredField("Worker");
        f.setAccessible(true);
        Thread worker = (Thread)f.get(null);
        assertTrue(worker.isAlive());
        Emulator.display().keyPressed(Emulator.EXIT);
        Emulator.waitFor(() -> MIDlet1.instance == null);
        assertFalse(worker.isAlive());
        assertNull(MIDlet1.Canvas);
    }
}
