// Stand-in for the Bukkit API type org.bukkit.permissions.Permissible.
package org.bukkit.permissions;

public interface Permissible {
    boolean isOp();
    void setOp(boolean op);
    boolean hasPermission(String permission);
    boolean isPermissionSet(String permission);
}
