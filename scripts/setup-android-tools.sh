#!/bin/sh
# Installs the Debian packages the Maven build and the tests call: aapt (makes R.java and the
# resource apk), android-framework-res (framework-res.apk, API 29, for aapt -I), unzip (opens the
# AARs), sqlite3 (builds the sample dictionary databases). Idempotent: installs only what is missing.
set -e
need=""
command -v aapt >/dev/null || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
command -v unzip >/dev/null || need="$need unzip"
command -v sqlite3 >/dev/null || need="$need sqlite3"
# tesseract-ocr and its English data: tess4j reads the camera pictures with them (the text recogniser stand-in)
command -v tesseract >/dev/null || need="$need tesseract-ocr"
[ -f /usr/share/tesseract-ocr/5/tessdata/eng.traineddata ] || need="$need tesseract-ocr-eng"
[ -z "$need" ] && exit 0
export DEBIAN_FRONTEND=noninteractive
apt-get update -q
apt-get install -y -q --no-install-recommends $need
