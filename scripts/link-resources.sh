#!/usr/bin/env bash
# Run by Maven in generate-sources, with the project's root as $1 (Maven has copied the AARs to
# target/aar; a second argument names another build folder). Unpacks the AARs, puts their classes on
# the class path (target/classes), compiles src/main/res and each AAR's res with Debian's aapt2, links
# them and src/main/assets against Debian's framework-res.apk into target/app.ap_ (Robolectric reads
# resources and assets from there) with the ids of R$string.java and src/main/stable-ids.txt kept,
# writes R for the app and for every library package that has resources, and tells Robolectric where
# the linked resources are.
set -euo pipefail
root=$1
t=${2:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/res-zip" "$t/generated-sources/r"
mkdir -p "$t/res-zip" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

libraries=()
packages=()
for file in "$t"/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$t/aar/$name/
  rm -rf "$aar"
  unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
  done
  # the old support library's classes are needed by the slider; its resources clash with AndroidX's
  case $name in appcompat-v7-*) continue ;; esac
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    aapt2 compile --dir "$aar"res -o "$t/res-zip/$name.zip"
    libraries+=(-R "$t/res-zip/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
  fi
done

app=()
if [ -d "$root/src/main/res" ]; then
  aapt2 compile --dir "$root/src/main/res" -o "$t/res-zip/app.zip"
  app=(-R "$t/res-zip/app.zip")
fi

ids=$t/stable-ids.txt
sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = \(0x[0-9a-f]*\);.*/ir.velbelix.examapp:string\/\1 = \2/p' \
  "$root/src/main/java/ir/velbelix/examapp/R\$string.java" > "$ids"
[ -f "$root/src/main/stable-ids.txt" ] && cat "$root/src/main/stable-ids.txt" >> "$ids"

aapt2 link -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" -A "$root/src/main/assets" --auto-add-overlay \
  "${libraries[@]}" "${app[@]}" --java "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" --stable-ids "$ids" -A "$root/src/main/assets" -o "$t/app.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=ir.velbelix.examapp
PROPS
