#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that Maven resolved (their classes onto the
# class paths, their res/ for aapt), makes the assets usr.zip (from stubs/usr) and busybox, and runs
# Debian's aapt, which writes R.java for the app and each library and target/resources.ap_.
set -e
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/assets $t/usr-stage
res="-S src/main/res"
pkgs=""
unpack() {
    dir=$t/aar/$(basename "$1" .aar)
    rm -rf "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    return 0
}
for aar in $(tr ':' ' ' < $t/aars-runtime.txt); do
    unpack "$aar" $t/classes
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res="$res -S $dir/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
for aar in $(tr ':' ' ' < $t/aars-test.txt); do
    grep -q "$aar" $t/aars-runtime.txt || unpack "$aar" $t/test-classes
done

cp -r src/main/assets/. $t/assets/
cp /bin/busybox $t/assets/busybox
rm -rf $t/usr-stage/usr
cp -r stubs/usr $t/usr-stage/usr
mkdir -p $t/usr-stage/usr/shareLink/apache2/default-site/htdocs $t/usr-stage/usr/var/run/apache2
rm -f $t/assets/usr.zip
(cd $t/usr-stage && jar cfM ../assets/usr.zip usr)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res -A $t/assets \
    -J $t/generated-sources/r --extra-packages "${pkgs#:}" -F $t/resources.ap_
