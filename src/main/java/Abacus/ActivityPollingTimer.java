/*
 * Owns the java.util.Timer that runs ActivityPollingTask every five seconds, starting as soon as
 * it is constructed. stop cancels the timer and restart builds a new one. bIsRunning records which
 * state it is in, so restart does nothing while polling is active.
 */
package Abacus;

import java.util.Timer;

public class ActivityPollingTimer 
{
	Timer timer;
	boolean bIsRunning = false;
	
	public boolean isRunning()
	{
		return bIsRunning;
	}
	
	public  ActivityPollingTimer() 
	{
		
		timer = new Timer();
		// The first run comes 5000 ms after construction and runs then repeat at a fixed rate of
		// 5000 ms.
		timer.scheduleAtFixedRate(new ActivityPollingTask(this),5000, 5000);
		bIsRunning = true;
	}
	
	public void stop()
	{
		try
		{
			// Cleared before cancelling, so restart builds a new timer even if cancel throws.
			bIsRunning = false;
			timer.cancel();
		}
		catch(Exception eError)
		{
			eError.printStackTrace();
		}
	}
	
	public void restart()
	{
		try
		{
			// Skipped while running, so calling restart twice never leaves two timers polling.
			if(bIsRunning == false)
			{
				// a cancelled timer cannot schedule new tasks
				timer = new Timer();
				timer.scheduleAtFixedRate(new ActivityPollingTask(this),5000, 5000);
				bIsRunning = true;
			}
		}
		catch(Exception eError)
		{
			eError.printStackTrace();
		}
	}
}
