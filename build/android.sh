#!/usr/bin/env bash
# Unpacks the support library AARs, puts their classes on the class path (target/classes) and makes
# R and target/resources.ap_ with Debian's aapt from the app's res and the AARs' res.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/unpacked" "$target/generated-sources/r" "$target/test-libs"

for aar in "$target"/aars/*.aar; do
  dir="$target/unpacked/$(basename "$aar" .aar)"
  [ -d "$dir" ] && continue
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
  done
done
rm -rf "$target/classes/META-INF"

monitor=$(ls "$target"/test-aars/*monitor*.aar | head -n 1)
(cd "$target/test-libs" && rm -rf monitor && mkdir monitor && cd monitor && jar xf "$monitor" classes.jar \
  && mv classes.jar ../monitor.jar)

res_args=()
for lib in appcompat-v7 coordinatorlayout support-compat; do
  res_args+=(-S "$(ls -d "$target"/unpacked/com.android.support.$lib-*/res)")
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app keeps its own Manifest class (the C2D_MESSAGE permission), which aapt would write again.
rm -f "$target/generated-sources/r/biz/fenmelio/app/vbs/Manifest.java"
