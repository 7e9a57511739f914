#!/usr/bin/env bash
# Android resources for the Maven build, with Debian's aapt (packages aapt, android-framework-res).
# Unpacks each AAR that Maven copied to target/aar, puts its classes into target/classes, merges
# its assets, makes the resource package target/resources.ap_ with the app's R and an R class for
# each library package (from its R.txt, with the app's ids), and compiles them into target/classes.
set -euo pipefail
t=target ex=target/aar-unpacked gen=target/generated-sources/r
rm -rf $ex $gen $t/assets
mkdir -p $ex $gen $t/classes $t/assets
res=()
for aar in $t/aar/*.aar; do
    d=$ex/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
    if [ -d "$d/res" ]; then
        # aapt v1 rejects <id name=".."/> and a format on an android: attribute.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        res+=(-S "$d/res")
    fi
done

aapt package -f -m --auto-add-overlay --output-text-symbols $t \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $t/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $gen

app=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
for d in $ex/*; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    [ "$pkg" = "$app" ] && continue
    mkdir -p "$gen/${pkg//.//}"
    awk -v pkg="$pkg" '
        NR == FNR { line[$2 " " $3] = $0; next }
        !(($2 " " $3) in line) { next }
        {
            split(line[$2 " " $3], f, " ")
            if (f[2] != type) { if (type != "") print "    }"; type = f[2]; print "    public static final class " type " {" }
            value = line[$2 " " $3]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
            print "        public static final " f[1] " " f[3] " = " value ";"
        }
        BEGIN { print "package " pkg ";\npublic final class R {" }
        END { if (type != "") print "    }"; print "}" }
    ' $t/R.txt "$d/R.txt" > "$gen/${pkg//.//}/R.java"
done
find $gen -name R.java | xargs javac -nowarn -d $t/classes
