/*
 * Builds the plugin's inventory menus: duel kit and round choice, admin lobby and arena editing,
 * default and personal kit editing, the match queue, spectating and player picking. Every open
 * method except openKitEditor creates its inventory through menu(), which pads each slot with a
 * gray filler pane. The method then overwrites chosen slots with buttons and opens the inventory
 * for the player. A MenuHolder attached as the inventory holder records the menu type plus any
 * target UUID, kit name, arena name or default-kit flag, so that context travels with the
 * inventory. Kit, arena and duel data are read from the plugin's managers at open time, so each
 * menu is a snapshot.
 */
package com.example;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

final class GuiManager {
    /**
     * Display name of padding panes. isFiller compares against exactly this string, and filler()
     * produces it by translating "&8 ", which gives the same dark-gray color code followed by a
     * space.
     */
    private static final String FILLER_NAME = ChatColor.DARK_GRAY + " ";

    private final PvPDulePlugin plugin;

    GuiManager(PvPDulePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Places one sword per kit name from slot 10 onward, in the order names() returns them. The
     * holder keeps the target's UUID rather than the Player object.
     */
    void openDuelKit(Player player, Player target) {
        Inventory inv = menu(new MenuHolder(MenuHolder.Type.DUEL_KIT, target.getUniqueId(), null, null, false), 27, "选择 Kit");
        int slot = 10;
        for (String kit : plugin.kits().names()) {
            inv.setItem(slot++, button(Material.DIAMOND_SWORD, "&a" + kit, List.of("&7点击选择该 Kit", "&7对手: &f" + target.getName())));
        }
        player.openInventory(inv);
    }

    /**
     * Second duel step: the kit chosen earlier and the target UUID ride along in the holder. The
     * five fixed round counts 1, 2, 3, 5 and 10 land in slots 10 to 14 in that order, so slot 12
     * is the 3-round option.
     */
    void openDuelRounds(Player player, UUID target, String kit) {
        Inventory inv = menu(new MenuHolder(MenuHolder.Type.DUEL_ROUNDS, target, kit, null, false), 27, "选择局数");
        int slot = 10;
        for (int round : new int[] {1, 2, 3, 5, 10}) {
            inv.setItem(slot++, button(Material.PAPER, "&e" + round + " 局", List.of("&7点击发起 " + kit + " 单挑")));
        }
        player.openInventory(inv);
    }

    /**
     * The three admin entry buttons sit in the middle row of the 27-slot menu at slots 11, 13 and
     * 15, with filler between them.
     */
    void openAdminMain(Player player) {
        Inventory inv = menu(new MenuHolder(MenuHolder.Type.ADMIN_MAIN, null, null, null, false), 27, "PvPDuel 管理");
        inv.setItem(11, button(Material.BEACON, "&a大厅管理", List.of("&7创建、删除、设置大厅")));
        inv.setItem(13, button(Material.GRASS_BLOCK, "&e竞技场管理", List.of("&7创建、删除、修改竞技场")));
        inv.setItem(15, button(Material.CHEST, "&b默认 Kit 管理", List.of("&7管理员设置所有玩家默认 Kit")));
        player.openInventory(inv);
    }

    /**
     * Lobby tools occupy slots 10-15 of the 36-slot menu, and the back arrow sits at slot 31, the
     * middle of the bottom row.
     */
    void openLobbyAdmin(Player player) {
        Inventory inv = menu(new MenuHolder(MenuHolder.Type.ADMIN_LOBBY, null, null, null, false), 36, "大厅管理");
        inv.setItem(10, button(Material.EMERALD_BLOCK, "&a创建大厅", List.of("&7把当前位置设为大厅传送点", "&7然后继续设置 pos1/pos2")));
        inv.setItem(11, button(Material.BEACON, "&a设置大厅传送点", List.of("&7把当前位置设为回大厅位置")));
        inv.setItem(12, button(Material.LIME_WOOL, "&a设置大厅 pos1", List.of("&7当前位置作为大厅区域角 1")));
        inv.setItem(13, button(Material.GREEN_WOOL, "&2设置大厅 pos2", List.of("&7当前位置作为大厅区域角 2")));
        inv.setItem(14, button(Material.ENDER_PEARL, "&d传送到大厅", List.of("&7传送到当前大厅")));
        inv.setItem(15, button(Material.BARRIER, "&c删除大厅", List.of("&7删除大厅传送点和对角点")));
        inv.setItem(31, button(Material.ARROW, "&7返回", List.of("&7返回管理主界面")));
        player.openInventory(inv);
    }

    void openArenaList(Player player) {
        Inventory inv = menu(new MenuHolder(MenuHolder.Type.ADMIN_ARENAS, null, null, null, false), 54, "竞技场管理");
        inv.setItem(0, button(Material.EMERALD_BLOCK, "&a创建新竞技场", List.of("&7自动创建 arena数字")));
        int slot = 9;
        for (Arena arena : plugin.arenas().all()) {
            // Green concrete marks an arena whose complete() is true and red marks any other. The
            // lore snapshots its flags and its enabled kits joined with commas.
            inv.setItem(slot++, button(arena.complete() ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
                    "&e" + arena.name(),
                    List.of("&7完整: &f" + arena.complete(),
                            "&7占用: &f" + arena.inUse(),
                            "&7只破坏玩家放置方块: &f" + arena.onlyBreakPlayerPlacedBlocks(),
                            "&7允许放置方块: &f" + arena.allowBlockPlace(),
                            "&7允许范围外放置: &f" + arena.allowBlockPlaceOutsideArena(),
                            "&7水晶破坏方块: &f" + arena.crystalBreakBlocks(),
                            "&7支持模式: &f" + String.join(", ", arena.enabledKits()),
                            "&7点击修改")));
            // This check runs after the increment, so arenas fill slots 9 through 53 and at most
            // 45 are listed. Any further arenas are left out of the menu.
            if (slot >= 54) {
                break;
            }
        }
        player.openInventory(inv);
    }

    void openArenaEdit(Player player, Arena arena) {
        // Only the arena's name goes into the holder, so the edit context is identified by name
        // rather than by the Arena object.
        Inventory inv = menu(new MenuHolder(MenuHolder.Type.ADMIN_ARENA_EDIT, null, null, arena.name(), false), 54,
                "编辑竞技场 " + arena.name());
        inv.setItem(10, button(Material.RED_WOOL, "&c设置 pos1", List.of("&7当前位置作为区域角 1")));
        inv.setItem(11, button(Material.BLUE_WOOL, "&9设置 pos2", List.of("&7当前位置作为区域角 2")));
        inv.setItem(12, button(Material.PLAYER_HEAD, "&a设置 spawn1", List.of("&7当前位置作为玩家 1 出生点")));
        inv.setItem(13, button(Material.SKELETON_SKULL, "&b设置 spawn2", List.of("&7当前位置作为玩家 2 出生点")));
        inv.setItem(14, button(Material.ENDER_PEARL, "&d传送 spawn1", List.of("&7传送到 spawn1")));
        inv.setItem(16, button(Material.BARRIER, "&4删除竞技场", List.of("&c不可恢复")));

        // Toggle buttons mirror the arena's current boolean settings in slots 19-25 and 28-34.
        // Each one shows a green 已开启 or a red 已关闭 before its label.
        inv.setItem(19, toggleButton("只破坏玩家放置方块", arena.onlyBreakPlayerPlacedBlocks(), Material.IRON_PICKAXE));
        inv.setItem(20, toggleButton("每回合重置竞技场", arena.resetEachRound(), Material.REPEATER));
        inv.setItem(21, toggleButton("结束重置竞技场", arena.resetOnEnd(), Material.COMPARATOR));
        inv.setItem(22, toggleButton("重置清除生物", arena.clearEntitiesOnReset(), Material.ZOMBIE_HEAD));
        inv.setItem(23, toggleButton("重置清除掉落物", arena.clearDropsOnReset(), Material.HOPPER));
        inv.setItem(24, toggleButton("重置清除多余方块", arena.clearBlocksOnReset(), Material.TNT));
        inv.setItem(25, toggleButton("水晶破坏方块", arena.crystalBreakBlocks(), Material.END_CRYSTAL));
        inv.setItem(28, toggleButton("开局倒计时", arena.countdownEnabled(), Material.CLOCK));
        inv.setItem(29, toggleButton("倒计时药水效果", arena.countdownEffects(), Material.POTION));
        inv.setItem(30, toggleButton("倒计时音效", arena.countdownSound(), Material.NOTE_BLOCK));
        inv.setItem(31, toggleButton("胜负音效", arena.roundWinSound(), Material.GOAT_HORN));
        inv.setItem(32, toggleButton("胜利烟花", arena.roundFirework(), Material.FIREWORK_ROCKET));
        inv.setItem(33, toggleButton("允许放置方块", arena.allowBlockPlace(), Material.GRASS_BLOCK));
        inv.setItem(34, toggleButton("范围外放置方块", arena.allowBlockPlaceOutsideArena(), Material.SCAFFOLDING));
        // Kit mode buttons start at slot 37, one per kit, and are green when supportsKit returns
        // true. Their lore describes left click to enable and right click to disable.
        int slot = 37;
        for (String kit : plugin.kits().names()) {
            boolean enabled = arena.supportsKit(kit);
            inv.setItem(slot++, button(enabled ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
                    enabled ? "&a模式启用: " + kit : "&c模式关闭: " + kit,
                    List.of("&7左键选择/启用",
                            "&7右键取消/关闭",
                            "&7只有启用该模式的竞技场",
                            "&7才会接收该 Kit 的对局")));
        }
        inv.setItem(49, button(Material.ARROW, "&7返回", List.of("&7返回竞技场列表")));
        player.openInventory(inv);
    }

    void openDefaultKitList(Player player) {
        // Passes true as the holder's last flag. openKitEditor records its defaultKit flag in the
        // same position, and this list leads to server-wide default kits.
        Inventory inv = menu(new MenuHolder(MenuHolder.Type.ADMIN_DEFAULT_KITS, null, null, null, true), 27, "默认 Kit 管理");
        int slot = 10;
        for (String kit : plugin.kits().names()) {
            inv.setItem(slot++, button(Material.CHEST, "&a" + kit, List.of("&7点击编辑全服默认 Kit")));
        }
        player.openInventory(inv);
    }

    void openKitEditor(Player player, String kit, boolean defaultKit) {
        // Built directly with createInventory instead of menu(), so no filler panes are placed.
        // The blocking panes set below carry a different name (不可放置), so isFiller returns false
        // for them too.
        Inventory inv = Bukkit.createInventory(new MenuHolder(MenuHolder.Type.KIT_EDITOR, null, kit, null, defaultKit),
                54, title((defaultKit ? "默认 Kit: " : "我的 Kit: ") + kit));
        // Every slot from KitManager.KIT_SIZE up to 53 is blocked with a labelled gray pane, which
        // leaves only the lower slots as editable kit positions.
        for (int i = KitManager.KIT_SIZE; i < 54; i++) {
            inv.setItem(i, button(Material.GRAY_STAINED_GLASS_PANE, "&8不可放置", List.of("&7只使用 0-40 槽编辑 Kit")));
        }
        // This is set after the blocking loop, so the hint pane replaces the blocking pane at slot
        // 49.
        inv.setItem(49, button(Material.YELLOW_STAINED_GLASS_PANE, "&e编辑提示", List.of(
                "&70-35: 背包", "&736-39: 靴子/护腿/胸甲/头盔", "&740: 副手", "&7关闭界面自动保存")));
        // Contents come from the shared default kit or from this player's own copy, depending on
        // the flag. They are filled in after the panes are in place.
        if (defaultKit) {
            plugin.kits().fillDefaultEditor(inv, kit);
        } else {
            plugin.kits().fillPlayerEditor(inv, player, kit);
        }
        player.openInventory(inv);
        player.sendMessage(plugin.message("&eKit 编辑提示：0-35 是背包，36-39 是护甲，40 是副手；灰色玻璃板区域不可放物品，关闭界面自动保存。"));
    }

    void openQueueMenu(Player player) {
        Inventory inv = menu(new MenuHolder(MenuHolder.Type.QUEUE_MENU, null, null, null, false), 54, "匹配队列");
        int slot = 10;
        for (String kit : plugin.kits().names()) {
            // A kit counts as available when firstFreeArena returns any arena. The queue and
            // active-player counts are read at open time and do not refresh while the menu stays
            // open.
            boolean arenaFree = plugin.arenas().firstFreeArena(kit) != null;
            inv.setItem(slot++, button(Material.DIAMOND_SWORD, "&a" + kit,
                    List.of("&7是否有可用竞技场: " + (arenaFree ? "&a有" : "&c无"),
                            "&7队列人数: &f" + plugin.queues().queuedCount(kit),
                            "&7正在对决人数: &f" + plugin.duels().activePlayerCount(kit),
                            "&e点击加入该队列")));
        }
        inv.setItem(49, button(Material.BARRIER, "&c&l退出队列", List.of("&7点击退出当前匹配队列")));
        player.openInventory(inv);
    }

    void openSpectatorMenu(Player player) {
        Inventory inv = menu(new MenuHolder(MenuHolder.Type.SPEC_LIST, null, null, null, false), 54, "观战对局");
        int slot = 0;
        for (DuelManager.ActiveDuel duel : plugin.duels().activeDuels()) {
            // The check comes before an item is placed, so up to 54 duels, in slots 0-53, can be
            // shown.
            if (slot >= 54) {
                break;
            }
            Player p1 = Bukkit.getPlayer(duel.firstPlayer());
            Player p2 = Bukkit.getPlayer(duel.secondPlayer());
            // Bukkit.getPlayer returns null for an offline player, so a duel with either side gone
            // is skipped without using a slot.
            if (p1 == null || p2 == null) {
                continue;
            }
            // The head shows the first player's skin and is titled with both names.
            inv.setItem(slot++, duelHead(p1, p1.getName() + " vs " + p2.getName(), List.of(
                    "&7竞技场: &f" + duel.arenaName(),
                    "&7模式: &f" + duel.kit(),
                    "&7点击旁观这场对局")));
        }
        player.openInventory(inv);
    }

    void openLobbyPlayers(Player player) {
        Inventory inv = menu(new MenuHolder(MenuHolder.Type.LOBBY_PLAYERS, null, null, null, false), 54, "选择单挑玩家");
        int slot = 0;
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (slot >= 54) {
                break;
            }
            // Excludes the viewer, anyone in a duel and anyone spectating. Skipped players do not
            // advance the slot, so the heads stay packed from slot 0.
            if (target.equals(player) || plugin.duels().isInDuel(target) || plugin.duels().isSpectating(target)) {
                continue;
            }
            inv.setItem(slot++, playerHead(target, List.of("&7左键选择该玩家单挑")));
        }
        player.openInventory(inv);
    }

