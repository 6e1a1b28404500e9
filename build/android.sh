#!/usr/bin/env bash
# Build step run by Maven (antrun) in generate-sources: unpacks the AARs that
# dependency:copy-dependencies put under target/aars/{main,all}, puts their classes on
# the class paths (target/classes, test-only AARs into target/test-classes), and runs
# Debian's aapt over src/main/res and every AAR's res to write R for every R package
# of the code and the AARs, and the resource APK Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_args=()
packages=()
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -e "$T/aars/main/$name.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class'
  done
  # Test-only AARs and the android.support ones (classes only) stay out of aapt.
  [ "$out" = "$T/classes" ] || continue
  case "$name" in support-*) continue ;; esac
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
  if [ -d "$dir/res" ]; then
    # aapt rejects a format on android: attrs inside a styleable, and knows no <id> tag.
    find "$dir/res" -name '*.xml' -path '*values*' -exec \
      sed -i -E 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/; s/(<attr) format="[^"]*"([^>]*name="android:[^"]*")/\1\2/; s/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$dir/res")
  fi
done

# ARouter tests fragments against the support Fragment: AndroidX's, as Jetifier gives it on a device.
python3 build/jetify-arouter.py --class "$T/classes/com/alibaba/android/arouter/launcher/_ARouter.class"

# The R packages the app's own code imports (one per old module), plus the AARs'.
own=$(grep -rhoE '^import [a-z0-9_.]+\.R;?$' src/main/java | sed -E 's/^import //; s/\.R;?$//' | sort -u)
# Files that use R without importing it use their own package's R.
for f in $(grep -rlE '(^|[^.A-Za-z0-9_])R\.(id|layout|string|drawable|color|dimen|style|styleable|attr|mipmap|array|anim|raw|xml|integer|bool|menu|font|plurals)\.' src/main/java | xargs grep -LE '^import [a-z0-9_.]+\.R;?$'); do
  own+=$'\n'$(sed -n -E 's/^package ([a-z0-9_.]+);?$/\1/p' "$f" | head -1)
done
# R named in full (com.x.R.string.y).
own+=$'\n'$(grep -rhoE '\b[a-z][a-z0-9_]*(\.[a-z][a-z0-9_]*)+\.R\.[a-z]+\.' src/main/java | sed -E 's/\.R\.[a-z]+\.$//' | grep -v '^android$' | sort -u)
own+=$'\n'com.keyboard.view  # XhsEmoticonsKeyboard's R (stubs/xhsemoticonskeyboard), imported under a renamed name
extra=$(printf '%s\n' $own "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_"

# Robolectric finds the resources through this file on the test class path.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.syvonix.finochatapp
PROPS
