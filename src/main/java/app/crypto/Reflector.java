/*
 * Chains reflective steps on one held object: wrapInstance, readField, invokeMethod and callMethod
 * each replace target with their result, so the order of calls decides what each later step acts
 * on, and getTarget returns the final value. Lookups check a class's own declared members first,
 * then its superclass chain, then its interfaces, and return the first match. A parameter list
 * matches when the lengths agree and each declared type accepts the argument's runtime class; int
 * and boolean also accept their wrapper types.
 */
package app.crypto;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import assertions.Assertions;

/**
 * Reflection helper that holds a target object and replaces it with the result
 * of each constructor call, field read or method invocation.
 */

public final class Reflector {
    //the current object; replaced by the result of every operation
    private Object target;

    public Reflector(Object target) {
        this.target = target;
    }

    /**
     * Builds the comma-separated type list for NoSuchMethodException messages; a null entry prints
     * as null, so (String.class, null) gives java.lang.String, null.
     */
    private String describeParams(Class<?>... paramTypes) {
        Assertions.require(paramTypes);

        StringBuilder b = new StringBuilder();

        for (int i = 0; i < paramTypes.length; i++) {
            if (i > 0) {
                b.append(", ");
            }

            Class<?> type = paramTypes[i];
            b.append(type == null ? "null" : type.getName());
        }

        return b.toString();
    }

    /**
     * Lengths must be equal, and no widening is tried, so a declared long never matches an Integer
     * argument.
     */
    private boolean paramsMatch(Class<?>[] expectedParamTypes, Class<?>[] actualParamTypes) {
        Assertions.require(expectedParamTypes);
        Assertions.require(actualParamTypes);

        if (expectedParamTypes.length != actualParamTypes.length) {
            return false;
        } else {
            for (int i = 0; i < expectedParamTypes.length; i++) {
                Class<?> expectedParamType = expectedParamTypes[i];
                Class<?> actualParamType = actualParamTypes[i];

                // Covers identical types and subtypes, so a declared Object accepts a String. A
                // primitive accepts only itself here, which is why the wrapper cases follow.
                if (expectedParamType.isAssignableFrom(
                        actualParamType)) {
                    continue;
                } else if (expectedParamType.getName().equals("int")
                        && actualParamType.getName().equals(
                        "java.lang.Integer")) {
                    continue;
                } else if (expectedParamType.getName()
                        .equals("boolean")
                        && actualParamType.getName().equals(
                        "java.lang.Boolean")) {
                    continue;
                }

                return false;
            }

            return true;
        }
    }

    public Object getTarget() {
        return target;
    }

    /**
     * Tries constructors declared on type first, then recurses into the superclass, then into each
     * direct interface. The constructor returned may belong to a superclass rather than to type.
     */
    public Constructor findConstructor(Class<?> type, Class<?>... paramTypes) {
        Assertions.require(type);

        Constructor method = findDeclaredConstructor(type, paramTypes);

        if (method == null) {
            //superclasses are not searched for interfaces
            if (type.isInterface()) {
            } else {
                Class<?> superType = type.getSuperclass();

                if (superType != null) {
                    Constructor declaredSuperMethod = findConstructor(superType, paramTypes);

                    if (declaredSuperMethod != null) {
                        return declaredSuperMethod;
                    }
                }
            }

            Class<?>[] declaredTypes = type.getInterfaces();

            for (Class<?> declaredType : declaredTypes) {
                Constructor declaredMethod = findConstructor(declaredType, paramTypes);
                if (declaredMethod != null) {
                    return declaredMethod;
                }
            }

            return null;
        } else {
            return method;
        }
    }

    /**
     * Sees only methods declared on type itself, of any access. getDeclaredMethods has no fixed
     * order, so if two overloads both match, either may be returned.
     */
    public Method findDeclaredMethod(Class<?> type, String name, Class<?>... paramTypes) {
        Assertions.require(type);

        Method[] control = type.getDeclaredMethods();

        for (Method m : control) {
            if (m.getName().equals(name)) {
                if (paramsMatch(m.getParameterTypes(), paramTypes)) {
                    return m;
                }
            }
        }

        return null;
    }

    /**
     * Calls a constructor taking (parent, target), matched on their runtime classes, and the new
     * instance becomes the target. The class built is target itself when target is a Class object,
     * otherwise the class named by canvasName.
     */
    public void wrapInstance(Object canvasName, Object parent) throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        Assertions.require(target);
        Assertions.require(parent);

