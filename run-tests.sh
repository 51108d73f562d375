#!/usr/bin/env bash
# Builds the project and runs every test against the BMC stand-ins, which it starts and stops.
set -u
cd "$(dirname "$0")"
bash stubs/bmc/start.sh || exit 1
xvfb-run -a mvn -B verify
rc=$?
bash stubs/bmc/stop.sh
exit $rc
