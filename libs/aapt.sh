#!/usr/bin/env bash
# Unpacks each AAR that libs/pom.xml copied to target/aar, puts its classes into target/classes,
# and runs Debian's aapt on the app's res with the AARs' res: R.java for the app and each library
# package, and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1 main=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=() packages=(app.core app.core.sdk)
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=() && [ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" \
  "${assets[@]}" --extra-packages "$extra" \
  -I "$framework" -F "$target/resources.ap_"
