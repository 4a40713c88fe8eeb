#!/bin/bash
# The program's start (see README): builds, then runs com.solnonia.GameHost, which launches the
# game's activity under Robolectric and reads a player's commands from standard input.
# Extra arguments go to the JVM, e.g. ./start.sh -Dgame.server.port=9600
cd "$(dirname "$0")" || exit 1
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/monitor/classes.jar" com.solnonia.GameHost
