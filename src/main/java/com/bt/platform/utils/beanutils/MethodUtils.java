/*
 * Static reflection helpers for calling methods and constructors by name. The invoke, invokeExact
 * and invokeStatic variants hand the lookup to commons-beanutils MethodUtils. invokeSafe,
 * invokeStaticSafe and invokeConstructor instead use the private lookup here. That lookup derives
 * parameter types from the arguments when none are given, checks a per-class cache, falls back to
 * public reflection, and caches what it finds. Cache reads and writes go through synchronized
 * helpers. Matching is done by compareParameterTypes, which boxes primitives and accepts subtypes.
 */
package com.bt.platform.utils.beanutils;

import com.bt.platform.utils.collections.SoftConcurrentHashMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class MethodUtils {

  private MethodUtils() {
  }

  private static final int HARD_SIZE = 500;
  private static final int DEFAULT_LIST_SIZE = 4;

  /**
   * Maps class name followed directly by method name to every Method resolved under that key,
   * since overloads share it. The two numbers are passed through to SoftConcurrentHashMap
   * unchanged.
   */
  private static SoftConcurrentHashMap<String, List<Method>> cachedMethods = new SoftConcurrentHashMap<String, List<Method>>(
      -1, HARD_SIZE);

  /**
   * Same scheme for constructors, keyed by class name alone.
   */
  private static SoftConcurrentHashMap<String, List<Constructor>> cachedConstructors = new SoftConcurrentHashMap<String, List<Constructor>>(
      -1, HARD_SIZE);

  /**
   * Shared zero-length array used when there are no arguments, so length checks never meet null.
   */
  private static final Class[] EMPTY_PARAMETER_TYPE = new Class[0];

  /**
   * Simple invoke method
   * 
   * @param obj
   * @param methodName
   * @param arguments
   * @return
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public static Object invoke(Object obj, String methodName, Object[] arguments)
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    return org.apache.commons.beanutils.MethodUtils.invokeMethod(obj,
        methodName, arguments);
  }
  
  /**
   * Simple invoke method
   * 
   * @param obj
   * @param methodName
   * @param arguments
   * @param parameterTypes
   * @return
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public static Object invoke(Object obj, String methodName,
      Object[] arguments, Class[] parameterTypes)
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    return org.apache.commons.beanutils.MethodUtils.invokeMethod(obj,
        methodName, arguments, parameterTypes);
  }

  /**
   * Simple invoke exact method
   * 
   * @param obj
   * @param methodName
   * @param arguments
   * @return
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public static Object invokeExact(Object obj, String methodName,
      Object[] arguments) throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    return org.apache.commons.beanutils.MethodUtils.invokeExactMethod(obj,
        methodName, arguments);
  }

  /**
   * Simple invoke exact method
   * 
   * @param obj
   * @param methodName
   * @param arguments
   * @param parameterTypes
   * @return
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public static Object invokeExact(Object obj, String methodName,
      Object[] arguments, Class[] parameterTypes) throws NoSuchMethodException,
      IllegalAccessException, InvocationTargetException {
    return org.apache.commons.beanutils.MethodUtils.invokeExactMethod(obj,
        methodName, arguments, parameterTypes);
  }

  /**
   * Simple invoke static method
   * 
   * @param clazz
   * @param methodName
   * @param arguments
   * @param parameterTypes
   * @return
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public static Object invokeStatic(Class clazz, String methodName,
      Object[] arguments, Class[] parameterTypes)
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    // beanutils' matching lookup accepts compatible parameter types, not only exact ones. When it
    // finds nothing it returns null, which is turned into NoSuchMethodException here.
    java.lang.reflect.Method method = org.apache.commons.beanutils.MethodUtils
        .getMatchingAccessibleMethod(clazz, methodName, parameterTypes);
    if (method == null) {
      throw new NoSuchMethodException("No such accessible method: " + methodName + "() on class: " + clazz.getName());
    }
    return method.invoke(null, arguments);
  }

  /**
   * Simple invoke static method
   * 
   * @param clazz
   * @param methodName
   * @param arguments
   * @return
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public static Object invokeStatic(Class clazz, String methodName,
      Object[] arguments) throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    // Types come from the runtime classes of the arguments, e.g. an Integer argument gives
    // Integer.class, not int.class. A null element throws NullPointerException here, and a null
    // array passes null types on.
    Class[] parameterTypes = null;

    if (arguments != null) {
      parameterTypes = new Class[arguments.length];

      for (int i = 0; i < arguments.length; i++) {
        parameterTypes[i] = arguments[i].getClass();

      }
    }

    return invokeStatic(clazz, methodName, arguments, parameterTypes);
  }

  /**
   * Simple invoke static exact method
   * 
   * @param clazz
   * @param methodName
   * @param arguments
   * @return
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public static Object invokeStaticExact(Class clazz, String methodName,
      Object[] arguments) throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    // Same derivation as invokeStatic, but it feeds beanutils' exact lookup, so the declared
    // parameter types must equal the runtime classes.
    Class[] parameterTypes = null;

    if (arguments != null) {
      parameterTypes = new Class[arguments.length];

      for (int i = 0; i < arguments.length; i++) {
        parameterTypes[i] = arguments[i].getClass();

      }
    }
    return invokeStaticExact(clazz, methodName, arguments, parameterTypes);
  }

  public static Object invokeStaticExact(Class clazz, String methodName,
      Object[] arguments, Class[] parameterTypes)
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    java.lang.reflect.Method method = org.apache.commons.beanutils.MethodUtils
        .getAccessibleMethod(clazz, methodName, parameterTypes);
    if (method == null) {
      throw new NoSuchMethodException("No such accessible method: " + methodName + "() on class: " + clazz.getName());
    }
    return method.invoke(null, arguments);
  }

  /**
   * Invoke method with cached method
   * 
   * @param obj
   * @param methodName
   * @param arguments
   * @param parameterTypes
   * @return
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public static Object invokeSafe(Object obj, String methodName,
      Object[] arguments, Class[] parameterTypes)
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    // Uses the runtime class of obj, so obj must be non-null, and goes through the cached lookup
    // below rather than beanutils.
    Method m = getAccessibleMethod(obj.getClass(), methodName, arguments,
        parameterTypes);
    return m.invoke(obj, arguments);
  }

  /**
   * Invoke static method with cached method
   * 
   * @param clazz
   * @param methodName
   * @param arguments
   * @param parameterTypes
   * @return
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public static Object invokeStaticSafe(Class clazz, String methodName,
      Object[] arguments, Class[] parameterTypes)
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    Method m = getAccessibleMethod(clazz, methodName, arguments, parameterTypes);
    return m.invoke(null, arguments);
  }

  public static Object invokeConstructor(Class clazz, Object[] arguments)
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException, InstantiationException {

    return invokeConstructor(clazz, arguments, null);
  }

  public static Object invokeConstructor(Class clazz, Object[] arguments,
      Class[] parameterTypes) throws NoSuchMethodException,
      IllegalAccessException, InvocationTargetException, InstantiationException {

    // Types are derived only when the caller gave none. A null argument yields a null type, which
    // compareParameterTypes treats as matching any formal parameter.
    if (parameterTypes == null) {
      if (arguments != null) {
        parameterTypes = new Class[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
          if (arguments[i] != null) {
            parameterTypes[i] = arguments[i].getClass();
          } else {
            parameterTypes[i] = null;
          }
        }
      } else {
        parameterTypes = EMPTY_PARAMETER_TYPE;
      }
    }

    // A cached constructor whose parameters accept the types is used before any reflection is
    // done.
    Constructor constructor = findCachedConstructor(clazz, parameterTypes);

    if (constructor != null) {
      return constructor.newInstance(arguments);
    }

    try {
      // Tries an exact public match first. Failing that, it takes the first public constructor
      // whose parameters accept the types, in whatever order getConstructors returns them. If none
      // matches, the original exception is rethrown.
      constructor = clazz.getConstructor(parameterTypes);
    } catch (NoSuchMethodException ex) {
      Constructor[] constructors = clazz.getConstructors();
      boolean found = false;

      for (int i = 0; i < constructors.length; i++) {
        constructor = constructors[i];
        Class[] paramTypes = constructor.getParameterTypes();

        found = compareParameterTypes(parameterTypes, paramTypes);

        if (found) {
          break;
        }
      }
      if (!found) {
        throw ex;
      }
    }
    // Only constructors found by reflection are added, so a cache hit never adds a duplicate entry
    // from this path.
    cacheConstructor(constructor, clazz);

    return constructor.newInstance(arguments);

  }

  /**
   * Resolves a public method, inherited ones included, by first deriving types from the arguments
   * if needed, then trying the cache, then getMethod with the exact types, then a scan by name and
   * compatible types. A found method is cached under this class.
   */
  private static Method getAccessibleMethod(Class clazz, String methodName,
      Object[] arguments, Class[] parameterTypes)
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {

    // Unlike invokeStatic, null arguments are allowed here and become null types that match any
    // parameter.
    if ((parameterTypes == null) && (arguments != null)) {
      parameterTypes = new Class[arguments.length];

      for (int i = 0; i < arguments.length; i++) {
        if (arguments[i] != null) {
          parameterTypes[i] = arguments[i].getClass();
        } else {
          parameterTypes[i] = null;
        }
      }
    } else if (parameterTypes == null) {
      // An empty array rather than null, because compareParameterTypes reads its length.
      parameterTypes = EMPTY_PARAMETER_TYPE;
    }

    // The cache is checked before reflection, but this check and the later cacheMethod are
    // separate synchronized calls. Two threads that miss together can each append the same Method,
    // and because lookups return the first match, a repeat only lengthens the list.
    Method m = findCachedMethods(clazz, methodName, parameterTypes);

    if (m != null) {
      return m;
    }

    // search the methods listed for the class itself
    try {
      m = clazz.getMethod(methodName, parameterTypes);
    } catch (NoSuchMethodException ex) {
      Method[] meths = clazz.getMethods();
      boolean found = false;

      // Takes the first method with this name whose parameters accept the types. When several
      // overloads fit, getMethods order decides which one is used.
      for (int i = 0; i < meths.length; i++) {
        m = meths[i];

        if (m.getName().equals(methodName)) {
          Class[] paramTypes = m.getParameterTypes();

          found = compareParameterTypes(parameterTypes, paramTypes);

          if (found) {
            break;
          }
        }
      }

      if (!found) {
        throw ex;
      }
    }

    cacheMethod(m, clazz);

    return m;
  }

  private static synchronized void cacheMethod(Method m, Class clazz) {
    String methodName = m.getName();
    String className = clazz.getName();
    // The key joins the names with no separator, e.g. class com.x.Foo and method bar give
    // "com.x.Foobar".
    StringBuilder sb = new StringBuilder(className).append(methodName);

    List<Method> meths = cachedMethods.get(sb.toString());

    if (meths == null) {
      meths = new ArrayList<Method>(DEFAULT_LIST_SIZE);
      cachedMethods.put(sb.toString(), meths);
    }

    meths.add(m);
  }

  /**
   * Scans the cached overloads in insertion order and returns the first whose formal parameters
   * accept the given types, so an earlier broad match wins over a later exact one.
   */
  private static synchronized Method findCachedMethods(Class clazz, String methodName,
      Class[] parameterTypes) {
    String className = clazz.getName();
    StringBuilder sb = new StringBuilder(className).append(methodName);

    List<Method> meths = cachedMethods.get(sb.toString());

    if (meths != null) {
      for (int i = 0; i < meths.size(); i++) {
        Method m = meths.get(i);

        Class[] formalParamTypes = m.getParameterTypes();

        if (compareParameterTypes(parameterTypes, formalParamTypes)) {
          return m;
        }
      }
    }

    return null;
  }

  /**
   * All constructors of a class share one list, keyed by class name.
   */
  private static synchronized void cacheConstructor(Constructor constructor, Class clazz) {
    String className = clazz.getName();

    List<Constructor> consts = cachedConstructors.get(className);

    if (consts == null) {
      consts = new ArrayList<Constructor>(DEFAULT_LIST_SIZE);
      cachedConstructors.put(className, consts);
    }

    consts.add(constructor);
  }

  /**
   * Returns the first cached constructor whose parameters accept the types, in insertion order, or
   * null.
   */
  private static synchronized Constructor findCachedConstructor(Class clazz,
      Class[] parameterTypes) {
    String className = clazz.getName();

    List<Constructor> consts = cachedConstructors.get(className);

    if (consts != null) {
      for (int i = 0; i < consts.size(); i++) {
        Constructor c = consts.get(i);

        Class[] formalParamTypes = c.getParameterTypes();

        if (compareParameterTypes(parameterTypes, formalParamTypes)) {
          return c;
        }
      }
    }

    return null;
  }

  /**
   * 
   * @param actualParameterTypes
   * @param formalParameterTypes
   * @return TRUE if parameter is assigable
   */
  private static boolean compareParameterTypes(Class[] actualParameterTypes,
      Class[] formalParameterTypes) {
    // Lengths must match, so varargs parameters are not expanded.
    if (actualParameterTypes.length != formalParameterTypes.length) {
      return false;
    }

    // verify with primitive or wrapped type
    for (int i = 0; i < actualParameterTypes.length; i++) {
      // Both sides are boxed before the assignability test. Actual int against formal Number gives
      // Integer against Number, which matches, and Integer against int also matches. Long against
      // int, or int against long, does not, so widening is not applied. A null actual type skips
      // the test and matches anything.
      Class wrappedParameterType = wrapPrimitiveType(actualParameterTypes[i]);
      Class wrappedParamType = wrapPrimitiveType(formalParameterTypes[i]);

      if ((wrappedParameterType != null)
          && !wrappedParamType.isAssignableFrom(wrappedParameterType)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Maps the eight primitive names to their wrappers. void is also primitive but matches no name,
   * so it falls through and is returned unchanged, as is any non-primitive class.
   */
  private static Class wrapPrimitiveType(Class paramType) {
    if (paramType == null) {
      return null;
    }

    if (paramType.isPrimitive()) {
      if (paramType.getName().equals("int")) {
        return java.lang.Integer.class;
      }

      if (paramType.getName().equals("float")) {
        return java.lang.Float.class;
      }

      if (paramType.getName().equals("long")) {
        return java.lang.Long.class;
      }

      if (paramType.getName().equals("double")) {
        return java.lang.Double.class;
      }

      if (paramType.getName().equals("char")) {
        return java.lang.Character.class;
      }

      if (paramType.getName().equals("byte")) {
        return java.lang.Byte.class;
      }

      if (paramType.getName().equals("short")) {
        return java.lang.Short.class;
      }

      if (paramType.getName().equals("boolean")) {
        return java.lang.Boolean.class;
      }
    }

    return paramType;
  }

}
