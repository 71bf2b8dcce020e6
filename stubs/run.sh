#!/usr/bin/env bash
# Runs a command next to stubs/server.py, the replacement for the booking service, fitness site, push
# API and notify service that cannot be had. Makes the self-signed certificate for every name of
# stubs/hosts and the trust store the JVM gets (not committed) when missing, starts the server on
# 127.0.0.1:443, waits until it answers, runs the command from the repository root, stops the server
# and exits with the command's exit code.  Usage: bash stubs/run.sh mvn -q test
set -u
cd "$(dirname "$0")/.." || exit 1
S=stubs

names=$(grep -v '^[[:space:]]*#' "$S/hosts" | awk '{ for (i = 2; i <= NF; i++) print $i }')
first=$(echo "$names" | head -n 1)

if [ ! -s "$S/cert.pem" ] || [ ! -s "$S/key.pem" ] || [ "$S/hosts" -nt "$S/cert.pem" ]; then
    san=$(echo "$names" | sed 's/^/DNS:/' | paste -sd, -)
    openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -subj "/CN=$first" \
        -addext "subjectAltName=$san" -addext "basicConstraints=critical,CA:TRUE" \
        -addext "keyUsage=digitalSignature,keyEncipherment,keyCertSign" -addext "extendedKeyUsage=serverAuth" \
        -keyout "$S/key.pem" -out "$S/cert.pem" 2>/dev/null || { echo "run.sh: openssl failed" >&2; exit 1; }
    rm -f "$S/truststore.p12"
fi
if [ ! -s "$S/truststore.p12" ]; then
    keytool -importcert -noprompt -alias stub -file "$S/cert.pem" -keystore "$S/truststore.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1 || { echo "run.sh: keytool failed" >&2; exit 1; }
fi

python3 "$S/server.py" 2>"$S/server.log" &
pid=$!
trap 'kill "$pid" 2>/dev/null; wait "$pid" 2>/dev/null' EXIT
trap 'exit 130' INT TERM

# Wait (at most 20 s) until the server answers a TLS request for a page of the fitness site.
ready=0
for _ in $(seq 1 40); do
    if ! kill -0 "$pid" 2>/dev/null; then
        echo "run.sh: stub server did not start (port 443 busy or not root?); see $S/server.log:" >&2
        cat "$S/server.log" >&2
        exit 1
    fi
    if python3 - "$S/cert.pem" <<'EOF' 2>/dev/null
import socket, ssl, sys
ctx = ssl.create_default_context(cafile=sys.argv[1])
with socket.create_connection(("127.0.0.1", 443), timeout=2) as raw:
    with ctx.wrap_socket(raw, server_hostname="www.gym-sg.example") as s:
        s.sendall(b"GET /mobileapp/aboutus HTTP/1.0\r\nHost: www.gym-sg.example\r\n\r\n")
        sys.exit(0 if s.recv(12).startswith(b"HTTP/1.0 200") else 1)
EOF
    then
        ready=1
        break
    fi
    sleep 0.5
done
if [ "$ready" != 1 ]; then
    echo "run.sh: stub server does not answer; see $S/server.log" >&2
    exit 1
fi

"$@"
exit $?
