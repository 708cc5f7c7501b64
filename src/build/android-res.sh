#!/bin/bash
# Android resources and AAR classes for a plain Maven build (no Android SDK, no Gradle).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every AAR dependency (transitive, any scope) to target/aars/. Needs: aapt, unzip
# (Debian: apt-get install -y aapt android-framework-res unzip).
#  1. Unpacks each AAR; its classes.jar and libs/*.jar go into target/classes, so they are on
#     the compile and the test class path (Maven itself puts no AAR on a class path).
#  2. aapt compiles src/main/res plus every AAR's res/ against the API 29 framework-res.apk
#     into R.java for our package and each AAR's package (target/generated-sources/aapt)
#     and into target/sdk-res.apk, which Robolectric loads (see test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/aapt"
res=(-S src/main/res)
pkgs=()
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  x="$T/aar/$(basename "$aar" .aar)"
  rm -rf "$x" && mkdir -p "$x"
  unzip -q -o "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
  done
  if [ -d "$x/res" ]; then
    # aapt 1 knows neither the <id name=".."/> tag nor android:lStar (API 31) of newer AARs
    find "$x/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
      -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/aapt" -F "$T/sdk-res.apk" "${extra[@]}"
# androidx.core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar, which aapt 1
# cannot make: alias it to the library's own lStar attribute
find "$T/generated-sources/aapt" -name R.java -exec sed -i -E \
  's#(int ColorStateListItem_lStar = ([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar = \2;#' {} +
