#!/usr/bin/env bash
# Run by the build (exec-maven-plugin, generate-sources): fetches the source of Cordova's framework,
# puts the unpacked AARs' classes where javac and surefire see them, runs Debian's aapt over the
# app's res and assets and the AARs' res (R and the resources apk), and writes the
# test_config.properties that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
aars="$target/aars"
gen="$target/generated-sources/r"
# Cordova's Android framework as the code uses it (6.x: CordovaInterface.getActivity() gives an
# Activity) is served as source by the npm registry; the build compiles it beside the app.
cordova="$target/cordova-android"
if [ ! -d "$cordova/package/framework/src" ]; then
  mkdir -p "$cordova"
  (cd "$cordova" && npm pack --silent cordova-android@6.4.0 > /dev/null && tar xzf cordova-android-6.4.0.tgz)
fi

# unpack each AAR that the build copied (in the repository's layout, so that equal names don't clash)
while IFS= read -r file; do
  dir="$aars/$(dirname "${file#"$target/aar-files/"}")"
  [ -f "$dir/AndroidManifest.xml" ] || { mkdir -p "$dir"; unzip -qo "$file" -d "$dir"; }
done < <(find "$target/aar-files" -name '*.aar')
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/empty-sourcepath"

packages=(com.evvalio.byod.portal.modelkit com.evvalio.byod.portal.modellib com.evvalio.libs.choosepersonlib com.velnetor.rylib io.rong.imkit)
resdirs=(-S "$base/src/main/res")
for dir in stubs/*/res; do
  [ -d "$base/$dir" ] && resdirs+=(-S "$base/$dir")
done
while IFS= read -r manifest; do
  aar=$(dirname "$manifest")
  rel=${aar#"$aars"/}
  # test-only AARs go to the test classes, the rest beside the app's classes
  case "$rel" in
    androidx/test/*) out="$target/test-classes" ;;
    *) out="$target/classes" ;;
  esac
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qqo "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]  # 11: the jar has no META-INF
  done
  case "$rel" in androidx/test/*) continue ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  # the androidx 1.0.0 resources repeat the support 28.0.0 ones under the same names (see DESIGN.md)
  case "$rel" in androidx/*) continue ;; esac
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && resdirs+=(-S "$aar/res")
done < <(find "$aars" -name AndroidManifest.xml | sort)

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.evvalio.byod.portal | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.evvalio.byod.portal
PROPS
