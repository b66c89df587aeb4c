// Stand-in for the Bukkit API type org.bukkit.persistence.PersistentDataType: the primitive types.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new Primitive<>(Byte.class);
    PersistentDataType<Short, Short> SHORT = new Primitive<>(Short.class);
    PersistentDataType<Integer, Integer> INTEGER = new Primitive<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new Primitive<>(Long.class);
    PersistentDataType<Float, Float> FLOAT = new Primitive<>(Float.class);
    PersistentDataType<Double, Double> DOUBLE = new Primitive<>(Double.class);
    PersistentDataType<String, String> STRING = new Primitive<>(String.class);
    PersistentDataType<Byte, Boolean> BOOLEAN = new PersistentDataType<>() {
        public Class<Byte> getPrimitiveType() { return Byte.class; }
        public Class<Boolean> getComplexType() { return Boolean.class; }
        public Byte toPrimitive(Boolean c) { return (byte) (c ? 1 : 0); }
        public Boolean fromPrimitive(Byte p) { return p != 0; }
    };

    Class<P> getPrimitiveType();
    Class<C> getComplexType();
    /**
     * Bukkit's toPrimitive and fromPrimitive also take a PersistentDataAdapterContext; these take
     * only the value.
     */
    P toPrimitive(C complex);
    C fromPrimitive(P primitive);

    /** A type stored as itself. */
    final class Primitive<T> implements PersistentDataType<T, T> {
        private final Class<T> type;
        Primitive(Class<T> type) { this.type = type; }
        public Class<T> getPrimitiveType() { return type; }
        public Class<T> getComplexType() { return type; }
        public T toPrimitive(T c) { return c; }
        public T fromPrimitive(T p) { return p; }
    }
}
