package com.obvara.enhanced.api;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Entry point for other plugins that want this server's
 * punishment/kit/stats data.
 *
 * <p>Each service is looked up in Bukkit's {@link
 * org.bukkit.plugin.ServicesManager}; the returned {@code Optional} is empty
 * when the service is not registered.
 *
 * <p>Example:
 * <pre>{@code
 * import com.obvara.enhanced.api.SmpEssentialsApi;
 *
 * SmpEssentialsApi.punishments().ifPresent(service -> {
 *     boolean muted = service.isMuted(uuid);
 * });
 * }</pre>
 */
public final class SmpEssentialsApi {

    /**
     * No instances; every accessor is static and re-queries the services manager on each call.
     */
    private SmpEssentialsApi() {
    }

    // Returns the punishment service from the services manager.
    public static Optional<PunishmentService> punishments() {
        return lookup(PunishmentService.class);
    }

    // Returns the kit service from the services manager.
    public static Optional<KitService> kits() {
        return lookup(KitService.class);
    }

    // Returns the player data service from the services manager.
    public static Optional<PlayerDataService> playerData() {
        return lookup(PlayerDataService.class);
    }

    // Returns the console bridge service from the services manager.
    public static Optional<ConsoleBridgeService> consoleBridge() {
        return lookup(ConsoleBridgeService.class);
    }

    /**
     * Services are looked up on every call rather than cached, so a provider registered or
     * unregistered later is picked up.
     */
    private static <T> Optional<T> lookup(Class<T> type) {
        RegisteredServiceProvider<T> rsp = Bukkit.getServicesManager().getRegistration(type);
        // Empty both when nothing is registered and when the registration has no provider, so
        // callers never see null.
        return rsp == null ? Optional.empty() : Optional.ofNullable(rsp.getProvider());
    }
}
