#!/bin/sh
# Installs the Debian packages the Maven build and the tests call: aapt (makes R.java and the
# resource apk), android-framework-res (framework-res.apk, API 29, for aapt -I), unzip (opens the
# AARs). Idempotent: installs only what is missing.
set -e
need=""
command -v aapt >/dev/null || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
command -v unzip >/dev/null || need="$need unzip"
[ -z "$need" ] && exit 0
export DEBIAN_FRONTEND=noninteractive
apt-get update -q
apt-get install -y -q --no-install-recommends $need
