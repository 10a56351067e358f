#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR that target/aars.txt lists, puts its
# classes into target/classes, compiles all resources with Debian's aapt v1 into target/resources.ap_
# and R classes with final ids, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r $T/ids
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/ids/values $T/test-classes/com/android/tools
RES=()
while read -r aar; do
  [ -n "$aar" ] || continue
  d=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes -x 'META-INF/*' > /dev/null 2>&1
  done
  if [ -d "$d/res" ]; then
    # aapt v1 takes neither <id name=".."/> tags nor format= on android: attrs in a declare-styleable
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    RES+=("$d/res")
  fi
done < <(tr ':' '\n' < $T/aars.txt)
# Forward @id/ references in library layouts: declare every @+id/ name once
{
  echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "${RES[@]}" || true; } | sed 's#@+id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > $T/ids/values/ids.xml
PKGS=jp.co.quarivia.nilibrary:androidx.appcompat:androidx.appcompat.resources:androidx.browser
PKGS=$PKGS:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.drawerlayout
PKGS=$PKGS:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview
PKGS=$PKGS:androidx.savedstate:androidx.transition:androidx.viewpager2:com.google.android.gms.common
PKGS=$PKGS:com.google.android.material:com.google.zxing.client.android
SRES=()
for r in "${RES[@]}"; do SRES+=(-S "$r"); done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${SRES[@]}" -S $T/ids "${ASSETS[@]}" \
  -J $T/generated-sources/r --extra-packages $PKGS -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=jp.co.quarivia.schedule
P
