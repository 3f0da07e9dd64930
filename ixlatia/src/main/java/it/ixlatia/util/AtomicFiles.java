package it.ixlatia.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Scritture su file che non lasciano mai un file a meta'. */
public final class AtomicFiles {

    private AtomicFiles() {
    }

    /**
     * Writes the text to a temporary file beside the target, then moves it over the target, so a
     * crash leaves either the old file or the new one, never half of it.
     */
    public static void writeUtf8(Path file, String text) throws IOException {
        // For state.json the temporary file is state.json.tmp in the same directory, so the move
        // stays within one file system.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(temp, text, StandardCharsets.UTF_8);
        try {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException notAtomic) {
            // Where the file system can't move atomically, a plain replace is used instead.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
