// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * One world, "world", all air; the online players and the names of every player seen; the
 * scheduler, the listeners and the plugin commands. What players see is printed to out as
 * "[NAME] text", colours stripped.
 */
public class Server {
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> seen = new HashMap<>();
    private final World world = new World("world");
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PrintStream out;

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    public Player getPlayer(UUID uuid) { return online.get(uuid); }

    public Player getPlayerExact(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * A name not online gets the offline-mode UUID made from it, so it is the same on every start.
     */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : offline(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = online.get(uuid);
        return player != null ? player : offline(uuid, seen.get(uuid));
    }

    private static OfflinePlayer offline(UUID uuid, String name) {
        return new OfflinePlayer() {
            @Override public UUID getUniqueId() { return uuid; }
            @Override public String getName() { return name; }
        };
    }

    public Player join(String name, boolean op) {
        Player player = new Player(this, getOfflinePlayer(name).getUniqueId(), name, op, new Location(world, 0, 64, 0));
        online.put(player.getUniqueId(), player);
        seen.put(player.getUniqueId(), name);
        if (out != null) out.println(name + " joined (" + player.getUniqueId() + ")");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    public void register(PluginCommand command) { commands.put(command.getName(), command); }

    /**
     * Runs "/label args..." through the command's executor; an executor returning false shows the
     * usage.
     */
    public void dispatch(CommandSender sender, String line) {
        String[] words = words(line);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) { sender.sendMessage("Unknown command: " + words[0]); return; }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (!command.getExecutor().onCommand(sender, command, words[0], args)) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
    }

    /**
     * Completions for the last argument; "/label" alone completes an empty first argument.
     */
    public List<String> complete(CommandSender sender, String line) {
        List<String> words = new ArrayList<>(Arrays.asList(words(line)));
        if (words.size() == 1) words.add("");
        PluginCommand command = getPluginCommand(words.get(0));
        // With no completer this gives no suggestions; Bukkit falls back to the executor if it can
        // complete, else to online player names.
        if (command == null || command.getTabCompleter() == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words.get(0), words.subList(1, words.size()).toArray(new String[0]));
    }

    private static String[] words(String line) {
        return line.trim().replaceFirst("^/", "").split(" +");
    }

    public void print(String who, String text) {
        if (out != null) out.println("[" + who + "] " + ChatColor.stripColor(text));
    }
}
