#!/bin/bash
# The README's start: bash run.sh [SECONDS] [READINGS.json]
# Starts the database stand-in (stubs/firebase) with the readings, then the app under Robolectric.
set -e
cd "$(dirname "$0")"
seconds=${1:-30} readings=$(realpath "${2:-stubs/firebase/sample.json}") run=$PWD/target/run
mkdir -p "$run"
[ -d stubs/firebase/node_modules ] || (cd stubs/firebase && npm ci --no-audit --no-fund)
[ -f "$run/db.p12" ] || keytool -genkeypair -alias db -keyalg RSA -validity 3650 -storetype PKCS12 \
  -keystore "$run/db.p12" -storepass changeit -dname CN=sensor-monitor.example -ext SAN=dns:sensor-monitor.example
echo "127.0.0.1 sensor-monitor.example" > "$run/hosts"
node stubs/firebase/server.js "$run/db.p12" changeit "$readings" &
trap "kill $!" EXIT
mvn -B -q test -Dtest=AppRun -Dseconds="$seconds" -DrunArgs="-Djdk.net.hosts.file=$run/hosts \
  -Djavax.net.ssl.trustStore=$run/db.p12 -Djavax.net.ssl.trustStorePassword=changeit"
