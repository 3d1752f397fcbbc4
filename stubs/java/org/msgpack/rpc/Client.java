/*
 * Stand-in for the msgpack 0.5 RPC client org.msgpack.rpc.Client, which no registry serves.
 * Speaks msgpack-rpc over TCP: request [0, msgid, method, params], response [1, msgid, error, result].
 * Only the members the project calls.
 */
package org.msgpack.rpc;

import java.io.IOException;
import java.net.Socket;

import org.msgpack.MessagePackObject;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.rpc.loop.EventLoop;
import org.msgpack.value.Value;

public class Client {
	private final Socket socket;
	private final EventLoop loop;
	private final MessagePacker packer;
	private final MessageUnpacker unpacker;
	private int msgid = 0;

	public Client(String host, int port, EventLoop loop) throws IOException {
		this.loop = loop;
		socket = new Socket(host, port);
		socket.setSoTimeout(10000);
		packer = MessagePack.newDefaultPacker(socket.getOutputStream());
		unpacker = MessagePack.newDefaultUnpacker(socket.getInputStream());
		loop.add(this);
	}

	/**
	 * Sends one call and waits for its result; an error reply throws.
	 */
	public synchronized MessagePackObject callApply(String method, Object[] args) throws IOException {
		int id = ++msgid;
		packer.packArrayHeader(4).packInt(0).packInt(id).packString(method);
		org.msgpack.MessagePack.pack(packer, args);
		packer.flush();
		Value[] rsp = unpacker.unpackValue().asArrayValue().list().toArray(new Value[0]);
		if (rsp.length != 4 || rsp[0].asIntegerValue().asInt() != 1 || rsp[1].asIntegerValue().asInt() != id)
			throw new IOException("bad msgpack-rpc response");
		if (!rsp[2].isNilValue())
			throw new IOException("remote error: " + rsp[2]);
		return new MessagePackObject(rsp[3]);
	}

	public void close() {
		loop.remove(this);
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
