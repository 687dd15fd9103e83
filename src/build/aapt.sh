#!/usr/bin/env bash
# Does the part of an Android build that Maven can't: unpacks the AARs that Maven copied to
# target/aar and target/aar-test, puts their classes into the class output (the test AARs' into
# target/aar-test-classes, which surefire adds to the test class path), and compiles the app's
# resources with the libraries' through Debian's aapt into R.java (the app's and each library
# package's) and a resource package. Robolectric finds that package through
# com/android/tools/test_config.properties.
# Usage: aapt.sh BASEDIR BUILDDIR
set -euo pipefail
base=$1
target=$2
aar=$target/aar
classes=$target/classes
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }

# unpack NAME.aar into NAME/ and its jars into the folder given
unpack() {
  local file=$1 out=$2 dir=${1%.aar}/ jar
  rm -rf "$dir"
  unzip -qq "$file" -d "$dir"
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]; fi
  done
}

mkdir -p "$classes" "$gen" "$target/test-classes/com/android/tools"
# AppIntro is written for the old support libraries: rewrite it to androidx, as jetifier does
for file in "$aar"/appintro-*.aar; do
  java -cp "$target/jetifier/*" "$base/src/build/Jetify.java" "$file" "$file.jetified"
  mv "$file.jetified" "$file"
done
for file in "$aar"-test/*.aar; do
  if [ -f "$file" ]; then unpack "$file" "$target/aar-test-classes"; fi
done
res=(-S "$base/src/main/res")
packages=()
for file in "$aar"/*.aar; do
  unpack "$file" "$classes"
  dir=${file%.aar}/
  if [ -d "$dir"res ]; then
    # aapt reads ids declared as <item type="id">, not in the newer <id> form
    find "$dir"res -name '*.xml' -path '*/values*' -exec sed -i 's/<id name="\([^"]*\)"/<item type="id" name="\1"/g' {} +
    res+=(-S "${dir}res")
  fi
  if [ -f "$dir"AndroidManifest.xml ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_resource_apk=$target/resources.ap_
android_custom_package=fred.weather3
PROPS
