#!/bin/sh
# Makes the stand-in server's PKCS12 keystore (password changeit) if missing: a self-signed cert whose SAN lists
# every name in stubs/server/hosts and IP:127.0.0.1. Usage: keystore.sh [out, default target/stubserver.p12]
out=${1:-target/stubserver.p12}
[ -f "$out" ] && exit 0
san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$(dirname "$0")/hosts")ip:127.0.0.1
mkdir -p "$(dirname "$out")"
exec keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubserver \
	-ext "san=$san" -storetype PKCS12 -keystore "$out" -storepass changeit -keypass changeit
