#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX AARs onto the class paths,
# makes R and the resource APK with Debian's aapt, tells Robolectric where they are, and patches
# the Kotlin Android Extensions compiler plugin so that kotlin-maven-plugin can load it.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# "a:b:c" lists from dependency:build-classpath
main=$(tr ':' '\n' < $T/aar-main.txt | sort -u)
test=$(tr ':' '\n' < $T/aar-test.txt | sort -u)

res_args=() pkgs=()
for aar in $test; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if grep -qxF "$aar" <<< "$main"; then out=$T/classes; else out=$T/test-classes; fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$out"
  done
  grep -qxF "$aar" <<< "$main" || continue
  if [[ -d $d/res ]]; then
    # aapt2's short form of an id value is unknown to aapt
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$d/res")
  fi
  if [[ -s $d/R.txt ]]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${res_args[@]}" \
  -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_

top=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$T/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.zaldenia.sdk
PROPS

kae=$T/kae/kotlin-android-extensions.jar
if [[ ! -f $T/kae/kotlin-android-extensions-patched.jar || $kae -nt $T/kae/kotlin-android-extensions-patched.jar ]]; then
  java scripts/PatchPlugin.java $kae $T/kae/kotlin-android-extensions-patched.jar
fi
