#!/usr/bin/env bash
# Build step run by Maven (antrun) in the compile phase. Arguments: the compile class
# path, the Kotlin compiler's class path, the annotation processors' class path, the
# local Maven repository. Compiles every .kt and .java file of src/main/java that
# out-of-build.txt does not name, with the generated R:
#   1. kapt runs ARouter's processor over the Kotlin and Java sources together, so each
#      route group is generated once;
#   2. kotlinc (Android Extensions plugin on) compiles the Kotlin sources;
#   3. javac compiles the Java sources, R and the generated routes;
#   4. the Kotlin classes are copied into target/classes;
#   5. stubs/server, the stand-in servers, is compiled into target/stub-server.
set -euo pipefail
cd "$(dirname "$0")/.."
CP=$1; KOTLINC_CP=$2; AP_CP=$3; REPO=$4
T=$PWD/target
KV=1.7.22
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
JAVAC=${JAVA_HOME:+$JAVA_HOME/bin/}javac
# ARouter's processor with the support Fragment rewritten to AndroidX's, as Jetifier does on a
# device build (see build/jetify-arouter.py).
AP_CP=$(python3 build/jetify-arouter.py "$AP_CP" "$T/jetified")
# kapt would load the processor from the compiler's own class path (the antrun plugin's, which
# holds the original arouter-compiler) before the jetified copy: the compiler runs without it.
KOTLINC_CP=$(tr ':' '\n' <<< "$KOTLINC_CP" | grep -v '/arouter-' | paste -sd: -)
# arouter-api (unpacked into target/classes) as Jetifier gives it on a device: its fragment routes
# are AndroidX fragments, not the support library's.
python3 - "$T/classes/com/alibaba/android/arouter/launcher/_ARouter.class" <<'PY'
import sys
old, new = b'android/support/v4/app/Fragment', b'androidx/fragment/app/Fragment'
p = sys.argv[1]
data = open(p, 'rb').read()
data = data.replace(b'\x01' + len(old).to_bytes(2, 'big') + old, b'\x01' + len(new).to_bytes(2, 'big') + new)
open(p, 'wb').write(data)
PY

# The sources: all of src/main/java less the list's paths ('#' lines are reasons).
grep -v '^#' out-of-build.txt | sed '/^[[:space:]]*$/d' | sort -u > "$T/out-of-build.sorted"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > "$T/all-sources"
comm -23 "$T/all-sources" "$T/out-of-build.sorted" | sed "s|^|$PWD/src/main/java/|" > "$T/sources"
# Stand-ins for outside libraries (stubs/<library>/) build with the app; stubs/server is a
# program of its own, built into target/stub-server.
if [ -d stubs ]; then
  find "$PWD/stubs" -path "$PWD/stubs/server" -prune -o -type f \( -name '*.kt' -o -name '*.java' \) -print | sort >> "$T/sources"
fi
grep '\.kt$' "$T/sources" > "$T/sources-kt" || true
grep '\.java$' "$T/sources" > "$T/sources-java" || true

rm -rf "$T/kotlin-classes" "$T/generated-sources/kapt" "$T/kapt-stubs" "$T/kapt-classes"
mkdir -p "$T/no-sourcepath" "$T/kotlin-classes" "$T/generated-sources/kapt" "$T/kapt-stubs" "$T/kapt-classes" "$T/classes"

{
  printf '%s\n' -jvm-target 17 -no-stdlib -no-reflect -nowarn -Xskip-metadata-version-check \
    "-Xnullability-annotations=@android.annotation:warn" \
    "-Xplugin=$REPO/org/jetbrains/kotlin/kotlin-android-extensions/$KV/kotlin-android-extensions-$KV.jar" \
    -P "plugin:org.jetbrains.kotlin.android:package=com.syvonix.finochatapp" \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    -P "plugin:org.jetbrains.kotlin.android:experimental=true" \
    -classpath "$CP" "$T/generated-sources/r"
  cat "$T/sources"
} > "$T/kotlinc-common.args"

kotlinc() { "$JAVA" -Xmx6g -Xss4m -cp "$KOTLINC_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler "$@"; }

if [ -s "$T/sources-kt" ]; then
  {
    printf '%s\n' "-Xplugin=$REPO/org/jetbrains/kotlin/kotlin-annotation-processing-embeddable/1.7.21/kotlin-annotation-processing-embeddable-1.7.21.jar" \
      -P plugin:org.jetbrains.kotlin.kapt3:aptMode=stubsAndApt \
      -P plugin:org.jetbrains.kotlin.kapt3:correctErrorTypes=true \
      -P "plugin:org.jetbrains.kotlin.kapt3:sources=$T/generated-sources/kapt" \
      -P "plugin:org.jetbrains.kotlin.kapt3:classes=$T/kapt-classes" \
      -P "plugin:org.jetbrains.kotlin.kapt3:stubs=$T/kapt-stubs" \
      -P plugin:org.jetbrains.kotlin.kapt3:apOption=AROUTER_MODULE_NAME=finochat \
      -d "$T/kapt-classes"
    tr ':' '\n' <<< "$AP_CP" | sed '/^$/d; s|^|-P\nplugin:org.jetbrains.kotlin.kapt3:apclasspath=|'
  } > "$T/kapt.args"
  kotlinc "@$T/kotlinc-common.args" "@$T/kapt.args"
  kotlinc "@$T/kotlinc-common.args" -d "$T/kotlin-classes"
  APT=(-proc:none)
else
  # No Kotlin source: javac runs ARouter's processor itself.
  APT=(-processorpath "$AP_CP" -AAROUTER_MODULE_NAME=finochat -s "$T/generated-sources/kapt")
fi

{
  printf '%s\n' --release 17 -encoding UTF-8 -nowarn -Xmaxerrs 100000 -implicit:none -sourcepath "$T/no-sourcepath" \
    -d "$T/classes" -cp "$T/kotlin-classes:$CP" "${APT[@]}"
  cat "$T/sources-java"
  find "$T/generated-sources/r" "$T/generated-sources/kapt" -name '*.java'
} > "$T/javac.args"
"$JAVAC" "@$T/javac.args"
cp -r "$T/kotlin-classes/." "$T/classes/"

if [ -d stubs/server ]; then
  rm -rf "$T/stub-server" && mkdir -p "$T/stub-server"
  find stubs/server -name '*.java' > "$T/stub-server.sources"
  "$JAVAC" --release 17 -encoding UTF-8 -nowarn -d "$T/stub-server" -cp "$CP" "@$T/stub-server.sources"
  find stubs/server -type f ! -name '*.java' -exec cp {} "$T/stub-server/" \;
fi
