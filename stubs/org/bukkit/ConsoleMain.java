// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The console start: does the server's part for the plugin named by plugin.yml on the classpath,
 * then runs one action a line from standard input (see README.md) and prints what players see.
 */
public final class ConsoleMain {
    private final PrintStream out;
    private final Server server;
    private final JavaPlugin plugin;
    private final World world;
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { server.print("console", message); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "console"; }
    };

    public ConsoleMain(File pluginsFolder, PrintStream out) throws IOException, ReflectiveOperationException {
        this.out = out;
        server = new Server(out);
        world = server.getWorld("world");
        PluginDescriptionFile description;
        try (InputStream in = ConsoleMain.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
            Object usage = command.getValue() == null ? null : command.getValue().get("usage");
            server.register(new PluginCommand(command.getKey(), usage == null ? null : usage.toString()));
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, new File(pluginsFolder, description.getName()), description);
        plugin.onEnable();
        // Startup finishes with the first tick, before anyone joins.
        server.getScheduler().tick();
    }

    public static void main(String[] args) throws Exception {
        ConsoleMain console = new ConsoleMain(new File("run/plugins"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && console.run(line); line = in.readLine()) {
            System.out.flush();
        }
        console.stop();
    }

    public JavaPlugin plugin() { return plugin; }
    public Server server() { return server; }

    public void stop() { plugin.onDisable(); }

    /**
     * Runs one console line; false for "stop".
     */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        switch (w[0]) {
            case "stop" -> { return false; }
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "wait" -> { for (int i = 0; i < Integer.parseInt(w[1]); i++) server.getScheduler().tick(); }
            case "explode" -> explode(at(w, 1));
            case "console" -> server.dispatch(console, rest(w, 1));
            default -> {
                Player player = server.getPlayerExact(w[0]);
                if (player == null || w.length < 2) { out.println("unknown line: " + line); return true; }
                act(player, w, line);
            }
        }
        return true;
    }

    private void act(Player player, String[] w, String line) {
        switch (w[1].startsWith("/") ? "/" : w[1]) {
            case "/" -> server.dispatch(player, rest(w, 1));
            case "tab" -> server.print(player.getName(), "tab: " + String.join(", ", server.complete(player, rest(w, 2))));
            case "quit" -> server.quit(player);
            case "click" -> click(player, Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right"), null);
            case "put" -> click(player, Integer.parseInt(w[2]), false, new ItemStack(Material.valueOf(w[3]), w.length > 4 ? Integer.parseInt(w[4]) : 1));
            case "close" -> player.closeInventory();
            case "use" -> {
                player.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.getInventory().getItemInMainHand()));
            }
            case "move" -> {
                Location from = player.getLocation();
                Location to = at(w, 2);
                PlayerMoveEvent event = new PlayerMoveEvent(player, from, new Location(to.getWorld(), to.getX(), to.getY(), to.getZ(), from.getYaw(), from.getPitch()));
                if (call(player, event)) player.teleport(event.getTo());
            }
            case "break" -> {
                Block block = world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                if (call(player, new BlockBreakEvent(block, player))) block.setType(Material.AIR);
            }
            case "place" -> {
                Block block = world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                BlockData before = block.getBlockData();
                block.setType(Material.valueOf(w[5]));
                if (!call(player, new BlockPlaceEvent(block, player))) block.setBlockData(before, false);
            }
            case "die" -> die(player);
            case "show" -> show(player);
            default -> out.println("unknown line: " + line);
        }
    }

    /**
     * Fires the event; a cancelled one is reported as refused. True when it went through.
     */
    private boolean call(Player player, Event event) {
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) server.print(player.getName(), "(refused)");
        return !event.isCancelled();
    }

    /**
     * A click on a slot of the open inventory, or of the player's own when none is open: with an
     * item it puts that item there, without one it takes what is there. Only a refused put is
     * reported, as menus refuse every click.
     */
    private void click(Player player, int slot, boolean right, ItemStack put) {
        Inventory inventory = open(player);
        InventoryClickEvent event = new InventoryClickEvent(player, inventory, slot, right);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() && put != null) server.print(player.getName(), "(refused)");
        if (!event.isCancelled() && open(player) == inventory) inventory.setItem(slot, put);
    }

    private static Inventory open(Player player) {
        return player.getOpenInventory() == null ? player.getInventory() : player.getOpenInventory().getTopInventory();
    }

    private void die(Player player) {
        // Every item is dropped and the inventory cleared whatever the PlayerDeathEvent says, and
        // the player respawns automatically after 20 ticks if still dead. On a real server the
        // event's drop list and keep-inventory flag decide the drops, and respawn waits for the
        // client or an explicit respawn call.
        player.setHealth(0);
        server.getPluginManager().callEvent(new PlayerDeathEvent(player));
        for (ItemStack item : player.getInventory().getContents()) if (item != null) world.dropItem(player.getLocation(), item);
        player.getInventory().clear();
        server.getScheduler().runTaskLater(plugin, () -> { if (player.getHealth() <= 0) player.spigot().respawn(); }, 20L);
    }

    /**
     * An end crystal at the point explodes, breaking the non-air blocks within 2 blocks.
     */
    private void explode(Location at) {
        // Breaks every non-air block in the 5 by 5 by 5 cube around the point, obsidian included,
        // and spawns the crystal only to fire the event. A real end crystal's blast reaches
        // farther, is limited by blast resistance and leaves obsidian standing.
        Entity crystal = world.spawnEntity(at, EntityType.END_CRYSTAL);
        List<Block> blocks = new ArrayList<>();
        for (int x = -2; x <= 2; x++) for (int y = -2; y <= 2; y++) for (int z = -2; z <= 2; z++) {
            Block block = world.getBlockAt(at.getBlockX() + x, at.getBlockY() + y, at.getBlockZ() + z);
            if (block.getType() != Material.AIR) blocks.add(block);
        }
        EntityExplodeEvent event = new EntityExplodeEvent(crystal, at, blocks);
        server.getPluginManager().callEvent(event);
        crystal.remove();
        if (!event.isCancelled()) event.blockList().forEach(block -> block.setType(Material.AIR));
        out.println("explosion at " + at + " broke " + (event.isCancelled() ? 0 : event.blockList().size()) + " blocks");
    }

    private void show(Player player) {
        StringJoiner items = new StringJoiner(" | ");
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) if (contents[slot] != null) items.add(slot + " " + ItemStack.describe(contents[slot]));
        out.println(player.getName() + ": " + player.getLocation() + ", " + player.getGameMode() + ", health " + player.getHealth()
                + ", inventory: " + items);
    }

    private Location at(String[] w, int from) {
        return new Location(world, Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    private static String rest(String[] w, int from) {
        return String.join(" ", Arrays.copyOfRange(w, from, w.length));
    }
}
