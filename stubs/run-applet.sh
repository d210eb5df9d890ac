#!/bin/bash
# Starts the applet in the stand-in plug-in host (standin.PluginHost), as a browser's Java plug-in
# on a Windows desk would: page calls are then read from standard input, one a line.
# Usage: stubs/run-applet.sh [code base URL, default http://localhost:8080/] [working folder, default ./applet-run]
#        [java options, e.g. the page's applet parameters -Dparam.LISProgram=touch]
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
CODEBASE="${1:-http://localhost:8080/}"
RUN="$(mkdir -p "${2:-applet-run}" && cd "${2:-applet-run}" && pwd)"

# the applet's class path: its classes and the jars served with it, compiled in place (nothing installed)
mvn -B -q -f "$ROOT/pom.xml" -pl 001_vellevan -am compile \
	org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath -Dmdep.outputFile="$RUN/classpath.txt" >&2 </dev/null
CP="$ROOT/001_vellevan/target/classes:$(cat "$RUN/classpath.txt")"

# the applet's frames need a display
if [ -z "${DISPLAY:-}" ]; then
	rm -f "$RUN/xvfb.display"
	Xvfb -displayfd 1 -screen 0 1024x768x24 >"$RUN/xvfb.display" 2>/dev/null &
	XVFB=$!
	trap 'kill $XVFB' EXIT
	while [ ! -s "$RUN/xvfb.display" ]; do sleep 0.2; done
	export DISPLAY=":$(cat "$RUN/xvfb.display")"
fi

# what an install puts on the Windows desk: the card terminal's folder and the display's RXTX
# library folder with a blank placeholder (Windows paths are plain names in the working folder)
cd "$RUN"
mkdir -p 'C:\hat' 'C:\Program Files\Java\jre7\bin' tmp
touch 'C:\Program Files\Java\jre7\bin/rxtxSerial.dll'

java -Djava.security.manager=allow --limit-modules java.se,jdk.unsupported,jdk.httpserver \
	-Djava.io.tmpdir="$RUN/tmp/" -Dgnu.io.rxtx.SerialPorts=/dev/ttyS90 "${@:3}" \
	-cp "$CP" standin.PluginHost "$CODEBASE"
