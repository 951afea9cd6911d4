#!/usr/bin/env bash
# Copies src/main/java to target/main-src without the files named as arguments (the build's left-out list)
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/main-src && mkdir -p target && cp -a src/main/java target/main-src
for f in "$@"; do rm "target/main-src/$f"; done
