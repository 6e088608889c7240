#!/bin/bash
# Compiles every main source (src/main/java, stubs, R), excluded or not, into a scratch folder and
# counts javac's errors per file: how far the compile cycle is from closing.
# Usage: build/compile-all.sh [build dir, default target]   (after one `mvn compile` in that dir)
set -uo pipefail
cd "$(dirname "$0")/.."
out=${1:-target}
mvn -q -B dependency:build-classpath -Dbuild.dir="$PWD/$out" -Dmdep.outputFile="$PWD/$out/cp.txt" >/dev/null
rm -rf "$out/all-classes"; mkdir -p "$out/all-classes"
find src/main/java stubs "$out/generated-sources/r" -name '*.java' > "$out/all-sources.txt"
javac --release 17 -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$out/all-classes" \
  -cp "$out/classes:$(cat "$out/cp.txt")" @"$out/all-sources.txt" > "$out/all-errors.txt" 2>&1
grep -oE '^[^ ]+\.java:[0-9]+: error' "$out/all-errors.txt" | sed 's/:[0-9]*: error//' | sort | uniq -c | sort -rn
grep -cE '^[^ ]+\.java:[0-9]+: error' "$out/all-errors.txt"
