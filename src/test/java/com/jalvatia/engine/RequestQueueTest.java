package com.jalvatia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The download queue as DownloadManager uses it: user clicks (HIGH) run before pre-downloads
 * (LOW), first come first served among equals; one request per address; a full queue refuses;
 * a queued request raised to HIGH moves up when enqueued again.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	@After
	public void tearDown() {
		executor.shutdownNow();
	}

	private DownloadRequest request(String name, Priority priority) {
		return new DownloadRequest(RuntimeEnvironment.getApplication(), Uri.parse("http://apk.example/" + name + ".apk"),
				handler, executor, priority, "adtype=1", "pkg." + name, "1", 0, NetworkType.WIFI, priority == Priority.LOW);
	}

	private static List<DownloadRequest> order(RequestQueue queue) {
		List<DownloadRequest> list = new ArrayList<DownloadRequest>();
		for (Iterator<DownloadRequest> it = queue.iterator(); it.hasNext();) {
			list.add(it.next());
		}
		return list;
	}

	@Test
	public void highBeforeLowAndFirstComeFirstServed() {
		RequestQueue queue = new RequestQueue(5, new QueuePolicy());
		DownloadRequest pre1 = request("pre1", Priority.LOW);
		DownloadRequest click1 = request("click1", Priority.HIGH);
		DownloadRequest pre2 = request("pre2", Priority.LOW);
		DownloadRequest click2 = request("click2", Priority.HIGH);
		assertTrue(queue.enqueue(pre1));
		assertTrue(queue.enqueue(click1));
		assertTrue(queue.enqueue(pre2));
		assertTrue(queue.enqueue(click2));
		assertEquals(java.util.Arrays.asList(click1, click2, pre1, pre2), order(queue));

		pre2.setPriority(Priority.HIGH);
		assertTrue(queue.enqueue(pre2));
		assertEquals(java.util.Arrays.asList(click1, click2, pre2, pre1), order(queue));
		assertSame(click1, queue.removeHead());
		assertSame(click2, queue.peek());
	}

	@Test
	public void theRunningRequestKeepsTheHeadUntilItsAttemptEnds() {
		RequestQueue queue = new RequestQueue(5, new QueuePolicy());
		DownloadRequest pre = request("pre", Priority.LOW);
		DownloadRequest later = request("later", Priority.LOW);
		assertTrue(queue.enqueue(pre));
		assertTrue(queue.enqueue(later));
		com.jalvatia.v4.util.FileUtils.init(RuntimeEnvironment.getApplication());
		queue.peek().start();
		DownloadRequest click = request("click", Priority.HIGH);
		assertTrue(queue.enqueue(click));
		assertEquals(java.util.Arrays.asList(pre, click, later), order(queue));
		assertSame(pre, queue.peek());

		pre.finish(); // the attempt failed: the click goes first, the pre-download keeps its turn among equals
		assertSame(click, queue.peek());
		assertEquals(java.util.Arrays.asList(click, pre, later), order(queue));
	}

	@Test
	public void refusesSecondRequestForAnAddressAndAFullQueue() {
		RequestQueue queue = new RequestQueue(2, new QueuePolicy());
		DownloadRequest first = request("a", Priority.LOW);
		assertTrue(queue.enqueue(first));
		DownloadRequest again = request("a", Priority.HIGH);
		assertFalse(queue.enqueue(again));
		assertSame(first, queue.findRequest(again));
		assertTrue(queue.enqueue(request("b", Priority.LOW)));
		assertFalse(queue.enqueue(request("c", Priority.HIGH)));
		assertEquals(2, queue.size());
	}
}
