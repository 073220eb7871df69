// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    void setDamage(int damage);
}
