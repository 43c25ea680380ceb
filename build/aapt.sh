#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into $OUT/aars: their classes go to $OUT/classes,
# their resources join the app's when aapt generates R (for the app, the module and each AAR package)
# and $OUT/resources.ap_, which Robolectric loads through test_config.properties; their assets join
# the app's in $OUT/assets, as Android's own build merges them.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$OUT/aar" "$OUT/generated-sources/r" "$OUT/assets"
mkdir -p "$OUT/assets" "$OUT/aar" "$OUT/classes" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"
res_args=()
packages=com.selbetix.fingpay
for aar in "$OUT"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$OUT/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$OUT/classes" -x "META-INF/*" 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$OUT/classes" -x 'META-INF/*'; done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$OUT/assets/"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
cp -r src/main/assets/. "$OUT/assets/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$OUT/assets" \
  -I "$FRAMEWORK" -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_" --extra-packages "$packages"
root=$(pwd)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$OUT" && pwd)/resources.ap_
android_merged_assets=$(cd "$OUT" && pwd)/assets
android_custom_package=com.quaberix.uvapay
PROPS
