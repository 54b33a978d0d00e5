#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin has copied the AARs to target/aars/{main,test}.
# Puts each AAR's classes on the main or test class path, compiles the app's and the AARs'
# resources with Debian's aapt into R.java and a resource apk, and tells Robolectric where they are.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aars/x"
res=(); pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  mkdir -p "$out"
  for aar in "$t/aars/$scope"/*.aar; do
    d=$t/aars/x/$(basename "$aar" .aar)
    [ -d "$d" ] && continue # an AAR of both scopes belongs to main
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ $scope = test ] && continue
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    # androidx resources clash with those of the support library 25.3.1; their R takes the app's ids
    case $(basename "$aar") in androidx.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
  done
done
mkdir -p "$t/generated-sources/r" "$t/assets" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.apk" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_merged_assets=$t/assets
android_custom_package=com.dalverex.andriod.bubble
PROPS
