#!/usr/bin/env bash
# Android step of the Maven build (maven-antrun-plugin, phase generate-sources):
# puts the library AARs' classes on the class path, compiles and links every resource with
# Debian's aapt2 against framework-res.apk, writes the R classes and Robolectric's
# test_config.properties. The R classes the first commit holds (androidx.cardview,
# com.google.android.gms.maps) are built as they are: their ids are pinned with --stable-ids.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP=com.zaltefen.config.peldario
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/flat $T/generated-sources/r
mkdir -p $T/aar $T/flat $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

res=(); pkgs=(peldario.com.oceansignalsdk)
unpack() { # aar, classes folder
  local n d p
  n=$(basename "$1" .aar); d=$T/aar/$n
  mkdir -p "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o $T/flat/$n.zip; res+=(-R $T/flat/$n.zip)
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case $p in androidx.cardview|com.google.android.gms.maps) ;; *) pkgs+=("$p") ;; esac
}
for f in $T/aars/*.aar; do unpack "$f" $T/classes; done
for f in $T/test-aars/*.aar; do [ -f "$f" ] && unpack "$f" $T/test-classes; done

# the ids that the first commit's R classes name
for r in src/main/java/androidx/cardview/R.java src/main/java/com/google/android/gms/maps/R.java; do
  awk -v app=$APP '/static final class/{t=$5} /public static final int [A-Za-z0-9_]+ = [0-9]+;/{
    n=$5; v=$7; sub(";","",v); if (t!="styleable") printf "%s:%s/%s = 0x%08x\n", app, t, n, v}' "$r"
done | sort -u > $T/stable-ids.txt

if [ -d src/main/res ]; then aapt2 compile --dir src/main/res -o $T/flat/app.zip; res+=(-R $T/flat/app.zip); fi
aapt2 link -o $T/resources.ap_ -I $FW --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --auto-add-overlay --stable-ids $T/stable-ids.txt \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}" | tr ':' '\n' | sort -u | grep -vx $APP | paste -sd:)" \
  "${res[@]}"

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
EOF
