#!/usr/bin/env bash
# Starts the report server stand-in (stubs/server), runs the given command, then stops the server.
# Ports 80 and 443 need root. Usage: bash stubs/with-server.sh mvn -B test
set -u
cd "$(dirname "$0")/.." || exit 2
log=$(mktemp)
java stubs/server/ReportServer.java stubs/server/data > "$log" 2>&1 &
server=$!
for _ in $(seq 1 60); do
  grep -q ready "$log" && break
  kill -0 "$server" 2>/dev/null || { cat "$log"; exit 1; }
  sleep 0.5
done
"$@"
rc=$?
kill "$server" 2>/dev/null
wait "$server" 2>/dev/null
rm -f "$log"
exit $rc
