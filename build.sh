#!/usr/bin/env bash
# Builds the app: unpacks the AARs that Maven cannot put on a class path, compiles the resources with
# Debian's aapt (R classes and the packed resources that Robolectric loads), then runs Maven.
# Usage: bash build.sh [maven goals and flags...]   (default: test). BUILD_DIR picks the output folder.
set -euo pipefail
cd "$(dirname "$0")"
T=${BUILD_DIR:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AAR=$T/aar
mkdir -p "$AAR"
for spec in com.actionbarsherlock:actionbarsherlock:4.4.0:actionbarsherlock androidx.test:monitor:1.8.0:monitor; do
  IFS=: read -r g a v name <<<"$spec"
  if [ ! -f "$AAR/$name/classes.jar" ]; then
    mvn -q -B dependency:copy -Dartifact="$g:$a:$v:aar" -DoutputDirectory="$AAR" -Dmdep.stripVersion=true
    rm -rf "${AAR:?}/$name"; unzip -q -o "$AAR/$a.aar" -d "$AAR/$name"
  fi
done

# One resource folder: ActionBarSherlock's resources, the app's own, and public.xml pinning the numbers
# that the code's resource tables hold.
RES=$T/res
rm -rf "$RES"; mkdir -p "$RES"
cp -r "$AAR/actionbarsherlock/res/." "$RES/"
cp -r src/main/res/. "$RES/"
python3 tools/publicxml.py src/main/java/com/brisalio/common/driverdiary "$RES"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S "$RES" -I "$FRAMEWORK" \
  --extra-packages com.brisalio.common.driverdiary:com.actionbarsherlock \
  -J "$T/generated-sources/r" -F "$T/res.ap_" 2> >(grep -v "libpng warning" >&2)

# Robolectric loads the packed resources and the manifest named here.
CONF=$T/test-config/com/android/tools
mkdir -p "$CONF"
cat > "$CONF/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/res.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.brisalio.driverdiary
PROPS

mvn -B -Dbuild.dir="$T" "${@:-test}"
