#!/bin/sh
# generate-sources step (run by exec-maven-plugin from pom.xml).
# Maven resolves the AARs but puts none on a class path, and it has no Android resource tooling, so:
#  1. every AAR copied to target/aars is unzipped; its classes.jar goes into target/classes
#     (on the compile and the test class path);
#  2. Debian's aapt links src/main/res + the AARs' res into target/resources.ap_ (the apk that
#     Robolectric loads, see src/test/resources/com/android/tools/test_config.properties) and writes
#     R.java for com.brareno and for each AAR's package (androidx.core.R, androidx.fragment.R, ...)
#     into target/generated-sources/r, one id space for all.
set -eu
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "needs: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res="-S src/main/res"
pkgs=""
for f in target/aars/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  unzip -q "$f" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then
    # Debian's aapt (Android 10) lacks two things that current AARs use:
    # the <id name=.../> shorthand, and android:lStar (API 31; its framework-res is API 29).
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml $res -I "$FW" \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "${pkgs#:}"
