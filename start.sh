#!/usr/bin/env bash
# Starts the app: the server stand-in from stubs/, then the launcher that plays the host's part
# (SplashActivity under Robolectric, then the MainActivity it opens, printed).
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8080}
mkdir -p target
python3 stubs/server/server.py --port "$port" > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do grep -q "server stand-in" target/server.log 2>/dev/null && break; sleep 0.1; done
# Robolectric's resource loader notes each Button it styles ("Invalid ID 0x00000000."): left out
mvn -q -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dsell.server="http://127.0.0.1:$port/" 2>&1 \
  | grep -v '^Invalid ID 0x00000000\.$'
