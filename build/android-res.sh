#!/usr/bin/env bash
# Android resource/AAR step for the plain-Maven build (called by exec-maven-plugin in generate-sources).
#   $1 = project basedir, $2 = project build directory (target)
# Inputs : target/aar/main/*.aar (compile+runtime AARs) and target/aar/test/*.aar (test-only AARs),
#          both copied there by maven-dependency-plugin:copy-dependencies.
# Outputs: AAR classes.jar (+ libs/*.jar) unpacked into target/classes (main) / target/test-classes (test),
#          target/app.ap_ (aapt v1 resource APK), target/generated-sources/aapt (library R classes),
#          target/test-classes/com/android/tools/test_config.properties (Robolectric binary resources).
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=com.alvavan.ventas
EXPLODED=$OUT/aar/exploded
GEN=$OUT/generated-sources/aapt

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "$tool not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$EXPLODED" "$GEN"
mkdir -p "$EXPLODED" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

res_args=()
packages=()
shopt -s nullglob
for aar in "$OUT"/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  unzip -q -o "$aar" -d "$dir"
  # classes (incl. META-INF/*.kotlin_module, which kotlinc needs for top-level functions)
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$OUT/classes"
  for jar in "$dir"/libs/*.jar; do unzip -q -o "$jar" -d "$OUT/classes"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not understand the <id name="x"/> shorthand written by AGP/aapt2 into AAR values.
    # Nor a format given again to a framework attribute (constraintlayout's PropertySet, Transform).
    find "$dir/res" -path '*/values*/*.xml' -exec \
      sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    res_args+=(-S "$dir/res")
  fi
done
for aar in "$OUT"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" classes.jar -d "$EXPLODED/test-$name"
  unzip -q -o "$EXPLODED/test-$name/classes.jar" -d "$OUT/test-classes"
done

extra_packages=$(IFS=:; echo "${packages[*]}")
# App res first: with several -S dirs aapt v1 treats the later ones as overlays, first match wins.
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" --extra-packages "$extra_packages" \
  -F "$OUT/app.ap_"

# The app's R is the hand-written one: take aapt's copy out of the source tree and check the pinned ids.
app_r_dir=$GEN/${APP_PACKAGE//.//}
mv "$app_r_dir/R.java" "$OUT/aapt-app-R.java"
rmdir "$app_r_dir" 2>/dev/null || true
extract_ids() {
  awk '/static final class/ { match($0, /class [A-Za-z_]+/); cls = substr($0, RSTART + 6, RLENGTH - 6) }
       /static final int [^=]*=/ { l = $0; sub(/.*static final int /, "", l); gsub(/[ \t;]/, "", l); print cls "." tolower(l) }' "$1" | LC_ALL=C sort -t= -k1,1
}
# Every resource that both R classes name must carry the same number (R.java may name resources the
# project does not define: those are left out of the table and of this check).
mismatch=$(LC_ALL=C join -t= <(extract_ids "$BASE/src/main/java/${APP_PACKAGE//.//}/R.java") <(extract_ids "$OUT/aapt-app-R.java") | awk -F= '$2 != $3')
if [ -n "$mismatch" ]; then
  echo "Resource ids that differ from the hand-written R.java (name=R.java=aapt; pin them in res/values/public.xml):" >&2
  echo "$mismatch" >&2
  exit 1
fi

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/app.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
PROPS
echo "aapt: $(ls "$OUT"/aar/main/*.aar | wc -l) AARs, $(( ${#res_args[@]} / 2 )) res dirs, R for: $extra_packages"
