#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, gathers their classes, compiles the app's resources with the
# libraries' through Debian's aapt, and writes Robolectric's test_config.properties.
# Usage: android-resources.sh BASEDIR TARGETDIR
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = folder of AARs, $2 = folder for their classes
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -oq "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      unzip -oq "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    fi
  done
}
unpack "$target/aars" "$target/aar-classes"
unpack "$target/aars-test" "$target/aar-test-classes"

# The app's res/ comes first so that it wins; each library package with resources gets its own R,
# androidx.core excepted (its R.java is committed under src/main/java).
res=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aars/*/; do
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ "$package" != androidx.core ]; then
      packages+=("$package")
    fi
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" -A "$base/src/main/assets" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
rm -rf "$target/generated-sources/r/androidx/core"

config="$target/test-config/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.lordavan.piechart.maker
PROPS
