#!/usr/bin/env bash
# Android steps that Maven has no plugin for here: unpack the AARs, compile the resources with
# Debian's aapt into a resources apk for Robolectric, generate the R classes, build the native stand-in.
set -euo pipefail
T="$1"; cd "$(dirname "$0")/.."
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/r"
tr ':' '\n' < "$T/aars-main.txt" | sort > "$T/aars-main.lst"
tr ':' '\n' < "$T/aars-all.txt" | sort > "$T/aars-all.lst"
res_dirs=()
while read -r aar; do
  [ -n "$aar" ] || continue
  d="$T/aar/$(basename "$aar" .aar)"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    out="$T/classes"; grep -qxF "$aar" "$T/aars-main.lst" || out="$T/test-classes"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
    [ -d "$d/res" ] && python3 build/android_res.py fix "$d/res"
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && res_dirs+=(-S "$d/res")
done < "$T/aars-all.lst"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
res=(); [ -d src/main/res ] && res=(-S src/main/res)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" "${res_dirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" --output-text-symbols "$T/r" -F "$T/resources.ap_"
python3 build/android_res.py rclasses "$T" "${res_dirs[@]}"
if [ -d stubs/antivirus ]; then
  mkdir -p "$T/native"; jh="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$T/native/libantivirus.so" stubs/antivirus/*.c
fi
