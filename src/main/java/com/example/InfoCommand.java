/*
 * Answers its command with a fixed four-line info block in gold, yellow and white. The version
 * line is read from the plugin at call time, and no tab completions are offered.
 */
package com.example;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

final class InfoCommand implements BaseCommand {
    private final PvPDulePlugin plugin;

    InfoCommand(PvPDulePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage(ChatColor.GOLD + "[PvPDuel]");
        sender.sendMessage(ChatColor.YELLOW + "作者：" + ChatColor.WHITE + "ExampleDev");
        sender.sendMessage(ChatColor.YELLOW + "语言：" + ChatColor.WHITE + "中文");
        sender.sendMessage(ChatColor.YELLOW + "版本：" + ChatColor.WHITE + plugin.pluginVersion());
        // Returning true tells Bukkit the command was handled, so no usage text is shown, whatever
        // the arguments.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list means no suggestions for any argument.
        return List.of();
    }
}
