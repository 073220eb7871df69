package com.example;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /leave does what /duel leave does: leave the queue, then forfeit, stop spectating or withdraw
 * the player's own challenges.
 */
final class LeaveCommand implements BaseCommand {
    private final PvPDulePlugin plugin;
    LeaveCommand(PvPDulePlugin plugin) { this.plugin = plugin; }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.message("&c只有玩家可以使用该指令。")); return true; }
        // The queue is left first, then duels().leave handles a duel, spectating or sent
        // challenges.
        plugin.queues().leave(player, true);
        plugin.duels().leave(player);
        return true;
    }

    /**
     * Takes no arguments, so nothing is completed.
     */
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return List.of(); }
}
