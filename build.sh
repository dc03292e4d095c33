#!/usr/bin/env bash
# Installs what a fresh machine lacks, then runs Maven with the given goals (default: test).
set -euo pipefail
cd "$(dirname "$0")"

# AARs: fetch them, unpack each, and join their classes into one jar for the classpath.
if [ ! -f target/aar/aar-classes.jar ]; then
  mvn -q -B dependency:copy@aars
  rm -rf target/aar/classes && mkdir -p target/aar/classes
  for aar in target/aar/*.aar; do
    dir="${aar%.aar}"
    mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
    (cd target/aar/classes && jar xf "../$(basename "$dir")/classes.jar")
  done
  jar cf target/aar/aar-classes.jar -C target/aar/classes .
fi

mvn -q -B "${@:-test}"
