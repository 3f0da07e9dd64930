// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer: the "main" entrypoint a mod implements.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
