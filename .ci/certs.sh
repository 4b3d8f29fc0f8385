#!/bin/sh
# Makes the stub server's certificate for every name in stubs/server/hosts, and a trust store
# that holds it (given to the JVM as javax.net.ssl.trustStore).
set -e
D=target/stubs
[ -f $D/trust.jks ] && exit 0
mkdir -p $D
SAN=$(grep -v '^#' stubs/server/hosts | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub.example \
  -ext "san=$SAN,ip:127.0.0.1" -keystore $D/server.jks -storetype JKS -storepass changeit -keypass changeit -noprompt
keytool -exportcert -alias stub -keystore $D/server.jks -storepass changeit -file $D/server.cer
keytool -importcert -alias stub -file $D/server.cer -keystore $D/trust.jks -storetype JKS -storepass changeit -noprompt
