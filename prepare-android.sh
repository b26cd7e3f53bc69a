#!/usr/bin/env bash
# Run by Maven before compiling. Unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (the support library's for the app, the others for the tests) and
# makes R for the app and each support library package that has resources, with aapt.
set -e
cd target
packages=
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    case $aar in
        aar/com.android.support.*|aar/android.arch.*) out=classes
            if [ -s "$dir/R.txt" ]; then packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"); fi ;;
        *) out=test-classes ;;
    esac
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out"; fi
done
lib=aar/com.android.support
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id -J generated-sources/r \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res -S $lib.appcompat-v7/res \
    -S $lib.recyclerview-v7/res -S $lib.support-compat/res -S $lib.coordinatorlayout/res \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ \
    --extra-packages "${packages#:}"
