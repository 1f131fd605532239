#!/usr/bin/env bash
# Stops what start.sh started: parse-server, then PostgreSQL.
export PGDATA=${PGDATA:-/tmp/minemapcollection-pg}
[ -f /tmp/minemapcollection-server.pid ] && kill "$(cat /tmp/minemapcollection-server.pid)" 2>/dev/null
rm -f /tmp/minemapcollection-server.pid
as=(); [ "$(id -u)" = 0 ] && as=(runuser -u postgres --)
"${as[@]}" /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -m fast stop 2>/dev/null
exit 0
