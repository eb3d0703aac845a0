#!/usr/bin/env bash
# Starts the machine's web API stand-in and the relay server stand-in, then the app in its host
# (Robolectric: src/test/java/.../AppHost.java) for HOST_SECONDS (90 by default), printing the app's
# log. stubs/hosts points gw.machine.address and relay.gateway.example at this machine; the relay's
# key is stubs/relay-key.p12, which the app trusts through stubs/relay-trust.p12 (see pom.xml).
# Usage: bash stubs/start-app.sh [device.json | destination [vendor model serial]]
set -euo pipefail
cd "$(dirname "$0")/.."
java stubs/MachineApiStub.java "$@" &
machine=$!
java stubs/RelayServerStub.java stubs/relay-key.p12 changeit &
relay=$!
trap 'kill $machine $relay 2>/dev/null' EXIT
sleep 3
mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
    -DhostArgs="-Drobolectric.logging=stdout -Dhost.seconds=${HOST_SECONDS:-90}"
