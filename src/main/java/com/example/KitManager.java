/*
 * Stores, loads and hands out the five fixed duel kits as 41-slot arrays: slots 0–35 are main
 * inventory storage (0–8 being the hotbar), 36–39 are boots, leggings, chestplate and helmet, and
 * 40 is the off hand. A kit is resolved in three tiers: the player's own YAML file under
 * player-kits/<uuid>/, then the server default under default-kits/, then an in-memory built-in
 * template. Editor GUIs are filled from and saved back to the same slot layout. Any kit name a
 * caller passes is first mapped to its canonical spelling, which is also the file name.
 */
package com.example;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.ShulkerBox;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

final class KitManager {
    /**
     * Number of slots in every kit array: 36 storage slots, four armor slots and one off-hand
     * slot.
     */
    static final int KIT_SIZE = 41;
    /**
     * Canonical kit names; lookups match them ignoring case, and each name plus ".yml" is the
     * kit's file name.
     */
    private static final List<String> KITS = List.of("Sword", "Axe", "BUHC", "Mace", "Crystal");
    private final PvPDulePlugin plugin;
    private final File playerFolder;
    private final File defaultFolder;
    /**
     * Built-in templates keyed by canonical name; they are handed out only through cloneKit, so
     * the stored items are never changed by callers.
     */
    private final Map<String, ItemStack[]> builtIn = new HashMap<>();

    KitManager(PvPDulePlugin plugin) {
        this.plugin = plugin;
        this.playerFolder = new File(plugin.getDataFolder(), "player-kits");
        this.defaultFolder = new File(plugin.getDataFolder(), "default-kits");
        loadBuiltIns();
    }

    /**
     * Creates both kit folders and writes a default file from the built-in template for any kit
     * that has none, so an existing default file is never overwritten.
     */
    void ensureFolders() {
        playerFolder.mkdirs();
        defaultFolder.mkdirs();
        for (String kit : KITS) {
            File file = defaultKitFile(kit);
            if (!file.exists()) saveKit(file, cloneKit(builtIn.get(kit)));
        }
    }

    void reloadFiles() {
        ensureFolders();
        for (String kit : KITS) loadKit(defaultKitFile(kit));
        // listFiles returns null when the folder cannot be read, so the method stops early in that
        // case.
        File[] playerDirs = playerFolder.listFiles(File::isDirectory);
        if (playerDirs == null) return;
        for (File dir : playerDirs) {
            for (String kit : KITS) loadKit(new File(dir, kit + ".yml"));
        }
    }

    boolean exists(String kit) {
        return canonical(kit) != null;
    }

    List<String> names() {
        return KITS;
    }

    /**
     * Returns the KITS spelling of a name that matches ignoring case, for example "bUhC" gives
     * "BUHC"; null input or an unknown name gives null.
     */
    String canonical(String kit) {
        if (kit == null) return null;
        for (String name : KITS) {
            if (name.equalsIgnoreCase(kit)) return name;
        }
        return null;
    }

    /**
     * A personal file wins only if it exists and has an "items" list; otherwise the default file
     * or the built-in template is used.
     */
    ItemStack[] getKit(Player player, String kit) {
        String name = canonical(kit);
        ItemStack[] personal = loadKit(playerKitFile(player.getUniqueId(), name));
        return personal != null ? personal : getDefaultKit(name);
    }

    ItemStack[] getDefaultKit(String kit) {
        String name = canonical(kit);
        ItemStack[] loaded = loadKit(defaultKitFile(name));
        return loaded != null ? loaded : cloneKit(builtIn.get(name));
    }

    void giveKit(Player player, String kit) {
        ItemStack[] contents = getKit(player, kit);
        PlayerInventory inv = player.getInventory();
        // The inventory, armor and off hand are emptied first so that slots the kit leaves null
        // end up empty rather than keeping old items.
        inv.clear();
        inv.setArmorContents(null);
        inv.setItemInOffHand(null);
        // Only the first 36 entries go to storage; armor and the off hand are set separately from
        // slots 36–40.
        ItemStack[] contentsStorage = new ItemStack[36];
        System.arraycopy(contents, 0, contentsStorage, 0, Math.min(36, contents.length));
        inv.setStorageContents(contentsStorage);
        inv.setBoots(cloneItem(contents[36]));
        inv.setLeggings(cloneItem(contents[37]));
        inv.setChestplate(cloneItem(contents[38]));
        inv.setHelmet(cloneItem(contents[39]));
        inv.setItemInOffHand(cloneItem(contents[40]));
        player.updateInventory();
    }

