#!/usr/bin/env bash
# Prepara el reemplazo de la API de direcciones de mapas en esta maquina: un certificado para
# maps.googleapis.com que usa el servidor de stubs/, un almacen de confianza (el del JDK mas ese
# certificado) y un archivo de hosts que apunta ese nombre a esta maquina. Las pruebas los usan
# por propiedades de la JVM (ver el argLine de surefire); la URL del codigo no cambia.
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
