#!/usr/bin/env bash
# Android resource + AAR step for a Maven build (no Android SDK, no Gradle).
# Called by exec-maven-plugin in generate-sources, after dependency:copy-dependencies
# has copied every AAR (all scopes, transitively) into target/aars.
#
#  1. unzips each AAR; its classes.jar (and libs/*.jar) are unzipped into
#     target/classes, so javac, kotlinc and surefire all see them;
#  2. compiles each AAR's res/ and the app's res/ with aapt2 compile;
#  3. links them all (AARs as overlays, app last) against Debian's framework-res.apk (API 29)
#     into target/android/resources.apk, writing R.java for the manifest package and
#     the extra app packages (aapt2 --extra-packages: same full R in each) and, through
#     GenR.java, a trimmed R for every AAR package into target/generated-sources/r;
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources);
#     Robolectric 4.18.1 reads exactly android_merged_manifest, android_resource_apk, android_custom_package.
#
# usage: android-res.sh BASEDIR BUILDDIR EXTRA_R_PACKAGES(colon separated, may be empty)
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$2; EXTRA=${3:-}
mkdir -p "$OUT"; OUT=$(cd "$OUT" && pwd)
# Framework resources to link against: Debian's android-framework-res (API 29, Android 10), which
# matches Debian's aapt2. AAR versions are chosen so that their resources need nothing newer
# (androidx.core < 1.7 for android:attr/lStar, material < 1.5 for android:color/system_* and <macro>).
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-aapt2}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
AARS=$OUT/aars
WORK=$OUT/android
UNP=$WORK/aar
COMPILED=$WORK/compiled
GEN=$OUT/generated-sources/r
CLASSES=$OUT/classes
TESTCFG=$OUT/test-classes/com/android/tools

for t in "$AAPT2" unzip; do command -v "$t" >/dev/null || { echo "android-res.sh: $t not found (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }; done
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install -y android-framework-res)" >&2; exit 1; }
rm -rf "$WORK" "$GEN"
mkdir -p "$UNP" "$COMPILED" "$GEN" "$CLASSES" "$TESTCFG"

shopt -s nullglob
# Jetifier (android.support.* -> androidx.*) over every AAR, as Gradle's android.enableJetifier=true does
if [ -d "$OUT/jetifier-lib" ]; then
  java -cp "$OUT/jetifier-lib/*" "$BASE/build-tools/Jetify.java" "$WORK/aars-jetified" "$AARS"/*.aar
  AARS=$WORK/aars-jetified
fi

libr=()      # package=R.txt for build-tools/GenR.java
overlays=()
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar)
  d=$UNP/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  # classes of the AAR onto the class path (target/classes); R classes are generated below
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # keep META-INF/*.kotlin_module (kotlinc needs them for top-level functions such as lifecycleScope)
    unzip -q -o "$j" -d "$CLASSES"
  done
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
    if [ -n "$p" ]; then
      if [ -f "$d/R.txt" ]; then [ -s "$d/R.txt" ] && libr+=("$p=$d/R.txt"); else libr+=("$p=*"); fi
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$COMPILED/$name.zip"
    overlays+=(-R "$COMPILED/$name.zip")
  fi
done

rm -f "$CLASSES"/META-INF/MANIFEST.MF "$CLASSES"/META-INF/*.SF "$CLASSES"/META-INF/*.RSA "$CLASSES"/META-INF/*.DSA

"$AAPT2" compile --dir "$RES" -o "$COMPILED/app.zip"
overlays+=(-R "$COMPILED/app.zip")


assets_arg=()
[ -d "$ASSETS" ] && assets_arg=(-A "$ASSETS")

"$AAPT2" link -o "$WORK/resources.apk" -I "$FRAMEWORK" --manifest "$MANIFEST" \
  --auto-add-overlay --no-version-vectors "${assets_arg[@]}" \
  --java "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  --output-text-symbols "$WORK/R.txt" \
  "${overlays[@]}"

# library R classes: only the symbols each AAR's R.txt lists, with the app's final IDs
java "$BASE/build-tools/GenR.java" "$WORK/R.txt" "$GEN" "${libr[@]}"

app_pkg=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
cat > "$TESTCFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$WORK/resources.apk
android_custom_package=$app_pkg
PROPS
echo "android-res.sh: $(ls "$AARS"/*.aar | wc -l) AARs; full R for $app_pkg${EXTRA:+:$EXTRA}"
