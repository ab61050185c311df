#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path (main AARs into
# target/classes, test AARs into target/test-classes) and packages the app's resources with the
# AARs' ones through aapt, which also writes the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
out=$t/jaldelia
unpack() { # $1: folder of AARs, $2: class folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        d=$t/aar/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        rm -f "$2/META-INF/MANIFEST.MF" "$2/module-info.class"
        if [ -d "$d/res" ]; then
            # Debian's aapt (API 29) knows no android:lStar, and wants ids as <item type="id">.
            { grep -rl 'android:lStar' "$d/res" || true; } | xargs -r sed -i '/android:lStar/d'
            { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
        fi
    done
}
stamp=$out/resources.ap_
if [ ! -f "$stamp" ] || [ -n "$(find pom.xml src/main/res src/main/AndroidManifest.xml -newer "$stamp" | head -1)" ]; then
    rm -rf $t/aar "$out" && mkdir -p "$out/gen" "$out/assets"
    unpack $t/aars/main $t/classes
    unpack $t/aars/test $t/test-classes
    res=() packages=()
    for d in $t/aar/*/; do
        [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    done
    aapt package -f -m --auto-add-overlay --no-crunch --min-sdk-version 24 --target-sdk-version 35 \
        -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk -J "$out/gen" \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out/resources.ap_"
    # The app's own R.java is committed; only the libraries' R classes are compiled here.
    rm -f "$out/gen/com/jaldelia/android/R.java"
    find "$out/gen" -name R.java | xargs javac -nowarn -encoding UTF-8 -d $t/classes
fi
