#!/bin/sh
# Starts the local MariaDB when it is not running, creates the support user the app names and loads the schema:
# support_db (db/soporte.sql) and the default company database tt_armenia (db/empresa.sql). Arg: a folder for the log.
set -eu
cd "$(dirname "$0")"
LOG=${1:-/tmp}
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld "$LOG" && chown mysql:mysql /run/mysqld
  nohup mariadbd --user=mysql > "$LOG/mariadbd.log" 2>&1 &
  i=0; until mariadb-admin ping >/dev/null 2>&1; do i=$((i+1)); [ $i -lt 60 ] || { cat "$LOG/mariadbd.log"; exit 1; }; sleep 1; done
fi
mariadb <<'SQL'
CREATE USER IF NOT EXISTS 'db_user'@'localhost' IDENTIFIED BY 'YOUR_DB_PASSWORD';
CREATE USER IF NOT EXISTS 'db_user'@'%' IDENTIFIED BY 'YOUR_DB_PASSWORD';
GRANT ALL ON *.* TO 'db_user'@'localhost';
GRANT ALL ON *.* TO 'db_user'@'%';
SQL
for pair in support_db:soporte.sql tt_armenia:empresa.sql; do
  db=${pair%%:*}
  mariadb -e "CREATE DATABASE IF NOT EXISTS $db"
  n=$(mariadb -N -e "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='$db'")
  [ "$n" -gt 0 ] || mariadb "$db" < "${pair#*:}"
done
