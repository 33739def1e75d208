#!/bin/bash
# Makes R (app, webcore and each AAR with resources) and resources.ap_ with Debian's aapt,
# and tells Robolectric where they are (test_config.properties on the test class path).
set -e
T="$1"
cd "$(dirname "$0")/.."
RES=(-S src/main/res)
PKGS=net.teldator.webcore
for d in "$T"/aar-unpacked/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
mkdir -p "$T/generated-sources/r" "$T/assets" "$T/test-classes/com/android/tools"
aapt package -f -m -M src/main/AndroidManifest.xml "${RES[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$PKGS" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=net.teldator.shuilian
PROPS
