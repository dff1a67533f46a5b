#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt: R classes for the app and each AAR package,
# the resources .ap_ and the test_config.properties by which Robolectric finds them.
# Usage: aapt.sh <AARs folder> <generated R sources folder>
set -euo pipefail
cd "$(dirname "$0")/.."
aars=$1 rdir=$2 target=target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$rdir"
res=() packages=()
for file in "$aars"/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" -F "$target/resources.ap_" \
    --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.example.triiip_pc.bibleprototype
PROPS
