#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that target/aars holds into target/classes, links
# their resources and the app's with Debian's aapt into R classes and a resource APK (assets included),
# and tells Robolectric where these are.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/r
mkdir -p $T/aar $T/r $T/classes/com/android/tools
res=""
packages=""
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes -x 'META-INF/*'; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 reads none of these aapt2-era forms
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
            -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' \
            -e 's#"@id/#"@+id/#g' {} +
        res="$res -S $dir/res"
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -M src/main/AndroidManifest.xml \
    -S src/main/res $res -A src/main/assets -I $FRAMEWORK -J $T/r -F $T/resources.ap_
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/r -name '*.java')
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=ma.educapp.sarf
EOF
