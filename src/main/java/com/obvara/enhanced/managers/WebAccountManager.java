/*
 * Keeps the web dashboard logins in web-accounts.yml: one section per lower-cased player name with
 * a random salt, the iteration count and a PBKDF2 hash of the password. The plain password is never
 * stored. The file is loaded at construction and rewritten after every change.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.logging.Level;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bukkit.configuration.file.YamlConfiguration;

public class WebAccountManager {

    private static final int ITERATIONS = 100_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final EventsEnhanced plugin;
    private final File dataFile;
    private final YamlConfiguration data;

    public WebAccountManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "web-accounts.yml");
        this.data = dataFile.exists() ? YamlConfiguration.loadConfiguration(dataFile) : new YamlConfiguration();
    }

    private static String key(String username) {
        return "accounts." + username.toLowerCase(Locale.ROOT);
    }

    public synchronized boolean hasAccount(String username) {
        return data.isConfigurationSection(key(username));
    }

    /** Stores a fresh salt and hash for the name, replacing any earlier password; the array is wiped. */
    public synchronized void setPassword(String username, char[] password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        byte[] hash = hash(password, salt, ITERATIONS);
        if (hash == null) return;
        String path = key(username);
        data.set(path + ".name", username);
        data.set(path + ".salt", Base64.getEncoder().encodeToString(salt));
        data.set(path + ".iterations", ITERATIONS);
        data.set(path + ".hash", Base64.getEncoder().encodeToString(hash));
        try {
            data.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save web-accounts.yml", e);
        }
    }

    /** True when the name has an account and the password matches its hash; the array is wiped. */
    public synchronized boolean verify(String username, char[] password) {
        String path = key(username);
        if (!data.isConfigurationSection(path)) {
            Arrays.fill(password, '\0');
            return false;
        }
        byte[] salt = Base64.getDecoder().decode(data.getString(path + ".salt", ""));
        byte[] expected = Base64.getDecoder().decode(data.getString(path + ".hash", ""));
        byte[] actual = hash(password, salt, data.getInt(path + ".iterations", ITERATIONS));
        return actual != null && MessageDigest.isEqual(expected, actual);
    }

    private byte[] hash(char[] password, byte[] salt, int iterations) {
        PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, 256);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            plugin.getLogger().log(Level.SEVERE, "PBKDF2 is unavailable", e);
            return null;
        } finally {
            spec.clearPassword();
            Arrays.fill(password, '\0');
        }
    }
}
