#!/usr/bin/env bash
# Makes R (for the app's package and every package whose R the code imports) and the .ap_ that
# Robolectric loads, from src/main/res and the res of the libraries that androidx/ unpacks.
set -euo pipefail
cd "$(dirname "$0")/.."
libs=androidx/target/aar-res-order.txt
[ -f "$libs" ] || { echo "aapt.sh: run 'mvn -f androidx/pom.xml install' first" >&2; exit 1; }
args=()
while read -r dir; do [ -n "$dir" ] && args+=(-S "$dir"); done < "$libs"
packages="$(cat androidx/target/r-packages.txt):com.kedian.wei:com.ss.android.apm:com.ss.android.evvidex.photomovie:platform.share"
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r target/assets
[ -d src/main/assets ] && cp -r src/main/assets/. target/assets/
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -A target/assets --extra-packages "$packages" -F target/app.ap_
