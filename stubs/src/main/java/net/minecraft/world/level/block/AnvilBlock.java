// Stand-in for Minecraft's net.minecraft.world.level.block.AnvilBlock: an anvil that opens the anvil menu on a right click.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class AnvilBlock extends Block {
    public AnvilBlock() {
        super("anvil", false);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        // No level or position reaches the menu, so unlike the game's anvil it cannot check reach
        // or get damaged.
        player.openMenu(new SimpleMenuProvider((id, inventory, viewer) -> new AnvilMenu(id, inventory),
                Component.translatable("container.repair")));
        return InteractionResult.SUCCESS;
    }
}
