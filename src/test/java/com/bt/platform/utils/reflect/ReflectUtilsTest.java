/*
 * Checks ReflectUtils.newProxyInstance for class proxies, interface proxies and proxies that
 * combine a class and interfaces in a given class loader. In each case every call is routed to a
 * MethodCallback, which receives the proxy, a method handle and the call's arguments.
 */
package com.bt.platform.utils.reflect;

import static org.junit.Assert.*;

import org.junit.Test;

import com.bt.platform.utils.SimpleClassLoader;

public class ReflectUtilsTest {

	public static class Greeter {
		public String greet(String name) {
			return "hi " + name;
		}
	}

	public interface Named {
		String name(String prefix);
	}

	@Test
	public void classProxyCallsSuperAndInterfaceProxyAnswers() throws Exception {
		// invokeSuper runs Greeter's own greet, and the callback uppercases the result: "hi ann"
		// becomes "HI ANN".
		MethodCallback loud = (obj, method, args) -> method.invokeSuper(obj, args).toString().toUpperCase();
		Greeter greeter = (Greeter) ReflectUtils.newProxyInstance(Greeter.class, loud);
		assertEquals("HI ANN", greeter.greet("ann"));

		// An interface proxy has no superclass body to call, so the answer is built only from the
		// method name and the first argument.
		MethodCallback answer = (obj, method, args) -> method.getMethodName() + ":" + args[0];
		Named named = (Named) ReflectUtils.newProxyInstance(new Class[] {Named.class}, answer);
		assertEquals("name:x", named.name("x"));
	}

	@Test
	public void proxiesDefinedInTheGivenClassLoader() throws Exception {
		ClassLoader loader = new SimpleClassLoader(getClass().getClassLoader());
		MethodCallback answer = (obj, method, args) -> "proxied " + args[0];
		Object greeter = ReflectUtils.newProxyInstance(Greeter.class, new Class[] {Named.class}, answer, loader);
		// The proxy class must be defined in the supplied loader, not in the test's loader.
		assertSame(loader, greeter.getClass().getClassLoader());
		assertEquals("proxied a", ((Greeter) greeter).greet("a"));
		// Calls through both the class type and the interface type reach the same callback.
		assertEquals("proxied b", ((Named) greeter).name("b"));
	}
}
