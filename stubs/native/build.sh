#!/bin/sh
# Builds the JNI stand-ins of the POS SDK's native libraries into $1 (one line per library) and puts
# the fonts Printer2 names (system/fonts/, copies from Debian's fonts-dejavu-core) under the repo root.
# Needs gcc, libfreetype-dev (pkg-config freetype2) and a JDK. Usage: sh stubs/native/build.sh <output dir>
set -e
OUT=${1:?usage: build.sh <output dir>}
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p "$OUT" "$ROOT/system/fonts"
lib() { name=$1; shift; gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/lib$name.so" "$@"; }

lib FreeTypelib "$HERE/freetypelib.c" $(pkg-config --cflags --libs freetype2)

cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$ROOT/system/fonts/fzzdx.ttf"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf "$ROOT/system/fonts/fzzdxct.ttf"
for f in simsun.ttc SIMKAI.TTF MSGOTHIC.TTC; do cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$ROOT/system/fonts/$f"; done
lib k21power "$HERE/k21power.c"
lib SSLApi "$HERE/sslapi.c"
