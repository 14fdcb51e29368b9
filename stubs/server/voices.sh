#!/bin/sh
# Makes the stand-in server's voice files if missing: short mono sine tones as MP3 (sox with libsox-fmt-mp3), MPEG-1
# at 32000 Hz / 32 kbps, the only family Mp3Header reads. Usage: voices.sh [dir, default target/voices]
dir=${1:-target/voices}
mkdir -p "$dir"
for v in "v001 440 0.4" "v002 660 0.3" "v003 880 0.5"; do
	set -- $v
	[ -f "$dir/$1.mp3" ] || sox -n -r 32000 -c 1 -C 32 "$dir/$1.mp3" synth "$3" sine "$2" || exit 1
done
