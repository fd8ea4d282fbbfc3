#!/bin/sh
# Builds the library and runs its tests against a throwaway PostgreSQL on 127.0.0.1
# (the breadcrumb-database test); the server is stopped whatever the outcome.
set -eu
cd "$(dirname "$0")/.."

bindir=$(dirname "$(command -v pg_ctl 2>/dev/null || ls -d /usr/lib/postgresql/*/bin/pg_ctl | sort -V | tail -n 1)")
port=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
data=$(mktemp -d)
run=""
if [ "$(id -u)" = 0 ]; then
    chown postgres "$data"
    run="runuser -u postgres --"
fi

$run "$bindir/initdb" -D "$data/db" -U postgres -A trust >/dev/null
$run "$bindir/pg_ctl" -D "$data/db" -l "$data/log" -w \
    -o "-h 127.0.0.1 -p $port -k $data" start >/dev/null
trap '$run "$bindir/pg_ctl" -D "$data/db" -m fast -w stop >/dev/null; rm -rf "$data"' EXIT

mvn -B verify -DbreadcrumbDb.url="jdbc:postgresql://127.0.0.1:$port/postgres"