    void openKitEditSelect(Player player) {
        Inventory inv = menu(new MenuHolder(MenuHolder.Type.KIT_EDIT_SELECT, null, null, null, false), 27, "选择编辑装备");
        int slot = 10;
        for (String kit : plugin.kits().names()) {
            inv.setItem(slot++, button(Material.CHEST, "&a" + kit, List.of("&7点击编辑自己的 " + kit + " Kit")));
        }
        player.openInventory(inv);
    }

    private Inventory menu(MenuHolder holder, int size, String title) {
        // Tags the new inventory with the holder, and Bukkit requires a chest size that is a
        // multiple of 9. The inventory is then pre-filled with filler, so unused slots can later
        // be recognised by isFiller.
        Inventory inv = Bukkit.createInventory(holder, size, title(title));
        for (int i = 0; i < size; i++) {
            inv.setItem(i, filler());
        }
        return inv;
    }

    static boolean isFiller(ItemStack item) {
        // Padding must pass all of these checks: a material name ending in STAINED_GLASS_PANE, a
        // display name that is present, and that name equal to FILLER_NAME. Null items, panes
        // without meta and panes with other names all return false.
        return item != null
                && item.getType().name().endsWith("STAINED_GLASS_PANE")
                && item.hasItemMeta()
                && item.getItemMeta().hasDisplayName()
                && item.getItemMeta().getDisplayName().equals(FILLER_NAME);
    }

