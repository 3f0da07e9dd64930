// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock: water or lava, with LEVEL 0 for a source block.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);

    public LiquidBlock() {
        super("", false);
        registerDefaultState(new BlockState(this, Map.of(LEVEL, 0)));
    }
}
