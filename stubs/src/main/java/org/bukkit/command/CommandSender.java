// Stand-in for the Bukkit/Paper API type org.bukkit.command.CommandSender: an Adventure audience with
// a name and permissions.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender extends net.kyori.adventure.audience.Audience, org.bukkit.permissions.Permissible {
    void sendMessage(String message);
    void sendMessage(String... messages);
    String getName();
    Server getServer();
}
