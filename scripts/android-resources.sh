#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved onto the class path and makes R with Debian's aapt.
# Called by pom.xml in generate-sources: android-resources.sh <target dir> <framework-res.apk> <extra packages>
set -euo pipefail
target=$1
framework=$2
extra=$3
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aars
rm -rf "$work"
mkdir -p "$work/res" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"
: > "$work/res-dirs"
: > "$work/packages"

# Copies a res folder into $work/res/<name>, rewriting what Debian's aapt can't read.
patch_res() {
    local src=$1 name=$2 dst=$work/res/$2
    cp -r "$src" "$dst"
    find "$dst" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
        -e 's|\(<attr name="android:[^"]*"\)[[:space:]]*format="[^"]*"|\1|g' \
        -e 's|<attr format="[^"]*"[[:space:]]*\(name="android:[^"]*"\)|<attr \1|g' {} +
    find "$dst" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    echo "$dst" >> "$work/res-dirs"
}

# Unzips each AAR of a list, puts its classes into $2, and keeps its resources and package.
unpack() {
    local list=$1 classes=$2
    [ -f "$list" ] || return 0
    tr ':' '\n' < "$list" | while IFS= read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        local name dir
        name=$(basename "$aar" .aar)
        dir=$work/$name
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null
        done
        if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
            sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1 >> "$work/packages"
        fi
        if [ -d "$dir/res" ]; then
            patch_res "$dir/res" "$name"
        fi
    done
}

patch_res "$base/src/main/res" app
[ -d "$base/stubs/res" ] && patch_res "$base/stubs/res" stubs
unpack "$target/aars-main.txt" "$target/classes"
unpack "$target/aars-test.txt" "$target/test-classes"

args=()
while IFS= read -r dir || [ -n "$dir" ]; do
    args+=(-S "$dir")
done < "$work/res-dirs"
packages=$(sort -u "$work/packages" | tr '\n' ':')${extra}
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    "${args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/aapt" \
    -F "$target/app.ap_" \
    --extra-packages "$packages"
