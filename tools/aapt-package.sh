#!/usr/bin/env bash
# Links the app's resources with the resources of every AAR using Debian's aapt (v1).
#   Needs: apt-get install aapt android-framework-res unzip   (framework-res.apk is API 29)
# Inputs:
#   target/aar-files/*.aar          copied there by maven-dependency-plugin:copy-dependencies
#   src/main/AndroidManifest.xml, src/main/res, src/main/assets
#   src/main/java/<app package>/R.java   (checked in; its ids are pinned with a generated public.xml)
#   ANDROID_ALL jar (3rd arg)       only to look up ids of framework attrs newer than API 29
# Outputs:
#   target/aar/<group>.<artifact>-<version>/{classes.jar,libs/,res/,AndroidManifest.xml,R.txt}
#   target/generated-sources/aapt/**/R.java     R of every library package (not the app's)
#   target/robolectric/resources.ap_            binary resources + assets, loaded by Robolectric
#   target/generated-test-resources/robolectric/com/android/tools/test_config.properties
# Usage: aapt-package.sh BASEDIR BUILDDIR ANDROID_ALL_JAR
set -euo pipefail
shopt -s nullglob
BASE=$1
OUT=$2
ANDROID_ALL=${3:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR_FILES=$OUT/aar-files
AAR_DIR=$OUT/aar
WORK=$OUT/aapt-work
GEN=$OUT/generated-sources/aapt
APK_DIR=$OUT/robolectric
CFG_DIR=$OUT/generated-test-resources/robolectric/com/android/tools
MANIFEST=$BASE/src/main/AndroidManifest.xml

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$AAR_DIR" "$WORK" "$APK_DIR" "$CFG_DIR"

# aapt v1 logs a warning per lookup into the merged android package (see the stub below): drop those.
quiet_aapt() { aapt "$@" 2> >(grep -vE 'ResourceType W .*(beyond type entryCount|entry count inconsistent)|libpng warning' >&2); }

# 1. Unzip each AAR once (re-done only when the .aar is newer than its folder); drop folders of
#    AARs that are no longer dependencies.
for d in "$AAR_DIR"/*/; do
  [ -d "$d" ] && [ ! -f "$AAR_FILES/$(basename "$d").aar" ] && rm -rf "$d"
done
for f in "$AAR_FILES"/*.aar; do
  d=$AAR_DIR/$(basename "$f" .aar)
  [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
  rm -rf "$d" && mkdir -p "$d"
  # exit code 11 = "no file matched" (an AAR without libs/ or res/)
  unzip -qq -o "$f" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || [ $? -eq 11 ]
  # aapt v1 doesn't know aapt2's short form <id name="x"/>; rewrite it to <item type="id" name="x"/>
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
  fi
  touch "$d"
done

pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PKG=$(pkg_of "$MANIFEST")
APP_R=$BASE/src/main/java/${APP_PKG//.//}/R.java

res_args=()
pkgs=()
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(pkg_of "$d/AndroidManifest.xml")"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: - || true)
extra_args=(); [ -z "$extra" ] || extra_args=(--extra-packages "$extra")

# 2. public.xml from the checked-in R.java, so the resource table uses exactly its ids: only the
#    fields whose resources src/main/res defines are pinned (by their real names, dots and all).
app_res=(-S "$BASE/src/main/res")
if [ -f "$APP_R" ]; then
  mkdir -p "$WORK/public/values"
  perl -e '
    my ($r, $res) = @ARGV; my %real;
    for my $f (glob("$res/*/*")) {
      my ($dir, $file) = $f =~ m{([^/]+)/([^/]+)$}; (my $type = $dir) =~ s/-.*//;
      if ($type ne "values") { (my $n = $file) =~ s/\..*//; $real{"$type/$n"} = $n; next }
      open my $fh, "<", $f or die; local $/; my $x = <$fh>;
      while ($x =~ /<(string|color|style|dimen|bool|integer|item\s+type="(\w+)")\s[^>]*?name="([^"]+)"/g) {
        my ($t, $n) = ($2 // $1, $3); (my $k = $n) =~ s/\./_/g; $real{"$t/$k"} = $n }
    }
    open my $rf, "<", $r or die; my $type;
    while (<$rf>) {
      $type = $1 if /\sclass\s+(\w+)/;
      next if $type eq "styleable";
      printf "    <public type=\"%s\" name=\"%s\" id=\"%s\" />\n", $type, $real{"$type/$1"}, $2
        if /static\s+(?:final\s+)?int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)/ && exists $real{"$type/$1"};
    }
  ' "$APP_R" "$BASE/src/main/res" > "$WORK/public.lines"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<!-- generated from R.java by tools/aapt-package.sh -->'
    echo '<resources>'; cat "$WORK/public.lines"; echo '</resources>'; } > "$WORK/public/values/public.xml"
  app_res=(-S "$WORK/public" -S "$BASE/src/main/res")
fi

# 3. Framework attrs newer than framework-res.apk (API 29), e.g. android:lStar (API 31): aapt can't
#    link them.  Build a tiny extra "android" package holding just those attrs, with their real ids
#    from android.R$attr of the android-all jar, and give it to aapt as an include before framework-res.
include_args=(-I "$FRAMEWORK")
[ -s "$WORK/framework-attrs.txt" ] || aapt dump resources "$FRAMEWORK" 2>/dev/null \
  | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$WORK/framework-attrs.txt"
