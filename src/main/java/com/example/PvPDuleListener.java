/*
 * Routes Bukkit events to the plugin's managers. Inventory clicks in plugin menus are recognised
 * by their MenuHolder and dispatched by its type, using the clicked item's plain display name or
 * the raw slot as the choice; closing the kit editor saves it. Right clicks with lobby tools open
 * menus, and join, quit and death are handed to the duel manager. Moves enforce countdown locks
 * and spectator bounds. Block break, place and crystal explosion events apply duel rules inside a
 * duel and arena or lobby protection outside one.
 */
package com.example;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Joins the server's events to the managers: menu clicks told apart by MenuHolder.type(), the kit
 * editor, lobby tools, joins, quits, deaths, movement locks and the arena and lobby block rules.
 */
final class PvPDuleListener implements Listener {
    private final PvPDulePlugin plugin;

    PvPDuleListener(PvPDulePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only menus this plugin builds carry a MenuHolder, so other inventories and non-player
        // clickers pass through untouched.
        if (!(event.getInventory().getHolder() instanceof MenuHolder holder) || !(event.getWhoClicked() instanceof Player player)) return;
        // Raw slots number the top menu first and then the player's inventory below it. A value at
        // or above the menu size is therefore a click in the player's own inventory, and a
        // negative value is a click outside the window.
        int slot = event.getRawSlot();
        // In the kit editor only the 41 kit slots take items; the panes in 41-53 stay where they
        // are. The player's own inventory below stays usable.
        if (holder.type() == MenuHolder.Type.KIT_EDITOR) {
            if (slot >= KitManager.KIT_SIZE && slot < event.getInventory().getSize()) event.setCancelled(true);
            return;
        }
        // Nothing can be taken out of or put into a menu; filler panes and empty slots do nothing.
        event.setCancelled(true);
        ItemStack item = event.getCurrentItem();
        // Only real menu entries reach the switch. These are items with meta whose display name
        // carries the choice; clicks in the player's own inventory are cancelled but ignored.
        if (slot < 0 || slot >= event.getInventory().getSize() || item == null || GuiManager.isFiller(item) || !item.hasItemMeta()) return;
        // Colour codes are stripped so that the plain name can be used as a kit, arena or round
        // label.
        String name = ChatColor.stripColor(item.getItemMeta().getDisplayName());
        switch (holder.type()) {
            // The chosen kit name travels on to the rounds menu, whose holder keeps both the
            // target and the kit for the next click.
            case DUEL_KIT -> plugin.gui().openDuelRounds(player, holder.target(), name);
            case DUEL_ROUNDS -> {
                Player target = Bukkit.getPlayer(holder.target());
                player.closeInventory();
                if (target == null) { player.sendMessage(plugin.message("&c目标玩家不在线。")); return; }
                // Round items carry the count first, so a label such as "3 ..." splits to 3. The
                // menu is already closed when the target is found offline, leaving only the
                // message.
                plugin.duels().challenge(player, target, holder.kit(), Integer.parseInt(name.split(" ")[0]));
            }
            case ADMIN_MAIN -> {
                if (slot == 11) plugin.gui().openLobbyAdmin(player);
                if (slot == 13) plugin.gui().openArenaList(player);
                if (slot == 15) plugin.gui().openDefaultKitList(player);
            }
            case ADMIN_LOBBY -> clickLobbyAdmin(player, slot);
            case ADMIN_ARENAS -> {
                // Slot 0 is the create button. It makes an arena under the name nextName() gives
                // and saves it at once. Any other slot looks the arena up by its item name, and an
                // unknown name does nothing.
                Arena arena = slot == 0 ? plugin.arenas().getOrCreate(plugin.arenas().nextName()) : plugin.arenas().get(name);
                if (arena == null) return;
                if (slot == 0) {
                    plugin.arenas().save();
                    player.sendMessage(plugin.message("&a已创建竞技场: &f" + arena.name()));
                }
                plugin.gui().openArenaEdit(player, arena);
            }
            // The arena is looked up again by the name stored in the holder, so if it was deleted
            // meanwhile the lookup gives null and clickArenaEdit closes the menu.
            case ADMIN_ARENA_EDIT -> clickArenaEdit(player, plugin.arenas().get(holder.arena()), slot, event.isRightClick());
            // Default kits and players' own kits share one editor. The boolean decides whether
            // onInventoryClose saves to the defaults or to this player's copy.
            case ADMIN_DEFAULT_KITS -> plugin.gui().openKitEditor(player, name, true);
            case KIT_EDIT_SELECT -> plugin.gui().openKitEditor(player, name, false);
            case QUEUE_MENU -> {
                player.closeInventory();
                // Slot 49 is the leave button; any other item's name is taken as the kit whose
                // queue to join.
                if (slot == 49) plugin.queues().leave(player, true);
                else plugin.queues().join(player, name);
            }
            case SPEC_LIST, LOBBY_PLAYERS -> {
                // Lobby and spectator lists show player heads. A head without an owner, or one
                // whose player is offline, only produces the message.
                OfflinePlayer owner = ((SkullMeta) item.getItemMeta()).getOwningPlayer();
                Player target = owner == null ? null : Bukkit.getPlayer(owner.getUniqueId());
                if (target == null) { player.sendMessage(plugin.message("&c目标玩家不在线。")); return; }
                // In the lobby list a head starts the challenge flow with the kit menu; in the
                // spectator list it watches that player's duel.
                if (holder.type() == MenuHolder.Type.LOBBY_PLAYERS) { plugin.gui().openDuelKit(player, target); return; }
                player.closeInventory();
                plugin.duels().watch(player, target);
            }
        }
    }

