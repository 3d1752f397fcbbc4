/*
 * Stand-in for the msgpack 0.5 Java API's org.msgpack.MessagePack, which no registry serves.
 * Only the members the project calls; values are encoded with the served org.msgpack:msgpack-core.
 */
package org.msgpack;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.msgpack.core.MessagePacker;

public class MessagePack {
	private static final Set<Class<?>> registered = ConcurrentHashMap.newKeySet();

	/**
	 * A registered class goes on the wire as the array of its public fields, in declared order.
	 */
	public static void register(Class<?> cls) {
		registered.add(cls);
	}

	public static void pack(MessagePacker packer, Object o) throws IOException {
		if (o == null) {
			packer.packNil();
		} else if (o instanceof Boolean) {
			packer.packBoolean((Boolean) o);
		} else if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
			packer.packLong(((Number) o).longValue());
		} else if (o instanceof Float || o instanceof Double) {
			packer.packDouble(((Number) o).doubleValue());
		} else if (o instanceof String) {
			packer.packString((String) o);
		} else if (o instanceof byte[]) {
			byte[] b = (byte[]) o;
			packer.packBinaryHeader(b.length);
			packer.writePayload(b);
		} else if (o instanceof Object[]) {
			Object[] a = (Object[]) o;
			packer.packArrayHeader(a.length);
			for (Object e : a)
				pack(packer, e);
		} else if (registered.contains(o.getClass())) {
			java.util.List<Field> fields = new java.util.ArrayList<Field>();
			for (Field f : o.getClass().getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !Modifier.isTransient(m))
					fields.add(f);
			}
			packer.packArrayHeader(fields.size());
			try {
				for (Field f : fields)
					pack(packer, f.get(o));
			} catch (IllegalAccessException e) {
				throw new IOException(e);
			}
		} else {
			throw new IOException("class is not registered: " + o.getClass().getName());
		}
	}
}
