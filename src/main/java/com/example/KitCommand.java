/*
 * Lets a player open the kit picker through the GUI manager. The console is refused with a
 * message, and tab completion offers nothing.
 */
package com.example;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /kit opens the kit picker; the chosen kit opens in the player's own editor.
 */
final class KitCommand implements BaseCommand {
    private final PvPDulePlugin plugin;
    KitCommand(PvPDulePlugin plugin) { this.plugin = plugin; }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The method returns true even on refusal, so Bukkit does not print the command's usage
        // text in addition to this message.
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.message("&c只有玩家可以使用该指令。")); return true; }
        plugin.gui().openKitEditSelect(player);
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return List.of(); }
}