    private static String title(String title) {
        // Every menu title gets a dark green color prefix.
        return ChatColor.DARK_GREEN + title;
    }

    private static ItemStack filler() {
        return button(Material.GRAY_STAINED_GLASS_PANE, "&8 ", List.of());
    }

    private static ItemStack toggleButton(String name, boolean enabled, Material material) {
        // The green or red prefix reflects the current value, and the lore is the same for every
        // toggle.
        return button(material, (enabled ? "&a已开启: " : "&c已关闭: ") + name, List.of("&7点击切换该功能"));
    }

    private static ItemStack button(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // & color codes are translated in the name and in each lore line, so callers write codes
        // such as &a. An empty lore list gives an item with no lore lines.
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        meta.setLore(lore.stream().map(s -> ChatColor.translateAlternateColorCodes('&', s)).toList());
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack playerHead(Player player, List<String> lore) {
        return duelHead(player, player.getName(), lore);
    }

    private static ItemStack duelHead(Player owner, String name, List<String> lore) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwningPlayer(owner);
        // Unlike button, the name gets a white prefix and its text is not translated, so player
        // names appear literally. Only the lore has & codes converted.
        meta.setDisplayName(ChatColor.WHITE + name);
        meta.setLore(lore.stream().map(s -> ChatColor.translateAlternateColorCodes('&', s)).toList());
        item.setItemMeta(meta);
        return item;
    }
}
