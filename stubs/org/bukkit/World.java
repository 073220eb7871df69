// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Blocks are made on first use and start as air; entities stay until removed.
 */
public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean allowMonsters = true;
    private boolean storm = true;
    private long time;

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(this, x, y, z));
    }

    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        return new ArrayList<>(entities);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = switch (type) {
            case FIREWORK_ROCKET -> new Firework(location);
            case END_CRYSTAL -> new EnderCrystal(location);
            // Only rockets and end crystals can be spawned here, while Bukkit spawns any spawnable
            // entity type.
            default -> throw new IllegalArgumentException("Cannot spawn " + type);
        };
        entities.add(entity);
        return entity;
    }

    public Item dropItem(Location location, ItemStack item) {
        Item entity = new Item(location);
        entities.add(entity);
        return entity;
    }

    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    public boolean getAllowMonsters() { return allowMonsters; }
    /**
     * The allowAnimals flag is ignored here.
     */
    public void setSpawnFlags(boolean allowMonsters, boolean allowAnimals) { this.allowMonsters = allowMonsters; }
    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; }
    /**
     * Thunder and the weather and thunder durations are ignored here, so they have no effect on
     * the world.
     */
    public void setThundering(boolean thundering) {}
    public void setWeatherDuration(int duration) {}
    public void setThunderDuration(int duration) {}
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }

    /**
     * A rule that was never set gives null here, while Bukkit gives the world's current value for
     * the rule.
     */
    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) { return (T) gameRules.get(rule); }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule, value);
        return true;
    }
}
