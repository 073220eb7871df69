// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private BlockData data = new BlockData(Material.AIR);

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return data.getMaterial(); }
    public void setType(Material type) { data = new BlockData(type); }
    /**
     * The physics flag is ignored, and no neighbouring block updates happen here.
     */
    public void setType(Material type, boolean applyPhysics) { setType(type); }
    public BlockData getBlockData() { return data.clone(); }
    public void setBlockData(BlockData data, boolean applyPhysics) { this.data = data.clone(); }
}
