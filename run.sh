#!/bin/bash
# Starts a MIDlet of this project in MicroEmulator's window:
#   ./run.sh IxreTor            (the Spanish graphing calculator)
#   ./run.sh ixretor.IxreTor    (the earlier English one)
# Both MIDlets name their record stores the same but write them differently, so each gets its own
# folder for MicroEmulator's settings and record stores: ~/.ixretor/<MIDlet>/.microemulator/
set -e
MIDLET="${1:-IxreTor}"
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
exec java -Duser.home="$HOME/.ixretor/$MIDLET" -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --appclassloader system "$MIDLET"
