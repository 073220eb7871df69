// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * An online player. Messages, titles, chat components and opened inventories are printed through
 * the server; an operator holds every permission, anyone else none.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer, InventoryHolder {
    private final Server server;
    private final UUID uuid;
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Spigot spigot = new Spigot();
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private int foodLevel = 20;
    private InventoryView openInventory;

    public Player(Server server, UUID uuid, String name, boolean op, Location location) {
        super(location);
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.op = op;
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return name; }
    @Override public boolean hasPermission(String permission) { return op; }
    public boolean isOnline() { return Bukkit.getPlayer(uuid) == this; }
    @Override public void sendMessage(String message) { server.print(name, message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print(name, title + " " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {}

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; }
    /**
     * Fixed at 20 here, while Bukkit reads the player's max health attribute.
     */
    public double getMaxHealth() { return 20; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    /**
     * Saturation, exhaustion and fire ticks are ignored here.
     */
    public void setSaturation(float saturation) {}
    public void setExhaustion(float exhaustion) {}
    public void setFireTicks(int fireTicks) {}

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    @Override public PlayerInventory getInventory() { return inventory; }
    public void updateInventory() {}

    /**
     * Returns null while only the player's own inventory is open.
     */
    public InventoryView getOpenInventory() { return openInventory; }

    public InventoryView openInventory(Inventory inventory) {
        // No open event is fired here; only the close event for a replaced view is fired. Bukkit
        // fires an open event that listeners can cancel.
        closeInventory();
        openInventory = new InventoryView(inventory);
        StringJoiner items = new StringJoiner(" | ");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            String item = ItemStack.describe(inventory.getItem(slot));
            if (!item.isBlank()) items.add(slot + " " + item);
        }
        server.print(name, "opens \"" + openInventory.getTitle() + "\": " + items);
        return openInventory;
    }

    public void closeInventory() {
        InventoryView view = openInventory;
        if (view == null) return;
        openInventory = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, view.getTopInventory()));
    }

    public Spigot spigot() { return spigot; }

    public class Spigot {
        /**
         * Prints the component's text, each clickable part followed by its command.
         */
        public void sendMessage(BaseComponent component) { server.print(name, plain(component)); }

        public void respawn() {
            // Here any player is healed and moved to 0 64 0, dead or not. Bukkit respawns only a
            // dead player, and at their spawn point.
            health = getMaxHealth();
            teleport(new Location(getWorld(), 0, 64, 0));
        }

        private String plain(BaseComponent component) {
            StringBuilder text = new StringBuilder(component instanceof TextComponent t ? t.getText() : "");
            if (component.getClickEvent() != null) text.append(" (").append(component.getClickEvent().getValue()).append(")");
            if (component.getExtra() != null) component.getExtra().forEach(extra -> text.append(plain(extra)));
            return text.toString();
        }
    }
}
