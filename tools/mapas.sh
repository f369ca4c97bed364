#!/usr/bin/env bash
# Prepares the replacement of the maps directions API on this machine: a certificate for
# maps.googleapis.com that the server in stubs/ uses, a trust store (the JDK's plus that
# certificate) and a hosts file that points that name at this machine. The tests use them
# through JVM properties (see surefire's argLine); the URL in the code does not change.
set -euo pipefail
cd "$(dirname "$0")/../target"
CLAVE=iforms-mapas
if [ ! -f mapas.p12 ]; then
    keytool -genkeypair -alias mapas -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=maps.googleapis.com" -ext "SAN=dns:maps.googleapis.com" \
        -keystore mapas.p12 -storetype PKCS12 -storepass $CLAVE -keypass $CLAVE
    keytool -exportcert -alias mapas -keystore mapas.p12 -storepass $CLAVE -file mapas.crt
    JAVA_HOME_REAL=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")
    keytool -importkeystore -srckeystore "$JAVA_HOME_REAL/lib/security/cacerts" -srcstorepass changeit \
        -destkeystore confianza.p12 -deststoretype PKCS12 -deststorepass $CLAVE -noprompt >/dev/null
    keytool -importcert -alias mapas -file mapas.crt -keystore confianza.p12 -storepass $CLAVE -noprompt
fi
printf '127.0.0.1 localhost\n127.0.0.1 maps.googleapis.com\n' > hosts
