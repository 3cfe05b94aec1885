#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into <target>/aars: their classes go into
# <target>/classes (never overwriting the app's), and Debian's aapt compiles their resources with
# the app's into R classes (<target>/generated-sources/r) and the resource apk that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -n "$jar" -d "$target/classes"
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name=…/> items, nor framework attributes re-declared with a format,
    # nor a forward @id/ reference in a layout.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' \
      -e 's/<attr format="[^"]*" name="\(android:translation[XYZ]\)"/<attr name="\1"/g' \
      -e 's/<attr name="\(android:translation[XYZ]\)" format="[^"]*"/<attr name="\1"/g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$dir/res")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.apk"
