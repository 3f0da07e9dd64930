// Stand-in for Minecraft's net.minecraft.server.Main: starts the server in a game folder and reads console lines from stdin.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRules;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final List<String> ACTIONS = List.of("use", "menu", "click", "give", "equip", "at", "break", "kill",
            "place", "enchant", "die", "status", "rename");
    private static final List<GameRule<Boolean>> RULES = List.of(GameRules.KEEP_INVENTORY, GameRules.SHOW_DEATH_MESSAGES);

    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        // Minecraft's Main parses named options; here the only argument is the game folder, and
        // run is used when none is given.
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        System.setProperty("ixlatia.gameDir", gameDir.toString());
        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) console.add(line);
            } catch (Exception e) {
                LOGGER.error("Console read failed", e);
            }
            // When stdin ends or fails to read, a stop line is queued so the server shuts down;
            // Minecraft's console thread just ends at end of input and leaves the server running.
            console.add("stop");
        }, "Server console handler");
        reader.setDaemon(true);
        Thread server = new Thread(() -> run(gameDir, console, reader), "Server thread");
        server.start();
        server.join();
    }

    /** 20 ticks a second; console lines run on this thread between ticks, each followed by the queued tasks. */
    private static void run(Path gameDir, BlockingQueue<String> console, Thread reader) {
        MinecraftServer server = MinecraftServer.start(gameDir);
        reader.start();
        long next = System.nanoTime();
        try {
            while (server.isRunning()) {
                long wait = next - System.nanoTime();
                // Console lines run as soon as they arrive between ticks, each followed by the
                // queued tasks; Minecraft instead collects them and handles them inside its tick.
                String line = wait > 0 ? console.poll(wait, TimeUnit.NANOSECONDS) : console.poll();
                if (line != null) {
                    handle(server, line.strip());
                    server.runPendingTasks();
                } else if (System.nanoTime() >= next) {
                    server.tickServer();
                    // Ticks are 50 ms apart, and next is never allowed to lag more than one second
                    // behind the clock. After a 3 s stall, next becomes now minus 1 s, so about 20
                    // ticks run back to back and the rest are dropped. Minecraft instead logs a
                    // warning that it can't keep up.
                    next = Math.max(next + 50_000_000L, System.nanoTime() - 1_000_000_000L);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            server.stopServer();
        }
    }

    /**
     * Minecraft's console only runs commands as the server. Here a line can also be a player's
     * command (name: command), a player action (name action ...), or a stub keyword such as join
     * or setblock; any other line goes to runConsole.
     */
    public static void handle(MinecraftServer server, String line) {
        if (line.isEmpty()) return;
        String[] w = line.split("\\s+");
        try {
            if (w[0].endsWith(":") && w.length > 1) {
                ServerPlayer player = player(server, w[0].substring(0, w[0].length() - 1));
                String command = line.substring(w[0].length()).strip();
                LOGGER.info(player.getGameProfile().name() + " issued server command: " + command);
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
                return;
            }
            if (w.length > 1 && ACTIONS.contains(w[1]) && server.getPlayerList().getPlayer(w[0]) != null) {
                act(server, server.getPlayerList().getPlayer(w[0]), w);
                return;
            }
            switch (w[0]) {
                case "join" -> server.connect(w[1]);
                case "leave" -> server.disconnect(player(server, w[1]));
                case "op" -> {
                    int level = w.length > 2 ? Integer.parseInt(w[2]) : 4;
                    server.getPlayerList().op(id(server, w[1]), level);
                    LOGGER.info("Made " + w[1] + " a server operator (level " + level + ")");
                }
                case "perm" -> {
                    boolean value = w.length <= 3 || Boolean.parseBoolean(w[3]);
                    // The permission stand-in is a jar of its own, absent from runs without a permission mod.
                    Class.forName("me.lucko.fabric.api.permissions.v0.Permissions")
                            .getMethod("set", UUID.class, String.class, Boolean.class).invoke(null, id(server, w[1]), w[2], value);
                    LOGGER.info("Set " + w[2] + " = " + value + " for " + w[1]);
                }
                case "setblock" -> {
                    Block block = BuiltInRegistries.BLOCK.getValue(identifier(w[4]));
                    if (block == null) throw new IllegalArgumentException("unknown block " + w[4]);
                    server.overworld().setBlockAndUpdate(pos(w, 1), block.defaultBlockState());
                }
                case "comparator" -> LOGGER.info("Comparator at " + String.join(" ", w[1], w[2], w[3]) + " reads "
                        + AbstractContainerMenu.getRedstoneSignalFromBlockEntity(server.overworld().getBlockEntity(pos(w, 1))));
                case "gamerule" -> {
                    GameRule<Boolean> rule = RULES.stream().filter(r -> r.toString().replace("_", "").equalsIgnoreCase(w[1]))
                            .findFirst().orElseThrow(() -> new IllegalArgumentException("unknown game rule " + w[1]));
                    GameRules rules = server.overworld().getGameRules();
                    if (w.length > 2) rules.set(rule, Boolean.parseBoolean(w[2]), server);
                    LOGGER.info("Gamerule " + rule + " is " + (w.length > 2 ? "now" : "currently") + " set to: " + rules.get(rule));
                }
                case "cat" -> {
                    Cat cat = EntityType.CAT.create(server.overworld());
                    cat.setPos(Integer.parseInt(w[1]) + 0.5, Integer.parseInt(w[2]), Integer.parseInt(w[3]) + 0.5);
                    cat.setInSittingPose(true);
                    server.overworld().addFreshEntity(cat);
                    LOGGER.info("Summoned a sitting cat at " + String.join(" ", w[1], w[2], w[3]));
                }
                case "tick" -> {
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) server.tickServer();
                }
                case "status" -> LOGGER.info(String.valueOf(server.playerStatus()));
                case "stop" -> server.halt();
                default -> server.runConsole(line);
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            LOGGER.warn("Cannot run '" + line + "': " + e);
        }
    }

    /** `<name> <action> ...`: the stand-in player does something in the world. */
    private static void act(MinecraftServer server, ServerPlayer p, String[] w) {
        ServerLevel level = p.level();
        String name = p.getGameProfile().name();
        switch (w[1]) {
            case "use" -> {
                if (w.length > 4) {
                    BlockState state = level.getBlockState(pos(w, 2));
                    LOGGER.info(name + " used " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + ": "
                            + state.getBlock().useWithoutItem(state, level, pos(w, 2), p) + ", open: " + p.containerMenu.getClass().getSimpleName());
                } else {
                    LOGGER.info(name + " use " + w[2] + ": " + UseEntityCallback.EVENT.invoker()
                            .interact(p, level, InteractionHand.MAIN_HAND, player(server, w[2]), null));
                }
            }
            case "menu" -> {
                AbstractContainerMenu menu = p.containerMenu;
                LOGGER.info(name + " menu " + menu.getClass().getSimpleName() + " (" + menu.slots.size() + " slots), carried: " + describe(menu.getCarried()));
                for (int i = 0; i < menu.slots.size(); i++) {
                    ItemStack stack = menu.slots.get(i).getItem();
                    if (!stack.isEmpty()) LOGGER.info("  " + i + ": " + describe(stack));
                }
            }
            case "click" -> {
                AbstractContainerMenu menu = p.containerMenu;
                boolean shift = w.length > 4 && w[4].equals("shift");
                menu.clicked(Integer.parseInt(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0,
                        shift ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, p);
                menu.broadcastChanges();
            }
            case "give" -> give(p, new ItemStack(item(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "equip" -> {
                ItemStack stack = new ItemStack(item(w[3]));
                if (w.length > 5) {
                    ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(stack));
                    enchantments.set(server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                            .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, identifier(w[4]))), Integer.parseInt(w[5]));
                    EnchantmentHelper.setEnchantments(stack, enchantments.toImmutable());
                }
                p.setItemSlot(EquipmentSlot.valueOf(w[2].toUpperCase(Locale.ROOT)), stack);
            }
            case "at" -> p.teleportTo(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "break" -> {
                BlockPos pos = pos(w, 2);
                BlockState state = level.getBlockState(pos);
                // Drops come from the loot of the state as mined with the held tool. Unlike
                // Minecraft, the tool is worn by one even on blocks that break instantly. The
                // drops also go straight into the inventory, or at the feet when it is full,
                // instead of spawning in the world.
                List<ItemStack> drops = Block.getDrops(state, level, pos, level.getBlockEntity(pos), p, p.getMainHandItem());
                // Mining wears the tool in the main hand by one.
                p.getMainHandItem().hurtAndBreak(1, p, EquipmentSlot.MAINHAND);
                level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                LOGGER.info(name + " broke " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + ", drops: "
                        + drops.stream().map(Main::describe).toList());
                drops.forEach(drop -> give(p, drop));
            }
            case "kill" -> {
                Entity entity = EntityType.byString(identifier(w[2]).toString())
                        .orElseThrow(() -> new IllegalArgumentException("unknown mob " + w[2])).create(level);
                if (!(entity instanceof LivingEntity mob)) throw new IllegalArgumentException(w[2] + " is not a mob");
                mob.setPos(p.getX(), p.getY(), p.getZ());
                level.addFreshEntity(mob);
                List<Entity> before = new ArrayList<>();
                level.getAllEntities().forEach(before::add);
                mob.hurtServer(level, level.damageSources().playerAttack(p), Float.MAX_VALUE);
                List<String> drops = new ArrayList<>();
                for (Entity e : level.getAllEntities())
                    if (e instanceof ItemEntity drop && !before.contains(e)) drops.add(describe(drop.getItem()));
                LOGGER.info(name + " killed " + w[2] + ", drops: " + drops);
            }
            case "place" -> {
                ItemStack held = p.getMainHandItem();
                Block block = BuiltInRegistries.BLOCK.getValue(BuiltInRegistries.ITEM.getKey(held.getItem()));
                if (held.isEmpty() || block == Blocks.AIR) throw new IllegalArgumentException("no block in the main hand");
                // Unlike Minecraft, which picks the state from the placement (facing, half and so
                // on) and checks that the block can stand there, the default state is set wherever
                // asked.
                level.setBlockAndUpdate(pos(w, 2), block.defaultBlockState());
                // The placed block entity takes over what the item carries, as its custom name.
                if (level.getBlockEntity(pos(w, 2)) != null) level.getBlockEntity(pos(w, 2)).applyComponentsFromItemStack(held);
                LOGGER.info(name + " placed " + describe(held.copyWithCount(1)) + " at " + String.join(" ", w[2], w[3], w[4]));
                if (!p.hasInfiniteMaterials()) held.shrink(1);
            }
            case "enchant" -> {
                p.setItemSlot(EquipmentSlot.MAINHAND, EnchantmentHelper.enchantItem(p.getRandom(), p.getMainHandItem(), Integer.parseInt(w[2])));
                LOGGER.info(name + " enchanted " + describe(p.getMainHandItem()));
            }
            case "die" -> {
                p.hurtServer(level, level.damageSources().generic(), Float.MAX_VALUE);
                int kept = 0;
                for (int slot = 0; slot < p.getInventory().getContainerSize(); slot++) kept += p.getInventory().getItem(slot).getCount();
                LOGGER.info(name + " died, items still in the inventory: " + kept);
            }
            case "rename" -> {
                if (!(p.containerMenu instanceof AnvilMenu anvil)) throw new IllegalArgumentException(name + " has no anvil open");
                anvil.setItemName(String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
                LOGGER.info(name + " typed the name in the anvil, result: " + describe(anvil.getSlot(2).getItem()));
            }
            case "status" -> LOGGER.info(name + " at " + p.getX() + " " + p.getY() + " " + p.getZ() + ", on ground: " + p.onGround()
                    + ", health: " + p.getHealth() + ", level: " + level.dimension().identifier() + ", experience level: " + p.experienceLevel);
            default -> throw new IllegalArgumentException("unknown action " + w[1]);
        }
    }

    private static void give(ServerPlayer p, ItemStack stack) {
        if (!p.getInventory().add(stack)) p.spawnAtLocation(p.level(), stack);
    }

    /** Item, count, name, and the damage and enchantments when it has them. */
    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) return "empty";
        StringBuilder text = new StringBuilder(BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount() + " " + stack.getHoverName().getString());
        if (stack.getDamageValue() > 0) text.append(", damage ").append(stack.getDamageValue()).append('/').append(stack.getMaxDamage());
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        for (Holder<Enchantment> e : enchantments.keySet()) text.append(", ").append(e.getRegisteredName()).append(' ').append(enchantments.getLevel(e));
        return text.toString();
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static UUID id(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayer(name);
        return player != null ? player.getUUID() : MinecraftServer.offlineId(name);
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.getValue(identifier(id));
        if (item == null || item == Items.AIR) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    private static Identifier identifier(String id) {
        return Identifier.withDefaultNamespace(id.startsWith("minecraft:") ? id.substring(10) : id);
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }
}
