#!/usr/bin/env bash
# Does what Maven can't for an Android build: puts each AAR's classes on the class paths, brings in the
# pull-to-refresh apklib's sources, and links src/main/res with the libraries' res through Debian's aapt into
# R classes and a resource package that Robolectric loads (test_config.properties).
# Called by the pom in generate-sources; $1 = project base dir, $2 = build directory.
set -euo pipefail
base=${1:-.}
cd "$base"
t=${2:-target}
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar-x $t/apklib $t/generated-sources/r
mkdir -p $t/aar-x $t/apklib $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res_dirs=() packages=()

# $1 = aar, $2 = where its classes go
unpack_aar() {
  local name dir pkg
  name=$(basename "$1" .aar); dir=$t/aar-x/$name
  mkdir -p "$dir"
  unzip -q -o "$1" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null
  done
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    # androidx.core from 1.7 declares android:lStar, which this framework-res lacks
    # and newer AARs write <id name=".."/>, which aapt knows as <item type="id" name=".."/>
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -e '/<attr name="android:lStar"/d' \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_dirs+=("$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [[ -n $pkg ]] && packages+=("$pkg")
  fi
}

for aar in $t/aar/main/*.aar; do unpack_aar "$aar" $t/classes; done
for aar in $t/aar/test/*.aar; do
  [[ -f $t/aar/main/$(basename "$aar") ]] || unpack_aar "$aar" $t/test-classes
done

for apklib in $t/aar/main/*.apklib; do
  unzip -q -o "$apklib" -d $t/apklib
  res_dirs+=("$t/apklib/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/apklib/AndroidManifest.xml | head -n 1)")
done

args=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework"
      -J $t/generated-sources/r -F $t/resources.ap_)
[[ -d src/main/res ]] && args+=(-S src/main/res)
for d in "${res_dirs[@]}"; do args+=(-S "$d"); done
[[ -d src/main/assets ]] && args+=(-A src/main/assets)
extra=$(printf '%s\n' com.tms.sdk "${packages[@]}" | sort -u | paste -sd:)
args+=(--extra-packages "$extra")
aapt "${args[@]}"

abs=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$abs/src/main/AndroidManifest.xml
android_merged_assets=$abs/src/main/assets
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=kr.ac.daldator.attendance
EOF
