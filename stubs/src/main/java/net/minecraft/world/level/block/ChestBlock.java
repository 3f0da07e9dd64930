// Stand-in for Minecraft's net.minecraft.world.level.block.ChestBlock: a chest that opens its 27 slots unless a solid block or a sitting cat is on top.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlock extends Block implements EntityBlock {
    public ChestBlock(String drop) {
        super(drop, false);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    /** A right click on the chest: opens it, or does nothing when it is blocked. */
    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        if (isChestBlockedAt(level, pos) || !(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
            return InteractionResult.PASS;
        }
        openChestMenu(player, chest, getName());
        return InteractionResult.SUCCESS;
    }

    static void openChestMenu(Player player, Container container, net.minecraft.network.chat.Component title) {
        // Always three rows: two chests side by side never join into one large chest here.
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, viewer) -> ChestMenu.threeRows(id, inventory, container), title));
    }

    public static boolean isChestBlockedAt(LevelAccessor level, BlockPos pos) {
        return isBlockedChestByBlock(level, pos) || isCatSittingOnChest(level, pos);
    }

    private static boolean isBlockedChestByBlock(BlockGetter level, BlockPos pos) {
        // Tests isSolid, where the game's chest asks whether the block above is a redstone
        // conductor, as EnderChestBlock does.
        return level.getBlockState(pos.above()).isSolid();
    }

    private static boolean isCatSittingOnChest(LevelAccessor level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            BlockPos above = pos.above();
            for (Entity entity : serverLevel.getAllEntities()) {
                // Only a cat standing exactly in the block above counts, and only in a
                // ServerLevel.
                if (entity instanceof Cat cat && cat.isInSittingPose() && cat.blockPosition().equals(above)) {
                    return true;
                }
            }
        }
        return false;
    }
}
