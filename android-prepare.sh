#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts each AAR's classes.jar (copied to target/aar
# at initialize) into target/classes, makes R with Debian's aapt from src/main/res and the AARs'
# res/ folders, and writes the file that tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK="$1"
T=target
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-res/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../aar/$name.aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$T/classes" && jar xf "../aar-res/$name/classes.jar"); fi
  fi
  case "$name" in
    # their res/ uses <id> tags that this aapt rejects; nothing here reads those resources
    lifecycle-*|savedstate-*|monitor-*) ;;
    *) if [ -d "$dir/res" ]; then RES+=(-S "$dir/res"); fi ;;
  esac
done
rm -rf "$T/classes/META-INF"
aapt package -f -m --auto-add-overlay \
  --extra-packages androidx.appcompat:androidx.core:com.bumptech.glide:com.airbnb.lottie:com.google.android.exoplayer2.ui:com.oblatix.adsdk \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.garreza.langfang
PROPS
