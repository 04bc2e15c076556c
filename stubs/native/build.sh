#!/bin/bash
# Builds the stand-ins for the two native engines: build.sh OUTDIR JNI_INCLUDE_DIR
# (libaudiocore.so and libaudiofp.so, for the machine it runs on).
set -e
out=$1
jni=$2
src=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
for lib in audiocore audiofp; do
    gcc -shared -fPIC -O2 -Wall -I"$jni" -I"$jni/linux" -o "$out/lib$lib.so" "$src/$lib.c" -lpthread
done
