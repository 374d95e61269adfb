#!/bin/bash
# android-prep.sh BASEDIR BUILDDIR  (run by Maven in generate-sources, after dependency:copy-dependencies)
#  1. unpack each AAR of BUILDDIR/aar-files into BUILDDIR/aar/<name>/ (fixing aapt2-only res syntax),
#     and unzip its classes.jar (+ libs/*.jar) into BUILDDIR/classes; test-only AARs (aar-test-files) into test-classes
#  2. compile app + AAR resources with Debian's aapt (v1) -> BUILDDIR/resources.ap_ (read by Robolectric)
#     and R.java for the app and for every AAR package -> BUILDDIR/generated-sources/r
set -euo pipefail
base=$1; t=$2; gen=$t/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
for c in aapt unzip perl; do command -v $c >/dev/null || { echo "$c missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f $FW ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

unpack_classes() { # JAR DEST
  unzip -q -o "$1" -d "$2" -x 'META-INF/versions/*' 'module-info.class' 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? = 11 ]
}
mkdir -p $t/aar $t/classes $t/test-classes
for f in $t/aar-files/*.aar; do
  n=$(basename $f .aar); d=$t/aar/$n
  if [ ! -f $d/.unpacked ] || [ $f -nt $d/.unpacked ]; then
    rm -rf $d; mkdir -p $d; unzip -q -o $f -d $d
    if [ -d $d/res ]; then find $d/res -name '*.xml' -print0 | perl $base/tools/aarfix.pl; fi
    touch $d/.unpacked
  fi
  [ -f $d/classes.jar ] && unpack_classes $d/classes.jar $t/classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unpack_classes $j $t/classes; done
done
for f in $t/aar-test-files/*.aar; do
  [ -f "$f" ] || continue
  d=$t/aar-test/$(basename $f .aar); mkdir -p $d; unzip -q -o $f classes.jar -d $d
  unpack_classes $d/classes.jar $t/test-classes
done

S=(); libs=()
for d in $t/aar/*/; do
  d=${d%/}
  [ -d $d/res ] && S+=(-S $d/res)
  if [ -s $d/R.txt ] && [ -f $d/AndroidManifest.xml ]; then
    p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2); libs+=("$p=$d/R.txt")
  fi
done
rm -rf $gen $t/staged-java; mkdir -p $gen $t/r-txt   # staged-java: refilled by stage-sources (pom)
aapt package -f -x -M $base/tools/framework-ext/AndroidManifest.xml -S $base/tools/framework-ext/res -F $t/framework-ext.apk
A=(); [ -d $base/src/main/assets ] && A=(-A $base/src/main/assets)
# -S order = priority: app first, then the AARs; -I framework-ext.apk adds API 30-35 framework ids (android:lStar, ...)
if ! aapt package -f -m --auto-add-overlay \
    -M $base/src/main/AndroidManifest.xml -S $base/src/main/res "${S[@]}" "${A[@]}" \
    -I $FW -I $t/framework-ext.apk \
    -J $gen --output-text-symbols $t/r-txt -F $t/resources.ap_ > $t/aapt.log 2>&1; then
  grep -v 'ResourceType W' $t/aapt.log >&2; exit 1
fi
grep -v -E 'ResourceType W|Package not found for resource #01|has no default translation' $t/aapt.log >&2 || true
perl $base/tools/genlibr.pl $t/r-txt/R.txt $gen "${libs[@]}"
