/*
 * Immutable pair of the material a spawner tier drops and its price.
 */
package org.garvania.betterSpawners.data;

import org.bukkit.Material;

public class SpawnerTier {
    private final Material drop;
    private final double price;

    public SpawnerTier(Material drop, double price) {
        this.drop = drop;
        this.price = price;
    }

    public Material getDrop() {
        return drop;
    }

    public double getPrice() {
        return price;
    }
}
