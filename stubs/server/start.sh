#!/usr/bin/env bash
# Starts the app's backend on this machine, installing what is missing: PostgreSQL 15 with PostGIS
# (data in $PGDATA, port 5433, 127.0.0.1 only), then parse-server (server.js) on 127.0.0.1:1337.
# Also makes /sdcard, the SD card of the app under Robolectric. stop.sh stops both.
set -e
cd "$(dirname "$0")"
export PGDATA=${PGDATA:-/tmp/minemapcollection-pg}
pgbin=/usr/lib/postgresql/15/bin
if [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15-postgis-3 >/dev/null
fi
[ -d node_modules ] || npm ci --no-audit --no-fund
as=(); [ "$(id -u)" = 0 ] && as=(runuser -u postgres --)
if [ ! -d "$PGDATA" ]; then
  mkdir -p "$PGDATA"; [ "$(id -u)" = 0 ] && chown postgres "$PGDATA"
  "${as[@]}" $pgbin/initdb -U postgres -A trust -D "$PGDATA" >/dev/null
fi
"${as[@]}" $pgbin/pg_ctl -D "$PGDATA" status >/dev/null || "${as[@]}" $pgbin/pg_ctl -w -D "$PGDATA" -l "$PGDATA/log" -o "-p 5433 -k /tmp -c listen_addresses=127.0.0.1" start
"${as[@]}" $pgbin/psql -q -h 127.0.0.1 -p 5433 -U postgres -tc "SELECT 1 FROM pg_database WHERE datname='minemapcollection'" \
  | grep -q 1 || "${as[@]}" $pgbin/createdb -h 127.0.0.1 -p 5433 -U postgres minemapcollection
PGOPTIONS=--client-min-messages=warning "${as[@]}" $pgbin/psql -q -h 127.0.0.1 -p 5433 -U postgres -d minemapcollection -c "CREATE EXTENSION IF NOT EXISTS postgis"
mkdir -p /sdcard
PARSE_SERVER_LOGS_FOLDER=null nohup node server.js > /tmp/minemapcollection-server.log 2>&1 &
echo $! > /tmp/minemapcollection-server.pid
for _ in $(seq 60); do
  grep '^ready' /tmp/minemapcollection-server.log && exit 0
  kill -0 "$(cat /tmp/minemapcollection-server.pid)" 2>/dev/null || break
  sleep 1
done
cat /tmp/minemapcollection-server.log; exit 1
