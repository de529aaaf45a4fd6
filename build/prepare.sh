#!/bin/sh
# Build step (generate-sources): unpacks the AAR libraries that Maven copied to
# $T/aar-files (their classes into the class path, androidx.test ones into the test
# class path), then lets Debian's aapt make R and the resource apk that Robolectric loads.
set -e
T=${1:-target}
cd "$(dirname "$0")/.."
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes/com/android/tools" "$T/test-classes" "$T/generated-sources/r"
res="" pkgs="com.teldalia.kt.loc"
for f in "$T"/aar-files/*.aar; do
  [ -f "$f" ] || continue
  n=$(basename "$f" .aar); d="$T/aar/$n"
  unzip -qo "$f" -d "$d"
  case $n in androidx.*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res $res $assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -F "$T/app-resources.ap_"
# where Robolectric finds the compiled resources
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$(cd "$T" && pwd)/app-resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.teldalia.kt
P
