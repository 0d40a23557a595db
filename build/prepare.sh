#!/usr/bin/env bash
# generate-sources step of the Maven build (pom.xml):
#  1. lays out target/src: src/main/java with Capacitor's Java sources from npm;
#  2. unpacks every library .aar (copied to target/aars by maven-dependency-plugin) and puts its
#     classes into target/classes, so javac, kotlinc and the tests see them;
#  3. runs Debian's aapt over the app's and the libraries' res/ into target/resources.ap_ and writes
#     the R sources of the libraries (and com.ralronia.aegis) to target/generated-sources/r;
#  4. writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
cap=$base/node_modules/@capacitor/android/capacitor/src/main
framework=/usr/share/android-framework-res/framework-res.apk
[ -d "$cap" ] || { echo "prepare.sh: run 'npm ci' first (Capacitor's Android sources)" >&2; exit 1; }

# 1. sources
rm -rf "$target/src"
mkdir -p "$target/src"
cp -r "$base/src/main/java/." "$target/src/"
cp -r "$cap/java/." "$target/src/"
cp -r "$base/node_modules/@capacitor/push-notifications/android/src/main/java/." "$target/src/"

# 2. libraries
aars=$target/aar
mkdir -p "$aars" "$target/classes"
stamp=$aars/.stamp
if [ "$(ls -l "$target"/aars)" != "$(cat "$stamp" 2>/dev/null)" ] || [ ! -f "$target/classes/.libs" ]; then
  rm -rf "$aars"; mkdir -p "$aars"
  for f in "$target"/aars/*.aar; do
    n=$(basename "$f" .aar)
    mkdir -p "$aars/$n"
    unzip -qo "$f" -d "$aars/$n"
    for j in "$aars/$n"/classes.jar "$aars/$n"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$target/classes" -x 'META-INF/*' 2>&1 | { grep -v '^caution' || true; }
    done
    if [ -d "$aars/$n/res" ]; then
      # aapt knows API 29 and the old syntax
      { grep -rl 'android:lStar' "$aars/$n/res" || true; } | xargs -r sed -i '/android:lStar/d'
      { grep -rl '<id name=' "$aars/$n/res" || true; } | xargs -r sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g'
      # forward references to ids declared later in the same layout, and attributes listed twice
      # in one styleable, which newer aapt accepts
      find "$aars/$n/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i 's|"@id/|"@+id/|g'
      python3 "$base/build/dedupe_styleables.py" "$aars/$n/res"
    fi
  done
  touch "$target/classes/.libs"
  ls -l "$target"/aars > "$stamp"
fi

# 3. resources
assets=$target/assets
rm -rf "$assets"; mkdir -p "$assets"
cp -r "$cap/assets/." "$assets/"
for d in "$aars"/*/assets; do [ -d "$d" ] && cp -r "$d/." "$assets/"; done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
res_args=(-S "$base/src/main/res" -S "$cap/res")
packages=com.getcapacitor.android:com.ralronia.aegis
for d in "$aars"/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    packages=$packages:$p
  fi
done
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  --extra-packages "$packages" -I "$framework" -A "$assets" -F "$target/resources.ap_"
# the given com.welnevio.app.R is compiled, not aapt's copy (public.xml pins the same numbers)
rm -f "$gen/com/welnevio/app/R.java"
python3 "$base/build/lstar.py" "$gen"

# 4. Robolectric
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.welnevio.app
EOF
