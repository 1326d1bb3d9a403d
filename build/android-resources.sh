#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks each AAR that Maven copied, puts its classes on the class path,
# and runs Debian's aapt over the app's and the AARs' resources to make R.java and the resources apk
# that Robolectric reads (com/android/tools/test_config.properties).
set -euo pipefail
target="$1"
framework="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"

mkdir -p "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r" \
         "$target/test-classes/com/android/tools"
for aar in "$target"/aar/*/*.aar; do
  rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
done
unpack_classes() {  # unzip exits 11 when a classes.jar holds nothing but META-INF
  for jar in "$target"/aar/"$1"/*/classes.jar; do
    unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
}
unpack_classes main "$target/classes"
unpack_classes test "$target/aar-test-classes"

res=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/main/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.apk" \
  --extra-packages "$extra"
# the project's own com.raldeno.android.Manifest is the one compiled
rm -f "$target/generated-sources/r/com/raldeno/android/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.raldeno.android
PROPS
