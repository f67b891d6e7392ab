#!/usr/bin/env bash
# Makes, at build time, the stand-in server's key (keystore.p12) and a trust store holding its certificate
# (truststore.p12; standin.cer is the same certificate in PEM, for curl --cacert), for the host names that the app
# calls; nothing of it is committed.
# usage: standin-cert.sh <output dir>
set -euo pipefail
OUT=$1; PASS=changeit
SAN="dns:api.example,dns:tracker.example,dns:fcm.googleapis.com,dns:www.googleapis.com,dns:sheets.googleapis.com,dns:oauth2.googleapis.com,dns:firebaseremoteconfig.googleapis.com,dns:api.covid19india.org,dns:localhost,ip:127.0.0.1"
# kept while younger than 20 days (the certificate lasts 30) and made for these names, else made again
[ -n "$(find "$OUT/truststore.p12" -mtime -20 2>/dev/null)" ] && [ "$(cat "$OUT/names" 2>/dev/null)" = "$SAN" ] && exit 0
mkdir -p "$OUT"; rm -f "$OUT/keystore.p12" "$OUT/truststore.p12" "$OUT/standin.cer" "$OUT/names"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 30 -dname "CN=DevComm stand-in" \
  -ext "SAN=$SAN" -keystore "$OUT/keystore.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS -noprompt
keytool -exportcert -rfc -alias standin -keystore "$OUT/keystore.p12" -storepass $PASS -file "$OUT/standin.cer"
keytool -importcert -alias standin -file "$OUT/standin.cer" -keystore "$OUT/truststore.p12" -storetype PKCS12 \
  -storepass $PASS -noprompt
echo "$SAN" > "$OUT/names"
