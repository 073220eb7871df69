/*
 * Handles the /duel command and its tab completion for players. onCommand checks arguments in a
 * fixed order. No arguments opens the lobby menu. The hidden _accept and _deny tokens carry a
 * challenger UUID from clickable buttons. Named subcommands come next, and only after them are
 * arguments read as a player name, optionally followed by a kit and a round count. Work goes to
 * the plugin's GUI, duel, queue and stats services, and every path returns true.
 */
package com.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

final class DuelCommand implements BaseCommand {
    private final PvPDulePlugin plugin;
    DuelCommand(PvPDulePlugin plugin) { this.plugin = plugin; }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are ignored; returning true keeps Bukkit from printing the usage
        // text.
        if (!(sender instanceof Player player)) return true;
        if (args.length == 0) { plugin.gui().openLobbyPlayers(player); return true; }
        // These tokens are checked before the subcommands and take a UUID rather than a name; tab
        // completion never offers them.
        if (args.length >= 1 && args[0].equalsIgnoreCase("_accept")) { handleChallengeButton(player, args, true); return true; }
        if (args.length >= 1 && args[0].equalsIgnoreCase("_deny")) { handleChallengeButton(player, args, false); return true; }
        if (args.length >= 1 && args[0].equalsIgnoreCase("deny")) {
            if (args.length < 2) { player.sendMessage(plugin.message("&c用法: /duel deny <玩家名>")); return true; }
            // Resolves the name through the offline-player lookup, so the named player need not be
            // online.
            plugin.duels().deny(player, Bukkit.getOfflinePlayer(args[1]).getUniqueId());
            return true;
        }
        if (args.length >= 1 && args[0].equalsIgnoreCase("help")) { sendHelp(player); return true; }
        // Leaves the queue first, then any duel, so one command exits either state.
        if (args.length >= 1 && args[0].equalsIgnoreCase("leave")) { plugin.queues().leave(player, true); plugin.duels().leave(player); return true; }
        if (args.length >= 1 && args[0].equalsIgnoreCase("top")) { plugin.stats().sendTop(player); return true; }
        if (args.length >= 1 && args[0].equalsIgnoreCase("stats")) {
            // Without a second argument the sender's own stats are shown.
            UUID target = args.length > 1 ? Bukkit.getOfflinePlayer(args[1]).getUniqueId() : player.getUniqueId();
            plugin.stats().sendStats(player, target);
            return true;
        }
        // Subcommand words were matched above, so a lone argument reaching here is taken as an
        // online player's exact name and opens the kit menu.
        if (args.length == 1) {
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null) { player.sendMessage(plugin.message("&c目标玩家不在线。")); return true; }
            plugin.gui().openDuelKit(player, target);
            return true;
        }
        // The second argument is the kit and the third the round count, and any further arguments
        // are ignored; an offline target ends the command without a message.
        if (args.length >= 3) {
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target != null) {
                try {
                    plugin.duels().challenge(player, target, args[1], Integer.parseInt(args[2]));
                }
                catch (NumberFormatException e) { player.sendMessage(plugin.message("&c局数必须是数字。")); }
            }
            return true;
        }
        // Reached with exactly two arguments that match no subcommand.
        sendHelp(player);
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> out = new ArrayList<>();
            out.add("deny"); out.add("help"); out.add("leave"); out.add("stats"); out.add("top");
            // The first argument offers subcommand words and online player names together.
            Bukkit.getOnlinePlayers().forEach(p -> out.add(p.getName()));
            return filter(out, args[0]);
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("deny") || args[0].equalsIgnoreCase("stats"))) {
            List<String> out = new ArrayList<>();
            Bukkit.getOnlinePlayers().forEach(p -> out.add(p.getName()));
            return filter(out, args[1]);
        }
        // After a player name, the second argument completes kit names.
        if (args.length == 2 && !List.of("deny", "help", "leave", "stats", "top").contains(args[0].toLowerCase(Locale.ROOT)))
            return filter(plugin.kits().names(), args[1]);
        return List.of();
    }

    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "=== PvPDuel 帮助 ===");
        player.sendMessage(ChatColor.YELLOW + "/duel <玩家名>" + ChatColor.WHITE + " - 向玩家发起决斗请求");
        player.sendMessage(ChatColor.YELLOW + "/duel <玩家名> <Kit> <局数>" + ChatColor.WHITE + " - 直接发起指定模式决斗");
        player.sendMessage(ChatColor.YELLOW + "/duel deny <玩家名>" + ChatColor.WHITE + " - 拒绝决斗请求");
        player.sendMessage(ChatColor.YELLOW + "/duel leave" + ChatColor.WHITE + " - 离开对局/观战/取消请求");
        player.sendMessage(ChatColor.YELLOW + "/queue" + ChatColor.WHITE + " - 打开匹配队列选择界面");
        player.sendMessage(ChatColor.YELLOW + "/queueleave" + ChatColor.WHITE + " - 退出匹配队列");
        player.sendMessage(ChatColor.YELLOW + "/kit" + ChatColor.WHITE + " - 打开 Kit 编辑选择界面");
        player.sendMessage(ChatColor.YELLOW + "/spec" + ChatColor.WHITE + " - 打开观战菜单");
        player.sendMessage(ChatColor.YELLOW + "/duel stats [玩家]" + ChatColor.WHITE + " - 查看玩家统计");
        player.sendMessage(ChatColor.YELLOW + "/duel top" + ChatColor.WHITE + " - 查看排行榜");
        player.sendMessage(ChatColor.YELLOW + "/duelset" + ChatColor.WHITE + " - 竞技场和大厅管理(管理员)");
        player.sendMessage(ChatColor.YELLOW + "/pvpset <玩家> <分数>" + ChatColor.WHITE + " - 修改玩家分数(管理员)");
    }

    /**
     * Too few arguments and any IllegalArgumentException in the block, including a malformed UUID,
     * both get the same invalid-request reply.
     */
    private void handleChallengeButton(Player player, String[] args, boolean accept) {
        if (args.length < 2) { player.sendMessage(plugin.message("&c该决斗请求无效。")); return; }
        try {
            UUID challengerId = UUID.fromString(args[1]);
            if (accept) plugin.duels().accept(player, challengerId);
            else plugin.duels().deny(player, challengerId);
        }
        catch (IllegalArgumentException ignored) { player.sendMessage(plugin.message("&c该决斗请求无效。")); }
    }
    /**
     * Case-insensitive prefix match: input "LE" keeps "leave" but not "deny".
     */
    private static List<String> filter(List<String> values, String input) { return values.stream().filter(v -> v.toLowerCase(Locale.ROOT).startsWith(input.toLowerCase(Locale.ROOT))).toList(); }
}
