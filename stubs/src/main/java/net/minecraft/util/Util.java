// Stand-in for Minecraft's net.minecraft.util.Util: file helpers (here the safe file replacement).
package net.minecraft.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class Util {
    private Util() {
    }

    /** Puts replacement in place of target, keeping the previous target as backup. */
    public static void safeReplaceFile(Path target, Path replacement, Path backup) throws IOException {
        if (Files.exists(target)) {
            Files.move(target, backup, StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(replacement, target, StandardCopyOption.REPLACE_EXISTING);
    }
}
