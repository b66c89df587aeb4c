// Stand-in for the Bukkit/Paper event org.bukkit.event.player.AsyncPlayerPreLoginEvent: the members the plug-in calls.
package org.bukkit.event.player;

public class AsyncPlayerPreLoginEvent extends org.bukkit.event.Event {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private final String name;
    private final java.net.InetAddress address;
    private final java.util.UUID uniqueId;
    public AsyncPlayerPreLoginEvent(String name, java.net.InetAddress address, java.util.UUID uniqueId) {
        this.name = name;
        this.address = address;
        this.uniqueId = uniqueId;
    }
    public String getName() { return name; }
    public java.net.InetAddress getAddress() { return address; }
    public java.util.UUID getUniqueId() { return uniqueId; }
    public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER }
    private Result loginResult = Result.ALLOWED;
    private String kickMessage = "";
    public Result getLoginResult() { return loginResult; }
    public String getKickMessage() { return kickMessage; }
    public void disallow(Result result, String message) { loginResult = result; kickMessage = message; }
    /**
     * Leaves the kick message as it was, whereas Bukkit's allow also resets it.
     */
    public void allow() { loginResult = Result.ALLOWED; }
}
