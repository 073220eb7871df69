/*
 * Handles the /duelset admin command and its tab completion for creating, removing and configuring
 * arenas. Every path first needs the pvpduel.admin permission. The words help, create and remove
 * are matched before anything else and also work from the console; any other first argument is
 * taken as an arena name, and the second argument picks the setting to change on that arena, which
 * only a player can do. Each change is written to the Arena and then saved through the plugin's
 * arena store before the sender gets a reply. Replies go through plugin.message.
 */
package com.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

final class ArenaCommand implements BaseCommand {
    private final PvPDulePlugin plugin;
    /**
     * Second-argument suggestions offered after an arena name; the "modreset" alias that onCommand
     * accepts is not in this list, so it is never suggested.
     */
    private static final List<String> ARENA_ACTIONS = List.of(
        "pos1", "pos2", "setspawn1", "setspawn2", "tp",
            "break", "allreset", "stopreset", "mobreset", "itemreset", "blockreset",
            "countdown", "effect", "sounds", "killsounds", "firework",
            "place", "outplace", "crystal", "kit"
    );
    /**
     * Actions whose third argument is a true/false value; tab completion uses this list to decide
     * when to suggest BOOLEAN_VALUES.
     */
    private static final List<String> BOOLEAN_ACTIONS = List.of(
            "break", "allreset", "stopreset", "mobreset", "itemreset", "blockreset",
            "countdown", "effect", "sounds", "killsounds", "firework",
            "place", "outplace", "crystal"
    );
    private static final List<String> BOOLEAN_VALUES = List.of("true", "false");

    ArenaCommand(PvPDulePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before any parsing, so a sender without the permission gets only this message
        // for every form of the command.
        if (!sender.hasPermission("pvpduel.admin")) {
            sender.sendMessage(plugin.message("&c你没有权限。"));
            return true;
        }

        // With no arguments a player gets the admin GUI, while the console, which cannot open a
        // GUI, gets the help text.
        if (args.length == 0) {
            if (sender instanceof Player player) {
                plugin.gui().openAdminMain(player);
            } else {
                sendHelp(sender);
            }
            return true;
        }

        // The keywords are checked before the arena lookup, so an arena named "help", "create" or
        // "remove" cannot be configured through this command.
        if (args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("create")) {
            if (args.length < 2) {
                sender.sendMessage(plugin.message("&c用法: /duelset create <竞技场名称>"));
                return true;
            }
            // getOrCreate returns the existing arena if one has that name, so running create twice
            // does not fail; the store is saved either way.
            Arena arena = plugin.arenas().getOrCreate(args[1]);
            plugin.arenas().save();
            sender.sendMessage(plugin.message("&a已创建或加载竞技场: &f" + arena.name()));
            return true;
        }

        if (args[0].equalsIgnoreCase("remove")) {
            if (args.length < 2) {
                sender.sendMessage(plugin.message("&c用法: /duelset remove <竞技场名称>"));
                return true;
            }
            plugin.arenas().delete(args[1]);
            // The confirmation echoes the raw argument as typed rather than the stored lowercase
            // name.
            sender.sendMessage(plugin.message("&a已删除竞技场: &f" + args[1]));
            return true;
        }

        // Every later branch needs a location or a teleport target, which only a player has.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.message("&c控制台只能使用 /duelset help、/duelset create、/duelset remove。"));
            return true;
        }

        // A player must give both an arena name and an action, e.g. "/duelset desert pos1".
        if (args.length < 2) {
            sender.sendMessage(plugin.message("&c用法错误，输入 /duelset help 查看指令。"));
            return true;
        }

        Arena arena = plugin.arenas().get(args[0]);
        if (arena == null) {
            player.sendMessage(plugin.message("&c竞技场不存在，请先使用 /duelset create " + args[0]));
            return true;
        }

