#!/bin/bash
# Puts the AARs' classes on the classpath and makes R and target/resources.ap_ with Debian's aapt.
# Run by Maven (exec-maven-plugin) in generate-sources, after build-classpath wrote the AAR lists.
set -e
cd "$(dirname "$0")/.."
T=target
unpack() { # $1 list file, $2 folder prefix, $3 classes folder
    local i=0
    for aar in $(tr ':' ' ' < "$1"); do
        i=$((i + 1))
        local dir="$T/aar/$2$i"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        mkdir -p "$3"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$3"
        done
        echo "$dir"
    done
}
app_dirs=$(unpack "$T/aars-app.txt" app "$T/classes")
unpack "$T/aars-test.txt" test "$T/test-classes" > /dev/null

res_args=(-S src/main/res)
packages=()
for dir in $app_dirs; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$T/generated-sources/r"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} -J "$T/generated-sources/r" -F "$T/resources.ap_"
