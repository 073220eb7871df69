// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit;

/**
 * Only ten of Bukkit's codes exist here.
 */
public enum ChatColor {
    DARK_GREEN('2'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f'), BOLD('l');

    public static final char COLOR_CHAR = '\u00A7';
    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override public String toString() { return "" + COLOR_CHAR + code; }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll("(?i)" + java.util.regex.Pattern.quote("" + altColorChar) + "([0-9a-fk-orx])", COLOR_CHAR + "$1");
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)" + COLOR_CHAR + "[0-9a-fk-orx]", "");
    }
}
