#!/bin/sh
# Stand-in for the managed servers' BMCs: starts ipmi_sim BMCs in the background,
#   bmc1 on 127.0.0.1, bmc2 on 127.0.0.2 and bmc3 on 127.0.0.4, UDP 623 (users ADMIN/ADMIN admin,
#   oper/oper operator), each fresh, with its state in $BMC_RUN/<name> (default /tmp/bmc-stub),
#   and beside each its Redfish service (stubs/redfish, HTTPS 443 on its address); cmm on
#   127.0.0.3, a blade chassis manager (cmm.c), the same way; two MicroBlade CMMs, mb1 on
#   127.0.0.5 and mb2 on 127.0.0.6, each with its web server and KVM port (../cmmweb); and
#   beside bmc1 its drive-redirection server (stubs/drvredir) and virtual-media service
#   (stubs/vmedia, TCP 5120).
# Installs what is missing (apt-get), builds oem.so and the KCS driver stand-in
# (stubs/kcs/libKCSNativeMethod.so, with the JDK's headers), restarts instances already
# running, and waits until each answers Get Device ID over RMCP+. Exits non-zero if one does
# not come up.
# Stop them with stop.sh.
set -eu
DIR=$(cd "$(dirname "$0")" && pwd)
BMC_RUN=${BMC_RUN:-/tmp/bmc-stub}
export BMC_RUN

missing=""
command -v ipmi_sim >/dev/null 2>&1 || missing="$missing openipmi"
[ -f /usr/include/OpenIPMI/mcserv.h ] || missing="$missing libopenipmi-dev"
command -v gcc >/dev/null 2>&1 || missing="$missing gcc"
command -v socat >/dev/null 2>&1 || missing="$missing socat"
command -v ipmitool >/dev/null 2>&1 || missing="$missing ipmitool"
command -v python3 >/dev/null 2>&1 || missing="$missing python3"
command -v openssl >/dev/null 2>&1 || missing="$missing openssl"
if [ -n "$missing" ]; then
    echo "bmc: installing$missing"
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi

# All of 127.0.0.0/8 is loopback on Linux; add 127.0.0.2 to lo only where it is not.
if command -v ip >/dev/null 2>&1 && ! ip route get 127.0.0.2 2>/dev/null | grep -q 'dev lo'; then
    ip addr add 127.0.0.2/8 dev lo
fi

