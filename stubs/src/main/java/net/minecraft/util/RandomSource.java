// Stand-in for Minecraft's net.minecraft.util.RandomSource: a source of random numbers (an entity's, for example).
package net.minecraft.util;

import java.util.Random;
import java.util.random.RandomGenerator;

public interface RandomSource extends RandomGenerator {
    static RandomSource create() {
        Random random = new Random();
        return random::nextLong;
    }
}
