/*
 * Dispatches the admin subcommands after one permission check. "reload" asks the plugin to reload
 * its data. "savekit" turns the typed name into the kit manager's canonical name, which is null
 * for unknown kits, before storing the sender's inventory as that kit's default. Any other input
 * falls through to the usage line. Tab completion suggests the two subcommands, then kit names
 * after savekit.
 */
package com.example;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Admin command: "/pvpduel reload" reloads config, kits, arenas and stats; "/pvpduel savekit
 * <Kit>" stores the admin's own inventory as that kit's default.
 */
final class PvPDuelCommand implements BaseCommand {
    private final PvPDulePlugin plugin;
    PvPDuelCommand(PvPDulePlugin plugin) { this.plugin = plugin; }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("pvpduel.admin")) { sender.sendMessage(plugin.message("&c你没有权限。")); return true; }
        if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
            plugin.reloadPluginData();
            sender.sendMessage(plugin.message("&a已重载配置、Kit、竞技场和统计。"));
            return true;
        }
        // With fewer than two arguments, "savekit" falls through to the usage line. It needs a
        // player because the kit is taken from the sender's own inventory.
        if (args.length >= 2 && args[0].equalsIgnoreCase("savekit")) {
            if (!(sender instanceof Player player)) { sender.sendMessage(plugin.message("&c只有玩家可以使用该指令。")); return true; }
            String kit = plugin.kits().canonical(args[1]);
            if (kit == null) { player.sendMessage(plugin.message("&c未知 Kit: " + args[1])); return true; }
            plugin.kits().saveDefaultFromInventory(player, kit);
            player.sendMessage(plugin.message("&a已将你的背包保存为 &f" + kit + " &a的默认 Kit。"));
            return true;
        }
        sender.sendMessage(plugin.message("&c用法: /pvpduel reload | /pvpduel savekit <Kit>"));
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("pvpduel.admin")) return List.of();
        // The first argument completes to the subcommands. The second completes to kit names only
        // after savekit, and anything else completes to nothing.
        List<String> values = args.length == 1 ? List.of("reload", "savekit")
                : args.length == 2 && args[0].equalsIgnoreCase("savekit") ? plugin.kits().names() : List.of();
        // The filter works on the last argument typed, so one prefix check serves both positions;
        // for example, "sa" in the first position gives "savekit".
        return values.stream().filter(v -> v.toLowerCase(Locale.ROOT).startsWith(args[args.length - 1].toLowerCase(Locale.ROOT))).toList();
    }
}
