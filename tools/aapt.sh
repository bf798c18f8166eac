#!/bin/bash
# Called by maven-antrun-plugin in generate-sources:  aapt.sh <basedir> <build-dir> <framework-res.apk>
#  1. unpacks each AAR copied by maven-dependency-plugin (target/aar-files/{main,test}/*.aar)
#     to target/aar/{main,test}/<groupId>.<artifactId>/
#  2. extracts the app AARs' classes.jar (+ libs/*.jar) into target/classes, which is on both the
#     compile and the test class path
#  3. runs aapt once: R.java for the app and every AAR package (--extra-packages) into
#     target/generated-sources/aapt, and target/resources.ap_ (resources.arsc, binary manifest,
#     compiled res, assets) that Robolectric loads through test_config.properties
set -euo pipefail
BASE=$1; OUT=$2; FRAMEWORK=$3
AARS=$OUT/aar; GEN=$OUT/generated-sources/aapt; APK=$OUT/resources.ap_; CLASSES=$OUT/classes
rm -rf "$AARS" "$GEN"; mkdir -p "$AARS" "$GEN" "$CLASSES"

for scope in main test; do
  for aar in "$OUT/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$AARS/$scope/$(basename "$aar" .aar)"
    mkdir -p "$d"; unzip -qqo "$aar" -d "$d"
  done
done

args=(-S "$BASE/src/main/res")          # app resources first: leftmost -S wins
pkgs=(com.quanetia.android.framework com.quanetia.library.autoupdate)   # the framework and update library use their own R
for d in "$AARS"/main/*/; do
  d=${d%/}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -e "$j" ] || continue
    unzip -qqo "$j" -d "$CLASSES"
  done
  [ -d "$d/res" ] && args+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && pkgs+=("$pkg")   # each AAR package gets its own R class
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

cmd=(aapt package -f -m --auto-add-overlay
     --extra-packages "$extra"
     -M "$BASE/src/main/AndroidManifest.xml"
     "${args[@]}" "${assets[@]}"
     -I "$FRAMEWORK"
     -J "$GEN" -F "$APK")
echo "${cmd[@]}" > "$OUT/aapt-command.txt"
"${cmd[@]}"
