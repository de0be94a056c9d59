package components.base.locking;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A list whose readers hold a shared read lock while they walk it.
 */
public class ReadWriteLockList<T> extends ArrayList<T>
{
	private static final long serialVersionUID = 1L;

	private final transient ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Pair each successful getReadLock with releaseReadLock in a finally; the wait can be
	 * interrupted.
	 */
	public void getReadLock() throws InterruptedException
	{
		lock.readLock().lockInterruptibly();
	}

	public void releaseReadLock()
	{
		lock.readLock().unlock();
	}
}
