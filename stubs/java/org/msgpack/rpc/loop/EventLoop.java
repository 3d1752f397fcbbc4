/*
 * Stand-in for the msgpack 0.5 RPC event loop org.msgpack.rpc.loop.EventLoop, which no registry
 * serves. Calls here block in the caller's thread, so the loop only owns the clients' open
 * connections, and shutdown closes them. Only the members the project calls.
 */
package org.msgpack.rpc.loop;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.msgpack.rpc.Client;

public class EventLoop {
	private static final EventLoop defaultLoop = new EventLoop();

	private final Set<Client> clients = ConcurrentHashMap.newKeySet();

	public static EventLoop defaultEventLoop() {
		return defaultLoop;
	}

	public void add(Client client) {
		clients.add(client);
	}

	public void remove(Client client) {
		clients.remove(client);
	}

	public void shutdown() {
		for (Client client : clients)
			client.close();
	}
}