        List<Class<?>> types = new ArrayList<>();
        types.add(parent.getClass());
        types.add(target.getClass());
        Class<?>[] paramTypes = types.toArray(new Class<?>[types.size()]);

        // canvasName must be a String class name unless target is a Class.
        Class cls = target instanceof Class ? (Class) target
                : Class.forName((String) canvasName);
        Constructor constructor = findConstructor(cls, paramTypes);

        if (constructor == null) {
            throw new NoSuchMethodException(cls.getName() + "(" + describeParams(
                    paramTypes) + ")");
        }

        // Forces access so non-public constructors work, and restores the flag in finally even
        // when newInstance throws. Errors thrown inside the constructor arrive wrapped in
        // InvocationTargetException.
        boolean oldState = constructor.isAccessible();
        constructor.setAccessible(true);

        try {
            List args = new ArrayList<>();
            args.add(parent);
            args.add(target);
            target = constructor.newInstance(args.toArray());
        } finally {
            constructor.setAccessible(oldState);
        }
    }

    /**
     * getField finds only public fields, inherited ones included, on the target's runtime class;
     * the value read becomes the new target.
     */
    public void readField(String fieldName) throws IllegalAccessException,
            NoSuchFieldException {
        Class cls = target.getClass();
        Field f = cls.getField(fieldName);
        target = f.get(target);
    }

    /**
     * Invokes the named method on the target with the given arguments and replaces the target with the result.
     */
    public void invokeMethod(String methodName, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        Assertions.require(target);
        Assertions.require(args);

        List types = new ArrayList<>();

        // Types come from the runtime classes, so an argument of true searches with Boolean and
        // still matches a declared boolean parameter.
        for (Object obj : args) {
            types.add(obj.getClass());
        }

        Class<?>[] paramTypes = (Class<?>[]) types.toArray(new Class<?>[types.size()]);
        // With a Class as target, the lookup runs on that class, so static methods can be found;
        // Method.invoke ignores the receiver for static methods.
        Class cls = target instanceof Class ? (Class) target
                : target.getClass();
        Method method = findMethod(cls, methodName, paramTypes);

        if (method == null) {
            throw new NoSuchMethodException(cls.getName() + "#" + methodName + "(" + describeParams(paramTypes) + ")");
        }

        // The flag is restored in finally, so the Method is left as it was found even if the call
        // throws.
        boolean permissionsOriginal = method.isAccessible();
        method.setAccessible(true);

        try {
            target = method.invoke(target, args);
        } finally {
            method.setAccessible(permissionsOriginal);
        }
    }

    public Constructor findDeclaredConstructor(Class<?> type, Class<?>... paramTypes) {
        Assertions.require(type);

        Constructor[] control = type.getDeclaredConstructors();

        for (Constructor c : control) {
            if (paramsMatch(c.getParameterTypes(), paramTypes)) {
                return c;
            }
        }

        return null;
    }

    /**
     * Same order as findConstructor: declared methods first, then the superclass chain, then each
     * interface recursively.
     */
    public Method findMethod(Class<?> type, String name, Class<?>... paramTypes) {
        Assertions.require(type);

        Method method = findDeclaredMethod(type, name, paramTypes);

        if (method == null) {
            if (type.isInterface()) {

            } else {
                Class<?> superType = type.getSuperclass();

                if (superType != null) {
                    Method declaredSuperMethod = findMethod(superType, name, paramTypes);

                    if (declaredSuperMethod != null) {
                        return declaredSuperMethod;
                    }
                }
            }

            Class<?>[] declaredTypes = type.getInterfaces();

            for (Class<?> declaredType : declaredTypes) {
                Method declaredMethod = findMethod(declaredType, name, paramTypes);
                if (declaredMethod != null) {
                    return declaredMethod;
                }
            }

            return null;
        } else {
            return method;
        }
    }

    /**
     * Same lookup and target replacement as invokeMethod, but access is not changed, so invoking
     * an inaccessible method throws IllegalAccessException.
     */
    public void callMethod(String methodName, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Assertions.require(target);
        Assertions.require(args);
        List types = new ArrayList<>();

        for (Object obj : args) {
            types.add(obj.getClass());
        }

        Class<?>[] paramTypes = (Class<?>[]) types.toArray(new Class<?>[types.size()]);

        Class cls = target instanceof Class ? (Class) target
                : target.getClass();

        Method method = findMethod(cls, methodName, paramTypes);
        if (method == null) {
            throw new NoSuchMethodException(cls.getName() + "#" + methodName + "(" + describeParams(
                    paramTypes) + ")");
        }

        target = method.invoke(target, args);
    }
}
