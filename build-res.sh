set -euo pipefail
T=target; GEN=$T/generated-sources/r
rm -rf "$GEN" "$T/aars"; mkdir -p "$GEN" "$T/classes" "$T/merged-assets"
cp -r src/main/assets/. "$T/merged-assets/"        # langdetect profiles/ already unpacked there by Maven
SARGS=(-S src/main/res); PKGS=()
for a in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$a" .aar)"; mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$T/classes" && jar xf "$OLDPWD/$j"); fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then SARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay -J "$GEN" -M src/main/AndroidManifest.xml "${SARGS[@]}" \
  -A "$T/merged-assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA" -F "$T/app.ap_"
