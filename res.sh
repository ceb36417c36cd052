#!/bin/bash
# Build step (pom.xml): unpacks each AAR given, puts its classes in target/classes, and makes R
# (target/r) and the resource apk (target/resources.ap_) with aapt from src/main/res and the AARs' res.
set -e
mkdir -p target/classes target/r target/aar
res=() pkgs=()
for f in "$@"; do
  d=target/aar/$(basename "$(dirname "$(dirname "$(dirname "$f")")")")-$(basename "$f" .aar)
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d target/classes; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
done
pkgs="${pkgs[*]}"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -J target/r -F target/resources.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" --extra-packages "${pkgs// /:}"
