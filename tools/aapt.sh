#!/usr/bin/env bash
# Unzips each AAR that Maven copied to target/aar: its classes go onto the class path (target/classes),
# its res/ is compiled with the app's by Debian's aapt, which writes R for the app and each AAR package.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-unpacked
mkdir -p "$out" target/classes target/generated-sources/r
res_args=(-S src/main/res)
packages=com.landaria.echatsdk:com.solrinor.lib
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
# The assets, with the chat page (src/main/h5/sdk-static) packed as sdk-static.zip, which the chat
# SDK unpacks on first use.
rm -rf target/assets && mkdir -p target/assets
[ -d src/main/assets ] && cp -r src/main/assets/. target/assets/
(cd src/main/h5 && python3 -m zipfile -c ../../../target/assets/sdk-static.zip sdk-static)
asset_args=(-A target/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
    --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
