#!/bin/sh
# Usage: resources.sh [BUILD-DIR]. Unzips the AARs' classes into the build's classes and their res/ for aapt, then makes R for the app,
# for com.talletia.extres and the SDK packages that import their own R, and for each AAR with
# resources (R of the old support library from androidx's); writes Robolectric's test_config.properties.
set -e
t=${1:-target}
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools $t/classes $t/aar
extra=com.talletia.extres:com.avast.android.common:com.avast.android.sdk.offerwall
overlays=
for a in $t/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo -d "$d" "$a"; fi
  [ -f "$d/classes.jar" ] && unzip -qo -d $t/classes "$d/classes.jar"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # the old support library's resources are the same as androidx's under the same names, and aapt
  # refuses both at once: its R classes are made from androidx's resources
  case "$pkg" in android.support.*) ;; *) [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && overlays="$overlays -S $d/res" ;; esac
  extra="$extra:$pkg"
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $overlays \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -m -J $t/generated-sources/r -F $t/resources.ap_
# the committed com.talletia.heartyservice.Manifest holds the permissions aapt writes again
find $t/generated-sources/r -name Manifest.java -delete
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(cd "$t" && pwd)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $t/test-classes/com/android/tools/test_config.properties
