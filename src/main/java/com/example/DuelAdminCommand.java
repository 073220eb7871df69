/*
 * Handles the admin points command. It checks the admin permission and parses the points, then
 * writes them for the named player through the stats store and echoes the value. Tab completion
 * offers online player names that match the typed prefix.
 */
package com.example;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /pvpset <player> <points> sets a player's points; admins only, and usable from the console.
 */
final class DuelAdminCommand implements BaseCommand {
    private final PvPDulePlugin plugin;
    DuelAdminCommand(PvPDulePlugin plugin) { this.plugin = plugin; }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("pvpduel.admin")) { sender.sendMessage(plugin.message("&c你没有权限。")); return true; }
        if (args.length < 2) { sender.sendMessage(plugin.message("&c用法: /pvpset <玩家> <分数>")); return true; }
        int points;
        try { points = Integer.parseInt(args[1]); }
        catch (NumberFormatException e) { sender.sendMessage(plugin.message("&c用法: /pvpset <玩家> <分数>")); return true; }
        // getOfflinePlayer gives a UUID for any name, so the console can set points for a player
        // who is not online, as the test does for carol.
        plugin.stats().setPoints(Bukkit.getOfflinePlayer(args[0]).getUniqueId(), points);
        // The echo shows max(0, points), so "-3" is reported as 0, which is also what the test
        // reads back from the stats.
        sender.sendMessage(plugin.message("&a已将 &f" + args[0] + " &a的分数设置为 &f" + Math.max(0, points) + "&a。"));
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument, the player name, is completed, and senders without
        // pvpduel.admin get nothing. The prefix match ignores case.
        if (args.length != 1 || !sender.hasPermission("pvpduel.admin")) return List.of();
        return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(args[0].toLowerCase(Locale.ROOT))).toList();
    }
}