    void fillPlayerEditor(Inventory inv, Player player, String kit) {
        fillKitSlots(inv, getKit(player, kit));
    }

    void fillDefaultEditor(Inventory inv, String kit) {
        fillKitSlots(inv, getDefaultKit(kit));
    }

    void savePlayerEditor(Player player, String kit, Inventory inv) {
        // The whole editor is written to the player's file, so a saved personal kit then overrides
        // the default on every later getKit.
        saveKit(playerKitFile(player.getUniqueId(), canonical(kit)), readEditor(inv));
    }

    void saveDefaultEditor(String kit, Inventory inv) {
        saveKit(defaultKitFile(canonical(kit)), readEditor(inv));
    }

    /**
     * Captures the admin's current inventory in kit order and makes it the server default; storage
     * arrays longer than 36 are cut at 36.
     */
    void saveDefaultFromInventory(Player player, String kit) {
        String name = canonical(kit);
        ItemStack[] contents = new ItemStack[KIT_SIZE];
        ItemStack[] storage = player.getInventory().getStorageContents();
        for (int i = 0; i < Math.min(36, storage.length); i++) contents[i] = cloneItem(storage[i]);
        contents[36] = cloneItem(player.getInventory().getBoots());
        contents[37] = cloneItem(player.getInventory().getLeggings());
        contents[38] = cloneItem(player.getInventory().getChestplate());
        contents[39] = cloneItem(player.getInventory().getHelmet());
        contents[40] = cloneItem(player.getInventory().getItemInOffHand());
        saveKit(defaultKitFile(name), contents);
    }

    private void fillKitSlots(Inventory inv, ItemStack[] contents) {
        // Copies every kit slot into the editor, cloning so that later edits in the GUI cannot
        // change the loaded array.
        for (int i = 0; i < KIT_SIZE; i++) inv.setItem(i, cloneItem(contents[i]));
    }

    private ItemStack[] readEditor(Inventory inv) {
        ItemStack[] contents = new ItemStack[KIT_SIZE];
        for (int i = 0; i < KIT_SIZE; i++) {
            ItemStack item = inv.getItem(i);
            // Empty slots and GUI filler items are saved as null, so padding shown in the editor
            // never becomes part of a kit.
            contents[i] = item == null || GuiManager.isFiller(item) ? null : cloneItem(item);
        }
        return contents;
    }

    /**
     * Returns null when the file is missing or has no "items" list, which tells the callers to
     * fall back to the next tier. Entries that are not ItemStacks become null, a shorter list
     * leaves the remaining slots null, and entries past slot 40 are ignored.
     */
    private ItemStack[] loadKit(File file) {
        if (!file.exists()) return null;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        List<?> raw = yaml.getList("items");
        if (raw == null) return null;
        ItemStack[] contents = new ItemStack[KIT_SIZE];
        for (int i = 0; i < Math.min(KIT_SIZE, raw.size()); i++) {
            if (raw.get(i) instanceof ItemStack item) contents[i] = item;
        }
        return contents;
    }

    private void saveKit(File file, ItemStack[] contents) {
        // Creates the parent folder first, which a player's UUID folder needs before that player's
        // first save.
        file.getParentFile().mkdirs();
        YamlConfiguration yaml = new YamlConfiguration();
        // The full array, including null slots, is stored so that positions survive a save and
        // reload.
        yaml.set("items", Arrays.asList(contents));
        try {
            yaml.save(file);
        } catch (IOException e) {
            // A failed write is logged and not rethrown, so the caller carries on as if the save
            // succeeded.
            plugin.getLogger().severe("Could not save kit: " + e.getMessage());
        }
    }

    private File playerKitFile(UUID uuid, String kit) {
        return new File(new File(playerFolder, uuid.toString()), kit + ".yml");
    }

    private File defaultKitFile(String kit) {
        return new File(defaultFolder, kit + ".yml");
    }

