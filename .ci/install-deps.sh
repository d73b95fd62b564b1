#!/bin/sh
# Debian 12 (amd64 or arm64), as root. --no-upgrade: installed packages (JDK, gcc, libc) stay as they are.
set -e
PKGS="openjdk-17-jdk-headless maven gcc libc6-dev unzip aapt android-framework-res libmp3lame-dev"
if dpkg -s $PKGS >/dev/null 2>&1; then exit 0; fi
apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends --no-upgrade $PKGS