    /**
     * Maps lobby admin buttons to plugin setters using the admin's current location. Slots 10 and
     * 11 both set the lobby point and differ only in their message, and unlisted slots do nothing.
     */
    private void clickLobbyAdmin(Player player, int slot) {
        switch (slot) {
            case 10 -> { plugin.setLobby(player.getLocation()); player.sendMessage(plugin.message("&a已创建大厅，请继续设置 pos1/pos2。")); }
            case 11 -> { plugin.setLobby(player.getLocation()); player.sendMessage(plugin.message("&a已设置大厅传送点。")); }
            case 12 -> { plugin.setLobbyPos1(player.getLocation()); player.sendMessage(plugin.message("&a已设置大厅 pos1。")); }
            case 13 -> { plugin.setLobbyPos2(player.getLocation()); player.sendMessage(plugin.message("&a已设置大厅 pos2。")); }
            case 14 -> {
                Location lobby = plugin.lobby();
                if (lobby == null) { player.sendMessage(plugin.message("&c大厅还没有设置。")); return; }
                player.closeInventory();
                player.teleport(lobby);
            }
            case 15 -> { plugin.deleteLobby(); player.sendMessage(plugin.message("&a已删除大厅。")); }
            case 31 -> plugin.gui().openAdminMain(player);
        }
    }

