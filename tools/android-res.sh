#!/bin/bash
# Called by maven-antrun-plugin in generate-sources:  android-res.sh <basedir> <build-dir> [framework-res.apk]
# Input : <build-dir>/aar/*.aar   (copied there by maven-dependency-plugin:copy-dependencies,
#                                  dagger-android* already jetified by tools/Jetify.java)
#         <basedir>/src/main/{AndroidManifest.xml,res,assets}
# Output: <build-dir>/android/classes     classes.jar (+ libs/*.jar) of every AAR, plus the compiled
#                                          R classes (app + every AAR package)  = the "seed"
#         <build-dir>/classes             re-created from the seed on EVERY build (see below)
#         <build-dir>/generated-sources/r R.java sources (for reading; compiled here, ~50 MB)
#         <build-dir>/android/resources.ap_  resource apk that Robolectric loads
# Needs: bash, unzip, sed, javac, Debian packages aapt + android-framework-res.
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "android-res.sh: aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (Debian: apt-get install android-framework-res)" >&2; exit 1; }

X=$OUT/aar-x                 # one folder per unpacked AAR
GEN=$OUT/generated-sources/r
AND=$OUT/android
SEED=$AND/classes
STAMP=$AND/inputs.sha1

NEW_STAMP=$( { (cd "$OUT"/aar && sha1sum *.aar); cat "$0" "$BASE/src/main/AndroidManifest.xml"; echo "$FRAMEWORK";
               find "$BASE/src/main/res" $( [ -d "$BASE/src/main/assets" ] && echo "$BASE/src/main/assets" ) -type f -print0 | sort -z | xargs -0 sha1sum; } | sha1sum | cut -c1-40)

if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$NEW_STAMP" ] && [ -f "$AND/resources.ap_" ] && [ -d "$SEED" ]; then
  echo "android-res.sh: resources up to date"
else
  rm -rf "$X" "$GEN" "$AND"
  mkdir -p "$X" "$GEN" "$AND" "$SEED"
  RES_ARGS=()
  PKGS=()
  shopt -s nullglob
  for aar in "$OUT"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    d=$X/$name
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$SEED"
    for j in "$d"/libs/*.jar; do unzip -q -o "$j" -d "$SEED"; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt (v1) does not understand some aapt2-era syntax found in AARs:
      #  - <id name="x"/>                           -> <item type="id" name="x"/>
      #  - <attr name="android:x" format=".."/> in a declare-styleable: format not allowed there
      #  - forward references "@id/x" in layouts (aapt2 creates ids on the fly) -> "@+id/x"
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g' \
        -e 's#<attr name="android:([^"]*)" format="[^"]*"#<attr name="android:\1"#g' {} +
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      RES_ARGS+=(-S "$d/res")
    fi
    # an R class is needed for every library that has resource symbols
    if [ -s "$d/R.txt" ]; then
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
  ASSETS=()
  [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

  # App res first = highest priority; library res dirs are overlays (--auto-add-overlay).
  aapt package -f -m \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -I "$FRAMEWORK" \
    -S "$BASE/src/main/res" "${RES_ARGS[@]}" --auto-add-overlay \
    "${ASSETS[@]}" \
    --extra-packages "$EXTRA" \
    -J "$GEN" \
    -F "$AND/resources.ap_"

  # WireGuard's GoBackend needs an Android native library: its stand-in in stubs/ takes its place
  rm -f "$SEED"/com/wireguard/android/backend/GoBackend*.class
  find "$GEN" -name R.java > "$AND/r-sources.txt"
  javac -nowarn -g:none -encoding UTF-8 -d "$SEED" @"$AND/r-sources.txt"
  echo "$NEW_STAMP" > "$STAMP"
  echo "android-res.sh: $(ls "$OUT"/aar/*.aar | wc -l) AARs, R for app + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages, apk $(stat -c %s "$AND/resources.ap_") bytes"
fi

# target/classes is rebuilt from the seed on every build. Reasons:
#  - resource ids are compile-time constants inlined by javac/kotlinc: a changed R makes earlier
#    classes stale and maven-compiler-plugin cannot see that;
#  - kapt runs with target/classes on its classpath (see pom), and Dagger skips generating a
#    *_MembersInjector that it finds there, while maven-compiler-plugin deletes the classes it
#    created in the previous build -> "cannot find symbol App_MembersInjector".
# kotlinc recompiles every source on every build anyway; javac of the app sources is cheap.
rm -rf "$OUT/classes" "$OUT/test-classes"
cp -a "$SEED" "$OUT/classes"
