// Stand-in host: the services manager. Providers by service class, highest priority first.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/**
 * Keeps each service's providers in a list that is re-sorted by priority after every register;
 * unlike Bukkit's manager, registering and unregistering fire no ServiceRegisterEvent or
 * ServiceUnregisterEvent.
 */
public class StandinServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new ConcurrentHashMap<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, k -> new CopyOnWriteArrayList<>());
        list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        List<RegisteredServiceProvider<?>> sorted = new ArrayList<>(list);
        sorted.sort(null);
        list.clear();
        list.addAll(sorted);
    }
    @Override public void unregisterAll(Plugin plugin) { providers.values().forEach(l -> l.removeIf(r -> r.getPlugin() == plugin)); }
    @Override public void unregister(Class<?> service, Object provider) {
        var l = providers.get(service);
        if (l != null) l.removeIf(r -> r.getProvider() == provider);
    }
    @Override public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> r = getRegistration(service);
        return r == null ? null : r.getProvider();
    }
    @SuppressWarnings("unchecked")
    @Override public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        var l = providers.get(service);
        return l == null || l.isEmpty() ? null : (RegisteredServiceProvider<T>) l.get(0);
    }
    @SuppressWarnings("unchecked")
    @Override public <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        List<RegisteredServiceProvider<T>> out = new ArrayList<>();
        for (var r : providers.getOrDefault(service, List.of())) out.add((RegisteredServiceProvider<T>) r);
        return out;
    }
    @Override public boolean isProvidedFor(Class<?> service) { return getRegistration(service) != null; }
}
