// Stand-in for Fabric Loader's mod discovery and launch: reads fabric.mod.json files and runs the "main" entrypoints.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ModInitializer;

public final class Launch {
    /** One fabric.mod.json: its id, version, "main" entrypoint classes and mixin config names. */
    public record Mod(String id, String version, List<String> mainEntrypoints, List<String> mixinConfigs) {
    }

    private static List<Mod> mods;
    private static boolean booted;

    private Launch() {
    }

    /** Every fabric.mod.json on the class path, read once. */
    public static synchronized List<Mod> mods() {
        if (mods == null) {
            List<Mod> found = new ArrayList<>();
            try {
                // Only fabric.mod.json files on the class path are read; Fabric Loader also scans
                // the mods folder and nested jars.
                Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
                        // A missing version becomes 0.0.0; Fabric Loader rejects a fabric.mod.json
                        // that has none.
                        found.add(new Mod(json.get("id").getAsString(),
                                json.has("version") ? json.get("version").getAsString() : "0.0.0",
                                strings(entrypoints.getAsJsonArray("main"), "value"),
                                strings(json.getAsJsonArray("mixins"), "config")));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read fabric.mod.json files", e);
            }
            mods = Collections.unmodifiableList(found);
        }
        return mods;
    }

    /** Entries are either plain strings or objects holding the string under {@code key}. */
    private static List<String> strings(JsonArray array, String key) {
        List<String> out = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                out.add(element.isJsonObject() ? element.getAsJsonObject().get(key).getAsString() : element.getAsString());
            }
        }
        return out;
    }

    /** Calls every mod's "main" entrypoints once; later calls do nothing. */
    public static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        for (Mod mod : mods()) {
            if (!mod.mixinConfigs().isEmpty() && !MixinAgent.isStarted()) {
                throw new IllegalStateException("Mod " + mod.id() + " has mixins but the Mixin agent is not attached"
                        + " (run the JVM with -javaagent:<stubs jar>)");
            }
        }
        for (Mod mod : mods()) {
            for (String className : mod.mainEntrypoints()) {
                try {
                    // Each entry must name a ModInitializer class with a no-argument constructor,
                    // and any adapter key is ignored; Fabric Loader also accepts Class::field and
                    // Class::method references.
                    ModInitializer initializer = (ModInitializer) Class.forName(className).getDeclaredConstructor().newInstance();
                    initializer.onInitialize();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + className + " of mod " + mod.id(), e);
                }
            }
        }
    }
}
