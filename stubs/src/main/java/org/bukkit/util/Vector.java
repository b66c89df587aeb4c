// Stand-in for the Bukkit API type org.bukkit.util.Vector.
package org.bukkit.util;

public class Vector implements Cloneable {
    private double x, y, z;
    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public Vector add(Vector o) { x += o.x; y += o.y; z += o.z; return this; }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    /**
     * A zero vector stays unchanged here; Bukkit divides by the zero length and gives NaN
     * components.
     */
    public Vector normalize() { double l = length(); return l == 0 ? this : multiply(1 / l); }
    @Override public Vector clone() { return new Vector(x, y, z); }
}
