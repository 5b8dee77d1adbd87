#!/usr/bin/env bash
# Run by Maven (generate-sources): puts each AAR's classes.jar into the output classes,
# makes R for every R package the code imports and the resource APK with Debian's aapt,
# and builds the native stand-ins under stubs/native into lib<name>.so.
set -euo pipefail
out=$1
top=$(pwd)
mkdir -p "$out/classes" "$out/aar" "$out/generated-sources/r" "$out/native" \
         "$out/generated-test-resources/com/android/tools"

libres=()
libpkgs=()
for a in "$out"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d="$out/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes"
  fi
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    libres+=(-S "$d/res")
    libpkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

# R packages of the project (the manifest's own package, best.sweet.selfie, comes by itself)
pkgs=(com.melnetor.selfie com.melnetor.faceeditor com.melnetor.common com.melnetor.filter
      com.cydelor com.cydelor.challenge com.cydelor.challenge.push.im.emoji com.cydelor.common.ui
      com.cydelor.share com.cydelor.shop com.elvivia.tva com.lanrovo.detect
      "${libpkgs[@]}")
extra=$(IFS=:; echo "${pkgs[*]}")

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
apk="$out/resources.apk"
if [ ! -f "$apk" ] || [ -n "$(find src/main/res "${assets[@]:1}" src/main/AndroidManifest.xml -newer "$apk" -print -quit)" ]; then
  rm -rf "$out/generated-sources/r"
  mkdir -p "$out/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${libres[@]}" \
    "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$apk"
  # aapt writes a Manifest class for the declared permission into every R package; the code has its own
  find "$out/generated-sources/r" -name Manifest.java -delete
fi

cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=best.sweet.selfie
PROPS

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  so="$out/native/lib$(basename "$c" .c).so"
  if [ ! -f "$so" ] || [ "$c" -nt "$so" ]; then
    gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$so" "$c"
  fi
done
