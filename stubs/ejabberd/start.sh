#!/usr/bin/env bash
# Starts the local ejabberd (Debian package) on 127.0.0.1:5222 with this folder's config; run as root.
# Run files go to $OBVAZA_EJABBERD_DIR (default /tmp/obvaza-ejabberd). Stop: ejabberdctl --config-dir "$DIR/conf" stop
set -eu
export OBVAZA_EJABBERD_DIR="${OBVAZA_EJABBERD_DIR:-/tmp/obvaza-ejabberd}"
DIR="$OBVAZA_EJABBERD_DIR"
port_open() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
port_open && { echo "ejabberd: 5222 already open"; exit 0; }
rm -rf "$DIR/spool"
mkdir -p "$DIR/conf" "$DIR/spool" "$DIR/logs"
cp "$(dirname "$0")/ejabberd.yml" "$(dirname "$0")/ejabberdctl.cfg" "$DIR/conf/"
cp /etc/ejabberd/inetrc "$DIR/conf/"
rm -f "$DIR/ejabberd.pid"
chown -R ejabberd:ejabberd "$DIR"
ejabberdctl --config-dir "$DIR/conf" start
for i in $(seq 1 60); do
    port_open && { echo "ejabberd: up on 127.0.0.1:5222"; exit 0; }
    [ $i -gt 6 ] && [ -f "$DIR/ejabberd.pid" ] && ! kill -0 "$(cat "$DIR/ejabberd.pid")" 2>/dev/null && break
    sleep 0.5
done
echo "ejabberd: did not open 5222, see $DIR/logs" >&2
exit 1
