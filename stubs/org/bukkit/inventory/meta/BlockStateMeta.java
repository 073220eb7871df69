// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.inventory.meta;

import org.bukkit.block.ShulkerBox;

public interface BlockStateMeta extends ItemMeta {
    ShulkerBox getBlockState();
    void setBlockState(ShulkerBox state);
}
