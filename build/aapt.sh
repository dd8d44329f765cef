#!/bin/sh
# Unpacks the support-library AARs into the build (classes into target/classes) and makes R and
# the resource APK for the app and every library package with Debian's aapt.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
RES="" PKGS=""
for aar in $T/aars/*.aar; do
    d=$T/aars/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS${PKGS:+:}$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
# The app's permission class is src/main/java/com/sellafen/catcher/Manifest.java.
rm -f $T/generated-sources/r/com/sellafen/catcher/Manifest.java
# AARs that only the tests use (androidx.test's monitor for Robolectric) go onto the test classpath.
mkdir -p $T/test-classes
for aar in $T/test-aars/*.aar; do
    if [ ! -f "$T/aars/$(basename "$aar")" ]; then
        unzip -p "$aar" classes.jar > $T/test-aars/classes.jar
        unzip -qo $T/test-aars/classes.jar -d $T/test-classes
    fi
done
