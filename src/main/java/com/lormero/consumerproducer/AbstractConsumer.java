/*
 * Defines the callback that each ConsumerProducer worker thread calls once for every element it
 * takes from the queue.
 */
package com.lormero.consumerproducer;

/**
 * 消费者：处理ConsumerProducer队列中取出的一个元素
 */
public abstract class AbstractConsumer<T> {
	public abstract void consume(T stuff);
}
