// Stand-in for the Paper API's org.bukkit.Material (written from the plug-in's calls; see README).
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, SPAWNER, CHEST, BARRIER,
    BOOK, PAPER, MAP, ARROW, NAME_TAG,
    EMERALD, EMERALD_BLOCK, DIAMOND, IRON_INGOT, GOLD_INGOT, LIME_DYE, RED_DYE,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE,
    ROTTEN_FLESH, BONE, STRING, GUNPOWDER, SPIDER_EYE, ENDER_PEARL, BLAZE_ROD, FEATHER,
    CHICKEN, BEEF, LEATHER, PORKCHOP, MUTTON, WHITE_WOOL, SLIME_BALL,
    CREEPER_HEAD, ZOMBIE_HEAD, SKELETON_SKULL, WITHER_SKELETON_SKULL, DRAGON_HEAD, PIGLIN_HEAD,
    ZOMBIE_SPAWN_EGG, SKELETON_SPAWN_EGG, SPIDER_SPAWN_EGG, CAVE_SPIDER_SPAWN_EGG, CREEPER_SPAWN_EGG,
    COW_SPAWN_EGG, PIG_SPAWN_EGG, SHEEP_SPAWN_EGG, CHICKEN_SPAWN_EGG, BLAZE_SPAWN_EGG,
    ENDERMAN_SPAWN_EGG, SLIME_SPAWN_EGG, WITCH_SPAWN_EGG;

    // Lenient lookup for names typed by admins or stored in files; null when unknown.
    public static Material matchMaterial(String name) {
        // Bukkit throws IllegalArgumentException on null; this stub returns null.
        if (name == null) {
            return null;
        }
        String filtered = name.trim();
        if (filtered.toLowerCase(Locale.ROOT).startsWith("minecraft:")) {
            filtered = filtered.substring("minecraft:".length());
        }
        // Bukkit drops hyphens and other non-word characters rather than making them underscores.
        filtered = filtered.toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        try {
            return valueOf(filtered);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
