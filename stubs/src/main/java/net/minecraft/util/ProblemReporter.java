// Stand-in for Minecraft's net.minecraft.util.ProblemReporter: where loading and saving code reports problems it met.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;

public interface ProblemReporter {
    /** Forgets every problem. */
    ProblemReporter DISCARDING = problem -> {
    };

    void report(String problem);

    /** Collects the problems of one save and logs them, under its path, when closed. */
    final class ScopedCollector implements ProblemReporter, AutoCloseable {
        private final Supplier<String> path;
        private final Logger logger;
        private final List<String> problems = new ArrayList<>();

        public ScopedCollector(Supplier<String> path, Logger logger) {
            this.path = path;
            this.logger = logger;
        }

        @Override
        public void report(String problem) {
            problems.add(problem);
        }

        @Override
        public void close() {
            if (!problems.isEmpty()) {
                logger.warn("[{}] {}", path.get(), String.join(", ", problems));
            }
        }
    }
}
