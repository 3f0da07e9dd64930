// Stand-in for Minecraft's net.minecraft.world.level.block.BubbleColumnBlock: water with bubbles that push entities up, or drag them down (DRAG_DOWN).
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class BubbleColumnBlock extends Block {
    public static final BooleanProperty DRAG_DOWN = BooleanProperty.create("drag");

    public BubbleColumnBlock() {
        super("", false);
        registerDefaultState(new BlockState(this, Map.of(DRAG_DOWN, true)));
    }
}
