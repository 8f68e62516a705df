#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks every AAR that maven-dependency-plugin
# copied, puts its classes on the compile or test class path, compiles the app's res with every
# AAR's res through Debian's aapt into R and a resource apk, and points Robolectric at them.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
res_args=(-S "$base/src/main/res")
packages=()

unpack() { # aar, folder its classes go into
    local aar=$1 classes=$2 dir
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$classes"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes" || [ $? = 11 ]; }
    done
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}

for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done

mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$gen" -F "$target/resources.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=bike.school.com.xiaoan
EOF
