#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt, framework resources, unzip) when missing, then
# runs the tests: `bash scripts/test.sh`, or with Maven arguments, e.g. `-Dtest=ExampleGame`.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
    || [[ ! -f /usr/share/android-framework-res/framework-res.apk ]]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip
fi
mvn -B test "$@"
