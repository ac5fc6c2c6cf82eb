/*
 * Calls MethodUtils' invoke, exact, static, safe and constructor entry points against the nested
 * Target class. It checks both the results and which argument mismatches raise
 * NoSuchMethodException. The safe-call and constructor tests repeat their calls, so the second
 * pass goes through any lookup the first pass cached.
 */
package com.bt.platform.utils.beanutils;

import static org.junit.Assert.*;

import org.junit.Test;

public class MethodUtilsTest {

	public static class Target {
		public final String text;

		public Target() {
			text = "none";
		}

		public Target(String s, int n) {
			text = s + n;
		}

		public String join(String a, Integer b) {
			return a + b;
		}

		public String describe() {
			return "target " + text;
		}

		public int twice(int n) {
			return 2 * n;
		}

		public static String echo(String s) {
			return "echo " + s;
		}
	}

	@Test
	public void invokeFamilies() throws Exception {
		Target t = new Target();
		Object[] args = {"a", 1};
		Class[] types = {String.class, Integer.class};
		// The boxed argument 3 must match twice's primitive int parameter, and the int result
		// comes back boxed as 6.
		assertEquals(6, MethodUtils.invoke(t, "twice", new Object[] {3}));
		assertEquals("a1", MethodUtils.invoke(t, "join", args, types));
		// Without explicit types the call still resolves join, whose parameter types String and
		// Integer are exactly the classes of the arguments.
		assertEquals("a1", MethodUtils.invokeExact(t, "join", args));
		assertEquals("a1", MethodUtils.invokeExact(t, "join", args, types));
		assertEquals("echo x", MethodUtils.invokeStatic(Target.class, "echo", new Object[] {"x"}));
		assertEquals("echo x", MethodUtils.invokeStaticExact(Target.class, "echo", new Object[] {"x"}));
	}

	@Test
	public void safeVariantsResolveAndReuseCachedMethods() throws Exception {
		Target t = new Target();
		// The second iteration repeats identical calls, so a method cached on the first pass must
		// give the same results.
		for (int i = 0; i < 2; i++) {
			// null matches any parameter type; Integer matches the primitive int
			assertEquals("null2", MethodUtils.invokeSafe(t, "join", new Object[] {null, 2}, null));
			assertEquals(8, MethodUtils.invokeSafe(t, "twice", new Object[] {4}, null));
			// null arguments stand for an empty argument list, which selects the no-parameter
			// describe.
			assertEquals("target none", MethodUtils.invokeSafe(t, "describe", null, null));
			assertEquals("echo y", MethodUtils.invokeStaticSafe(Target.class, "echo", new Object[] {"y"}, null));
		}
		try {
			// A String cannot match the int parameter, so resolution fails instead of converting
			// "4".
			MethodUtils.invokeSafe(t, "twice", new Object[] {"4"}, null);
			fail();
		} catch (NoSuchMethodException expected) {
		}
	}

	@Test
	public void invokeConstructorWithAndWithoutTypes() throws Exception {
		for (int i = 0; i < 2; i++) {
			assertEquals("a5", ((Target) MethodUtils.invokeConstructor(Target.class, new Object[] {"a", 5})).text);
			// null arguments select the no-argument constructor, which sets the text to "none".
			assertEquals("none", ((Target) MethodUtils.invokeConstructor(Target.class, null)).text);
		}
		// Explicit types pick the (String, int) constructor, even though the argument 1 arrives
		// boxed.
		assertEquals("b1", ((Target) MethodUtils.invokeConstructor(Target.class, new Object[] {"b", 1},
				new Class[] {String.class, int.class})).text);
		try {
			// Target has no one-argument constructor, so this lookup must fail.
			MethodUtils.invokeConstructor(Target.class, new Object[] {"a"});
			fail();
		} catch (NoSuchMethodException expected) {
		}
	}
}
