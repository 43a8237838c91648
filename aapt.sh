#!/bin/bash
# Unpacks the Android libraries (.aar) into the build directory ($1, default target): their classes
# go to classes/, their resources are compiled with the app's into R.java and an APK that
# Robolectric loads. The bundled library packages in src/ get their R from the same resources.
set -e
cd "$(dirname "$0")"
out=${1:-$PWD/target}
res=(); pkgs=(com.zensatix.cytenor_splash_activity com.zensatix.cytenor_bottom_menu apps.ignisamerica.ignisamerica_about_page jp.obbeza)
mkdir -p "$out/classes" "$out/generated-sources/r"
for f in "$out"/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d "$out/classes"
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
mkdir -p "$out/classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=apps.ignisamerica.batterysaver\n' "$out/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$out/classes/com/android/tools/test_config.properties"
