#!/usr/bin/env bash
# The start command (README "Start"): runs MainActivity under Robolectric through the StartScreen class
# (src/test/java/com/garnovo/idso1080/StartScreen.java), which prints what the screen holds and, where
# Robolectric's native graphics exist (its native runtime is x86_64 only), writes target/start-screen.png.
# Extra arguments go to Maven (e.g. -DbuildDir=...).
set -euo pipefail
cd "$(dirname "$0")/../.."

args=(-B -o test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false)
if [ "$(uname -m)" = x86_64 ]; then
    args+=(-DstartArgs=-Drobolectric.graphicsMode=NATIVE)
fi
exec mvn "${args[@]}" "$@"
