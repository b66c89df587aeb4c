package com.obvara.enhanced.api;

import java.util.List;

/**
 * Lets another plugin run a console command on this server and read back
 * everything the command sent to the console.
 *
 * The implementation builds a short-lived
 * {@link org.bukkit.command.CommandSender} proxy that forwards every call to
 * the real console but records every message passed to {@code sendMessage},
 * so the result can be read back synchronously.
 */
public interface ConsoleBridgeService {

    /**
     * Runs {@code command} as if typed in the real console, capturing
     * any messages it prints. {@code command} may optionally
     * start with a leading "/" (it is stripped if present).
     */
    ConsoleCommandResult runConsoleCommand(String command);

    /**
     * @param dispatched whether Bukkit accepted/handled the command at all
     *                   (false usually means "unknown command").
     * @param output     every message the command sent during execution, in
     *                   order, with § color codes stripped.
     */
    record ConsoleCommandResult(boolean dispatched, List<String> output) {
    }
}
