#!/usr/bin/env bash
# Unpacks the AARs that the pom copied into target/aars: their classes go onto the class path
# (target/classes), their resources are linked with the app's by Debian's aapt, which writes the
# R classes beside the sources and the resource package that Robolectric loads.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar
# R classes committed with the sources are the one copy of theirs: aapt writes none for them
committed=$(cd "$root/src/main/java" && find . -name R.java | sed 's|^\./||; s|/R.java$||; s|/|.|g')
mkdir -p "$target/classes" "$unpacked"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 reads no <id name=".."/>, no format on android: attributes, no fraction in <dimen>, no <macro> (aapt2's) and
      # no id used before its layout declares it, and knows no android:lStar (API 31): macros are put
      # in where they are used
      sed -n -E 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#s~@macro/\1([^A-Za-z0-9_]|$)~\2\\1~g#p' \
        $(find "$dir/res" -path "*/values/*.xml") /dev/null > "$dir/macros.sed"
      find "$dir/res" -name '*.xml' -exec sed -i -E -f "$dir/macros.sed" \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#' -e '/android:lStar|<macro /d' {} +
      # framework-res here is API 29's: what is only for API 30 and above goes
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v3[0-9]' -exec rm -r {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
    fi
  fi
  # ExoPlayer 2's UI declares the attributes of media3's UI with other formats: media3's stand
  [[ -d "$dir/res" && $dir != */exoplayer-ui-* ]] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    grep -qx "$package" <<<"$committed" || packages+=("$package")
  fi
done
packages+=(com.galneria.auth com.galneria.content com.galneria.data am.mediastre.mediastreamplatformsdkandroid)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/src-included" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.cyvirix.deportes
PROPERTIES
