// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a kind of block with its default state, its solidity and the item it drops.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class Block {
    /** Id of the item this block drops when broken ("" for nothing). */
    private final String drop;
    private final boolean solid;
    private BlockState defaultState;

    public Block(String drop, boolean solid) {
        this.drop = drop;
        this.solid = solid;
        registerDefaultState(new BlockState(this, Map.of()));
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isSolid() {
        return solid;
    }

    /** A right click with an empty hand: most blocks do nothing. */
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        return InteractionResult.PASS;
    }

    public MutableComponent getName() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    /** The loot of a broken block: ores give their raw item, other blocks their drop item, once. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
                                           @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        // Tool, entity and block entity are ignored and no loot table runs, so Silk Touch or
        // Fortune change nothing.
        List<ItemStack> drops = new ArrayList<>();
        String drop = state.getBlock().drop;
        if (!drop.isEmpty()) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(drop));
            if (item != null && item != Items.AIR) {
                drops.add(new ItemStack(item));
            }
        }
        return drops;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
