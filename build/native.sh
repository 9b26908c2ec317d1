#!/bin/sh
# Usage: native.sh [BUILD-DIR]. Builds the native stand-ins of stubs/native (one library per C file)
# with gcc for this machine into BUILD-DIR/native, where tests find them on java.library.path.
set -e
t=${1:-target}
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
[ -f "$jdk/include/jni.h" ] || jdk=$JAVA_HOME
mkdir -p "$t/native"
for c in stubs/native/*.c; do
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$t/native/lib$n.so" "$c"
done
