// Stand-in for Minecraft's net.minecraft.world.level.storage.PlayerDataStorage: player .dat files (gzip NBT) in world/playerdata.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Player;

public class PlayerDataStorage {
    private final File playerDir;
    private final RegistryAccess registries;

    public PlayerDataStorage(File playerDir, RegistryAccess registries) {
        this.playerDir = playerDir;
        this.registries = registries;
        playerDir.mkdirs();
    }

    /** Writes the player to <uuid>.dat through a temporary file, keeping the previous one as <uuid>.dat_old. */
    public void save(Player player) {
        try {
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
            player.saveWithoutId(output);
            CompoundTag tag = output.buildResult();
            NbtUtils.addCurrentDataVersion(tag);
            Path dir = playerDir.toPath();
            Path temp = Files.createTempFile(dir, player.getUUID() + "-", ".dat");
            NbtIo.writeCompressed(tag, temp);
            Util.safeReplaceFile(dir.resolve(player.getUUID() + ".dat"), temp, dir.resolve(player.getUUID() + ".dat_old"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Loads <uuid>.dat into the player if the file exists; returns whether it did. */
    public boolean load(Player player) {
        Path file = playerDir.toPath().resolve(player.getUUID() + ".dat");
        // Only <uuid>.dat is read here; Minecraft falls back to <uuid>.dat_old when the main file
        // can't be read.
        if (!Files.isRegularFile(file)) return false;
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            player.load(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
