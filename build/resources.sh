#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aars,
# makes R and the resource apk with aapt, and the stand-in server's key and trust stores.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/standin"
res=(-S "$base/src/main/res")
pkgs=()
for aar in "$t"/aars/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# com.melmevo.Manifest is the app's own class.
rm -f "$t/generated-sources/r/com/melmevo/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS

# The app's fixed hosts, pointed at the stand-in server on this machine.
hosts="app.matchfinder.example app.chatservice.example app.datingservice.example graph.facebook.com api.instagram.com"
echo "127.0.0.1 $hosts" > "$t/standin/hosts"
if [ ! -f "$t/standin/trust.p12" ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=${san%,}" -keystore "$t/standin/server.p12" -storetype PKCS12 -storepass standin -keypass standin
  keytool -exportcert -alias standin -keystore "$t/standin/server.p12" -storepass standin -file "$t/standin/server.cer"
  keytool -importcert -noprompt -alias standin -file "$t/standin/server.cer" -keystore "$t/standin/trust.p12" \
    -storetype PKCS12 -storepass standin
fi
