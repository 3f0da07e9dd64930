#!/usr/bin/env bash
# Builds the mod and the host stand-in, then starts the stand-in dedicated server with the mod
# loaded in a game folder (default ./run). Standard input is the server console.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
game=$(realpath -m "${1:-run}")
export JAVA_HOME=$(echo /usr/lib/jvm/temurin-25-jdk-*)
(cd "$root" && mvn -q -B -ntp -DskipTests package dependency:build-classpath \
    -Dmdep.includeScope=compile -Dmdep.outputFile=target/classpath.txt >&2)
mkdir -p "$game"
cd "$game"
exec "$JAVA_HOME/bin/java" -javaagent:"$root/stubs/target/ixlatia-stubs-1.0.0.jar" \
    -cp "$root/ixlatia/target/ixlatia-1.0.0.jar:$root/stubs/permissions/target/ixlatia-stubs-permissions-1.0.0.jar:$(cat "$root/ixlatia/target/classpath.txt")" \
    net.minecraft.server.Main "$game"
