public class TEvent
{
    private boolean Fired;

    public TEvent()
    {
	Fired = false; // initially not fired
    }
    
    /**
     * The flag is cleared even when the wait times out, so a single fire wakes only one wait
     * cycle.
     */
    public synchronized void WaitForEvent(long timeout)
    {
	if(Fired == false)
	    try{
		wait(timeout);
	    }catch(Exception e){}
	
	Fired = false; // consume the event
    }
    
    public synchronized void FireEvent()
    {
	// The flag is set before notifying, so a fire that comes before the wait still counts.
	Fired = true;
	// this signals the event to its waiting threads
	try{
	    notifyAll();
	}catch(Exception e){}
    }
}
