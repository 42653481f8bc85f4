#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, puts their classes on the class path,
# makes R and the resource apk with Debian's aapt, and tells Robolectric where they are.
# Usage: android-res.sh BUILD_DIR PROJECT_DIR FRAMEWORK_RES_APK
set -euo pipefail
out=$1 base=$2 framework=$3
cd "$out"
rm -rf aar-x aar-test-x generated-sources/r
mkdir -p aapt aar-x aar-test-x classes test-classes/com/android/tools generated-sources/r

unpack() { # unpack AAR_DIR CLASSES_DIR
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$1-x/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack aar classes
unpack aar-test test-classes

res=() pkgs=''
for d in aar-x/*; do
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] || continue
  # this aapt rejects <id name=".."/> in values
  find "$d/res" -name '*.xml' -exec sed -i 's#<id name=\("[^"]*"\)\s*/>#<item type="id" name=\1/>#g' {} +
  res+=(-S "$d/res")
done
# this aapt rejects manifest attributes newer than API 29; Robolectric reads the original
sed -E 's/ android:foregroundServiceType="[^"]*"//' "$base/src/main/AndroidManifest.xml" > aapt/AndroidManifest.xml
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M aapt/AndroidManifest.xml -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J generated-sources/r -F app.apk --extra-packages "${pkgs#:}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$out/app.apk" "$base/src/main/AndroidManifest.xml" \
  > test-classes/com/android/tools/test_config.properties
