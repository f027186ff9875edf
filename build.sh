#!/usr/bin/env bash
# What Maven can't do by itself for this Android app (called by pom.xml at generate-sources):
# unpack the AARs onto the class path, link the app's and the libraries' resources with Debian's aapt
# (R.java and the resource apk Robolectric loads), and relocate the synthetic-import compiler plugin.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Nothing changed since the last link: keep what it made
if [ -f $T/resources.ap_ ] && [ -f $T/kae/kotlin-android-extensions-relocated.jar ] && \
   [ -z "$(find src/main/res src/main/AndroidManifest.xml $T/aars build.sh -newer $T/resources.ap_ -print -quit)" ]; then
    exit 0
fi

rm -rf $T/aar $T/res-lib $T/generated-sources/r
mkdir -p $T/aar $T/res-lib $T/generated-sources/r $T/classes $T/test-config/com/android/tools
packages=com.umeng.umzid
for f in $T/aars/*.aar; do
    name=$(basename "$f" .aar)
    d=$T/aar/$name
    unzip -qo "$f" -d "$d"
    rm -rf "$d/jni"
    if [ -f "$d/classes.jar" ]; then unzip -qqo "$d/classes.jar" -d $T/classes; fi
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d $T/classes; done
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages="$packages:$pkg"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt 1 with the API-29 framework can't read newer resources: filter them
        cp -r "$d/res" "$T/res-lib/$name"
        find "$T/res-lib/$name" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
        find "$T/res-lib/$name" -name '*.xml' -exec perl -0pi -e '
            s/<id name=/<item type="id" name=/g;
            s/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item type="dimen" name="$1">$2<\/item>/g;
            s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
            s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
            s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
            s/\s+android:lStar="[^"]*"//g;
            s/"\@id\//"\@+id\//g if $ARGV =~ m{/layout[^/]*/};
        ' {} +
    fi
done

libs=()
for d in $T/res-lib/*; do libs+=(-S "$d"); done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
    -I $FRAMEWORK --extra-packages "$packages" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-config/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zj.camera.haiyu
EOF

echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > $T/kae/rules.txt
java -jar /usr/share/java/jarjar.jar process $T/kae/rules.txt \
    $T/kae/kotlin-android-extensions.jar $T/kae/kotlin-android-extensions-relocated.jar
