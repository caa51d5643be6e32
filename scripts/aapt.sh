#!/usr/bin/env bash
# Opens the AARs that maven-dependency-plugin copied (target/aar, target/aar-test): their classes go
# into target/classes or target/test-classes, and aapt builds R and target/resources.ap_ from
# src/main/res and the AARs' resources.
set -e
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=""
for dir in aar aar-test; do
  out=$t/classes
  [ $dir = aar ] || out=$t/test-classes
  for f in $t/$dir/*.aar; do
    [ -e "$f" ] || continue
    d="${f%.aar}"
    rm -rf "$d"
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*' || [ $? = 11 ]; fi
    if [ $dir = aar ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      pkgs="$pkgs${pkgs:+:}$p"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework_res" -F $t/resources.ap_ -J $t/generated-sources/r ${pkgs:+--extra-packages $pkgs}
