// Stand-in for Minecraft's net.minecraft.world.item.Items: the item kinds, registered into BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item STONE = register("stone", new Item.Properties());
    public static final Item COBBLESTONE = register("cobblestone", new Item.Properties());
    public static final Item DIRT = register("dirt", new Item.Properties());
    public static final Item GRASS_BLOCK = register("grass_block", new Item.Properties());
    public static final Item SAND = register("sand", new Item.Properties());
    public static final Item GLASS = register("glass", new Item.Properties());
    public static final Item OAK_LOG = register("oak_log", new Item.Properties());
    public static final Item CHARCOAL = register("charcoal", new Item.Properties());
    public static final Item OBSIDIAN = register("obsidian", new Item.Properties());
    public static final Item BOOKSHELF = register("bookshelf", new Item.Properties());
    public static final Item CHEST = register("chest", new Item.Properties());
    public static final Item ENDER_CHEST = register("ender_chest", new Item.Properties());
    public static final Item HOPPER = register("hopper", new Item.Properties());
    public static final Item MAGMA_BLOCK = register("magma_block", new Item.Properties());
    public static final Item IRON_ORE = register("iron_ore", new Item.Properties());
    public static final Item DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Item.Properties());
    public static final Item GOLD_ORE = register("gold_ore", new Item.Properties());
    public static final Item DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Item.Properties());
    public static final Item COPPER_ORE = register("copper_ore", new Item.Properties());
    public static final Item DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Item.Properties());
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", new Item.Properties());
    public static final Item RAW_IRON = register("raw_iron", new Item.Properties());
    public static final Item RAW_GOLD = register("raw_gold", new Item.Properties());
    public static final Item RAW_COPPER = register("raw_copper", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item COPPER_INGOT = register("copper_ingot", new Item.Properties());
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item PAPER = register("paper", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item CLOCK = register("clock", new Item.Properties());
    public static final Item COMPASS = register("compass", new Item.Properties());
    public static final Item ARROW = register("arrow", new Item.Properties());
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", new Item.Properties());
    public static final Item BARRIER = register("barrier", new Item.Properties());
    public static final Item GRAY_DYE = register("gray_dye", new Item.Properties());
    public static final Item LIME_DYE = register("lime_dye", new Item.Properties());
    public static final Item GRAY_STAINED_GLASS_PANE = register("gray_stained_glass_pane", new Item.Properties());
    public static final Item LIGHT_GRAY_STAINED_GLASS_PANE = register("light_gray_stained_glass_pane", new Item.Properties());
    public static final Item ANVIL = register("anvil", new Item.Properties());
    public static final Item TRAPPED_CHEST = register("trapped_chest", new Item.Properties());
    public static final Item SOUL_SAND = register("soul_sand", new Item.Properties());
    public static final Item SOUL_SOIL = register("soul_soil", new Item.Properties());
    public static final Item CACTUS = register("cactus", new Item.Properties());
    /**
     * Sweet berries carry no food data in this stub, though in Minecraft they can be eaten.
     */
    public static final Item SWEET_BERRIES = register("sweet_berries", new Item.Properties());
    public static final Item POINTED_DRIPSTONE = register("pointed_dripstone", new Item.Properties());
    public static final Item WRITTEN_BOOK = register("written_book", new Item.Properties().stacksTo(16));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Item.Properties().stacksTo(64));
    public static final Item PLAYER_HEAD = register("player_head", new Item.Properties().stacksTo(64));
    public static final Item BEEF = register("beef", new Item.Properties().food(new FoodProperties(3, 1.8F, false)));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item.Properties().food(new FoodProperties(8, 12.8F, false)));
    public static final Item PORKCHOP = register("porkchop", new Item.Properties().food(new FoodProperties(3, 1.8F, false)));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", new Item.Properties().food(new FoodProperties(8, 12.8F, false)));
    public static final Item CHICKEN = register("chicken", new Item.Properties().food(new FoodProperties(2, 1.2F, false)));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", new Item.Properties().food(new FoodProperties(6, 7.2F, false)));
    public static final Item MUTTON = register("mutton", new Item.Properties().food(new FoodProperties(2, 1.2F, false)));
    public static final Item COOKED_MUTTON = register("cooked_mutton", new Item.Properties().food(new FoodProperties(6, 9.6F, false)));
    public static final Item SALMON = register("salmon", new Item.Properties().food(new FoodProperties(2, 0.4F, false)));
    public static final Item COOKED_SALMON = register("cooked_salmon", new Item.Properties().food(new FoodProperties(6, 9.6F, false)));
    public static final Item SHIELD = register("shield", new Item.Properties().durability(336));
    public static final Item BOW = register("bow", new Item.Properties().durability(384));
    /**
     * Tools and armour get only durability here, while in Minecraft they also carry mining,
     * attribute and, for armour, equipping data.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item.Properties().durability(1561));
    public static final Item IRON_BOOTS = register("iron_boots", new Item.Properties().durability(195));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", new Item.Properties().durability(363));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", new Item.Properties().durability(429));

    private Items() {
    }

    private static Item register(String name, Item.Properties properties) {
        // Each entry, blocks included, is a plain Item here, while in Minecraft block entries are
        // BlockItems that can place their block.
        return Registry.register(BuiltInRegistries.ITEM, name, new Item(properties));
    }
}
