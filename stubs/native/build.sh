#!/bin/sh
# Builds the native stand-ins into target/native/. Usage (from the repo root): sh stubs/native/build.sh <java.home>
set -e
jh=${1:?usage: build.sh <java.home>}
cd "$(dirname "$0")/../.."
mkdir -p target/native
CF="-shared -fPIC -O2 -I$jh/include -I$jh/include/linux"
gcc $CF -o target/native/libcocos2dcpp.so stubs/native/game_stub.c -lpthread
# Linked by soname, so our own libmpg123.so never stands in for the system library.
gcc $CF -o target/native/libmpg123.so stubs/native/mp3decoder.c -l:libmpg123.so.0 -lpthread
