// Stand-in for the Bukkit/Paper event org.bukkit.event.block.SignChangeEvent: the members the plug-in calls.
package org.bukkit.event.block;

public class SignChangeEvent extends BlockEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final org.bukkit.entity.Player player;
    private final String[] lines;
    public SignChangeEvent(org.bukkit.block.Block block, org.bukkit.entity.Player player, String[] lines) {
        super(block);
        this.player = player;
        this.lines = lines;
    }
    public org.bukkit.entity.Player getPlayer() { return player; }
    public String[] getLines() { return lines; }
    public String getLine(int index) { return lines[index]; }
    public void setLine(int index, String line) { lines[index] = line; }
}
