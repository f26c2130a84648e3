#!/bin/bash
# Starts PostgreSQL with the confluence role and database that Main's profile names, and zips the
# stand-in webapps in stubs/ into target/repo for repository.url. Safe to run again.
set -e
cd "$(dirname "$0")"
if ! command -v pg_ctlcluster > /dev/null || [ -z "$(pg_lsclusters -h)" ]
then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
for hba in /etc/postgresql/*/main/pg_hba.conf
do
    grep -q '^host confluence confluence' "$hba" || sed -i '1i host confluence confluence 127.0.0.1/32 trust\nhost confluence confluence ::1/128 trust' "$hba"
done
service postgresql restart
cd /tmp
su postgres -c "psql -tAc \"select 1 from pg_roles where rolname = 'confluence'\"" | grep -q 1 || su postgres -c "createuser confluence"
su postgres -c "psql -tAc \"select 1 from pg_database where datname = 'confluence'\"" | grep -q 1 || su postgres -c "createdb -O confluence confluence"
cd - > /dev/null
mkdir -p target/repo
for stub in stubs/*/
do
    jar cf "target/repo/$(basename "$stub").war" -C "$stub" .
done