        // Lowercased so "POS1" and "pos1" select the same case below.
        String action = args[1].toLowerCase(Locale.ROOT);
        switch (action) {
            case "pos1" -> {
                arena.pos1(player.getLocation());
                saveAndTell(player, "&a已设置 &f" + arena.name() + " &a的 pos1。");
            }
            case "pos2" -> {
                arena.pos2(player.getLocation());
                saveAndTell(player, "&a已设置 &f" + arena.name() + " &a的 pos2。");
            }
            case "setspawn1" -> {
                arena.spawn1(player.getLocation());
                saveAndTell(player, "&a已设置 &f" + arena.name() + " &a的 spawn1。");
            }
            case "setspawn2" -> {
                arena.spawn2(player.getLocation());
                saveAndTell(player, "&a已设置 &f" + arena.name() + " &a的 spawn2。");
            }
            case "tp" -> teleportSpawn(player, arena, args);
            // Each method reference resolves to the arena's one-argument setter because the target
            // type is Consumer<Boolean>; the label is only used in the confirmation message.
            case "break" -> setBoolean(player, arena, args, arena::onlyBreakPlayerPlacedBlocks, "只破坏玩家放置的方块");
            case "allreset" -> setBoolean(player, arena, args, arena::resetEachRound, "每回合重置竞技场");
            case "stopreset" -> setBoolean(player, arena, args, arena::resetOnEnd, "结束重置竞技场");
            // "modreset" is accepted as a second spelling of "mobreset" and sets the same flag.
            case "mobreset", "modreset" -> setBoolean(player, arena, args, arena::clearEntitiesOnReset, "重置清除生物");
            case "itemreset" -> setBoolean(player, arena, args, arena::clearDropsOnReset, "重置清除掉落物");
            case "blockreset" -> setBoolean(player, arena, args, arena::clearBlocksOnReset, "重置清除多余方块");
            case "countdown" -> setBoolean(player, arena, args, arena::countdownEnabled, "开局倒计时");
            case "effect" -> setBoolean(player, arena, args, arena::countdownEffects, "倒计时黑暗和缓慢效果");
            case "sounds" -> setBoolean(player, arena, args, arena::countdownSound, "倒计时音效");
            case "killsounds" -> setBoolean(player, arena, args, arena::roundWinSound, "击杀音效和胜利音效");
            case "firework" -> setBoolean(player, arena, args, arena::roundFirework, "胜利烟花");
            case "place" -> setBoolean(player, arena, args, arena::allowBlockPlace, "玩家放置方块");
            case "outplace" -> setBoolean(player, arena, args, arena::allowBlockPlaceOutsideArena, "竞技场外放置方块");
            case "crystal" -> setBoolean(player, arena, args, arena::crystalBreakBlocks, "水晶破坏方块");
            case "kit" -> setKit(player, arena, args);
            default -> player.sendMessage(plugin.message("&c未知设置项，输入 /duelset help 查看指令。"));
        }
        // Always returns true, so the server never prints the command's own usage text; errors are
        // reported by the messages above.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Without the permission nothing is suggested, matching onCommand.
        if (!sender.hasPermission("pvpduel.admin")) {
            return List.of();
        }
        // First argument: the three keywords plus every arena name, filtered by what has been
        // typed.
        if (args.length == 1) {
            List<String> values = new ArrayList<>();
            values.add("help");
            values.add("create");
            values.add("remove");
            for (Arena arena : plugin.arenas().all()) {
                values.add(arena.name());
            }
            return startsWith(values, args[0]);
        }
        if (args.length == 2) {
            // After "create" or "help" nothing is suggested, since create takes a free new name;
            // after "remove" the arena names are offered; after an arena name the action list is
            // offered.
            if (!args[0].equalsIgnoreCase("create") && !args[0].equalsIgnoreCase("help")) {
                if (args[0].equalsIgnoreCase("remove")) {
                    return startsWith(arenaNames(), args[1]);
                }
                return startsWith(ARENA_ACTIONS, args[1]);
            }
            return List.of();
        }
        // Third argument depends on the action: spawn names for tp, the plugin's kit names for
        // kit, true/false for the flag actions, and nothing otherwise.
        if (args.length == 3) {
            String action = args[1].toLowerCase(Locale.ROOT);
            if (action.equals("tp")) {
                return startsWith(List.of("spawn1", "spawn2"), args[2]);
            }
            if (action.equals("kit")) {
                return startsWith(plugin.kits().names(), args[2]);
            }
            if (BOOLEAN_ACTIONS.contains(action)) {
                return startsWith(BOOLEAN_VALUES, args[2]);
            }
        }
        // Only kit takes a fourth argument, its on/off value.
        if (args.length == 4 && args[1].equalsIgnoreCase("kit")) {
            return startsWith(BOOLEAN_VALUES, args[3]);
        }
        return List.of();
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(plugin.message("&6&lDuelSet 指令帮助"));
        sender.sendMessage(plugin.message("&e/duelset help &7- 查看帮助"));
        sender.sendMessage(plugin.message("&e/duelset create <竞技场名称> &7- 创建竞技场"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> pos1 &7- 设置当前位置为 pos1"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> pos2 &7- 设置当前位置为 pos2"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> setspawn1 &7- 设置玩家1出生点"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> setspawn2 &7- 设置玩家2出生点"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> tp <spawn1|spawn2> &7- 传送到出生点"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> break <true|false> &7- 只破坏玩家放置方块"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> allreset <true|false> &7- 每回合重置"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> stopreset <true|false> &7- 结束重置"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> mobreset <true|false> &7- 重置清除生物"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> itemreset <true|false> &7- 重置清除掉落物"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> blockreset <true|false> &7- 重置清除多余方块"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> countdown <true|false> &7- 开局倒计时"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> effect <true|false> &7- 倒计时黑暗和缓慢效果"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> sounds <true|false> &7- 倒计时音效"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> killsounds <true|false> &7- 击杀音效和胜利音效"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> firework <true|false> &7- 胜利烟花"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> place <true|false> &7- 玩家放置方块"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> outplace <true|false> &7- 允许竞技场外放置方块"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> crystal <true|false> &7- 水晶破坏方块"));
        sender.sendMessage(plugin.message("&e/duelset <竞技场名称> kit <Sword|Axe|BUHC|Mace|Crystal> <true|false> &7- Kit 模式开关"));
        sender.sendMessage(plugin.message("&e/duelset remove <竞技场名称> &7- 删除竞技场"));
    }

    private void teleportSpawn(Player player, Arena arena, String[] args) {
        if (args.length < 3) {
            player.sendMessage(plugin.message("&c用法: /duelset " + arena.name() + " tp <spawn1|spawn2>"));
            return;
        }
        // An unknown selector and a spawn that was never set both give null, so both end in the
        // same error message.
        Location target = args[2].equalsIgnoreCase("spawn1") ? arena.spawn1()
                : args[2].equalsIgnoreCase("spawn2") ? arena.spawn2() : null;
        if (target == null) {
            player.sendMessage(plugin.message("&c出生点不存在或参数错误。"));
            return;
        }
        player.teleport(target);
        player.sendMessage(plugin.message("&a已传送到 &f" + args[2] + "&a。"));
    }

    private void setBoolean(Player player, Arena arena, String[] args, Consumer<Boolean> setter, String name) {
        // isBoolean is checked first because Boolean.parseBoolean turns any other text, e.g.
        // "yes", into false; with the check such input is rejected instead.
        if (args.length < 3 || !isBoolean(args[2])) {
            player.sendMessage(plugin.message("&c用法: /duelset " + arena.name() + " " + args[1].toLowerCase(Locale.ROOT) + " <true|false>"));
            return;
        }
        // parseBoolean ignores case, so "TRUE" gives true, matching the case-insensitive check
        // above.
        boolean value = Boolean.parseBoolean(args[2]);
        setter.accept(value);
        saveAndTell(player, "&a已将 &f" + arena.name() + " &a的 &f" + name + " &a设置为 &f" + value + "&a。");
    }

    private void setKit(Player player, Arena arena, String[] args) {
        if (args.length < 4 || !isBoolean(args[3])) {
            player.sendMessage(plugin.message("&c用法: /duelset " + arena.name() + " kit <Sword|Axe|BUHC|Mace|Crystal> <true|false>"));
            return;
        }
        // The kit name is mapped to its canonical form through the kit registry, and that form is
        // what gets stored and shown; a null result means no such kit.
        String kit = plugin.kits().canonical(args[2]);
        if (kit == null) {
            player.sendMessage(plugin.message("&c未知 Kit: " + args[2]));
            return;
        }
        boolean value = Boolean.parseBoolean(args[3]);
        arena.setKitEnabled(kit, value);
        saveAndTell(player, "&a已将 &f" + arena.name() + " &a的 &f" + kit + " &a模式设置为 &f" + value + "&a。");
    }

    /**
     * The arena store is saved after each single change, before the sender is told, so a reply is
     * only sent once save() has returned.
     */
    private void saveAndTell(CommandSender sender, String message) {
        plugin.arenas().save();
        sender.sendMessage(plugin.message(message));
    }

    /**
     * Accepts only the two words, in any case; "1", "yes" or an empty string are rejected.
     */
    private boolean isBoolean(String value) {
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
    }

    private List<String> arenaNames() {
        List<String> names = new ArrayList<>();
        for (Arena arena : plugin.arenas().all()) {
            names.add(arena.name());
        }
        return names;
    }

    /**
     * Case-insensitive prefix filter that keeps each value's own spelling: prefix "Se" gives
     * "setspawn1" and "setspawn2"; an empty prefix returns every value in its original order.
     */
    private List<String> startsWith(List<String> values, String prefix) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(lower)) {
                result.add(value);
            }
        }
        return result;
    }
}
