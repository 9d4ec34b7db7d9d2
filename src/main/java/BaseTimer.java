/**
 * Calls a listener's task once after a delay, on a thread of its own.
 */
public class BaseTimer extends Thread {
	private final TimerInterface listener;
	private final int id;
	private long delay;
	private volatile boolean cancelled = false;

	public BaseTimer(TimerInterface listener, int id) {
		this.listener = listener;
		this.id = id;
	}

	public void run() {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
		}
		if (!cancelled)
			listener.task(id);
	}

	/** Stops the task if it has not run yet. */
	public void cancel() {
		cancelled = true;
		interrupt();
	}

	public static BaseTimer schedule(long delay, TimerInterface listener, int id) {
		BaseTimer timer = new BaseTimer(listener, id);
		timer.delay = delay;
		timer.start();
		return timer;
	}
}