    private void loadBuiltIns() {
        // Slots left out of kit() stay null. BUHC, Crystal and Mace first build the hotbar, armor
        // and off hand through kit() and then fill storage slots 9 and up directly.
        builtIn.put("Sword", kit(
                item(Material.DIAMOND_SWORD), null, null, null, null, null, null, null, null,
                ench(Material.DIAMOND_BOOTS, "protection", 3), ench(Material.DIAMOND_LEGGINGS, "protection", 3),
                ench(Material.DIAMOND_CHESTPLATE, "protection", 3), ench(Material.DIAMOND_HELMET, "protection", 3),
                null));
        builtIn.put("Axe", kit(
                item(Material.DIAMOND_AXE), item(Material.DIAMOND_SWORD), item(Material.CROSSBOW), item(Material.BOW),
                item(Material.ARROW, 6), null, null, null, null,
                item(Material.DIAMOND_BOOTS), item(Material.DIAMOND_LEGGINGS), item(Material.DIAMOND_CHESTPLATE),
                item(Material.DIAMOND_HELMET), item(Material.SHIELD)));
        ItemStack[] buhc = kit(
                ench(Material.DIAMOND_SWORD, "sharpness", 4), ench(ench(Material.DIAMOND_AXE, "sharpness", 1), "efficiency", 3), ench(Material.DIAMOND_PICKAXE, "efficiency", 3),
                ench(Material.CROSSBOW, "piercing", 1), ench(Material.BOW, "power", 1), item(Material.ARROW, 16), item(Material.SHIELD),
                item(Material.GOLDEN_APPLE, 13), item(Material.LAVA_BUCKET),
                ench(Material.DIAMOND_BOOTS, "protection", 3), ench(Material.DIAMOND_LEGGINGS, "protection", 3),
                ench(Material.DIAMOND_CHESTPLATE, "protection", 2), ench(Material.DIAMOND_HELMET, "protection", 3), item(Material.SHIELD));
        // Slots 9–20 hold BUHC's buckets, cobwebs and building blocks.
        buhc[9] = item(Material.LAVA_BUCKET); buhc[10] = item(Material.WATER_BUCKET); buhc[11] = item(Material.WATER_BUCKET);
        buhc[12] = item(Material.WATER_BUCKET); buhc[13] = item(Material.WATER_BUCKET); buhc[14] = item(Material.COBWEB, 8);
        buhc[15] = item(Material.COBBLESTONE, 64); buhc[16] = item(Material.COBBLESTONE, 64); buhc[17] = item(Material.OAK_PLANKS, 64);
        buhc[18] = item(Material.OAK_PLANKS, 64); buhc[19] = item(Material.OAK_PLANKS, 64); buhc[20] = item(Material.OAK_PLANKS, 4);
        builtIn.put("BUHC", buhc);
        ItemStack[] crystal = kit(
                item(Material.NETHERITE_SWORD), item(Material.END_CRYSTAL, 64), item(Material.OBSIDIAN, 64),
                item(Material.RESPAWN_ANCHOR, 64), item(Material.GLOWSTONE, 64), item(Material.ENDER_PEARL, 16),
                item(Material.EXPERIENCE_BOTTLE, 64), item(Material.FIREWORK_ROCKET, 24), item(Material.GOLDEN_APPLE, 16),
                ench(Material.NETHERITE_BOOTS, "protection", 4), ench(Material.NETHERITE_LEGGINGS, "protection", 4),
                ench(Material.NETHERITE_CHESTPLATE, "protection", 4), ench(Material.NETHERITE_HELMET, "protection", 4),
                item(Material.TOTEM_OF_UNDYING));
        // Slots 9–21 receive 13 totems, on top of the totem already in the off hand.
        for (int i = 9; i < 22; i++) crystal[i] = item(Material.TOTEM_OF_UNDYING);
        builtIn.put("Crystal", crystal);
        ItemStack[] mace = kit(
                ench(ench(Material.NETHERITE_AXE, "sharpness", 5), "unbreaking", 3), ench(ench(Material.NETHERITE_SWORD, "sharpness", 5), "unbreaking", 3),
                ench(ench(Material.MACE, "breach", 4), "unbreaking", 3), ench(ench(ench(Material.MACE, "density", 5), "unbreaking", 3), "wind_burst", 1),
                ench(ench(Material.SHIELD, "unbreaking", 3), "mending", 1), item(Material.GOLDEN_APPLE, 64), item(Material.GOLDEN_APPLE, 64),
                item(Material.ENDER_PEARL, 16), item(Material.ENDER_PEARL, 16),
                ench(ench(Material.NETHERITE_BOOTS, "protection", 4), "feather_falling", 4),
                ench(Material.NETHERITE_LEGGINGS, "protection", 4), ench(Material.NETHERITE_CHESTPLATE, "protection", 4),
                ench(Material.NETHERITE_HELMET, "protection", 4), item(Material.TOTEM_OF_UNDYING));
        mace[9] = item(Material.ENDER_PEARL, 16); mace[10] = item(Material.WIND_CHARGE, 64); mace[11] = item(Material.WIND_CHARGE, 64);
        mace[12] = item(Material.TOTEM_OF_UNDYING);
        // Slots 13–23 receive 11 strength potions and slots 24–33 receive 10 speed potions; slot
        // 34 gets the worn elytra and slot 35 the supply shulker box.
        for (int i = 13; i < 24; i++) mace[i] = splash(PotionEffectType.STRENGTH, 1800, 1, "力量 II 喷溅药水");
        for (int i = 24; i < 34; i++) mace[i] = splash(PotionEffectType.SPEED, 1800, 1, "速度 II 喷溅药水");
        mace[34] = elytra150();
        mace[35] = maceShulker();
        builtIn.put("Mace", mace);
    }

