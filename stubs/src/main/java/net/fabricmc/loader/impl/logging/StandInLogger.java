// Stand-in for the server's Log4j setup: vanilla-format lines on standard output and in logs/latest.log.
package net.fabricmc.loader.impl.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

public class StandInLogger extends LegacyAbstractLogger {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static Writer latestLog;

    public StandInLogger(String name) {
        this.name = name;
    }

    @Override
    public boolean isTraceEnabled() {
        return false;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    protected String getFullyQualifiedCallerName() {
        return null;
    }

    @Override
    protected void handleNormalizedLoggingCall(Level level, Marker marker, String pattern, Object[] arguments, Throwable throwable) {
        StringBuilder line = new StringBuilder()
                .append('[').append(LocalTime.now().format(TIME)).append("] [")
                .append(Thread.currentThread().getName()).append('/').append(level).append("]: ")
                .append(MessageFormatter.basicArrayFormat(pattern, arguments));
        if (throwable != null) {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            line.append(System.lineSeparator()).append(trace.toString().stripTrailing());
        }
        write(line.toString());
    }

    private static synchronized void write(String line) {
        System.out.println(line);
        try {
            // The file is opened by the first line written and kept for the whole run, whereas the
            // server's Log4j setup also rolls latest.log over when the day changes, not only at
            // start.
            if (latestLog == null) {
                latestLog = openLatestLog();
            }
            latestLog.write(line + System.lineSeparator());
            latestLog.flush();
        } catch (IOException e) {
            System.err.println("Cannot write logs/latest.log: " + e);
        }
    }

    /** As the server does at start, a latest.log left by an earlier run is archived as logs/YYYY-MM-DD-N.log.gz. */
    private static Writer openLatestLog() throws IOException {
        Path logs = FabricLoader.getInstance().getGameDir().resolve("logs");
        Files.createDirectories(logs);
        Path latest = logs.resolve("latest.log");
        if (Files.isRegularFile(latest) && Files.size(latest) > 0) {
            LocalDate day = LocalDate.ofInstant(Files.getLastModifiedTime(latest).toInstant(), ZoneId.systemDefault());
            int index = 1;
            while (Files.exists(logs.resolve(day + "-" + index + ".log.gz"))) {
                index++;
            }
            try (InputStream in = Files.newInputStream(latest);
                 OutputStream out = new GZIPOutputStream(Files.newOutputStream(logs.resolve(day + "-" + index + ".log.gz")))) {
                in.transferTo(out);
            }
            Files.delete(latest);
        }
        return Files.newBufferedWriter(latest, StandardCharsets.UTF_8);
    }
}
