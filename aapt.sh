#!/bin/sh
# Run by exec-maven-plugin in generate-sources, from the project base directory,
# after maven-dependency-plugin has copied every AAR to target/aar.
set -eu
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res="-S src/main/res"
pkgs=""
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
  # the AAR's code onto the compile and test class path: unzip it into target/classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$T/classes" && jar xf "$jar"); fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  # an R class for every AAR package that has resources
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.selvanor.photostoryvideomaker
PROPS