all_res_dirs=("$BASE/src/main/res"); for ((i = 1; i < ${#res_args[@]}; i += 2)); do all_res_dirs+=("${res_args[i]}"); done
grep -rhoE --include='*.xml' 'name="android:[A-Za-z0-9_]+"|[[:space:]]android:[A-Za-z0-9_]+=|\?android:(attr/)?[A-Za-z0-9_]+' "${all_res_dirs[@]}" \
  | sed -E 's/.*android:(attr\/)?([A-Za-z0-9_]+).*/\2/' | sort -u > "$WORK/used-attrs.txt"
comm -23 "$WORK/used-attrs.txt" "$WORK/framework-attrs.txt" > "$WORK/missing-attrs.txt"
if [ -s "$WORK/missing-attrs.txt" ]; then
  [ -f "$ANDROID_ALL" ] || { echo "android attrs missing from $FRAMEWORK: $(paste -sd' ' "$WORK/missing-attrs.txt"); pass the android-all jar" >&2; exit 1; }
  rm -rf "$WORK/stub" && mkdir -p "$WORK/stub/res/values"
  unzip -p "$ANDROID_ALL" 'android/R$attr.class' > "$WORK/R_attr.class"
  javap -constants "$WORK/R_attr.class" | sed -n 's/.* int \([A-Za-z0-9_]*\) = \(-\{0,1\}[0-9]*\);/\1 \2/p' > "$WORK/android-attr-ids.txt"
  { echo '<resources>'
    while read -r attr; do
      id=$(awk -v a="$attr" '$1 == a { printf "0x%08x", $2 }' "$WORK/android-attr-ids.txt")
      [ -n "$id" ] || { echo "android:$attr is not an attr of $ANDROID_ALL" >&2; exit 1; }
      case $attr in lStar) fmt=float ;; *) fmt='reference|string|integer|boolean|color|float|dimension|fraction' ;; esac
      echo "  <attr name=\"$attr\" format=\"$fmt\" />"
      echo "  <public type=\"attr\" name=\"$attr\" id=\"$id\" />"
    done < "$WORK/missing-attrs.txt"
    echo '</resources>'; } > "$WORK/stub/res/values/attrs.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android" />' > "$WORK/stub/AndroidManifest.xml"
  aapt package -f -x -M "$WORK/stub/AndroidManifest.xml" -S "$WORK/stub/res" -F "$WORK/android-attrs-stub.apk"
  include_args=(-I "$WORK/android-attrs-stub.apk" -I "$FRAMEWORK")
fi

# 4. Manifest: the app's, plus the <activity> entries of the AAR manifests (e.g.
#    ui-test-manifest's androidx.activity.ComponentActivity, needed by createComposeRule()).
#    Providers/receivers (androidx.startup initializers, ...) are deliberately not merged.
#    Robolectric takes the activities from the binary manifest inside resources.ap_, so aapt gets this one.
perl -0777 -e '
  my ($app, @libs) = @ARGV; local $/;
  open my $fh, "<", $app or die; my $m = <$fh>; close $fh;
  my $acts = "";
  for my $lib (@libs) {
    open my $lf, "<", $lib or die; my $x = <$lf>; close $lf;
    my ($pkg) = $x =~ /\bpackage="([^"]+)"/;
    $x =~ s/<!--.*?-->//gs;
    while ($x =~ m{(<activity\b[^>]*?/>|<activity\b[^>]*[^/]>.*?</activity>)}gs) {
      my $a = $1; $a =~ s/android:name="\./android:name="$pkg./; $acts .= "        $a\n";
    }
  }
  $m =~ s{</application>}{$acts    </application>} or die "no </application> in $app";
  print $m;
' "$MANIFEST" "$AAR_DIR"/*/AndroidManifest.xml | sed "s/\${applicationId}/$APP_PKG/g" > "$APK_DIR/AndroidManifest.xml"

# 5. Link everything: app res (+ generated public.xml) first, then each AAR's res as overlays.
rm -rf "$GEN" && mkdir -p "$GEN"
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
quiet_aapt package -f --auto-add-overlay \
  -M "$APK_DIR/AndroidManifest.xml" \
  "${app_res[@]}" "${res_args[@]}" \
  "${assets[@]}" \
  "${include_args[@]}" \
  -m -J "$GEN" "${extra_args[@]}" \
  -F "$APK_DIR/resources.ap_"

# The app's own R class is checked in as source: drop aapt's, but say which resources it lacks.
if [ -f "$APP_R" ]; then
  gen_app_r=$GEN/${APP_PKG//.//}/R.java
  ids_of() { awk '/[[:space:]]class[[:space:]]+[A-Za-z_]/ { t = $0; sub(/.*class[[:space:]]+/, "", t); sub(/[^A-Za-z_0-9].*/, "", t) }
                  t != "styleable" && /int[[:space:]]+[A-Za-z_0-9]+[[:space:]]*=[[:space:]]*0x/ {
                    n = $0; sub(/.*[[:space:]]int[[:space:]]+/, "", n); sub(/[^A-Za-z_0-9].*/, "", n); print t "/" n }' "$1" | sort -u; }
  # library resources also land in the app's R: only report names defined under src/main/res
  own=$(grep -rhoE 'name="[A-Za-z_0-9.]+"' "$BASE/src/main/res" | sed -E 's/name="(.*)"/\1/; s/\./_/g' | sort -u)
  missing=$(comm -13 <(ids_of "$APP_R") <(ids_of "$gen_app_r") | grep -E "/($(echo $own | tr ' ' '|'))\$" || true)
  [ -z "$missing" ] || echo "aapt: WARNING: resources not in the checked-in $APP_R: $(echo $missing)" >&2
  rm -f "$gen_app_r"
fi

cat > "$CFG_DIR/test_config.properties" <<CFG
android_merged_manifest=$APK_DIR/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$APK_DIR/resources.ap_
android_custom_package=$APP_PKG
CFG
echo "aapt: $(( ${#res_args[@]} / 2 )) AAR res dirs, R for ${#pkgs[@]} library packages, stub attrs: $(paste -sd' ' "$WORK/missing-attrs.txt")"