# The module: oem.c and the other C files beside it.
if [ ! -f "$DIR/oem.so" ] || [ -n "$(find "$DIR" -maxdepth 1 -name '*.c' -newer "$DIR/oem.so")" ]; then
    gcc -Wall -O2 -shared -fPIC -o "$DIR/oem.so" "$DIR"/*.c -ldl
fi
# The KCS driver stand-in.
KCS=$(cd "$DIR/../kcs" && pwd)
if [ ! -f "$KCS/libKCSNativeMethod.so" ] || [ -n "$(find "$KCS" -name '*.c' -newer "$KCS/libKCSNativeMethod.so")" ]; then
    JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
    gcc -Wall -O2 -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -o "$KCS/libKCSNativeMethod.so" "$KCS"/*.c
fi

sh "$DIR/stop.sh" >/dev/null 2>&1 || true

start_one() { # name address guid mac
    R="$BMC_RUN/$1"
    rm -rf "$R"
    mkdir -p "$R"
    sed -e "s|@NAME@|$1|g; s|@ADDR@|$2|; s|@GUID@|$3|; s|@MAC@|$4|; s|@RUN@|$R|g; s|@DIR@|$DIR|g" \
        "$DIR/lan.conf" > "$R/lan.conf"
    # The emulation: bmc.emu, then the instance's own <name>.emu where there is one.
    cat "$DIR/bmc.emu" > "$R/bmc.emu"
    [ ! -f "$DIR/$1.emu" ] || cat "$DIR/$1.emu" >> "$R/bmc.emu"
    # The serial console behind SOL: a pty that echoes back what is typed.
    socat PTY,link="$R/sol-$2",raw,echo=0 EXEC:cat </dev/null >"$R/socat.log" 2>&1 &
    echo $! > "$R/socat.pid"
    i=0
    while [ ! -e "$R/sol-$2" ] && [ $i -lt 50 ]; do sleep 0.1; i=$((i + 1)); done
    LD_PRELOAD="$DIR/oem.so" ipmi_sim -c "$R/lan.conf" -f "$R/bmc.emu" -s "$R" -n </dev/null >"$R/ipmi_sim.log" 2>&1 &
    echo $! > "$R/ipmi_sim.pid"
}

# A self-signed certificate for the instance's address, as a BMC has: <state folder>/<file>.crt, .key.
make_cert() { # name address file
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$2" \
        -keyout "$BMC_RUN/$1/$3.key" -out "$BMC_RUN/$1/$3.crt" >/dev/null 2>&1
}

# A BMC's Redfish service (HTTPS 443 on its address), with the users of its lan.conf.
start_redfish() { # name address
    R="$BMC_RUN/$1"
    make_cert "$1" "$2" redfish
    python3 "$DIR/../redfish/redfish.py" "$2" "$R/lan.conf" "$R" </dev/null >"$R/redfish.log" 2>&1 &
    echo $! > "$R/redfish.pid"
}

# A CMM's web server (HTTPS, its own certificate) and KVM port 5901, the port microblade.c gives.
start_web() { # name address
    R="$BMC_RUN/$1"
    make_cert "$1" "$2" web
    python3 "$DIR/../cmmweb/cmmweb.py" "$2" 5901 ADMIN ADMIN "$R/web.crt" "$R/web.key" </dev/null >"$R/web.log" 2>&1 &
    echo $! > "$R/web.pid"
}

# A BMC's virtual-media service (TCP 5120 on its address), which takes its web login's tokens.
start_vmedia() { # name address
    R="$BMC_RUN/$1"
    python3 "$DIR/../vmedia/vmedia.py" "$2" "$R" </dev/null >"$R/vmedia.log" 2>&1 &
    echo $! > "$R/vmedia.pid"
}

wait_one() { # name address mac
    i=0
    while [ $i -lt 30 ] && kill -0 "$(cat "$BMC_RUN/$1/ipmi_sim.pid")" 2>/dev/null; do
        if ipmitool -I lanplus -C 3 -H "$2" -U ADMIN -P ADMIN -N 1 -R 1 mc info >/dev/null 2>&1; then
            # The SEL clock counts from boot; set it to the real time as a BMC would.
            ipmitool -I lanplus -C 3 -H "$2" -U ADMIN -P ADMIN sel time set now >/dev/null 2>&1 || true
            # The LAN settings the BMC reports (ipmi_sim only stores them).
            for set in "ipaddr $2" "netmask 255.0.0.0" "macaddr $3"; do
                ipmitool -I lanplus -C 3 -H "$2" -U ADMIN -P ADMIN lan set 1 $set >/dev/null 2>&1 || true
            done
            i=0
            [ -f "$BMC_RUN/$1/redfish.pid" ] || { echo "bmc: $1 up on $2:623"; return 0; }
            while [ ! -f "$BMC_RUN/$1/redfish.up" ] && [ $i -lt 50 ] && kill -0 "$(cat "$BMC_RUN/$1/redfish.pid")" 2>/dev/null; do
                sleep 0.2
                i=$((i + 1))
            done
            if [ ! -f "$BMC_RUN/$1/redfish.up" ]; then
                echo "bmc: $1's Redfish service on $2:443 did not come up; log:" >&2
                cat "$BMC_RUN/$1/redfish.log" >&2
                return 1
            fi
            echo "bmc: $1 up on $2:623, Redfish on $2:443"
            return 0
        fi
        sleep 0.5
        i=$((i + 1))
    done
    echo "bmc: $1 on $2:623 did not come up; log:" >&2
    cat "$BMC_RUN/$1/ipmi_sim.log" >&2
    return 1
}

# GUIDs: bmc1 of the AMI family ("2001MS"), bmc2 of the ATEN family ("2007MS"), the blade
# chassis manager cmm a CMM's ("1001MS"), mb1 and mb2 of the MicroBlade CMM family ("2016MS"),
# as IPMIMessagingCommand.isAMIGUID, isATENGUID, isCMMGUID and isMicroBladeCMMGUID know them;
# bmc3 of no listed family.
start_one bmc1 127.0.0.1 323030314d530000293a4b5c6d7e8f01 0C:C4:7A:12:34:56
start_one bmc2 127.0.0.2 323030374d530000293a4b5c6d7e8f02 0C:C4:7A:12:34:57
start_one cmm 127.0.0.3 313030314d530000293a4b5c6d7e8f03 0C:C4:7A:12:34:58
start_one bmc3 127.0.0.4 a1b2c3d4e5f60718293a4b5c6d7e8f04 0C:C4:7A:12:34:59
start_one mb1 127.0.0.5 323031364d530000293a4b5c6d7e8f05 0C:C4:7A:12:34:5A
start_one mb2 127.0.0.6 323031364d530000293a4b5c6d7e8f06 0C:C4:7A:12:34:5B
start_redfish bmc1 127.0.0.1
start_redfish bmc2 127.0.0.2
start_redfish bmc3 127.0.0.4
start_vmedia bmc1 127.0.0.1
start_web mb1 127.0.0.5
start_web mb2 127.0.0.6
# bmc1's drive-redirection server (stubs/drvredir), TCP 7578 on its address.
java "$DIR/../drvredir/DrvRedirServer.java" 127.0.0.1 "$BMC_RUN/bmc1" </dev/null >"$BMC_RUN/bmc1/drvredir.log" 2>&1 &
echo $! > "$BMC_RUN/bmc1/drvredir.pid"
i=0
while ! grep -q listening "$BMC_RUN/bmc1/drvredir.log" && [ $i -lt 100 ]; do sleep 0.1; i=$((i + 1)); done
grep listening "$BMC_RUN/bmc1/drvredir.log" || { cat "$BMC_RUN/bmc1/drvredir.log" >&2; exit 1; }
wait_one bmc1 127.0.0.1 0C:C4:7A:12:34:56
wait_one bmc2 127.0.0.2 0C:C4:7A:12:34:57
wait_one cmm 127.0.0.3 0C:C4:7A:12:34:58
wait_one bmc3 127.0.0.4 0C:C4:7A:12:34:59
wait_one mb1 127.0.0.5 0C:C4:7A:12:34:5A
wait_one mb2 127.0.0.6 0C:C4:7A:12:34:5B
