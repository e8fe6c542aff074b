#!/usr/bin/env bash
# Stand-in for the Oracle server the servlets were written against:
# a local PostgreSQL with the role and database cpsdemo and the tables of
# src/main/sql/schema.sql. Runs as root; safe to run again.
set -eu
cd "$(dirname "$0")/.."

if [ -z "$(ls /usr/lib/postgresql 2>/dev/null)" ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi

version=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main
pg_ctlcluster "$version" main status >/dev/null || pg_ctlcluster "$version" main start

sql() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qAt -c "$1"; }
[ "$(sql "select 1 from pg_roles where rolname = 'cpsdemo'")" = 1 ] ||
  sql "create role cpsdemo login password 'cpsdemo'"
[ "$(sql "select 1 from pg_database where datname = 'cpsdemo'")" = 1 ] ||
  sql "create database cpsdemo owner cpsdemo"
PGPASSWORD=cpsdemo PGOPTIONS='-c client_min_messages=warning' \
  psql -v ON_ERROR_STOP=1 -q -h localhost -U cpsdemo -d cpsdemo -f src/main/sql/schema.sql
