// Stand-in for the Bukkit API type org.bukkit.event.HandlerList: the registered handlers of one
// event class, called by priority.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    /** One registered handler method. */
    public record Registration(Listener listener, Plugin plugin, EventPriority priority, boolean ignoreCancelled,
                               Class<?> eventClass, java.lang.reflect.Method method) {
        public void call(Event event) {
            if (!eventClass.isInstance(event)) return;
            if (ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) return;
            try {
                method.invoke(listener, event);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // The message names the listener class here, where Bukkit names the plugin and its
                // version.
                plugin.getLogger().log(java.util.logging.Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + listener.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final List<Registration> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() { ALL.add(this); }

    public void register(Registration r) {
        List<Registration> sorted = new ArrayList<>(handlers);
        sorted.add(r);
        sorted.sort(Comparator.comparing(Registration::priority));
        handlers.clear();
        handlers.addAll(sorted);
    }

    public List<Registration> getRegisteredListeners() { return handlers; }

    public void unregister(Listener listener) { handlers.removeIf(r -> r.listener() == listener); }

    public static void unregisterAll(Listener listener) { for (HandlerList h : ALL) h.unregister(listener); }

    public static void unregisterAll(Plugin plugin) { for (HandlerList h : ALL) h.handlers.removeIf(r -> r.plugin() == plugin); }
}
