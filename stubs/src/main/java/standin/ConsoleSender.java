// Stand-in host: the console as a command sender; what it is sent is printed as "[console] ...".
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public class ConsoleSender implements ConsoleCommandSender {
    private final StandinServer server;
    ConsoleSender(StandinServer server) { this.server = server; }
    @Override public void sendMessage(String message) { for (String l : String.valueOf(message).split("\n")) server.out("[console] " + StandinServer.strip(l)); }
    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public void sendMessage(Component message) { sendMessage(StandinServer.plain(message)); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public Server getServer() { return server; }
    @Override public boolean isOp() { return true; }
    /**
     * The operator status change is ignored in this stub, whereas a real server's console throws
     * UnsupportedOperationException.
     */
    @Override public void setOp(boolean op) { }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public boolean isPermissionSet(String permission) { return true; }
}
