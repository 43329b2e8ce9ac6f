#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): Maven puts no AAR on a class path, so this unpacks
# every AAR that Maven copied, puts the classes of the compile AARs into target/classes and those of
# the test AARs (androidx.test:monitor) into AARS/test-classes (surefire adds it), then runs Debian's aapt over the
# app's res/ and every AAR's res/: it writes R.java for the app and each support package, the
# resource package, and the test_config.properties through which Robolectric loads it.
# Usage: build-resources.sh AARS CLASSES TEST_CLASSES GEN RES_APK FRAMEWORK_RES
set -euo pipefail
aars=$1 classes=$2 test_classes=$3 gen=$4 res_apk=$5 framework=$6
mkdir -p "$classes" "$test_classes/com/android/tools" "$gen"
for a in "$aars"/*/*.aar; do
  rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"
done
for j in "$aars"/main/*/classes.jar; do unzip -qo "$j" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]; done  # 11: an empty jar
for j in "$aars"/test/*/classes.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$aars/test-classes" -x 'META-INF/*'; done
res=(); pkgs=()
for d in "$aars"/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$res_apk" --extra-packages "$extra"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dalvivex.www.friendly\n' \
  "$PWD/src/main/AndroidManifest.xml" "$res_apk" > "$test_classes/com/android/tools/test_config.properties"
