#!/bin/sh
# Build step (generate-sources): unpacks each .aar that Maven copied into target/aar, puts its
# classes into target/classes, and has aapt make R.java and target/resources.ap_ from
# src/main/res plus the .aar resources.
set -e
out=target
mkdir -p $out/classes $out/generated-sources/r $out/aar-x
res="-S src/main/res"
pkgs=""
for aar in $out/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res="$res -S $dir/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$p"
  fi
done
aapt package -f -m --auto-add-overlay ${pkgs:+--extra-packages $pkgs} \
  -J $out/generated-sources/r -M src/main/AndroidManifest.xml $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $out/resources.ap_
# The app keeps its own Manifest class (src/main/java/com/gartetro/battery/star/Manifest.java).
rm -f $out/generated-sources/r/com/gartetro/battery/star/Manifest.java
