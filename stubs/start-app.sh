#!/usr/bin/env bash
# Starts the machine's web API stand-in and the relay server stand-in, then the app in its host
# (Robolectric: src/test/java/.../AppHost.java) for HOST_SECONDS (90 by default), printing the app's
# log. stubs/hosts points gw.machine.address and relay.gateway.example at this machine.
# Usage: bash stubs/start-app.sh [device.json | destination [vendor model serial]]
set -euo pipefail
cd "$(dirname "$0")/.."
keys=target/stubs
mkdir -p "$keys"
if [ ! -f "$keys/truststore.p12" ]; then
    keytool -genkeypair -alias relay -keyalg RSA -keysize 2048 -validity 30 \
        -dname CN=relay.gateway.example -ext SAN=dns:relay.gateway.example \
        -keystore "$keys/relay.p12" -storetype PKCS12 -storepass changeit
    keytool -exportcert -alias relay -keystore "$keys/relay.p12" -storepass changeit -file "$keys/relay.crt"
    keytool -importcert -noprompt -alias relay -file "$keys/relay.crt" \
        -keystore "$keys/truststore.p12" -storetype PKCS12 -storepass changeit
fi
java stubs/MachineApiStub.java "$@" &
machine=$!
java stubs/RelayServerStub.java "$keys/relay.p12" changeit &
relay=$!
trap 'kill $machine $relay 2>/dev/null' EXIT
sleep 3
mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
    -DhostArgs="-Drobolectric.logging=stdout -Dhost.seconds=${HOST_SECONDS:-90} -Djavax.net.ssl.trustStore=$PWD/$keys/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit"
