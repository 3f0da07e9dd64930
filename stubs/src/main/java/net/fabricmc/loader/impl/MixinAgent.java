// Stand-in for Fabric Loader's Knot class loader: a Java agent that starts Mixin and mixes classes as they load.
package net.fabricmc.loader.impl;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    /** Classes of the JDK and of the loader's own libraries, never mixed. */
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/", "com/llamalad7/",
        "com/google/", "org/slf4j/", "it/unimi/", "org/jetbrains/", "org/intellij/", "net/fabricmc/loader/impl/",
        "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/", "kotlin/",
    };

    private static volatile IMixinTransformer transformer;
    private static MixinServiceStandIn service;

    private MixinAgent() {
    }

    static boolean isStarted() {
        return transformer != null;
    }

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        System.setProperty("mixin.service", MixinServiceStandIn.class.getName());
        MixinBootstrap.init();
        service = (MixinServiceStandIn) MixinService.getService();
        // The side is fixed to the server here, whereas Fabric Loader sets it from the environment
        // type it was launched with.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        for (Launch.Mod mod : Launch.mods()) {
            for (String config : mod.mixinConfigs()) {
                Mixins.addConfiguration(config);
            }
        }
        // Configs are only selected once the environment reaches DEFAULT; gotoPhase is package-private.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = service.transformerFactory().createTransformer();
        MixinExtrasBootstrap.init();
        instrumentation.addTransformer(new Transformer());
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || className == null || classBeingRedefined != null || skipped(className)) {
                return null;
            }
            try {
                if (service.isInvalid(className)) {
                    throw new IllegalStateException("Mixin class " + className + " cannot be referenced directly");
                }
                String name = className.replace('/', '.');
                byte[] mixed = transformer.transformClassBytes(name, name, bytes);
                service.markLoaded(className);
                return mixed == bytes ? null : mixed;
            } catch (Throwable t) {
                // The JVM would define the class unmixed if this threw; broken bytes make the load fail instead.
                service.getLogger("mixin").error("Mixin failed on " + className + "; the class will not load", t);
                return new byte[] {0};
            }
        }

        private static boolean skipped(String className) {
            for (String prefix : SKIPPED) {
                if (className.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
