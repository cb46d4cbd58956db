#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources); not meant to be run by hand.
#
# Input : target/aars/main/*.aar and target/aars/test/*.aar, copied there by
#         maven-dependency-plugin:copy-dependencies (every AAR of the dependency graph).
# Output: - classes of every main AAR (classes.jar + libs/*.jar) in target/classes,
#           classes of every test AAR in target/test-classes (Maven puts no AAR on a class path);
#         - target/generated-sources/aapt: R.java for the app package and for each library package
#           that has resources;
#         - target/resources.ap_: the compiled resource table + binary manifest that Robolectric
#           loads in binary-resources mode (see src/test/resources/com/android/tools/test_config.properties).
#
# Usage: android-prepare.sh <project.basedir> <project.build.directory> <app package>
set -euo pipefail

BASE=$1
OUT=$2
APP_PACKAGE=$3
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null || { echo "android-prepare: '$AAPT' not found; apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing; apt-get install android-framework-res" >&2; exit 1; }

# 1. explode every AAR into its own folder and its classes into the matching class folder
explode() { # <dir with .aar files> <class output dir>
  local aar dir jar
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # META-INF/*.kotlin_module files must stay (Kotlin needs them to see top-level functions)
      unzip -qq -o "$jar" -d "$2"
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"   # some library's manifest, meaningless here
}
explode "$OUT/aars/main" "$OUT/classes"
explode "$OUT/aars/test" "$OUT/test-classes"

# 2. collect resource folders and R packages of the main AARs
RES_ARGS=(-S "$BASE/src/main/res")
PACKAGES=()
for dir in "$OUT"/aars/main/*/; do
  dir=${dir%/}
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  # R.txt lists the symbols the library's code reads from its own R class
  if [ -s "$dir/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then
    PACKAGES+=("$pkg")
  fi
done
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)

# 3. compile resources: R.java for the app and every library package, plus the resource package
GEN="$OUT/generated-sources/aapt"
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
