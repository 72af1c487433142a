#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: each classes.jar goes into
# target/classes (so it is on the compile and test class paths), each res/ goes to aapt, which
# makes com.ph.xph.R, the module R's and the libraries' R's, and the resource apk for Robolectric.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar-x" "$T/aar-classes" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/aar-classes" "$T/classes" "$T/generated-sources/r"
PKGS="com.ixdelin.mobile.module.account:com.ixdelin.mobile.module.business:com.ixdelin.mobile.module.cms:com.ixdelin.mobile.module.common:com.ixdelin.mobile.module.feed:com.ixdelin.mobile.module.forum:com.ixdelin.mobile.module.im:com.ixdelin.mobile.module.reverse:com.ixdelin.mobile.module.support"
RES=()
for a in "$T"/aars/*.aar; do
  [ -e "$a" ] || continue
  d="$T/aar-x/$(basename "$a" .aar)"
  mkdir -p "$d"
  (cd "$d" && jar xf "$a")
  if [ -f "$d/classes.jar" ]; then (cd "$T/aar-classes" && jar xf "$d/classes.jar" && rm -rf META-INF); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
cp -r "$T/aar-classes/." "$T/classes/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$PKGS"
