/*
 * Class loader that only passes its parent to ClassLoader, adding no lookup logic of its own.
 */
package com.bt.platform.utils;

public class SimpleClassLoader extends ClassLoader {

  public SimpleClassLoader(ClassLoader parent) {
    super(parent);
  }
}
