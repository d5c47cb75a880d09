#!/usr/bin/env bash
# Unpacks the AARs onto the class path, compiles the resources with aapt into R and the resource apk
# that Robolectric reads, writes the AARs' R classes and BuildConfig. Run by Maven in generate-sources.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$root/target}
cd "$root"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  [ -d "$dir" ] && continue
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 2>/dev/null || true
  done
  [ -d "$dir/res" ] && python3 "$root/scripts/aar_res_fix.py" "$dir/res"
done
res_args=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay --max-res-version 30 --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --output-text-symbols "$target"
python3 "$root/scripts/lib_r.py" "$target"
cat > "$target/generated-sources/r/com/obvaza/android/app/BuildConfig.java" <<JAVA
package com.obvaza.android.app;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.obvaza.android.app";
  public static final String FLAVOR_language = "en";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.1.65";
}
JAVA
