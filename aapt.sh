#!/usr/bin/env bash
# Build step (generate-sources): unpacks each AAR, puts its classes on the class path, runs Debian's aapt over the
# app's resources and the AARs', and writes the R classes and Robolectric's test_config.properties.
# $1: the AARs in resolution order (path-separated), $2: framework-res.apk.
set -e
cd "$(dirname "$0")"
target=$PWD/target
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
apps=com.zennora.king:com.google.wifi:com.zm.module.mine:com.zm.libSettings:com.zm.module_common
res=(-S src/main/res)
packages=$apps
IFS=: read -ra aars <<< "$1"
for aar in "${aars[@]}"; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    classes=classes
    case $aar in */androidx/test/*) classes=test-classes;; esac  # what only Robolectric pulls in
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            jar=$dir/classes.jar
            case $name in arouter-api-*)
                # arouter-api is built against the old support library: point it at AndroidX.
                printf '%s\n' 'rule android.support.v4.app.Fragment androidx.fragment.app.Fragment' \
                    'rule android.support.v4.app.FragmentActivity androidx.fragment.app.FragmentActivity' \
                    'rule android.support.v4.app.ActivityCompat androidx.core.app.ActivityCompat' \
                    'rule android.support.v4.app.ActivityOptionsCompat androidx.core.app.ActivityOptionsCompat' \
                    'rule android.support.annotation.** androidx.annotation.@1' > "$dir/jarjar.rules"
                java -jar /usr/share/java/jarjar.jar process "$dir/jarjar.rules" "$jar" "$dir/androidx.jar"
                jar=$dir/androidx.jar;;
            esac
            unzip -q -o "$jar" -d "$target/$classes" -x 'META-INF/MANIFEST.MF'
        fi
        for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$target/$classes" -x 'META-INF/MANIFEST.MF'; done
        if [ -d "$dir/res" ]; then
            # What aapt v1 rejects: format= on android: attrs, <id name=>, forward @id/ references.
            find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
                -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
            find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i -E 's/"@id\//"@+id\//g' {} +
        fi
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=:$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$2" \
    "${res[@]}" "${assets[@]}" -0 mp3 -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dalnoza.gswfwl
EOF
