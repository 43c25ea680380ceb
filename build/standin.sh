#!/usr/bin/env bash
# Stand-in server support: "keys DIR" makes the TLS keystore and trust store (SAN = every host the app names),
# "wait PORT" waits until the stand-in server listens on 127.0.0.1:PORT.
set -euo pipefail
cd "$(dirname "$0")/.."
case "$1" in
keys)
  dir=$2
  san=$( (grep -rhoE "https?://[A-Za-z0-9.-]+" src; echo "http://203.0.113.10") | sed -E 's#^https?://##; s#\.+$##' \
    | grep '\.' | sort -u | sed -E 's#^[0-9.]+$#ip:&#; /^ip:/!s#^#dns:#' | paste -sd, -)
  if [ -f "$dir/truststore.p12" ] && [ "$(cat "$dir/san.txt" 2>/dev/null)" = "$san" ]; then exit 0; fi
  mkdir -p "$dir"
  rm -f "$dir/keystore.p12" "$dir/truststore.p12" "$dir/standin.pem"
  quiet() { local out; out=$("$@" 2>&1) || { echo "$out" >&2; return 1; }; }
  quiet keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=standin" -ext "SAN=$san" \
    -keystore "$dir/keystore.p12" -storetype PKCS12 -storepass standin -keypass standin
  quiet keytool -exportcert -rfc -alias standin -keystore "$dir/keystore.p12" -storepass standin -file "$dir/standin.pem"
  quiet keytool -importcert -noprompt -alias standin -file "$dir/standin.pem" -keystore "$dir/truststore.p12" \
    -storetype PKCS12 -storepass standin
  echo "$san" > "$dir/san.txt"
  ;;
wait)
  for _ in $(seq 1 300); do
    (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null && exit 0
    sleep 0.2
  done
  echo "stand-in server is not listening on 127.0.0.1:$2" >&2
  exit 1
  ;;
esac
