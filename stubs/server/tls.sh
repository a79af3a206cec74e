#!/bin/sh
# Makes the stand-in server's TLS material in DIR, if missing:
#   DIR/standin.p12 - key pair for the server (StandInServer's first argument)
#   DIR/trust.p12   - its certificate alone, for the app JVM's -Djavax.net.ssl.trustStore
# Both PKCS12 stores use the password "standin".
set -e
dir=${1:?usage: tls.sh DIR}
mkdir -p "$dir"
[ -f "$dir/standin.p12" ] && [ -f "$dir/trust.p12" ] && exit 0
rm -f "$dir/standin.p12" "$dir/trust.p12" "$dir/standin.crt"
san=dns:api-test.example,dns:domain-pool.example,dns:seeds.example,dns:pool-a.example,dns:pool-b.example,dns:api-a.example,dns:api-b.example,dns:res-a.example,ip:127.0.0.1
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$san" -storetype PKCS12 -keystore "$dir/standin.p12" -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore "$dir/standin.p12" -storepass standin -rfc -file "$dir/standin.crt"
keytool -importcert -noprompt -alias standin -file "$dir/standin.crt" -storetype PKCS12 \
  -keystore "$dir/trust.p12" -storepass standin
