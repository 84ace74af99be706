#!/usr/bin/env bash
# Build step run by Maven (generate-sources): links the app's resources with the support
# library AARs' through Debian's aapt (R.java for the app and each library, and the resource
# package Robolectric loads), puts the AARs' classes on the class paths, and makes the
# stand-in web service's self-signed certificate and the hosts file that point the app's
# host name at this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

res_args=(); packages=()
for file in "$T"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  if [ ! "$T/aars/$name" -nt "$file" ]; then mkdir -p "$T/aars/$name" && unzip -qo "$file" -d "$T/aars/$name"; fi
done
for aar in "$T"/aars/*/; do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I "$FRAMEWORK" -F "$T/resources.ap_"

# the AARs that come with Robolectric go on the test class path only
for aar in "$T"/aars/*/; do
  dest="$T/classes"
  case "$(basename "$aar")" in androidx.test.*) dest="$T/test-classes" ;; esac
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=br.com.renvitix.sercomtelrecargaapp
PROPS

S=$T/standin
mkdir -p "$S"
if [ ! -f "$S/truststore.p12" ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=app.operadora.example -ext SAN=dns:app.operadora.example \
    -keystore "$S/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -alias standin -keystore "$S/keystore.p12" -storepass changeit -file "$S/standin.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias standin -file "$S/standin.crt" \
    -keystore "$S/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
printf '127.0.0.1 app.operadora.example\n127.0.0.1 localhost\n' > "$S/hosts"
