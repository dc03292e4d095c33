#!/usr/bin/env bash
# Installs what a fresh machine lacks, builds the resources, then runs Maven with the given goals
# (default: test), or the app with `start`.
set -euo pipefail
cd "$(dirname "$0")"

FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  sudo=""; [ "$(id -u)" -ne 0 ] && sudo="sudo"
  $sudo apt-get update -qq && $sudo apt-get install -y -qq aapt android-framework-res >/dev/null
fi
[ -d node_modules/@capacitor/android ] || npm ci --no-audit --no-fund --silent

# AARs: fetch them, unpack each, and join their classes into one jar for the classpath.
if [ ! -f target/aar/aar-classes.jar ]; then
  mvn -q -B dependency:copy@aars
  rm -rf target/aar/classes && mkdir -p target/aar/classes
  for aar in target/aar/*.aar; do
    dir="${aar%.aar}"
    mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
    (cd target/aar/classes && jar xf "../$(basename "$dir")/classes.jar")
    # Debian's aapt does not read the <id name="x"/> shorthand.
    [ -f "$dir/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
  done
  jar cf target/aar/aar-classes.jar -C target/aar/classes .
fi

# Assets: the app's own and Capacitor's bridge script.
CAPACITOR=node_modules/@capacitor/android/capacitor/src/main
rm -rf target/assets && mkdir -p target/assets
cp -r src/main/assets/. "$CAPACITOR/assets/." target/assets/

# Resources: one table for the app, Capacitor and the AARs, and the R classes Capacitor and AndroidX
# need (the app's R.java is hand-written; public.xml keeps its numbers).
res_dirs=(-S src/main/res -S "$CAPACITOR/res")
for res in target/aar/*/res; do res_dirs+=(-S "$res"); done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" -A target/assets \
  -I "$FRAMEWORK_RES" -F target/resources.ap_ -J target/generated-sources/r \
  --custom-package com.getcapacitor.android \
  --extra-packages androidx.appcompat:androidx.core:androidx.coordinatorlayout:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.appcompat.resources:androidx.activity

# `start` runs the app (see README); anything else goes to Maven (default: test).
if [ "${1:-}" = start ]; then
  shift
  exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
fi
mvn -q -B "${@:-test}"
