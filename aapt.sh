#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources). Args: <basedir> <build dir> <jar tool> <app package>
# 1. unpacks target/aars/*.aar (copied there by maven-dependency-plugin); classes.jar -> target/classes
# 2. aapt: app res + every AAR's res -> app R.java + R.txt + target/resources.ap_
# 3. R.java for each library package, from its R.txt with the final ids from the app's R.txt (like AGP)
# 4. writes com/android/tools/test_config.properties, which Robolectric reads (binary resources mode)
set -eu
BASE=$1 OUT=$2 JAR=$3 PKG=$4
GEN=$OUT/generated-sources/r
x() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi; }
set -- -S "$BASE/src/main/res"
for aar in "$OUT"/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && x "$aar" "$d"
  if [ -f "$d/classes.jar" ]; then x "$d/classes.jar" "$OUT/classes"; fi
  if [ -d "$d/res" ]; then
    # AAPT2-only syntax that aapt v1 rejects: <id name=../>, format= on android: attrs,
    # forward @id/ references in layouts
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    set -- "$@" -S "$d/res"
  fi
done
if [ -d "$BASE/src/main/assets" ]; then set -- "$@" -A "$BASE/src/main/assets"; fi
mkdir -p "$GEN" "$OUT/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M "$BASE/src/main/AndroidManifest.xml" "$@" -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"
for d in "$OUT"/aars/*/; do
  [ -s "$d/R.txt" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$p" != androidx.cardview ] || continue  # src/main/java/androidx/cardview/R.java is that package's R
  mkdir -p "$GEN/$(echo "$p" | tr . /)"
  awk -v pkg="$p" 'NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[$2 " " $3] = v; next }
    ($2 " " $3) in id { f[$2] = f[$2] "    public static " $1 " " $3 " = " id[$2 " " $3] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in f) print "  public static final class " t " {\n" f[t] "  }"
          print "}" }' "$OUT/R.txt" "$d/R.txt" > "$GEN/$(echo "$p" | tr . /)/R.java"
done
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOF
