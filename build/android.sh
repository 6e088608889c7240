#!/bin/bash
# Android side of the build: puts each unpacked AAR's classes.jar on the class path, makes R
# (package com.xcamera.bvideo.cam and each AAR's package) and the resource package with Debian's
# aapt, and writes the test_config.properties through which Robolectric reads them.
set -euo pipefail
base=$1
out=$2
aars=$out/aars
for aar in "$out"/aar-files/*.aar; do
  dir=$aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar")
  fi
done
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res_args=()
packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  if [ -f "$dir/classes.jar" ]; then
    # androidx.test (monitor, espresso-idling-resource) comes with Robolectric, for tests only
    case $name in
      androidx.test.*) (cd "$out/test-classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*') ;;
      *) (cd "$out/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*') ;;
    esac
  fi
  if [ -d "$dir/res" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.xcamera.bvideo.cam
PROPS
