#!/usr/bin/env bash
# Build step run by the pom (generate-sources), after maven-dependency-plugin copied the AARs to
# target/aars/main (main class path) and target/aars/test (test class path):
#  1. unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs: target/test-classes);
#  2. links src/main/res and every AAR's res/ with aapt v1 against framework-res.apk into target/resources.ap_,
#     writing the libraries' R classes to target/generated-sources/aapt (the app's own R stays the hand-written one);
#  3. writes com/android/tools/test_config.properties, where Robolectric looks for the resource apk and manifest.
# Usage: link-resources.sh <basedir> <build dir>
set -euo pipefail
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
work=$target/aars/unpacked; gen=$target/generated-sources/aapt; apk=$target/resources.ap_
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "needs Debian packages aapt and android-framework-res" >&2; exit 1; }
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"

res_dirs=(-S "$base/src/main/res"); packages=()
for aar in "$target"/aars/test/*.aar; do
    name=$(basename "$aar" .aar); dir=$work/$name
    unzip -q -o "$aar" -d "$dir"
    out=$target/test-classes
    [ -f "$target/aars/main/$name.aar" ] && out=$target/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$out" = "$target/classes" ] || continue
    # resources and R classes of the main class path's AARs only
    if [ -d "$dir/res" ]; then
        # aapt v1 mends: <id name=".."/> in values is aapt2-only; android:lStar is not in the API 29 framework
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
        res_dirs+=(-S "$dir/res")
    fi
    # an R.txt with entries means the library's code reads its R class
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" "${res_dirs[@]}" -I "$framework" \
    --extra-packages "$extra" -J "$gen" -F "$apk"
rm -f "$gen/com/ixrenix/manager/R.java"
# core's ColorStateList inflater reads android:lStar, else app lStar: alias the dropped index to the latter
find "$gen" -name R.java -exec sed -i \
    's|^\(\s*\)public static final int ColorStateListItem_lStar\s*=\s*\([0-9]*\);|&\n\1public static final int ColorStateListItem_android_lStar = \2;|' {} +

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$manifest
android_custom_package=com.ixrenix.manager
PROPS
