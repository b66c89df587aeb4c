/*
 * Runs a console command through a reflective proxy that stands in for the server console. Each
 * call on the proxy is passed on to the real console, and the message arguments of sendMessage
 * calls are first copied as plain text into a list. runConsoleCommand returns that list along with
 * whether Bukkit dispatched the command.
 */
package com.obvara.enhanced.api.impl;

import com.obvara.enhanced.api.ConsoleBridgeService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public final class ConsoleBridgeServiceImpl implements ConsoleBridgeService {

    @Override
    public ConsoleCommandResult runConsoleCommand(String command) {
        // Null or blank input is rejected before any dispatch, returning dispatched false with a
        // single explanatory line.
        if (command == null || command.isBlank()) {
            return new ConsoleCommandResult(false, List.of("empty command"));
        }
        // Only one leading slash is removed, so "//say hi" becomes "/say hi".
        String cmd = command.startsWith("/") ? command.substring(1) : command;

        // The proxy handler fills this list during dispatch; it is then wrapped as an unmodifiable
        // view and handed back in the result.
        List<String> captured = new ArrayList<>();
        CommandSender realConsole = Bukkit.getConsoleSender();
        // Wrapping the real console in a proxy both forwards every call to
        // the actual server console AND captures everything the command sends.
        CommandSender capturing = (CommandSender) Proxy.newProxyInstance(
                ConsoleBridgeServiceImpl.class.getClassLoader(),
                new Class<?>[] {ConsoleCommandSender.class},
                (proxy, method, args) -> {
                    // Every argument of any sendMessage overload is scanned, so for an overload
                    // that also takes a UUID only the string or component arguments end up in the
                    // list.
                    if (method.getName().equals("sendMessage") && args != null && args.length > 0) {
                        for (Object a : args) {
                            captureMessageArg(a, captured);
                        }
                    }
                    // The call is still forwarded so output also appears on the real console, and
                    // all other methods reach the console unchanged.
                    return method.invoke(realConsole, args);
                });

        boolean dispatched;
        try {
            dispatched = Bukkit.dispatchCommand(capturing, cmd);
        } catch (RuntimeException ex) {
            // A RuntimeException from the command gives a result with dispatched false, keeping
            // whatever was captured before it and adding the exception's class name and message as
            // the last line.
            captured.add("Command threw an exception: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
            return new ConsoleCommandResult(false, Collections.unmodifiableList(captured));
        }
        if (!dispatched) {
            // When dispatchCommand returns false, a hint line is added after any captured output,
            // so the output list is not empty in this case.
            captured.add("Unknown command — check /help on the real console for the correct syntax.");
        }
        return new ConsoleCommandResult(dispatched, Collections.unmodifiableList(captured));
    }

    /**
     * sendMessage may be called with a plain String, a String[], or an
     * Adventure component. Coerce each to a plain string (stripping any
     * § color codes).
     */
    private static void captureMessageArg(Object arg, List<String> out) {
        // Arguments of any other type, including null, add nothing.
        if (arg instanceof String s) {
            out.add(ChatColor.stripColor(s));
        } else if (arg instanceof String[] arr) {
            for (String s : arr) {
                out.add(ChatColor.stripColor(s));
            }
        } else if (arg instanceof Component c) {
            // Components are flattened to plain text by Adventure's plain serializer, dropping
            // styling.
            out.add(PlainTextComponentSerializer.plainText().serialize(c));
        }
    }
}
