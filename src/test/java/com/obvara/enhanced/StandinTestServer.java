package com.obvara.enhanced;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import standin.StandinServer;

/**
 * Test helper: starts the stand-in server in a fresh folder with the plug-in built into
 * target/classes, runs console lines as the README's start does, and returns what they printed.
 */
public final class StandinTestServer implements AutoCloseable {
    public final StandinServer server;
    public final File dir;

    private StandinTestServer(File dir) {
        this.dir = dir;
        this.server = new StandinServer(dir);
    }

    /** Starts a server with the bundled config.yml. */
    public static StandinTestServer start() {
        return start(null);
    }

    /**
     * Starts a server after adding the given config.yml lines (null for none) to the bundled
     * config.yml in the plug-in's data folder; options as on the command line (--vault, --placeholderapi).
     */
    public static StandinTestServer start(String config, String... options) {
        try {
            File dir = Files.createTempDirectory("standin").toFile();
            if (config != null) {
                File cfg = new File(dir, "plugins/EventsEnhanced/config.yml");
                cfg.getParentFile().mkdirs();
                try (var in = StandinTestServer.class.getClassLoader().getResourceAsStream("config.yml")) {
                    Files.writeString(cfg.toPath(), new String(in.readAllBytes()) + "\n" + config + "\n");
                }
            }
            return restart(dir, options);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a server on a folder an earlier one used (its data is read back). */
    public static StandinTestServer restart(File dir, String... options) {
        StandinTestServer s = new StandinTestServer(dir);
        try {
            s.server.bootstrap(new File("target/classes"), List.of(options));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    public EventsEnhanced plugin() {
        return (EventsEnhanced) server.getPluginManager().getPlugin("EventsEnhanced");
    }

    /** Runs the lines one after another and returns all that was printed meanwhile. */
    public List<String> run(String... lines) {
        List<String> out = java.util.Collections.synchronizedList(new ArrayList<>());
        Consumer<String> l = out::add;
        server.addOutputListener(l);
        try {
            for (String line : lines) server.submit(line).join();
        } finally {
            server.removeOutputListener(l);
        }
        return new ArrayList<>(out);
    }

    /** Lets the server run that many ticks and returns what was printed meanwhile. */
    public List<String> waitTicks(int ticks) {
        return run("wait " + ticks, "wait 0");
    }

    /** The output as one string, for contains checks. */
    public static String text(List<String> out) {
        return String.join("\n", out);
    }

    @Override
    public void close() {
        server.shutdown();
    }
}
