#!/usr/bin/env bash
# Run by the build (generate-sources): puts each AAR's classes on the class path, makes R for the app
# and every library with Debian's aapt, and makes what the stand-in push server needs (see README).
set -e
cd "$(dirname "$0")/target"
rm -rf aar r && mkdir -p aar r classes
res=() pkgs=()
for a in deps/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
done
# aapt 1 takes no <id name="..."/> in values.
grep -rlZ '<id name=' aar/*/res/values* | xargs -0r sed -i 's/<id name=/<item type="id" name=/g'
aapt package -f -m --auto-add-overlay -J r -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
# The push server's host points at this machine, with a certificate made here and trusted by the tests.
echo "127.0.0.1 api.push-service.example localhost" > hosts
[ -f push.jks ] || keytool -genkeypair -keystore push.jks -storepass changeit -alias push -keyalg RSA \
  -dname CN=api.push-service.example -ext SAN=dns:api.push-service.example -validity 3650 2>/dev/null
