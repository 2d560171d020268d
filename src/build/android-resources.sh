#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class paths, res for aapt)
# and compiles the app's resources with Debian's aapt into R.java and a resource apk.
# Usage: android-resources.sh <build dir> <framework-res.apk>
set -euo pipefail
out=$1; fw=$2
root=$(cd "$(dirname "$0")/../.." && pwd)
rm -rf "$out/unpacked"
mkdir -p "$out/classes" "$out/test-classes" "$out/unpacked" "$out/generated-sources/r"
pkgs=(); resargs=()
for scope in main test; do
  dest="$out/classes"; [ "$scope" = test ] && dest="$out/test-classes"
  for aar in "$out/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$out/unpacked/$name"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # Debian's aapt refuses <id name="x"/> in values files
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      resargs+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resargs[@]}" \
  ${extra:+--extra-packages "$extra"} -I "$fw" -J "$out/generated-sources/r" -F "$out/resources.ap_"
