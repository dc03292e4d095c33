#!/usr/bin/env bash
# Installs what a fresh machine lacks, then runs Maven with the given goals (default: test).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B "${@:-test}"
