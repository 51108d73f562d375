#!/bin/sh
# Stand-in for the managed servers' BMCs: stops what start.sh started (ipmi_sim, the "system"
# process its chassis power runs, the SOL pty, the Redfish service, a CMM's web stand-in, the
# drive-redirection server, the virtual-media service), by the pid files in $BMC_RUN/<instance>.
# Does nothing when nothing runs.
BMC_RUN=${BMC_RUN:-/tmp/bmc-stub}

alive() { [ -n "$1" ] && kill -0 "$1" 2>/dev/null; }

for R in "$BMC_RUN"/*; do
    [ -d "$R" ] || continue
    sim=$(cat "$R/ipmi_sim.pid" 2>/dev/null || true)
    sys=$(cat "$R/system.pid" 2>/dev/null || true)
    # ipmi_sim and the instance's other processes: each has its pid file.
    pids=""
    for f in "$R"/*.pid; do
        [ -f "$f" ] && [ "$f" != "$R/system.pid" ] && pids="$pids $(cat "$f")"
    done
    # The system process, if that pid is still it.
    if alive "$sys" && ps -o args= -p "$sys" | grep -q '^tail -f /dev/null --pid='; then
        kill "$sys" 2>/dev/null
    fi
    for p in $pids; do
        alive "$p" && kill "$p" 2>/dev/null
    done
    for p in $pids; do
        i=0
        while alive "$p" && [ $i -lt 20 ]; do sleep 0.1; i=$((i + 1)); done
        alive "$p" && kill -9 "$p" 2>/dev/null
    done
    # ipmi_sim's lock on the SOL pty (/var/lock/LCK..sol-<address>), if it is still ours.
    for lock in /var/lock/LCK..sol-*; do
        [ -n "$sim" ] && [ -f "$lock" ] && [ "$(tr -dc 0-9 < "$lock")" = "$sim" ] && rm -f "$lock"
    done
    rm -f "$R"/*.pid "$R/redfish.up"
    echo "bmc: stopped $(basename "$R")"
done
exit 0
