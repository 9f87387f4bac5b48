#!/bin/bash
# Run by Maven in generate-sources: puts the AARs' classes into target/classes, then links the app's
# resources with theirs into R.java (target/gen) and the resources apk that Robolectric loads.
set -e
cd target
mkdir -p gen classes unpacked
res=() packages=()
for aar in aars/*.aar; do
	dir=unpacked/$(basename "$aar" .aar)
	unzip -qo "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/*'
	done
	if [ -d "$dir/res" ]; then
		res+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
	--extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
