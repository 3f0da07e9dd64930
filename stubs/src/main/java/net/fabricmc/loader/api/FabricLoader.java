// Stand-in for Fabric Loader's FabricLoader: game and config folders and the mods found on the class path.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.impl.Launch;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The folder given by the system property "ixlatia.gameDir", else the working folder. */
    public Path getGameDir() {
        return Path.of(System.getProperty("ixlatia.gameDir", "")).toAbsolutePath().normalize();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Launch.mods().stream().filter(mod -> mod.id().equals(id)).findFirst()
                .map(mod -> {
                    Version version = mod::version;
                    ModMetadata metadata = () -> version;
                    ModContainer container = () -> metadata;
                    return container;
                });
    }

    public boolean isModLoaded(String id) {
        return getModContainer(id).isPresent();
    }
}
