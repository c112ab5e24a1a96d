#!/bin/bash
# Starts what the app talks to on this machine (see README): the backend replacement
# (stubs/server) on ports 80 and 443, and Debian's ejabberd configured from stubs/xmpp/.
# The backend replacement is (re)started from this checkout; a running ejabberd is kept.
set -e
cd "$(dirname "$0")/.."
T=stubs/server/target
pkill -f stubserver.Server && sleep 1
mvn -B -q -f stubs/server/pom.xml package
if [ ! -f $T/truststore.p12 ]; then
  keytool -genkeypair -alias app -keyalg RSA -keysize 2048 -dname CN=app.example -ext SAN=dns:app.example \
    -validity 3650 -storetype PKCS12 -keystore $T/keystore.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias app -keystore $T/keystore.p12 -storepass changeit -file $T/app.crt >/dev/null 2>&1
  keytool -importcert -noprompt -alias app -file $T/app.crt -storetype PKCS12 -keystore $T/truststore.p12 -storepass changeit >/dev/null 2>&1
fi
rm -rf $T/files && mkdir -p $T/files && cp -r stubs/server/files/. $T/files/ 2>/dev/null || true
nohup java -cp "$T/classes:$T/lib/*" stubserver.Server stubs/server/seed.json $T/files 80 443 $T/keystore.p12 changeit \
  > $T/server.log 2>&1 9>&- &
for i in $(seq 1 50); do curl -s -o /dev/null http://127.0.0.1:80/ && break; sleep 0.2; done
if [ -f stubs/xmpp/start.sh ]; then bash stubs/xmpp/start.sh; fi
