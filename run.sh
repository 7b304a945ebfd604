#!/bin/bash
# Starts a MIDlet of this project in MicroEmulator's window:
#   ./run.sh IxreTor            (the Spanish graphing calculator)
#   ./run.sh ixretor.IxreTor    (the earlier English one)
# Each MIDlet gets its own folder (--id) for MicroEmulator's settings and record stores.
set -e
MIDLET="${1:-IxreTor}"
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main --id "$MIDLET" --appclassloader system "$MIDLET"
