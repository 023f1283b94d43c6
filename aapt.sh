#!/bin/bash
# Run by Maven before compiling: puts the classes of the AARs and jars that the build copied into
# target/ on the class paths, links the app's and the libraries' resources with Debian's aapt into
# target/app.apk (the apk Robolectric reads) and writes R for every library into target/r.
set -e
cd target
rm -rf x r assets && mkdir -p x r assets classes test-classes
cap=../node_modules/@capacitor/android/capacitor/src/main
for f in aar/*.jar; do unzip -qo "$f" -d classes; done
res=() pkgs=com.getcapacitor.android
for f in aar/*.aar test-aar/*.aar; do
  d=x/$(basename "$f" .aar) out=classes
  [[ $f == test-aar/* ]] && out=test-classes
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
# aapt v1 takes ids as <item type="id"> only, and knows no android:lStar (API 31).
sed -i 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g; /<attr name="android:lStar"/d' x/*/res/values/values.xml
cp -r ../src/main/assets/. $cap/assets/. assets
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages $pkgs -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res -S $cap/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -A assets -F app.apk -J r
# The app's R and androidx.viewpager's R are committed; androidx.core still reads the dropped lStar.
rm -f r/br/com/jalnofen/galaxy/R.java r/androidx/viewpager/R.java
sed -i '/ ColorStateListItem_lStar = /a public static int ColorStateListItem_android_lStar = ColorStateListItem_lStar;' r/androidx/core/R.java
