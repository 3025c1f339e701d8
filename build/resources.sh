#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml). Does what the Android Gradle plugin would:
#  1. unpacks each AAR (target/aars) into target/classes and copies its res, rewritten for Debian's aapt;
#  2. runs aapt over src/main/res and the AARs' res: R.java into target/generated-sources/r, resources into
#     target/resources.ap_, and writes Robolectric's test_config.properties;
#  3. builds the native-lib stand-in (stubs/native-lib) into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native

# 1. AARs (once per set of AARs)
if [ ! -f $T/aar-res/.done ] || [ -n "$(find $T/aars -newer $T/aar-res/.done -name '*.aar')" ]; then
  rm -rf $T/aar-res; mkdir -p $T/aar-res
  find $T/aars -name '*.aar' | sort | while read -r aar; do
    name=$(basename "$aar" .aar); tmp=$T/aar-res/$name; mkdir -p "$tmp"
    unzip -q -o "$aar" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $T/classes 2>/dev/null || true
    done
    if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
      find "$tmp/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
      find "$tmp/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "$tmp/package"
    else
      rm -rf "$tmp/res"
    fi
  done
  touch $T/aar-res/.done
fi

# 2. aapt
res_args=(); pkgs=()
for d in $T/aar-res/*/; do
  [ -d "$d/res" ] || continue
  res_args+=(-S "$d/res"); pkgs+=("$(cat "$d/package")")
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -I $FRAMEWORK -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenvelia.hummart
PROPS

# 3. native-lib stand-in
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
if [ ! -f $T/native/libnative-lib.so ] || [ stubs/native-lib/native-lib.c -nt $T/native/libnative-lib.so ]; then
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -DSTANDINS_FILE="\"$PWD/stubs/stand-ins.properties\"" \
    stubs/native-lib/native-lib.c -o $T/native/libnative-lib.so
fi
