// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext: the registry view handed to command registration (the stand-in passes null).
package net.minecraft.commands;

public interface CommandBuildContext {
}
