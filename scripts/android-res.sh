#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the AndroidX and Material AARs,
# puts their classes in target/classes, runs Debian's aapt over the app's and the libraries'
# resources to write R.java for each package and the resource apk, and writes the
# test_config.properties that tells Robolectric where the app's manifest, assets and resources are.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/lib-classes" "$target/aar-unpacked" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

for aar in "$target"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar-unpacked/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.done"
  fi
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.classes" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/lib-classes" -x 'META-INF/*'
    touch "$dir/.classes"
  fi
done
cp -r "$target/lib-classes/." "$target/classes/"

# Rewrites the library resources into a form Debian's aapt reads.
python3 - "$target/aar-unpacked" <<'PY'
import os, re, sys
root = sys.argv[1]
for name in sorted(os.listdir(root)):
    res = os.path.join(root, name, 'res')
    if not os.path.isdir(res) or os.path.exists(os.path.join(root, name, '.fixed')):
        continue
    for dirpath, _, files in os.walk(res):
        folder = os.path.basename(dirpath)
        for f in files:
            if not f.endswith('.xml'):
                continue
            path = os.path.join(dirpath, f)
            text = open(path, encoding='utf-8').read()
            orig = text
            if folder.startswith('values'):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
                text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
                text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
                def dedupe(m):
                    seen = set()
                    def one(a):
                        if a.group(1) in seen:
                            return ''
                        seen.add(a.group(1))
                        return a.group(0)
                    return re.sub(r'\s*<attr name="([^"]+)"[^>]*/>', one, m.group(0))
                text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, text, flags=re.S)
            if folder.startswith('layout'):
                text = text.replace('="@id/', '="@+id/')
            if text != orig:
                open(path, 'w', encoding='utf-8').write(text)
    open(os.path.join(root, name, '.fixed'), 'w').close()
PY

resargs=()
packages=()
for dir in "$target"/aar-unpacked/*/; do
  if [ -d "$dir/res" ]; then
    resargs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra="$(IFS=:; echo "${packages[*]}")"
echo "$extra" > "$target/extra-packages.txt"

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resargs[@]}" \
  -A "$base/src/main/assets" \
  --extra-packages "$extra" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/app.ap_"

# androidx.core reads ColorStateListItem_android_lStar, which Debian's framework-res predates.
corer="$target/generated-sources/r/androidx/core/R.java"
if [ -f "$corer" ] && ! grep -q ColorStateListItem_android_lStar "$corer"; then
  sed -i 's/^\(\s*\)public static \(final \)\?int ColorStateListItem_lStar *= *\([^;]*\);/&\n\1public static \2int ColorStateListItem_android_lStar=\3;/' "$corer"
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/app.ap_
android_custom_package=com.fenvato.birthdaycardmaker
EOF
