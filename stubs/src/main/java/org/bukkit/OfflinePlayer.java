// Stand-in for the Bukkit API type org.bukkit.OfflinePlayer.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

/**
 * Declares fewer methods than Bukkit's OfflinePlayer.
 */
public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean isOnline();
    Player getPlayer();
    boolean hasPlayedBefore();
    boolean isOp();
    void setOp(boolean op);
    long getFirstPlayed();
    long getLastPlayed();
    boolean isBanned();
}
