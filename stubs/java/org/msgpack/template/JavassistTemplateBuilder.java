/*
 * Stand-in for the msgpack 0.5 class org.msgpack.template.JavassistTemplateBuilder, which no
 * registry serves. The stand-in MessagePack packs registered classes by reflection on the
 * objects themselves, so no class has to be looked up through a loader.
 */
package org.msgpack.template;

public class JavassistTemplateBuilder {
	public static void addClassLoader(ClassLoader loader) {
	}
}
