#!/usr/bin/env bash
# One-time machine setup: Debian's aapt (makes R and the resources apk) and the framework resources it links against.
set -euo pipefail
if [ ! -x /usr/bin/aapt ] || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res
fi
