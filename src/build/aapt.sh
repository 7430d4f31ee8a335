#!/bin/sh
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied every AAR to
# target/aars/<scope>/ and Jetify.java unpacked (and where needed jetified) each into target/aar/<scope>/<name>/.
#  1. each AAR's classes.jar and libs/*.jar go to target/classes (compile/runtime scope) or
#     target/test-classes (test scope), because Maven puts no AAR on a class path;
#  2. aapt links the app's res with every main AAR's res against Debian's framework-res.apk, writing R.java
#     for the app package, for com.brirenex.cavagrande and for every library whose R.txt is non-empty, and
#     packages the resource APK that Robolectric loads (android_resource_apk in test_config.properties).
set -eu
BASE="$1"
T="$2"
FRAMEWORK="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
GEN="$T/generated-sources/r"
rm -rf "$GEN"
mkdir -p "$GEN" "$T/classes" "$T/test-classes"

RES_ARGS=""
PKGS="com.brirenex.cavagrande"
for scope in compile runtime test; do
  [ -d "$T/aar/$scope" ] || continue
  if [ "$scope" = test ]; then CLASSES="$T/test-classes"; else CLASSES="$T/classes"; fi
  for d in "$T/aar/$scope"/*/; do
    d="${d%/}"
    if [ ! -e "$CLASSES/.aar-$(basename "$d")" ]; then
      for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$CLASSES" 2>/dev/null || true
      done
      touch "$CLASSES/.aar-$(basename "$d")"
    fi
    [ "$scope" = test ] && continue
    if [ -d "$d/res" ]; then
      # aapt v1 does not know the <id name="x"/> shorthand newer AARs use in values/*.xml
      find "$d/res" -path '*/values*/*.xml' -exec \
        sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
      RES_ARGS="$RES_ARGS -S $d/res"
    fi
    if [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      PKGS="$PKGS:$pkg"
    fi
  done
done
echo "$RES_ARGS" > "$T/aapt-res-args.txt"
echo "$PKGS" > "$T/aapt-packages.txt"

# App res first: with several -S, the leftmost wins.
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" $RES_ARGS \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$PKGS" \
  -F "$T/app-res.apk"
# com.sylario.Manifest (the permission the manifest declares) is checked in with the sources
rm -f "$GEN/com/sylario/Manifest.java"
echo "aapt: wrote $T/app-res.apk; R for the app package and $PKGS"