    /**
     * Applies one arena editor button, then saves all arenas, confirms and reopens the editor so
     * that toggles show their new state. Teleport, delete and back return early, so they neither
     * save nor reopen.
     */
    private void clickArenaEdit(Player player, Arena arena, int slot, boolean rightClick) {
        if (arena == null) { player.closeInventory(); return; }
        List<String> kits = plugin.kits().names();
        switch (slot) {
            case 10 -> arena.pos1(player.getLocation());
            case 11 -> arena.pos2(player.getLocation());
            case 12 -> arena.spawn1(player.getLocation());
            case 13 -> arena.spawn2(player.getLocation());
            case 14 -> {
                if (arena.spawn1() == null) { player.sendMessage(plugin.message("&c出生点不存在。")); return; }
                player.closeInventory();
                player.teleport(arena.spawn1());
                return;
            }
            case 16 -> {
                plugin.arenas().delete(arena.name());
                player.sendMessage(plugin.message("&a已删除竞技场: &f" + arena.name()));
                plugin.gui().openArenaList(player);
                return;
            }
            case 19 -> arena.onlyBreakPlayerPlacedBlocks(!arena.onlyBreakPlayerPlacedBlocks());
            case 20 -> arena.resetEachRound(!arena.resetEachRound());
            case 21 -> arena.resetOnEnd(!arena.resetOnEnd());
            case 22 -> arena.clearEntitiesOnReset(!arena.clearEntitiesOnReset());
            case 23 -> arena.clearDropsOnReset(!arena.clearDropsOnReset());
            case 24 -> arena.clearBlocksOnReset(!arena.clearBlocksOnReset());
            case 25 -> arena.crystalBreakBlocks(!arena.crystalBreakBlocks());
            case 28 -> arena.countdownEnabled(!arena.countdownEnabled());
            case 29 -> arena.countdownEffects(!arena.countdownEffects());
            case 30 -> arena.countdownSound(!arena.countdownSound());
            case 31 -> arena.roundWinSound(!arena.roundWinSound());
            case 32 -> arena.roundFirework(!arena.roundFirework());
            case 33 -> arena.allowBlockPlace(!arena.allowBlockPlace());
            case 34 -> arena.allowBlockPlaceOutsideArena(!arena.allowBlockPlaceOutsideArena());
            case 49 -> { plugin.gui().openArenaList(player); return; }
            default -> {
                // Kit toggles follow from slot 37 in kit order: left click enables, right click
                // disables.
                if (slot < 37 || slot >= 37 + kits.size()) return;
                // For example, with kits Sword, Axe and BUHC, a right click on slot 38 disables
                // Axe in this arena.
                arena.setKitEnabled(kits.get(slot - 37), !rightClick);
            }
        }
        plugin.arenas().save();
        player.sendMessage(plugin.message("&a已保存竞技场 &f" + arena.name() + "&a。"));
        plugin.gui().openArenaEdit(player, arena);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Only the kit editor is saved on close; other menus have nothing to store.
        if (!(event.getInventory().getHolder() instanceof MenuHolder holder) || holder.type() != MenuHolder.Type.KIT_EDITOR
                || !(event.getPlayer() instanceof Player player)) return;
        // Both save paths read the whole editor inventory. The holder's defaultKit flag picks the
        // shared default over the player's own copy.
        if (holder.defaultKit()) plugin.kits().saveDefaultEditor(holder.kit(), event.getInventory());
        else plugin.kits().savePlayerEditor(player, holder.kit(), event.getInventory());
        player.sendMessage(plugin.message("&a已保存 &f" + holder.kit() + " &aKit。"));
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Left clicks and physical actions such as pressure plates never trigger the lobby tools.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        DuelManager duels = plugin.duels();
        if (duels.isLobbyTool(item, "加入队列")) plugin.gui().openQueueMenu(player);
        else if (duels.isLobbyTool(item, "单挑玩家")) plugin.gui().openLobbyPlayers(player);
        else if (duels.isLobbyTool(item, "观战")) plugin.gui().openSpectatorMenu(player);
        else if (duels.isLobbyTool(item, "编辑装备")) plugin.gui().openKitEditSelect(player);
        else return;
        // Cancelling happens only when one of the four tools matched, and it stops the item's
        // normal right-click use.
        event.setCancelled(true);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.duels().sendToLobby(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.duels().handleQuit(event.getPlayer());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        plugin.duels().handleDeath(event.getEntity());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location from = event.getFrom();
        Location to = event.getTo();
        // Head turns change only yaw and pitch, so they are ignored and a locked player can still
        // look around.
        if (to == null || (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ())) return;
        if (plugin.duels().isLocked(player)) {
            // During the countdown players are held at their spawn; in the pause after a round
            // they stay where they are.
            Location spawn = plugin.duels().lockedSpawn(player);
            if (spawn != null) event.setTo(spawn);
            else event.setCancelled(true);
            return;
        }
        if (!plugin.duels().isSpectating(player)) return;
        // The arena is found from where the spectator stands before the step. With
        // spectatorBoundary on, a step whose destination fails the arena's containsXZ check is
        // cancelled.
        Arena arena = plugin.arenas().arenaAt(from);
        if (arena != null && arena.spectatorBoundary() && !arena.containsXZ(to)) event.setCancelled(true);
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Location location = event.getBlock().getLocation();
        // Players in a duel skip the arena and lobby protection entirely; only the placed-blocks
        // rule can stop their breaking.
        if (plugin.duels().duel(player) != null) {
            // With the rule on, only blocks placed during this duel can be broken.
            if (plugin.duels().duel(player).onlyBreakPlayerPlacedBlocks() && !plugin.duels().canBreakPlacedBlock(player, location)) {
                event.setCancelled(true);
            }
            return;
        }
        if (isProtected(player, location)) event.setCancelled(true);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Location location = event.getBlock().getLocation();
        DuelManager.ActiveDuel duel = plugin.duels().duel(player);
        if (duel != null) {
            // Placing needs the duel's allowBlockPlace, and outside the arena it also needs
            // allowBlockPlaceOutsideArena. Accepted blocks are recorded so that
            // canBreakPlacedBlock can later accept them.
            if (!duel.allowBlockPlace() || (!duel.contains(location) && !duel.allowBlockPlaceOutsideArena())) {
                event.setCancelled(true);
                return;
            }
            plugin.duels().recordPlacedBlock(player, location);
            return;
        }
        if (isProtected(player, location)) event.setCancelled(true);
    }

    /**
     * Outside duels, arenas and the lobby are off limits to players without pvpduel.admin.
     */
    private boolean isProtected(Player player, Location location) {
        return !player.hasPermission("pvpduel.admin") && (plugin.arenas().protectedByArena(location) || plugin.inLobby(location));
    }

    @EventHandler
    public void onExplode(EntityExplodeEvent event) {
        // Only end crystal explosions are handled, and only when they happen inside an arena.
        // Clearing the block list leaves the explosion's other effects but spares blocks when the
        // arena's crystalBreakBlocks is off.
        if (!(event.getEntity() instanceof EnderCrystal)) return;
        Arena arena = plugin.arenas().arenaAt(event.getLocation());
        if (arena != null && !arena.crystalBreakBlocks()) event.blockList().clear();
    }
}
