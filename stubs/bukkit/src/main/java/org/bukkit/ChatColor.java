package org.bukkit;

/**
 * Stand-in for Bukkit's ChatColor: the colour codes Companies uses, and stripping them.
 */
public enum ChatColor {
    GREEN('a'), RED('c'), GOLD('6'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", "");
    }
}
