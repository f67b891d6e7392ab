#!/usr/bin/env bash
# Used by the app module (maven-antrun-plugin, generate-sources phase). Runs aapt (v1) over the app's
# res/ plus the res/ of every AAR unpacked by the aars module, generating R.java for the app package
# and for each AAR's package (--extra-packages, same ids), and the resource APK that Robolectric loads;
# then writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
# usage: aapt.sh <app main dir (AndroidManifest.xml, res/, assets/)> <app build dir> <unpacked AARs dir> <app package>
set -euo pipefail
BASE=$1; BUILD=$2; AARS=$3; PKG=$4
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$BUILD/generated-sources/aapt
APK=$BUILD/aapt/resources.ap_
CFG=$BUILD/test-classes/com/android/tools/test_config.properties
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$GEN" && mkdir -p "$GEN" "$(dirname "$APK")" "$(dirname "$CFG")"
res_args=(-S "$BASE/res")   # first -S wins over the later ones (overlays)
asset_args=()
[ -d "$BASE/assets" ] && asset_args=(-A "$BASE/assets")
extra=(com.torvevex.calendar com.torvevex.networklib)   # the project's own other R packages
for dir in "$AARS"/*/; do
  dir=${dir%/}
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && extra+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -n "$(find "$dir/assets" -type f 2>/dev/null | head -n1)" ]; then asset_args+=(-A "$dir/assets"); fi
done
extra_csv=$(printf '%s\n' "${extra[@]}" | sort -u | grep -vx "$PKG" | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$BASE/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$extra_csv" \
  -F "$APK"

cat > "$CFG" <<CFGEOF
android_merged_manifest=$BASE/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$PKG
CFGEOF
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, $(( ${#asset_args[@]} / 2 )) asset dirs, $(find "$GEN" -name R.java | wc -l) R.java files"
