// Stand-in for Fabric API's ServerLifecycleEvents: server started, stopping and data pack reload events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    private ServerLifecycleEvents() {
    }

    /**
     * Fabric API also has server starting, server stopped and data pack reload start events, which
     * this stub leaves out.
     */
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(listeners -> server -> {
        for (ServerStarted listener : listeners) {
            listener.onServerStarted(server);
        }
    });

    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(listeners -> server -> {
        for (ServerStopping listener : listeners) {
            listener.onServerStopping(server);
        }
    });

    public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD = new Event<>(listeners -> (server, resources, success) -> {
        for (EndDataPackReload listener : listeners) {
            listener.endDataPackReload(server, resources, success);
        }
    });

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }

    @FunctionalInterface
    public interface EndDataPackReload {
        /**
         * resources is typed Object here; Fabric passes the server's resource manager.
         */
        void endDataPackReload(MinecraftServer server, Object resources, boolean success);
    }
}
