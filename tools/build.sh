#!/usr/bin/env bash
# One command from a clean checkout: tools/build.sh [maven goals/options...]   (default goal: verify)
#  1. installs Debian's aapt and framework-res.apk if missing (root; apt-get)
#  2. tools/android-prep.py: Android dependency graph, AAR -> jar, generated class-path POMs, aapt, R,
#     and the source tree less pom.xml's build.excluded
#  3. mvn
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi

args=()
for a in "${@:-verify}"; do
  if [ "$a" = clean ]; then rm -rf target; else args+=("$a"); fi   # clean before prep, not after
done
[ ${#args[@]} -eq 0 ] && args=(verify)

python3 tools/android-prep.py
exec mvn -B "${args[@]}"
