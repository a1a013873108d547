// Stand-in for the Paper API's org.bukkit.entity.EntityType (written from the plug-in's calls; see README).
package org.bukkit.entity;

public enum EntityType {
    // Living and spawnable (Paper 1.20.6 names).
    ALLAY(true, true), ARMADILLO(true, true), AXOLOTL(true, true), BAT(true, true), BEE(true, true),
    /**
     * Paper's enum also lists boats, minecarts, projectiles and many other kinds, and valueOf in
     * this stub rejects those names.
     */
    BLAZE(true, true), BOGGED(true, true), BREEZE(true, true), CAMEL(true, true), CAT(true, true),
    CAVE_SPIDER(true, true), CHICKEN(true, true), COD(true, true), COW(true, true), CREEPER(true, true),
    DOLPHIN(true, true), DONKEY(true, true), DROWNED(true, true), ELDER_GUARDIAN(true, true),
    ENDER_DRAGON(true, true), ENDERMAN(true, true), ENDERMITE(true, true), EVOKER(true, true),
    FOX(true, true), FROG(true, true), GHAST(true, true), GIANT(true, true), GLOW_SQUID(true, true),
    GOAT(true, true), GUARDIAN(true, true), HOGLIN(true, true), HORSE(true, true), HUSK(true, true),
    ILLUSIONER(true, true), IRON_GOLEM(true, true), LLAMA(true, true), MAGMA_CUBE(true, true),
    MOOSHROOM(true, true), MULE(true, true), OCELOT(true, true), PANDA(true, true), PARROT(true, true),
    PHANTOM(true, true), PIG(true, true), PIGLIN(true, true), PIGLIN_BRUTE(true, true),
    PILLAGER(true, true), POLAR_BEAR(true, true), PUFFERFISH(true, true), RABBIT(true, true),
    RAVAGER(true, true), SALMON(true, true), SHEEP(true, true), SHULKER(true, true),
    SILVERFISH(true, true), SKELETON(true, true), SKELETON_HORSE(true, true), SLIME(true, true),
    SNIFFER(true, true), SNOW_GOLEM(true, true), SPIDER(true, true), SQUID(true, true),
    STRAY(true, true), STRIDER(true, true), TADPOLE(true, true), TRADER_LLAMA(true, true),
    TROPICAL_FISH(true, true), TURTLE(true, true), VEX(true, true), VILLAGER(true, true),
    VINDICATOR(true, true), WANDERING_TRADER(true, true), WARDEN(true, true), WITCH(true, true),
    WITHER(true, true), WITHER_SKELETON(true, true), WOLF(true, true), ZOGLIN(true, true),
    ZOMBIE(true, true), ZOMBIE_HORSE(true, true), ZOMBIE_VILLAGER(true, true),
    ZOMBIFIED_PIGLIN(true, true),
    // Not offered in the mob list.
    PLAYER(true, false), ARROW(false, true), ITEM(false, true), ARMOR_STAND(false, true),
    UNKNOWN(false, false);

    private final boolean alive;
    private final boolean spawnable;

    EntityType(boolean alive, boolean spawnable) {
        this.alive = alive;
        this.spawnable = spawnable;
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * ITEM counts as spawnable in this stub, while Paper's ITEM is not spawnable.
     */
    public boolean isSpawnable() {
        return spawnable;
    }
}
