/*
 * Checks that CleanableThreadLocal keeps one value per thread and that its clean timer hands the
 * value of an ended thread to the listener, while a live thread's value stays.
 */
package components.base.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CleanableThreadLocalTest {
	@Test
	void theValueOfAnEndedThreadGoesToTheListener() throws Exception {
		BlockingQueue<String> removed = new ArrayBlockingQueue<>(4);
		CleanableThreadLocal<String> pool = new CleanableThreadLocal<>(
				(value, threadName, threadId, remaining) -> removed.add(value + "/" + threadName + "/" + remaining), String.class);
		pool.set("main-value");
		pool.startCleanTimer();

		Thread worker = new Thread(() -> {
			// A new thread starts without a value even though main already set one.
			assertNull(pool.get());
			pool.set("worker-value");
		}, "worker");
		worker.start();
		worker.join();
		assertEquals(2, pool.remaining());

		// The clean removes the worker's entry and leaves main's, so remaining is 1 and the
		// listener gives worker-value/worker/1; poll waits up to 10 seconds for the one-second
		// timer.
		assertEquals("worker-value/worker/1", removed.poll(10, TimeUnit.SECONDS));
		assertEquals("main-value", pool.get());
		assertEquals(1, pool.remaining());
	}
}
