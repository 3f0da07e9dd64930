// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the blocks the mod and the stand-in server use, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = register("air", new Block("", false));
    /**
     * Gives cobblestone whatever the tool, since Block.getDrops ignores it; the game drops it only
     * to a pickaxe, and stone with Silk Touch.
     */
    public static final Block STONE = register("stone", new Block("cobblestone", true));
    public static final Block COBBLESTONE = register("cobblestone", new Block("cobblestone", true));
    public static final Block DIRT = register("dirt", new Block("dirt", true));
    public static final Block GRASS_BLOCK = register("grass_block", new Block("dirt", true));
    public static final Block SAND = register("sand", new Block("sand", true));
    public static final Block OAK_LOG = register("oak_log", new Block("oak_log", true));
    /**
     * Ores give one raw item here, unaffected by Fortune or Silk Touch.
     */
    public static final Block IRON_ORE = register("iron_ore", new Block("raw_iron", true));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block("raw_iron", true));
    public static final Block GOLD_ORE = register("gold_ore", new Block("raw_gold", true));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block("raw_gold", true));
    public static final Block COPPER_ORE = register("copper_ore", new Block("raw_copper", true));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block("raw_copper", true));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block("ancient_debris", true));
    public static final Block CHEST = register("chest", new ChestBlock("chest"));
    public static final Block TRAPPED_CHEST = register("trapped_chest", new ChestBlock("trapped_chest"));
    /**
     * Drops one obsidian, where the game gives eight without Silk Touch.
     */
    public static final Block ENDER_CHEST = register("ender_chest", new EnderChestBlock());
    public static final Block HOPPER = register("hopper", new HopperBlock());
    public static final Block ANVIL = register("anvil", new AnvilBlock());
    public static final Block WATER = register("water", new LiquidBlock());
    public static final Block LAVA = register("lava", new LiquidBlock());
    public static final Block BUBBLE_COLUMN = register("bubble_column", new BubbleColumnBlock());
    public static final Block MAGMA_BLOCK = register("magma_block", new Block("magma_block", true));
    public static final Block SOUL_SAND = register("soul_sand", new Block("soul_sand", true));
    public static final Block FIRE = register("fire", new Block("", false));
    public static final Block SOUL_FIRE = register("soul_fire", new Block("", false));
    public static final Block CAMPFIRE = register("campfire", new Block("charcoal", false));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block("soul_soil", false));
    public static final Block CACTUS = register("cactus", new Block("cactus", false));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block("sweet_berries", false));
    public static final Block POWDER_SNOW = register("powder_snow", new Block("", false));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", new Block("pointed_dripstone", false));

    private Blocks() {
    }

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, path, block);
    }
}
