/*
 * Runs a fixed number of daemon threads that all block on one shared, unbounded queue and pass
 * each element they take to their own consumer. Thread i uses consumers[i], so the array needs at
 * least threadNum entries. addStuff never blocks. Elements added before start wait in the queue
 * until the threads begin.
 */
package com.lormero.consumerproducer;

import com.lormero.sns.log.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 生产者-消费者队列：addStuff放入元素，threadNum个工作线程取出元素交给各自的消费者
 */
public class ConsumerProducer<T> {
	private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<T>();
	private final int threadNum;
	private final AbstractConsumer<T>[] consumers;

	public ConsumerProducer(int threadNum, AbstractConsumer<T>[] consumers) {
		this.threadNum = threadNum;
		this.consumers = consumers;
	}

	public void start() {
		for (int i = 0; i < threadNum; i++) {
			final AbstractConsumer<T> consumer = consumers[i];
			Thread worker = new Thread("consumer-" + i) {
				public void run() {
					while (true) {
						T stuff;
						try {
							stuff = queue.take();
						} catch (InterruptedException e) {
							// Interruption is the loop's only exit, and it ends that worker.
							return;
						}
						// 单个元素失败不影响工作线程
						try {
							consumer.consume(stuff);
						} catch (Throwable e) {
							Log.error("consume error:" + stuff, e);
						}
					}
				}
			};
			// Daemon threads do not keep the JVM running once the other threads have ended.
			worker.setDaemon(true);
			worker.start();
		}
	}

	public void addStuff(T stuff) {
		queue.add(stuff);
	}
}
