#!/usr/bin/env bash
# Installs MariaDB from Debian's packages where it is missing, starts it on localhost, and makes the
# databases rentetia (the application's) and rentetia_test (the tests'), their user and tables.
# Runs again without harm.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
for db in rentetia rentetia_test; do
    mariadb -e "create database if not exists $db;
        create user if not exists 'rentetia'@'localhost' identified by 'rentetia';
        grant all on $db.* to 'rentetia'@'localhost';"
    mariadb "$db" < src/main/resources/schema.sql
done
