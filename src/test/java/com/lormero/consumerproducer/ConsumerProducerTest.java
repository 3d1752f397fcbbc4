/*
 * Checks that a ConsumerProducer worker survives an exception from its consumer and goes on to the
 * next queued element.
 */
package com.lormero.consumerproducer;

import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ConsumerProducerTest {
	@Test
	@SuppressWarnings("unchecked")
	public void workerGoesOnAfterAFailingItem() throws Exception {
		final LinkedBlockingQueue<String> done = new LinkedBlockingQueue<String>();
		AbstractConsumer<String> consumer = new AbstractConsumer<String>() {
			public void consume(String stuff) {
				if (stuff.equals("bad"))
					throw new RuntimeException("bad item");
				done.add(stuff + "@" + Thread.currentThread().getName());
			}
		};
		ConsumerProducer<String> cp = new ConsumerProducer<String>(1, new AbstractConsumer[] { consumer });
		cp.start();
		// With one thread, elements are taken in order, so ok can only be seen after bad has
		// thrown.
		cp.addStuff("bad");
		cp.addStuff("ok");
		// Waits up to five seconds; null would mean the worker stopped after the failure.
		String rst = done.poll(5, TimeUnit.SECONDS);
		assertNotNull(rst);
		assertTrue(rst.startsWith("ok@"));
	}
}
