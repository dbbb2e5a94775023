#!/bin/bash
# Run by Maven in generate-sources, after the AARs are copied to target/aars: unpacks their classes
# (androidx.test's into target/test-aar-classes, for the tests only), links the app's and the
# AARs' resources with Debian's aapt into target/resources.ap_ and R classes, and points
# Robolectric at that .ap_.
set -e
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FRAMEWORK ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
rm -rf target/aar-unpacked
mkdir -p target/aar-unpacked target/classes target/test-aar-classes target/generated-sources/r target/test-classes/com/android/tools
resources=()
packages=()
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=target/aar-unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  if [[ $name == androidx.test* ]]; then
    unzip -q -o "$dir/classes.jar" -d target/test-aar-classes
    continue
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
  [ -d "$dir/res" ] && resources+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${resources[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
echo "android_resource_apk=$(pwd)/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
