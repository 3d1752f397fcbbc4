/*
 * Stand-in for the msgpack 0.5 Java API's org.msgpack.MessagePackObject, which no registry serves:
 * a decoded value, read through msgpack-core's Value. Only the members the project calls.
 */
package org.msgpack;

import java.util.List;

import org.msgpack.value.Value;

public class MessagePackObject {
	private final Value value;

	public MessagePackObject(Value value) {
		this.value = value;
	}

	public MessagePackObject[] asArray() {
		List<Value> list = value.asArrayValue().list();
		MessagePackObject[] rst = new MessagePackObject[list.size()];
		for (int i = 0; i < rst.length; i++)
			rst[i] = new MessagePackObject(list.get(i));
		return rst;
	}

	public boolean isBooleanType() {
		return value.isBooleanValue();
	}

	public boolean isIntegerType() {
		return value.isIntegerValue();
	}

	public boolean isRawType() {
		return value.isRawValue();
	}

	public boolean asBoolean() {
		return value.asBooleanValue().getBoolean();
	}

	public int asInt() {
		return value.asIntegerValue().asInt();
	}

	public String asString() {
		return value.asRawValue().asString();
	}

	public String toString() {
		return value.toString();
	}
}
