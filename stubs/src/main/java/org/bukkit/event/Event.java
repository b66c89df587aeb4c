// Stand-in for the Bukkit API type org.bukkit.event.Event.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;
    public Event() { this(false); }
    public Event(boolean isAsync) { this.async = isAsync; }
    public abstract HandlerList getHandlers();
    public String getEventName() { return getClass().getSimpleName(); }
    public final boolean isAsynchronous() { return async; }
    /** Whether a part of an event's action goes ahead: DENY stops it, DEFAULT lets the server decide. */
    public enum Result { DENY, DEFAULT, ALLOW }
    public boolean callEvent() {
        org.bukkit.Bukkit.getPluginManager().callEvent(this);
        return !(this instanceof Cancellable c) || !c.isCancelled();
    }
}
