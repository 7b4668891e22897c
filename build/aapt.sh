#!/usr/bin/env bash
# Run by the build (generate-sources): puts the AARs' classes on the class path and links the
# resources with Debian's aapt into R (target/generated-sources/r) and target/resources.ap_ for Robolectric.
set -euo pipefail
T=target; A=$T/aars; R=$T/generated-sources/r
mkdir -p $T/classes $R $T/lstar/res/values
for f in $A/*.aar; do
  d=${f%.aar}
  if [ ! -d $d ]; then
    unzip -qo $f -d $d
    # this aapt knows <item type="id"> but not aapt2's <id>
    [ -d $d/res/values ] && sed -i 's/<id name=/<item type="id" name=/' $d/res/values/*.xml
    for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  fi
done
# framework-res is API 29: declare android:lStar (API 31), which androidx.core uses.
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x0101063a"/></resources>' > $T/lstar/res/values/lstar.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk
S=(); P=()
for d in $A/*/; do
  [ -d $d/res ] && S+=(-S $d/res)
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${ASSETS[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -I /usr/share/android-framework-res/framework-res.apk -I $T/lstar.apk \
  -J $R -F $T/resources.ap_ 2> >(grep -v "ResourceType W" >&2)
