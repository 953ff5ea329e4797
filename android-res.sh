#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# `dependency:build-classpath` has written the resolved .aar files, in Maven's
# dependency order, to $3.
#  1. unpacks every AAR into target/aar/<artifact>-<version>/ (once per AAR; Adyen's, built on
#     the old support library, after Jetifier (tools/Jetify.java) has rewritten them to AndroidX)
#  2. merges each AAR's classes.jar (+ libs/*.jar) into target/classes, which is
#     on the kotlinc / javac / surefire classpath
#  3. runs aapt (v1) over src/main/res + every AAR's res/ -> R.java for the app
#     package and for every AAR package that has resources, plus resources.ap_
#     (the binary resource APK that Robolectric loads)
set -euo pipefail

BASEDIR=$1        # ${project.basedir}
BUILD_DIR=$2      # ${project.build.directory}
AAR_LIST=$3       # file written by dependency:build-classpath (':'-separated)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
CLASSES="$BUILD_DIR/classes"
AAR_DIR="$BUILD_DIR/aar"
GEN="$BUILD_DIR/generated-sources/aapt"
OUT="$BUILD_DIR/android"
APK="$OUT/resources.ap_"
mkdir -p "$CLASSES" "$AAR_DIR" "$GEN" "$OUT"

command -v "$AAPT" >/dev/null || { echo "android-res: '$AAPT' not found (apt-get install aapt)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

res_args=()
[ -d "$BASEDIR/src/main/res" ] && res_args+=(-S "$BASEDIR/src/main/res")
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args+=(-A "$BASEDIR/src/main/assets")
packages=()

IFS=':' read -r -a aars < "$AAR_LIST" || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  dir="$AAR_DIR/$(basename "$aar" .aar)"
  # Adyen checkout 3.x is built on the old support library: Jetifier rewrites it to AndroidX first
  case "$aar" in */com/adyen/*) dir="$dir-jetified" ;; esac
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    if [[ "$dir" == *-jetified ]]; then
      java -cp "$BUILD_DIR/jetifier/*" "$BASEDIR/tools/Jetify.java" "$aar" "$dir.aar"
      aar="$dir.aar"
    fi
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$CLASSES"; fi
    done
    rm -f "$CLASSES/META-INF/MANIFEST.MF" "$CLASSES/module-info.class"
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
  # AARs carry no R class; their code reads <package>.R fields at run time, so
  # every AAR that declares resources (non-empty R.txt) gets an R class.
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
  fi
done

# up to date? (no input newer than resources.ap_)
if [ -f "$APK" ] && [ -n "$(ls -A "$GEN")" ] && [ -z "$(find "$MANIFEST" "$AAR_LIST" "$BASEDIR/src/main/res" \
      "$BASEDIR/src/main/assets" -newer "$APK" 2>/dev/null | head -n 1)" ]; then
  echo "android-res: up to date"
  exit 0
fi

# the code imports via.rider.infra.R as well as the app R
packages+=("via.rider.infra")
extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
rm -rf "$GEN" && mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  "${extra[@]}" \
  -F "$APK"
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
# BuildConfig, which Android's build tools would write beside R (the code reads APPLICATION_ID)
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
mkdir -p "$GEN/${app_pkg//.//}"
printf 'package %s;\n\npublic final class BuildConfig {\n    public static final String APPLICATION_ID = "%s";\n}\n' \
  "$app_pkg" "$app_pkg" > "$GEN/${app_pkg//.//}/BuildConfig.java"
echo "android-res: ${#aars[@]} AARs, R.java for app + ${#packages[@]} library packages -> $APK"
