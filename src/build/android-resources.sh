#!/usr/bin/env bash
# Stands in for the Android Gradle plugin: unpacks the AndroidX aars that Maven copied, puts their
# classes beside the project's, and compiles all resources with one aapt run into R sources and
# the resource apk that Robolectric reads.
set -euo pipefail
base="$1"
target="$2"
aar="$target/aar"
resources=()
packages=()
for file in "$aar"/all/*.aar; do
    name=$(basename "$file" .aar)
    dir="$aar/unpacked/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q "$file" -d "$dir"
    classes="$target/test-classes"
    if [ -e "$aar/main/$name.aar" ]; then
        classes="$target/classes"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # aapt1 rejects the short <id name="x"/> form.
        find "$dir/res" -path '*/values*/*.xml' \
            -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
        resources+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${resources[@]}" \
    -A "$base/src/main/assets" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.mivorio.dev803141.app1030636
PROPERTIES
