public interface TimerInterface {

	/** Called when the timer with the given id fires. */
	void task(int id);
}
