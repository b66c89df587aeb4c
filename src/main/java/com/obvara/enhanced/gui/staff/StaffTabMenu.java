package com.obvara.enhanced.gui.staff;

import org.bukkit.entity.Player;

/**
 * Tab submenu wrapper that opts into {@link TabLockManager} single-viewer
 * enforcement.
 */
public abstract class StaffTabMenu extends LiveGUI {

    protected StaffTabMenu(Player player, int size, String title) {
        super(player, size, title);
    }

    @Override
    protected String lockKey() {
        // One lock per concrete menu class, e.g. "tab:CombatLimitsMenu", so two different tabs
        // never block each other.
        return "tab:" + getClass().getSimpleName();
    }
}
