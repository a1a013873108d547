// Stand-in for the Paper API's org.bukkit.block.BlockState: a snapshot of a block that update()
// writes back.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockState {
    protected final Block block;
    private final Material type;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Location getLocation() {
        return block.getLocation();
    }

    public boolean update() {
        return block.getType() == type;
    }
}
