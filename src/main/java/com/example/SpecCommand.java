/*
 * Without arguments, opens the spectator menu of running duels. With a name, it looks up that
 * online player and asks the duel manager to let the sender watch their duel. Tab completion
 * suggests names of players the duel manager lists as active.
 */
package com.example;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /spec opens the menu of running duels; /spec <player> watches that player's duel.
 */
final class SpecCommand implements BaseCommand {
    private final PvPDulePlugin plugin;
    SpecCommand(PvPDulePlugin plugin) { this.plugin = plugin; }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.message("&c只有玩家可以使用该指令。")); return true; }
        if (args.length == 0) { plugin.gui().openSpectatorMenu(player); return true; }
        // getPlayerExact needs the full name, ignoring case, so a partial or unknown name is
        // reported as offline.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) { player.sendMessage(plugin.message("&c目标玩家不在线。")); return true; }
        plugin.duels().watch(player, target);
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        // Only the first argument is completed, from the duel manager's active players filtered by
        // the typed prefix, ignoring case.
        return plugin.duels().activePlayers().stream().map(Player::getName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(args[0].toLowerCase(Locale.ROOT))).toList();
    }
}
