// Stand-in host: the plug-in manager. Registers @EventHandler methods in the handler list of their
// event class and calls them by priority, as Bukkit's does.
package standin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandinPluginManager implements PluginManager {
    private final StandinServer server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();

    StandinPluginManager(StandinServer server) { this.server = server; }

    void add(Plugin p) { plugins.add(p); }

    @Override public Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    @Override public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }
    @Override public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }
    @Override public boolean isPluginEnabled(Plugin p) { return p != null && p.isEnabled(); }

    /**
     * Unlike Bukkit, this stub registers listeners for a plug-in that is not enabled instead of
     * throwing, and it skips handlers with a bad signature silently where Bukkit logs an error.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EventHandler eh = m.getAnnotation(EventHandler.class);
                if (eh == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                Class<?> type = m.getParameterTypes()[0];
                m.setAccessible(true);
                handlerListOf(type).register(new HandlerList.Registration(listener, plugin, eh.priority(), eh.ignoreCancelled(), type, m));
            }
        }
    }

    private static HandlerList handlerListOf(Class<?> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException ignored) {
                // try the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No static getHandlerList method on " + type.getName());
    }

    /**
     * Unlike Bukkit, this stub does not throw when a synchronous event is called off the server
     * thread.
     */
    @Override
    public void callEvent(Event event) {
        for (HandlerList.Registration r : event.getHandlers().getRegisteredListeners()) {
            if (r.plugin().isEnabled()) r.call(event);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            server.getLogger().log(java.util.logging.Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }
}
