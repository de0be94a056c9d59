package components.base.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One value per thread, like ThreadLocal, but the values stay reachable: the clean timer drops
 * the values of threads that have ended and hands each one to the RemoveListener.
 */
public class CleanableThreadLocal<T>
{
	public interface RemoveListener<T>
	{
		void threadVarRemoved(T object, String threadName, long threadId, int remaining);
	}

	/**
	 * How often the clean timer looks for ended threads, in milliseconds.
	 */
	private static final long CLEAN_INTERVAL = 1000;

	/**
	 * The key is the Thread object itself, so a value stays here until clean sees its thread
	 * ended. Every access holds this object's lock.
	 */
	private final Map<Thread, T> values = new HashMap<Thread, T>();
	private final RemoveListener<T> listener;
	private final String name;
	private Timer cleanTimer;

	public CleanableThreadLocal(RemoveListener<T> listener, Class<T> type)
	{
		this.listener = listener;
		this.name = "CleanableThreadLocal-" + type.getSimpleName();
	}

	/**
	 * The calling thread's value, or null when it has none.
	 */
	public synchronized T get()
	{
		return values.get(Thread.currentThread());
	}

	public synchronized void set(T value)
	{
		values.put(Thread.currentThread(), value);
	}

	public synchronized int remaining()
	{
		return values.size();
	}

	public synchronized void startCleanTimer()
	{
		// The timer starts at most once. It is a daemon thread, so it never keeps the JVM running.
		if (cleanTimer != null)
			return;
		cleanTimer = new Timer(name, true);
		cleanTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				clean();
			}
		}, CLEAN_INTERVAL, CLEAN_INTERVAL);
	}

	/**
	 * The listener is called outside the lock, so it may take its time closing the value.
	 */
	private void clean()
	{
		Map<Thread, T> ended = new HashMap<Thread, T>();
		int remaining;
		synchronized (this)
		{
			Iterator<Map.Entry<Thread, T>> it = values.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<Thread, T> entry = it.next();
				if (!entry.getKey().isAlive())
				{
					ended.put(entry.getKey(), entry.getValue());
					it.remove();
				}
			}
			// The count is taken after all ended threads are removed, so every listener call of
			// one pass gets the same remaining value.
			remaining = values.size();
		}
		for (Map.Entry<Thread, T> entry : ended.entrySet())
			listener.threadVarRemoved(entry.getValue(), entry.getKey().getName(), entry.getKey().getId(), remaining);
	}
}
