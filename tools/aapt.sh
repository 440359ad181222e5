#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes on the main and test class paths, and runs aapt for R and the resource apk
# that Robolectric reads (target/test-classes/com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x $T/test-classes/com/android/tools
RES=""
PKGS=""
for scope in main test; do
    dest=$T/classes
    [ $scope = test ] && dest=$T/test-classes
    for aar in $T/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        x=$T/aar-x/$(basename "$aar" .aar)
        unzip -qqo "$aar" -d "$x"
        for jar in "$x"/classes.jar "$x"/libs/*.jar; do
            # exit code 11: the jar holds nothing but META-INF
            [ ! -e "$jar" ] || unzip -qqo "$jar" -d $dest -x 'META-INF/*' || [ $? = 11 ]
        done
        if [ $scope = main ]; then
            [ -d "$x/res" ] && RES="$RES -S $x/res"
            PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "${PKGS#:}"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.evrafen.parents
PROPS