    /**
     * Places the nine hotbar items at 0–8 and the armor and off-hand items at 36–40, leaving
     * storage slots 9–35 null.
     */
    private static ItemStack[] kit(ItemStack h0, ItemStack h1, ItemStack h2, ItemStack h3, ItemStack h4, ItemStack h5,
                                   ItemStack h6, ItemStack h7, ItemStack h8, ItemStack boots, ItemStack leg,
                                   ItemStack chest, ItemStack helmet, ItemStack off) {
        ItemStack[] c = new ItemStack[KIT_SIZE];
        c[0] = h0; c[1] = h1; c[2] = h2; c[3] = h3; c[4] = h4; c[5] = h5; c[6] = h6; c[7] = h7; c[8] = h8;
        c[36] = boots; c[37] = leg; c[38] = chest; c[39] = helmet; c[40] = off;
        return c;
    }

    private static ItemStack item(Material material) { return new ItemStack(material); }
    private static ItemStack item(Material material, int amount) { return new ItemStack(material, amount); }

    private static ItemStack ench(Material material, String key, int level) {
        return ench(item(material), key, level);
    }

    /**
     * The name is looked up in the minecraft namespace; an unknown name leaves the item unchanged.
     * Unsafe adding skips the normal level and item checks, and calls can be nested to stack
     * several enchantments on one item.
     */
    private static ItemStack ench(ItemStack item, String key, int level) {
        Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(key));
        if (enchantment != null) item.addUnsafeEnchantment(enchantment, level);
        return item;
    }

    private static ItemStack splash(PotionEffectType type, int duration, int amplifier, String name) {
        ItemStack item = new ItemStack(Material.SPLASH_POTION);
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        // At 20 ticks per second a duration of 1800 ticks is 90 seconds, and amplifier 1 is effect
        // level II.
        meta.addCustomEffect(new PotionEffect(type, duration, amplifier), true);
        meta.setDisplayName(ChatColor.LIGHT_PURPLE + name);
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack elytra150() {
        ItemStack item = new ItemStack(Material.ELYTRA);
        Damageable meta = (Damageable) item.getItemMeta();
        // Damage is set so that 150 durability remains; for example, a maximum of 432 gives damage
        // 282. The clamp keeps the damage at 0 if the maximum is below 150.
        meta.setDamage(Math.max(0, Material.ELYTRA.getMaxDurability() - 150));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Fills a shulker box's 27 slots with 14 speed and 13 strength splash potions; the edited
     * block state must be written back with setBlockState before the meta is applied to the item.
     */
    private static ItemStack maceShulker() {
        ItemStack item = new ItemStack(Material.PURPLE_SHULKER_BOX);
        var meta = (BlockStateMeta) item.getItemMeta();
        var shulker = (ShulkerBox) meta.getBlockState();
        for (int i = 0; i < 14; i++) shulker.getInventory().addItem(splash(PotionEffectType.SPEED, 1800, 1, "速度 II 喷溅药水"));
        for (int i = 0; i < 13; i++) shulker.getInventory().addItem(splash(PotionEffectType.STRENGTH, 1800, 1, "力量 II 喷溅药水"));
        meta.setBlockState(shulker);
        meta.setDisplayName(ChatColor.LIGHT_PURPLE + "Mace 补给潜影盒");
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack[] cloneKit(ItemStack[] contents) {
        ItemStack[] clone = new ItemStack[KIT_SIZE];
        // The copy is always KIT_SIZE long, so a shorter source is padded with null and a longer
        // one is cut.
        for (int i = 0; i < Math.min(KIT_SIZE, contents.length); i++) clone[i] = cloneItem(contents[i]);
        return clone;
    }

    private static ItemStack cloneItem(ItemStack item) {
        return item == null ? null : item.clone();
    }
}
