/*
 * Opens the queue menu for a player through the GUI manager and refuses the console; joining and
 * leaving queues happen in that menu's click handling. Tab completion offers nothing.
 */
package com.example;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /queue opens the queue menu, where a click on a kit joins its queue.
 */
final class QueueCommand implements BaseCommand {
    private final PvPDulePlugin plugin;
    QueueCommand(PvPDulePlugin plugin) { this.plugin = plugin; }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The command returns true after refusing, so Bukkit adds no usage text.
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.message("&c只有玩家可以使用该指令。")); return true; }
        plugin.gui().openQueueMenu(player);
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return List.of(); }
}
